package kd.wtc.wtp.business.attperson;

import kd.wtc.wtp.common.model.attperson.WTCPersonContext;
import kd.wtc.wtp.common.model.attperson.WTCPersonOperationResult;

/**
 * @Description: 人员单据操作接口
 */
public interface AttPersonOperate {

    /**
     * 优先级
     *
     * @return int 优先级
     */
    int getExeIndex();

    /**
     * 处理表所属数据库
     *
     * @return java.lang.String 数据库标识
     */
    String getDBRouteKey();

    /**
     * 执行删除
     *
     * @param wtcPersonContext {@link WTCPersonContext 人员上下文对象}
     * @return 操作结果
     */
    WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext);
}
