/*
 * Supplies the localized texts of the upgrade task, each fetched through ResManager on every call.
 */
package kd.wtc.wtp.constants.upgrade;

import kd.bos.dataentity.resource.ResManager;

/**
 * 升级任务的国际化描述。
 *
 */
public class UpgradeKDString {

    /**
     * The resource project for all texts here, in which each method uses its own key.
     */
    private static final String WTC_WTP_BUSINESS = "wtc-wtp-business";

    /**
     * Throws so that no instance is ever created, not even by reflection.
     */
    private UpgradeKDString() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 考勤档案
     */
    public static String attFile() {
        return ResManager.loadKDString("考勤档案", "UpgradeKDString_0", WTC_WTP_BUSINESS);
    }

    /**
     * 无效条件
     */
    public static String invalidCondition() {
        return ResManager.loadKDString("无效条件", "UpgradeKDString_1", WTC_WTP_BUSINESS);
    }

    /**
     * 升级后失效的条件：
     */
    public static String condition() {
        return ResManager.loadKDString("升级后失效的条件：", "UpgradeKDString_2", WTC_WTP_BUSINESS);
    }

    /**
     * 失效规则
     */
    public static String invalid() {
        return ResManager.loadKDString("失效规则", "UpgradeKDString_3", WTC_WTP_BUSINESS);
    }
}
