/*
 * Default validator that accepts every record and operation type without any checks.
 */
package kd.wtc.wtp.business.coordination;

import kd.bos.dataentity.entity.DynamicObject;

public class CoordinationValidate implements ICoordinationValidate {
    @Override
    public void validate(DynamicObject dynamicObject, String businessOpType) {
        // 默认不做校验
    }
}
