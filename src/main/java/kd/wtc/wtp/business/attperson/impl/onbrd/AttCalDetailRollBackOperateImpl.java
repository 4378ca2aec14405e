/*
 * Removes attendance calculation detail records for the files being rolled back, in both the
 * current and the his tables. execute builds one attfileid filter from the file boids in the
 * context and runs deleteAttRecord twice, first on the current main and detail pages, then on
 * their history pair.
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
 * @Description : 计算过程，考勤计算明细记录回滚操作
 */
public class AttCalDetailRollBackOperateImpl implements AttPersonOperate {
    private static final Log LOG = LogFactory.getLog(AttCalDetailRollBackOperateImpl.class);

    @Override
    public int getExeIndex() {
        return 90;
    }

    @Override
    public String getDBRouteKey() {
        // Route of the wtdtd app, which owns all four pages deleted here.
        return AppMetadataCache.getAppInfoByNumber("wtdtd").getDbRoute();
    }

    @Override
    public WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext) {
        QFilter fileFilter = new QFilter("attfileid", QCP.in, wtcPersonContext.getFileBoIdPersonIdMap().keySet());
        deleteAttRecord(fileFilter, "wtdtd_attrecordbase", "wtdtd_attrecorddetail");
        deleteAttRecord(fileFilter, "wtdtd_attrecordbasehis", "wtdtd_attrecorddetailhis");
        return WTCPersonOperationResult.success();
    }

    /**
     * Reads the ids of the matching main rows before deleting them, because detail rows are found
     * only through their attmain link to those ids, and those ids can no longer be queried once
     * the main rows are gone. With no matching main rows, the detail delete runs with an empty id
     * list.
     */
    private void deleteAttRecord(QFilter fileFilter, String mainPageNumber, String detailPageNumber) {
        HRBaseServiceHelper baseHelper = new HRBaseServiceHelper(mainPageNumber);
        DynamicObject[] attRecordMainDys = baseHelper.queryOriginalArray("id", new QFilter[]{fileFilter});
        List<Long> idList = Arrays.stream(attRecordMainDys).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        DeleteServiceHelper.delete(mainPageNumber, new QFilter[]{fileFilter});
        DeleteServiceHelper.delete(detailPageNumber, new QFilter[]{new QFilter("attmain", QCP.in, idList)});
    }
}
