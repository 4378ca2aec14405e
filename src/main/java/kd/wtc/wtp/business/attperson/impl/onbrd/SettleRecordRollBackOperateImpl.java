/*
 * Deletes attendance state info rows (wtp_attstateinfo) for the context's attendance files under
 * the wtp route. It returns success once the delete returns.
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

public class SettleRecordRollBackOperateImpl implements AttPersonOperate {

    private static final Log LOG  = LogFactory.getLog(SettleRecordRollBackOperateImpl.class);

    @Override
    public int getExeIndex() {
        // Index 40, one step before the settle-task rollback at 50.
        return 40;
    }

    @Override
    public String getDBRouteKey() {
        // wtp route, while the settle-task rollback that follows uses wtte.
        return AppMetadataCache.getAppInfoByNumber("wtp").getDbRoute();
    }

    @Override
    public WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext) {
        // This entity names its file field fileboid; it is matched against the file-BO-to-person
        // map's keys.
        DeleteServiceHelper.delete("wtp_attstateinfo",
                new QFilter[]{new QFilter("fileboid", "in", wtcPersonContext.getFileBoIdPersonIdMap().keySet())});
        return WTCPersonOperationResult.success();
    }
}
