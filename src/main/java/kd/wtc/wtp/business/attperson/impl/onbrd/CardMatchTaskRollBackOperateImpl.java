/*
 * Deletes card-match task details and match exception details tied to the context's attendance
 * files, both under the wtpm database route. It returns success after both deletes.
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

/**
 * 卡匹配任务明细回滚
 *
 */
public class CardMatchTaskRollBackOperateImpl implements AttPersonOperate {

    private static final Log LOG = LogFactory.getLog(CardMatchTaskRollBackOperateImpl.class);
    @Override
    public int getExeIndex() {
        // Index 160, one below the missing-card rollback at 170.
        return 160;
    }

    @Override
    public String getDBRouteKey() {
        return AppMetadataCache.getAppInfoByNumber("wtpm").getDbRoute();
    }

    @Override
    public WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext) {
        // Task details are matched on attfileboid against the keys of the file-BO-to-person map.
        DeleteServiceHelper.delete("wtpm_matchtaskdetail", new QFilter[]{new QFilter("attfileboid", "in",
                wtcPersonContext.getFileBoIdPersonIdMap().keySet())});
        // Exception details take their ids from getAttFileBoIdSet rather than the map's keys. They
        // are matched on attfileid.
        DeleteServiceHelper.delete("wtpm_matchexdetail", new QFilter[]{new QFilter("attfileid", "in", wtcPersonContext.getAttFileBoIdSet())});
        return WTCPersonOperationResult.success();
    }
}
