/*
 * Deletes the check-card, multi-card and once-card records whose attfilebo field is in the
 * context's attendance-file bo id set, on the wtpm database route. The three deletes are
 * independent and share the same filter values.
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
 * @Description 有效卡回滚
 */
public class ValidCardRollBackOperateImpl implements AttPersonOperate {
    /**
     * 日志
     */
    private static final Log LOG = LogFactory.getLog(ValidCardRollBackOperateImpl.class);

    /**
     * 获取执行顺序号
     *
     * @return 执行顺序的ID
     */
    @Override
    public int getExeIndex() {
        // 180 places this operate just before the sign-card application operate's 190 among the
        // indexes in this package.
        return 180;
    }

    /**
     * 获取需连接的DBKey
     *
     * @return 数据库连接Key
     */
    @Override
    public String getDBRouteKey() {
        // All three card entities carry the wtpm_ prefix, so they share this route.
        return AppMetadataCache.getAppInfoByNumber("wtpm").getDbRoute();
    }

    /**
     * 执行
     *
     * @param wtcPersonContext 人员上下文
     * @return 处理结果
     */
    @Override
    public WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext) {
        // 查站卡
        DeleteServiceHelper.delete("wtpm_checkcard", new QFilter[]{new QFilter("attfilebo", "in",
                wtcPersonContext.getAttFileBoIdSet())});
        // 多次卡
        DeleteServiceHelper.delete("wtpm_multicard", new QFilter[]{new QFilter("attfilebo", "in",
                wtcPersonContext.getAttFileBoIdSet())});
        // 一次卡
        DeleteServiceHelper.delete("wtpm_oncecard", new QFilter[]{new QFilter("attfilebo", "in",
                wtcPersonContext.getAttFileBoIdSet())});

        // Success is returned regardless of how many card records each delete matched.
        return WTCPersonOperationResult.success();
    }
}
