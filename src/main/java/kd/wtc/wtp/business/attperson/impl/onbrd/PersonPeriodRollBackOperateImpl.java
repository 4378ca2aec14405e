/*
 * Deletes the personal attendance periods (wtp_perattperiod) of the context's attendance files
 * under the wtp route. It then returns success.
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

public class PersonPeriodRollBackOperateImpl implements AttPersonOperate {

    private static final Log LOG = LogFactory.getLog(PersonPeriodRollBackOperateImpl.class);
    @Override
    public int getExeIndex() {
        // Index 230, the highest among these rollbacks, one above the period-task rollback at 220.
        return 230;
    }

    @Override
    public String getDBRouteKey() {
        // Database route of the wtp app, shared with the quota-record, settle-record and
        // period-task rollbacks.
        return AppMetadataCache.getAppInfoByNumber("wtp").getDbRoute();
    }

    @Override
    public WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext) {
        // Periods are matched on attfileid against the file-BO-to-person map's keys.
        DeleteServiceHelper.delete("wtp_perattperiod", new QFilter[]{new QFilter("attfileid", "in",
                wtcPersonContext.getFileBoIdPersonIdMap().keySet())});
        return WTCPersonOperationResult.success();
    }
}
