/*
 * Reads the attendance-file coordination rule for a message subscription number and an org from
 * the wtp_coordinationconf entity, through a bean taken from the application context.
 */
package kd.wtc.wtp.business.coordination.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtp.business.coordination.ICoordinationConfService;

public class CoordinationConfServiceImpl implements ICoordinationConfService {
    /**
     * A single static helper bound to the entity serves all lookups.
     */
    private static final HRBaseServiceHelper coordinationConfHelper = new HRBaseServiceHelper("wtp_coordinationconf");

    /**
     * Comes from the context, so callers share the managed bean rather than building their own.
     */
    public static CoordinationConfServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(CoordinationConfServiceImpl.class);
    }

    /**
     * 根据订阅编码组织查询档案协同规则
     * @param msgSubNo 订阅编码
     * @param orgId 组织
     * @return
     */
    @Override
    public DynamicObject queryCoordinationConfByMsgSubNoAndOrg(String msgSubNo, Long orgId) {
        // Every condition must hold: same org, same subscription number, status "C" and enable
        // "1"; a rule with any other status or enable flag is not returned.
        return coordinationConfHelper.loadDynamicObject(new QFilter("org", "=", orgId)
                .and("msgsubscriber.msgsubno", "=", msgSubNo)
                .and("status", "=", "C")
                .and("enable", "=", "1"));
    }
}
