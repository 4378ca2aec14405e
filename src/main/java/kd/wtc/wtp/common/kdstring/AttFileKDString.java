/*
 * Builds the localised attendance-file messages: each method looks its text up in the
 * wtc-wtp-business resources under its own key, with the Chinese text as the default, and fills
 * the {0} and {1} slots from its arguments.
 */
package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤档案 国际化描述
 */
public class AttFileKDString {

    private static final String WTC_WTP_BUSINESS = "wtc-wtp-business";

    private AttFileKDString() {
        // Throwing here stops even reflective creation of an instance.
        throw new IllegalStateException("Utility class");
    }

    /**
     * 无该日期范围内档案版本的权限，参数：开始日期、结束日期
     */
    public static String getNonAttFileVersionDateRangeAuth(Object[] args) {
        // The array is passed as the varargs list itself, so its first element fills {0} and its
        // second {1}.
        return ResManager.loadKDString("没有考勤档案{0}至{1}日期范围内版本的权限。", "AttFileKDString_0", WTC_WTP_BUSINESS, args);
    }

    /**
     * 无档案任何版本的权限
     */
    public static String getNonAttFileAnyVersionDateRangeAuth() {
        return ResManager.loadKDString("没有该考勤档案任何版本的权限。", "AttFileKDString_1", WTC_WTP_BUSINESS);
    }

    /**
     * 生效日期早于所属行政组织的生效日期，参数：生效日期、组织生效日期
     */
    public static String getAttFileAndOrgBsedDateTips(Object[] args) {
        return ResManager.loadKDString("生效日期{0}不能早于所属行政组织的生效日期{1}。", "AttFileKDString_2", WTC_WTP_BUSINESS, args);
    }

    /**
     * 所属行政组织在生效日期后不存在
     */
    public static String getAttFileAndOrgBsedDateNotExistTips() {
        return ResManager.loadKDString("所属行政组织在生效日期不存在，请检查行政组织。", "AttFileKDString_3", WTC_WTP_BUSINESS);
    }

    /**
     * 前后两天的班次时段重叠，参数：前一天、后一天
     */
    public static String getShiftPeriodOverlapTips(String dayBefore, String dayAfter) {
        return ResManager.loadKDString("{0}与{1}的班次时段存在重叠，请修改工作日历。", "AttFileKDString_4", WTC_WTP_BUSINESS, dayBefore, dayAfter);
    }
}
