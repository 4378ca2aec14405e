/*
 * Clears settlement data under the wtte route: current and historical settle info for the
 * context's attendance persons, then settle task details for their files. It returns success after
 * all three deletes.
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

public class SettleTaskRollBackOperateImpl implements AttPersonOperate {

    private static final Log LOG = LogFactory.getLog(SettleTaskRollBackOperateImpl.class);

    @Override
    public int getExeIndex() {
        // Index 50, after the settle-record rollback at 40 and before the exception-record
        // rollback at 80.
        return 50;
    }

    @Override
    public String getDBRouteKey() {
        // wtte route, shared by all three entities deleted below.
        return AppMetadataCache.getAppInfoByNumber("wtte").getDbRoute();
    }

    @Override
    public WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext) {
        // Settle info is keyed by person, so the filter uses the attendance person id list, not
        // file ids.
        DeleteServiceHelper.delete("wtte_settleinfo",
                new QFilter[]{new QFilter("attperson", "in", wtcPersonContext.getAttPersonIdList())});
        // History rows use the same attperson filter as the current rows.
        DeleteServiceHelper.delete("wtte_settleinfohis",
                new QFilter[]{new QFilter("attperson", "in", wtcPersonContext.getAttPersonIdList())});
        // Task details switch back to file ids, taken from getAttFileBoIdSet and matched on
        // attfileboid.
        DeleteServiceHelper.delete("wtte_settletaskdetail", new QFilter[]{new QFilter("attfileboid", "in", wtcPersonContext.getAttFileBoIdSet())});
        return WTCPersonOperationResult.success();
    }
}
