/*
 * Deletes exception records for the context's files and exception confirmations for their persons,
 * under the wtte database route. It then returns success.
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

public class ExRecordRollBackOperateImpl implements AttPersonOperate {

    private static final Log LOG = LogFactory.getLog(ExRecordRollBackOperateImpl.class);

    @Override
    public int getExeIndex() {
        // Index 80, between the settle-task rollback at 50 and the overtime-bill rollback at 120.
        return 80;
    }
    @Override
    public String getDBRouteKey() {
        return AppMetadataCache.getAppInfoByNumber("wtte").getDbRoute();
    }
    @Override
    public WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext) {
        // Records are keyed by file: attfileid must be one of the file-BO-to-person map's keys.
        DeleteServiceHelper.delete("wtte_exrecord", new QFilter[]{new QFilter("attfileid", "in", wtcPersonContext.getFileBoIdPersonIdMap().keySet())});
        // Confirmations are keyed by person instead, so they are filtered on personid using the
        // attendance person id list.
        DeleteServiceHelper.delete("wtte_exrecordconfirm", new QFilter[]{new QFilter("personid", "in", wtcPersonContext.getAttPersonIdList())});
        return WTCPersonOperationResult.success();
    }
}
