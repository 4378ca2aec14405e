/*
 * Deletes business trip bills of the files being rolled back, using a single delete on
 * wtam_busitripbill filtered by attfile against the file boids in the context.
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
 * @Description : 出差单回滚操作
 */
public class BizTripBillRollBackOperateImpl implements AttPersonOperate {
    private static final Log LOG = LogFactory.getLog(BizTripBillRollBackOperateImpl.class);

    @Override
    public int getExeIndex() {
        return 140;
    }

    @Override
    public String getDBRouteKey() {
        // Route of the wtam app that owns wtam_busitripbill.
        return AppMetadataCache.getAppInfoByNumber("wtam").getDbRoute();
    }

    @Override
    public WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext) {
        // Whole bills are removed here, unlike the entry-row edits in
        // AttRecordTrimRollBackOperateImpl.
        DeleteServiceHelper.delete("wtam_busitripbill", new QFilter[]{new QFilter("attfile", QCP.in, wtcPersonContext.getFileBoIdPersonIdMap().keySet())});
        return WTCPersonOperationResult.success();
    }

}
