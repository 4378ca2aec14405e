/*
 * Deletes the overtime application bills (wtom_overtimeapplybill) of the attendance files in the
 * context. It returns success once the delete returns.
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

public class OtBillRollBackOperateImpl implements AttPersonOperate {

    private static final Log LOG  = LogFactory.getLog(OtBillRollBackOperateImpl.class);
    @Override
    public int getExeIndex() {
        // Index 120, after the exception-record rollback at 80 and before the card-match rollback
        // at 160.
        return 120;
    }

    @Override
    public String getDBRouteKey() {
        // Route of the wtom app, matching the wtom_ prefix of the deleted entity.
        return AppMetadataCache.getAppInfoByNumber("wtom").getDbRoute();
    }

    @Override
    public WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext) {
        // Bills are matched by their attfile field against the file BO ids held as the map's keys.
        DeleteServiceHelper.delete("wtom_overtimeapplybill", new QFilter[]{new QFilter("attfile", "in",
                wtcPersonContext.getFileBoIdPersonIdMap().keySet())});
        return WTCPersonOperationResult.success();
    }
}
