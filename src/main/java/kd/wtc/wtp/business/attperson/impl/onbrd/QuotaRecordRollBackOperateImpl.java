/*
 * Deletes quota line details (wtp_qtlinedetail) for the context's attendance files under the wtp
 * route. It returns success once the delete returns.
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

public class QuotaRecordRollBackOperateImpl implements AttPersonOperate {

    private static final Log LOG = LogFactory.getLog(QuotaRecordRollBackOperateImpl.class);

    @Override
    public int getExeIndex() {
        // Index 20, the lowest among these rollbacks, ahead of the quota-task rollback at 30.
        return 20;
    }

    @Override
    public String getDBRouteKey() {
        // wtp route, even though the quota-task rollback that follows uses wtte.
        return AppMetadataCache.getAppInfoByNumber("wtp").getDbRoute();
    }

    @Override
    public WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext) {
        // Lines are matched by attfilebo against the keys of the file-BO-to-person map.
        DeleteServiceHelper.delete("wtp_qtlinedetail", new QFilter[]{new QFilter("attfilebo", "in",
                wtcPersonContext.getFileBoIdPersonIdMap().keySet())});
        return WTCPersonOperationResult.success();
    }
}
