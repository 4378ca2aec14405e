/*
 * Rolls back self-service adjustment bills and attendance record handling for the files in
 * getAttFileBoIdSet. Six bill pages have their matching entry rows removed by deleteFileEntry and
 * are saved again, and six detail pages are cleared by deleteDetail. wtte_revisionhis rows are
 * then deleted directly. All filters match an attfilebase field against the same boid set.
 */
package kd.wtc.wtp.business.attperson.impl.onbrd;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtp.business.attperson.AttPersonOperate;
import kd.wtc.wtp.common.model.attperson.WTCPersonContext;
import kd.wtc.wtp.common.model.attperson.WTCPersonOperationResult;

/**
 * @Description : 自助申请以及考勤记录処理回滚操作
 */
public class AttRecordTrimRollBackOperateImpl implements AttPersonOperate {
    private static final Log LOG = LogFactory.getLog(AttRecordTrimRollBackOperateImpl.class);

    @Override
    public int getExeIndex() {
        return 60;
    }

    @Override
    public String getDBRouteKey() {
        return AppMetadataCache.getAppInfoByNumber("wtte").getDbRoute();
    }

    @Override
    public WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext) {
        // 1、员工自助申请
        deleteFileEntry(wtcPersonContext, "wtte_daydetailtrim", "entryentity", "attfilebase");
        deleteFileEntry(wtcPersonContext, "wtte_daydetailreset", "entryentity", "attfilebase");
        deleteFileEntry(wtcPersonContext, "wtte_daydetailmove", "entryentity", "attfilebase");
        deleteFileEntry(wtcPersonContext, "wtte_periodtrim", "entryentity", "attfilebase");
        deleteFileEntry(wtcPersonContext, "wtte_periodreset", "entryentity", "attfilebase");
        deleteFileEntry(wtcPersonContext, "wtte_periodmove", "entryentity", "attfilebase");
        // 2、考勤记录处理
        deleteDetail(wtcPersonContext, "wtte_daymovedetail");
        deleteDetail(wtcPersonContext, "wtte_dayresetdetail");
        deleteDetail(wtcPersonContext, "wtte_daytrimdetail");
        deleteDetail(wtcPersonContext, "wtte_periodtrimdetail");
        deleteDetail(wtcPersonContext, "wtte_periodmovedetail");
        deleteDetail(wtcPersonContext, "wtte_periodresetdetail");
        // 3、历史修订
        DeleteServiceHelper.delete("wtte_revisionhis", new QFilter[]{new QFilter("attfilebase", QCP.in, wtcPersonContext.getAttFileBoIdSet())});
        return WTCPersonOperationResult.success();
    }

    /**
     * Deletes whole rows whose attfilebase is in the context's boid set, unlike deleteFileEntry,
     * which edits bills.
     */
    private void deleteDetail(WTCPersonContext wtcPersonContext, String detailPageNumber) {
        Set<Long> attFileBoidSet = wtcPersonContext.getAttFileBoIdSet();
        DeleteServiceHelper.delete(detailPageNumber, new QFilter[]{new QFilter("attfilebase", QCP.in, attFileBoidSet)});
    }

    /**
     * Edits bills instead of deleting them, since one bill can hold entry rows for several files.
     * It loads full bills whose entryKey rows reference any file in the set, drops only those rows
     * and saves the bills. Example: a bill with rows for files 1 and 2, with a set of {2}, is
     * saved with just the row for file 1; a bill whose rows all match is saved with an empty entry
     * collection.
     */
    private void deleteFileEntry(WTCPersonContext wtcPersonContext, String pageNumber, String entryKey, String fileKey) {
        Set<Long> attFileBoidSet = wtcPersonContext.getAttFileBoIdSet();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(pageNumber);
        // The filter path entryKey.fileKey, here entryentity.attfilebase, selects bills by a field
        // inside their entry rows.
        DynamicObject[] attRecordTrimDys = helper.loadDynamicObjectArray(new QFilter[]{new QFilter(entryKey + "." + fileKey, QCP.in, attFileBoidSet)});
        // No matching bills means nothing to save.
        if (attRecordTrimDys.length == 0) {
            return;
        }
        for (DynamicObject attRecordTrimDy : attRecordTrimDys) {
            DynamicObjectCollection attfileDyColl = attRecordTrimDy.getDynamicObjectCollection(entryKey);
            attfileDyColl.removeIf(dy -> attFileBoidSet.contains(WTCDynamicObjectUtils.getBaseDataId(dy, fileKey)));
        }
        helper.save(attRecordTrimDys);
    }
}
