package kd.wtc.wtp.business.abnormalpush;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Supplies the dates an abnormal-attendance push covers for one attendance organization under one
 * push rule, as date strings.
 */
public interface IAbnormalPushDateRange {
     /**
     * @param attendance 考勤组织dy
     * @param rule       推送规则dy
     */
     List<String> getDateRange(DynamicObject attendance, DynamicObject rule);
}
