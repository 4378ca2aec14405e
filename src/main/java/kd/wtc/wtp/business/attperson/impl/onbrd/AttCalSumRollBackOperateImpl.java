/*
 * Removes attendance calculation summary records for the files being rolled back, in both the
 * current and the his tables. execute builds one attfileid filter from the file boids in the
 * context and passes it to deleteAttRecord twice, first for the current total base and detail
 * pages, then for their history pair.
 */
package kd.wtc.wtp.business.attperson.impl.onbrd;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.attperson.AttPersonOperate;
import kd.wtc.wtp.common.model.attperson.WTCPersonContext;
import kd.wtc.wtp.common.model.attperson.WTCPersonOperationResult;

/**
 * @Description : 计算过程，考勤计算汇总记录回滚操作
 */
public class AttCalSumRollBackOperateImpl implements AttPersonOperate {
    private static final Log LOG = LogFactory.getLog(AttCalSumRollBackOperateImpl.class);

    @Override
    public int getExeIndex() {
        return 100;
    }

    @Override
    public String getDBRouteKey() {
        // Route of the wtctd app, which owns all four summary pages deleted here.
        return AppMetadataCache.getAppInfoByNumber("wtctd").getDbRoute();
    }

    @Override
    public WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext) {
        QFilter fileFilter = new QFilter("attfileid", QCP.in, wtcPersonContext.getFileBoIdPersonIdMap().keySet());
        deleteAttRecord(fileFilter, "wtctd_atttotalbase", "wtctd_atttotaldetail");
        deleteAttRecord(fileFilter, "wtctd_atttotalbasehis", "wtctd_atttotaldetailhis");
        return WTCPersonOperationResult.success();
    }

    /**
     * Main row ids are read before the main delete, since the detail rows are found only by their
     * attmain link to those ids and the ids are gone once the main rows are deleted. If no main
     * row matches, idList is empty and the detail delete filters on an empty list.
     */
    private void deleteAttRecord(QFilter fileFilter, String mainPageNumber, String detailPageNumber) {
        HRBaseServiceHelper baseHelper = new HRBaseServiceHelper(mainPageNumber);
        DynamicObject[] attRecordMainDys = baseHelper.queryOriginalArray("id", new QFilter[]{fileFilter});
        List<Long> idList = Arrays.stream(attRecordMainDys).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        DeleteServiceHelper.delete(mainPageNumber, new QFilter[]{fileFilter});
        DeleteServiceHelper.delete(detailPageNumber, new QFilter[]{new QFilter("attmain", QCP.in, idList)});
    }
}
