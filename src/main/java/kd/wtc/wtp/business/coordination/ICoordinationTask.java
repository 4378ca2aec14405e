/*
 * Lifecycle contract for a coordination task: a task is created from a business event log,
 * executed between before and after hooks, and can be discarded by id. The
 * CoordinationTaskResponse from createTask is what the later calls receive.
 */
package kd.wtc.wtp.business.coordination;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.common.model.ResultMap;
import kd.wtc.wtp.common.model.coordination.CoordinationTaskResponse;
import kd.wtc.wtp.enums.coordination.CoordinationExecutionStatusEnum;

public interface ICoordinationTask {

    /**
     * 根据业务日志创建任务
     */
    CoordinationTaskResponse createTask(DynamicObject coordinationDy, boolean ifManual);

    /**
     *  任务执行前置
     */
    void beforeExecute(CoordinationTaskResponse taskResponse, DynamicObject logDynamicObject);

    /**
     *  任务执行
     */
    void execute(CoordinationTaskResponse taskResponse, DynamicObject logDynamicObject);

    /**
     *   任务执行后置
     */
    void afterExecute(CoordinationTaskResponse taskResponse, ResultMap<CoordinationExecutionStatusEnum> executionStatusEnum);


    /**
     * 废弃任务
     */
    void discardTask(List<Object> pkIds);


}
