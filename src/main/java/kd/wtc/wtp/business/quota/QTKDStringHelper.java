/*
 * Returns localized message texts from the "wtc-wtp-business" resource group so that several quota
 * forms and validators share the same wording. Each method is a fixed lookup by key, and the
 * returned text may hold numbered placeholders such as {0} that callers fill in. The class only
 * supplies text and validates nothing itself.
 */
package kd.wtc.wtp.business.quota;

import kd.bos.dataentity.resource.ResManager;

/**
 * 国际化描述,多个公共使用。
 *
 */
public class QTKDStringHelper {

    /**
     * This constant holds the same value as the literal group name used by some of the methods, so
     * either spelling loads from the same group.
     */
    private static final String WTC_WTP_BUSINESS = "wtc-wtp-business";

    /**
     * Throwing here, not just making the constructor private, also blocks instantiation through
     * reflection.
     */
    private QTKDStringHelper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 请先录入“定额类型”
     */
    public static String qtType() {
        return ResManager.loadKDString("请先录入“定额类型”。", "QTKDStringHelper_1", "wtc-wtp-business");
    }

    /**
     * 请先录入“生成方式”
     */
    public static String genType() {
        return ResManager.loadKDString("请先录入“生成方式”。", "QTKDStringHelper_2", "wtc-wtp-business");
    }

    /**
     * 定额标准时长：{算式文本内容}{结果文本内容}
     */
    public static String getBaseResultStr() {
        // The template has two placeholders: {0} for the formula text and {1} for the result text.
        return ResManager.loadKDString("定额标准时长：{0}{1}", "QTKDStringHelper_3", "wtc-wtp-business");
    }

    /**
     * 标准时长，享有时长，可用时长
     *
     */
    public static String getBaseAttItemStr() {
        // The template has three placeholders, in order: standard, entitled and available
        // duration.
        return ResManager.loadKDString("标准时长：{0}；享有时长：{1}；可用时长：{2}。", "QTKDStringHelper_6", "wtc-wtp-business");
    }

    /**
     * 定额标准时长由{算式文本内容}生成
     */
    public static String getDyBaseResultStr() {
        // Keys do not follow method order (this one is _5, the previous _6). Lookup is by key, so
        // renumbering a key changes which text loads.
        return ResManager.loadKDString("定额标准时长由{0}生成", "QTKDStringHelper_5", "wtc-wtp-business");
    }

    /**
     * 标准时长，享有时长，可用时长,额外生成时长
     *
     */
    public static String getDyBaseAttItemStr() {
        // This extends the three-value text with {3}, the extra generated duration, and uses a
        // separate key, _4.
        return ResManager.loadKDString("标准时长：{0}；享有时长：{1}；可用时长：{2}；额外生成时长：{3}。", "QTKDStringHelper_4", "wtc-wtp-business");
    }

    /**
     * The template has four placeholders: {0} maximum quota amount, {1} its unit, {2} resulting
     * attendance, and {3} the attendance item that received the excess.
     */
    public static String getDyBaseResultAfterStr() {
        return ResManager.loadKDString("其中定额数量最多生成{0}{1}，结果考勤为{2}，超出最大值的考勤项目为{3}。", "QTKDStringHelper_7", "wtc-wtp-business");
    }
    /**
     * “{0}”的最早生效日期须早于或等于当前定额方案的生效日期。
     */
    public static String schemeDeSdCheck() {
        return ResManager.loadKDString("“{0}”的最早生效日期须早于或等于当前定额方案的生效日期。", "QTKDStringHelper_8", "wtc-wtp-business");
    }
    /**
     * 更改“生效日期”，会清空所填写的【定额规则】，确定继续？
     */
    public static String schemeClearRule(){
        return ResManager.loadKDString("更改“生效日期”，会清空所填写的【定额规则】，确定继续？", "QTKDStringHelper_9", "wtc-wtp-business");
    }
    /**
     * @return {0}的值请输入(0,99]范围内的2位小数数值。
     */
    public static String getNumberError() {
        // This is only the message for values outside (0,99] or with more than two decimals; the
        // range check is done by the caller.
        return ResManager.loadKDString("{0}的值请输入(0,99]范围内的2位小数数值。","QTKDStringHelper_10", WTC_WTP_BUSINESS );
    }
    /**
     * 更改“定额类型”，会清空所录入的【条件信息】分录数据，确定继续？
     */
    public static String genConfigClearEntity(){
        return ResManager.loadKDString("更改“定额类型”，会清空所录入的【条件信息】分录数据，确定继续？", "QTKDStringHelper_11", "wtc-wtp-business");
    }
    /**
     * @return 条件分录不能为空请录入“条件”“条件逻辑”。
     */
    public static String qtQualificationEntity() {
        return ResManager.loadKDString("条件分录不能为空请录入“条件”“条件逻辑”。","QTKDStringHelper_12", WTC_WTP_BUSINESS );
    }
    /**
     * @return 请填写第{0}行：“考勤项目”。
     */
    public static String qtQualificationCondattitem() {
        // Each row message takes the row number as {0}, so the caller formats one message per
        // missing field.
        return ResManager.loadKDString("请填写第{0}行：“考勤项目”。","QTKDStringHelper_13", WTC_WTP_BUSINESS );
    }

    /**
     * @return 请填写第{0}行：“限定条件”。
     */
    public static String qtQualificationVar() {
        return ResManager.loadKDString("请填写第{0}行：“限定条件”。","QTKDStringHelper_16", WTC_WTP_BUSINESS );
    }
    /**
     * @return 请填写第{0}行：“关系”。
     */
    public static String qtQualificationCondrel() {
        return ResManager.loadKDString("请填写第{0}行：“关系”。","QTKDStringHelper_14", WTC_WTP_BUSINESS );
    }
    /**
     * @return 请填写第{0}行：“值”。
     */
    public static String qtQualificationCondVal() {
        return ResManager.loadKDString("请填写第{0}行：“值”。","QTKDStringHelper_15", WTC_WTP_BUSINESS );
    }

    /**
     * 所有配置信息里的所选考勤项目时长单位需要保持一致，请修改后保存。
     */
    public static String genConfigUnit(){
        return ResManager.loadKDString("所有配置信息里的所选考勤项目时长单位需要保持一致，请修改后保存。","QTKDStringHelper_17", WTC_WTP_BUSINESS );
    }
}
