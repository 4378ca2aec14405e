/*
 * Deletes the reminder records of the attendance exception summary for the files being rolled
 * back, using a single delete on wtte_countmsgrecord filtered by attfileid.
 */
package kd.wtc.wtp.business.attperson.impl.onbrd;

import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.wtc.wtp.business.attperson.AttPersonOperate;
import kd.wtc.wtp.common.model.attperson.WTCPersonContext;
import kd.wtc.wtp.common.model.attperson.WTCPersonOperationResult;

/**
 * @Description : 考勤异常汇总消息提醒回滚操作
 */
public class AttRecordCountMsgRollBackOperateImpl implements AttPersonOperate {
    private static final Log LOG = LogFactory.getLog(AttRecordCountMsgRollBackOperateImpl.class);

    @Override
    public int getExeIndex() {
        return 70;
    }

    @Override
    public String getDBRouteKey() {
        // Route of the wtte app that owns wtte_countmsgrecord.
        return AppMetadataCache.getAppInfoByNumber("wtte").getDbRoute();
    }

    @Override
    public WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext) {
        // Matches on the keys of getFileBoIdPersonIdMap; the mapped person ids are not used.
        // Reports success once the delete returns.
        DeleteServiceHelper.delete("wtte_countmsgrecord", new QFilter[]{new QFilter("attfileid", QCP.in, wtcPersonContext.getFileBoIdPersonIdMap().keySet())});
        return WTCPersonOperationResult.success();
    }
}
