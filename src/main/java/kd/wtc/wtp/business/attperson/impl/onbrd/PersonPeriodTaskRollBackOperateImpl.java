/*
 * Deletes period task details (wtp_periodtaskdetail) for the context's attendance files under the
 * wtp route. It returns success after the delete.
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

public class PersonPeriodTaskRollBackOperateImpl implements AttPersonOperate {

    private static final Log LOG = LogFactory.getLog(PersonPeriodTaskRollBackOperateImpl.class);
    @Override
    public int getExeIndex() {
        // Index 220, between the roster rollback at 210 and the personal-period rollback at 230.
        return 220;
    }

    @Override
    public String getDBRouteKey() {
        // Same wtp route as the personal-period rollback that sits next to it in index order.
        return AppMetadataCache.getAppInfoByNumber("wtp").getDbRoute();
    }

    @Override
    public WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext) {
        // Details are matched on attfileboid against the file BO ids taken from the map's keys.
        DeleteServiceHelper.delete("wtp_periodtaskdetail", new QFilter[]{new QFilter("attfileboid", "in",
                wtcPersonContext.getFileBoIdPersonIdMap().keySet())});
        return WTCPersonOperationResult.success();
    }
}
