/*
 * Deletes every wtabm_vaapply leave bill whose attfile field is a key of the context's
 * file-bo-id-to-person map, on the wtabm database route.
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
 * @Description 假期单回滚操作
 */
public class VaBillRollBackOperateImpl implements AttPersonOperate {
    /**
     * 日志
     */
    private static final Log LOG = LogFactory.getLog(VaBillRollBackOperateImpl.class);

    /**
     * 获取执行顺序号
     *
     * @return 执行顺序的ID
     */
    @Override
    public int getExeIndex() {
        // 130 is the smallest execution index returned by the operates in this package.
        return 130;
    }

    /**
     * 获取需连接的DBKey
     *
     * @return 数据库连接Key
     */
    @Override
    public String getDBRouteKey() {
        // The wtabm route is where the wtabm_vaapply entity is stored.
        return AppMetadataCache.getAppInfoByNumber("wtabm").getDbRoute();
    }

    /**
     * 执行
     *
     * @param wtcPersonContext 人员上下文
     * @return 处理结果
     */
    @Override
    public WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext) {
        // The key set of getFileBoIdPersonIdMap is used here, unlike the other operates, which use
        // getAttFileBoIdSet.
        DeleteServiceHelper.delete("wtabm_vaapply", new QFilter[]{new QFilter("attfile", "in",
                wtcPersonContext.getFileBoIdPersonIdMap().keySet())});
        // Success is returned whether or not any leave bill matched.
        return WTCPersonOperationResult.success();
    }
}
