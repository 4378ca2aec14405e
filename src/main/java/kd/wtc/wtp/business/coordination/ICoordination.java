package kd.wtc.wtp.business.coordination;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;

/**
 * 协同任务 相关执行接口
 *
 */
public interface ICoordination {

    /**
     * 查询配置的映射关系
     * @param tranChangeWrapper 条件因子
     */
    Map<String, List<DynamicObject>> dataMapping(DynamicObject originDy, TranChangeWrapper tranChangeWrapper);


    /**
     * 任务执行
     */
    List<OperationResult> coordinationExecute(DynamicObject orginDy, TranChangeWrapper tranChangeWrapper,
                                              Map<String, List<DynamicObject>> dyList);

    /**
     * 任务执行前置，默认不处理
     */
    default void beforeExecute(DynamicObject orginDy, TranChangeWrapper tranChangeWrapper,
                               Map<String, List<DynamicObject>> dyList) {
    }

}
