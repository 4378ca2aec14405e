/*
 * Supplies the localised failure messages of coordination task generation, each looked up by its
 * own key in the wtc-wtp-business resources with the Chinese text as default; none takes
 * arguments.
 */
package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * 协同 国际化描述
 */
public class CoordinationKDString {

    private static final String WTC_WTP_BUSINESS = "wtc-wtp-business";

    private CoordinationKDString() {
        // Blocks instantiation, even through reflection.
        throw new IllegalStateException("Utility class");
    }

    /**
     * 系统未知异常
     */
    public static String sysUnKnowError() {
        return ResManager.loadKDString("系统未知异常，协同失败，请联系管理员。", "CoordinationKDString_0", WTC_WTP_BUSINESS);
    }

    /**
     * 无法确定考勤管理组织
     */
    public static String cannotMapOrgId() {
        return ResManager.loadKDString("无法映射考勤管理组织，无法生成任务。", "CoordinationKDString_1", WTC_WTP_BUSINESS);
    }

    /**
     * 未找到协同规则配置
     */
    public static String cannotFindRuleConf() {
        return ResManager.loadKDString("未找到已启用的协同规则配置，无法生成任务。", "CoordinationKDString_2", WTC_WTP_BUSINESS);
    }
}
