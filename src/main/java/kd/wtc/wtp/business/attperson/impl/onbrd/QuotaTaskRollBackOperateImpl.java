/*
 * Deletes quota task details (wtte_qttietaskdetail) for the attendance files being rolled back,
 * using the wtte database route. It returns success after the delete.
 */
package kd.wtc.wtp.business.attperson.impl.onbrd;

import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.wtc.wtp.business.attperson.AttPersonOperate;
import kd.wtc.wtp.common.model.attperson.WTCPersonContext;
import kd.wtc.wtp.common.model.attperson.WTCPersonOperationResult;

/**
 * 额度任务明细回滚
 *
 */
public class QuotaTaskRollBackOperateImpl implements AttPersonOperate {

    private static final Log LOG = LogFactory.getLog(QuotaTaskRollBackOperateImpl.class);

    @Override
    public int getExeIndex() {
        // Index 30, directly after the quota-record rollback at 20.
        return 30;
    }

    @Override
    public String getDBRouteKey() {
        // wtte route, unlike the wtp route of the quota-record rollback.
        return AppMetadataCache.getAppInfoByNumber("wtte").getDbRoute();
    }

    @Override
    public WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext) {
        // Task details are matched on attfileboid against the file BO ids in the map's keys.
        DeleteServiceHelper.delete("wtte_qttietaskdetail", new QFilter[]{new QFilter("attfileboid", "in",
                wtcPersonContext.getFileBoIdPersonIdMap().keySet())});
        return WTCPersonOperationResult.success();
    }
}
