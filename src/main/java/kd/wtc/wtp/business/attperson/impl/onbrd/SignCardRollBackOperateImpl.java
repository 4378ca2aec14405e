/*
 * Deletes the wtpd_signcard records whose attfilebo field is in the context's attendance-file bo
 * id set, on the wtpd database route.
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
 * @Description 补签卡回滚操作
 */
public class SignCardRollBackOperateImpl implements AttPersonOperate {
    /**
     * 日志
     */
    private static final Log LOG = LogFactory.getLog(SignCardRollBackOperateImpl.class);

    /**
     * 获取执行顺序号
     *
     * @return 执行顺序的ID
     */
    @Override
    public int getExeIndex() {
        // 200 is the largest execution index returned by the operates in this package.
        return 200;
    }

    /**
     * 获取需连接的DBKey
     *
     * @return 数据库连接Key
     */
    @Override
    public String getDBRouteKey() {
        // wtpd is used here, not wtpm as in the other sign-card operates, because the entity
        // deleted has the wtpd_ prefix.
        return AppMetadataCache.getAppInfoByNumber("wtpd").getDbRoute();
    }

    /**
     * 执行
     *
     * @param wtcPersonContext 人员上下文
     * @return 处理结果
     */
    @Override
    public WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext) {
        // 补签卡
        DeleteServiceHelper.delete("wtpd_signcard", new QFilter[]{new QFilter("attfilebo", "in",
                wtcPersonContext.getAttFileBoIdSet())});
        // The result does not depend on how many records the delete matched.
        return WTCPersonOperationResult.success();
    }
}
