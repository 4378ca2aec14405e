/*
 * Deletes the missing-card records (wtpm_lackcard) of every attendance file in the context. It
 * returns success once the delete call returns.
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

public class CardLackRecordRollBackOperateImpl implements AttPersonOperate {

    private static final Log LOG  = LogFactory.getLog(CardLackRecordRollBackOperateImpl.class);

    @Override
    public int getExeIndex() {
        // Execution index 170, one step after the card-match rollback at 160.
        return 170;
    }

    @Override
    public String getDBRouteKey() {
        // Database route of the app numbered wtpm, the same prefix as the entity deleted below.
        return AppMetadataCache.getAppInfoByNumber("wtpm").getDbRoute();
    }

    @Override
    public WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext) {
        // Matches rows whose attfilebo is one of the keys of the file-BO-to-person map.
        DeleteServiceHelper.delete("wtpm_lackcard", new QFilter[]{new QFilter("attfilebo", "in",
                wtcPersonContext.getFileBoIdPersonIdMap().keySet())});
        return WTCPersonOperationResult.success();
    }
}
