/*
 * Deletes roster log entries and personal rosters for the context's attendance files under the wts
 * route. It returns success after both deletes.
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

public class RosterRollBackOperateImpl implements AttPersonOperate {

    private static final Log LOG = LogFactory.getLog(RosterRollBackOperateImpl.class);

    @Override
    public int getExeIndex() {
        // Index 210, before the period-task rollback at 220.
        return 210;
    }

    @Override
    public String getDBRouteKey() {
        // Route of the wts app, which matches both deleted entities' prefix.
        return AppMetadataCache.getAppInfoByNumber("wts").getDbRoute();
    }

    @Override
    public WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext) {
        // Log entries are removed first, matched on attfilebase against the file BO ids.
        DeleteServiceHelper.delete("wts_rosterloginfo", new QFilter[]{new QFilter("attfilebase", "in", wtcPersonContext.getFileBoIdPersonIdMap().keySet())});
        // Personal rosters use the same field and the same id set as the log entries.
        DeleteServiceHelper.delete("wts_personroster", new QFilter[]{new QFilter("attfilebase", "in", wtcPersonContext.getFileBoIdPersonIdMap().keySet())});
        return WTCPersonOperationResult.success();
    }
}
