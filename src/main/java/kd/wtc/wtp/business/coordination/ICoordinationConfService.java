/*
 * Finds the coordination configuration for a message subscription number and organization.
 */
package kd.wtc.wtp.business.coordination;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 集成中心协同业务配置服务
 *
 */
public interface ICoordinationConfService {
    DynamicObject queryCoordinationConfByMsgSubNoAndOrg(String msgsubno, Long orgId);
}
