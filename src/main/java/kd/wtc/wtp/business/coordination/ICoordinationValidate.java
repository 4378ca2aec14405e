/*
 * Contract for checking a record before a manual processing operation of the given type.
 */
package kd.wtc.wtp.business.coordination;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 校验是否能执行手动处理 生成任务相关操作
 */
public interface ICoordinationValidate {
    void validate(DynamicObject dynamicObject, String businessOpType);
}
