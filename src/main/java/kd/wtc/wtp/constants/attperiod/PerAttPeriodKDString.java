/*
 * Supplies the localized messages of the person attendance period sync task, and each message is
 * loaded through ResManager each time it is called.
 */
package kd.wtc.wtp.constants.attperiod;

import kd.bos.dataentity.resource.ResManager;

/**
 * 人员考勤期间 国际化描述
 */
public class PerAttPeriodKDString {

    /**
     * Every text below is looked up in this resource project, and the second argument of each
     * loadKDString call is that text's key, so a key must not be reused.
     */
    private static final String WTC_WTP_BUSINESS = "wtc-wtp-business";

    /**
     * Throws so that the class is never instantiated, not even by reflection, and only its static
     * lookups are used.
     */
    private PerAttPeriodKDString() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 只能重跑自己创建的任务
     */
    public static String onlyReRunYouHaveCreatedTips() {
        return ResManager.loadKDString("只能操作自己创建的考勤期间同步任务。", "PerAttPeriodKDString_0", WTC_WTP_BUSINESS);
    }

    /**
     * 任务未创建
     */
    public static String taskNotCreate() {
        return ResManager.loadKDString("考勤期间同步任务未创建。", "PerAttPeriodKDString_1", WTC_WTP_BUSINESS);
    }

    /**
     * 任务未结束
     */
    public static String taskNotFinish() {
        return ResManager.loadKDString("考勤期间同步任务尚未结束，请稍后查看。", "PerAttPeriodKDString_2", WTC_WTP_BUSINESS);
    }

    /**
     * 任务查看页面标题前缀
     */
    public static String taskViewCaption() {
        return ResManager.loadKDString("考勤期间同步结果-", "PerAttPeriodKDString_3", WTC_WTP_BUSINESS);
    }
}
