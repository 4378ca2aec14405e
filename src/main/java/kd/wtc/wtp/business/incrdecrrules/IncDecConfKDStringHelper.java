/*
 * Supplies the localized texts for increase/decrease attendance configuration: validation errors,
 * entry limits, day-type and unit labels, connectives and sentence templates. Each method is a
 * static call to ResManager.loadKDString. Each call passes default Chinese text, a key from
 * IncDecConfKDStringHelper_0 to IncDecConfKDStringHelper_48 with every number used once, and the
 * resource project wtc-wtp-business. The methods share no state and can be called in any order.
 * Methods with parameters fill the numbered {n} placeholders from an Object array, in array order.
 */
package kd.wtc.wtp.business.incrdecrrules;

import kd.bos.dataentity.resource.ResManager;

public class IncDecConfKDStringHelper {
    public static String createOrg(){
        return ResManager.loadKDString("“创建组织”不能为空。", "IncDecConfKDStringHelper_0", "wtc-wtp-business");
    }

    public static String bsed(){
        return ResManager.loadKDString("请先选择生效日期。", "IncDecConfKDStringHelper_1", "wtc-wtp-business");
    }

    public static String dateRange(){
        return ResManager.loadKDString("已开启“连续判断”参数的增减配置，不允许与计算日期范围同时使用，请调整。", "IncDecConfKDStringHelper_2", "wtc-wtp-business");
    }

    /**
     * The limit of 100 is literal text in the message, so a different limit means editing this
     * text and the resources stored under key IncDecConfKDStringHelper_3.
     */
    public static String hundredMax(){
        return ResManager.loadKDString("已超过上限数（100条），不可继续新增。", "IncDecConfKDStringHelper_3", "wtc-wtp-business");
    }

    /**
     * The limit of 10 conditions is fixed text here, as the 10 results are in resultMax.
     */
    public static String condMax(){
        return ResManager.loadKDString("已超过条件上限数（10条），不可继续新增。", "IncDecConfKDStringHelper_4", "wtc-wtp-business");
    }

    public static String resultMax(){
        return ResManager.loadKDString("已超过结果上限数（10条），不可继续新增。", "IncDecConfKDStringHelper_5", "wtc-wtp-business");
    }

    public static String setResult(){
        return ResManager.loadKDString("请设置结果。", "IncDecConfKDStringHelper_6", "wtc-wtp-business");
    }

    public static String regularTime(){
        return ResManager.loadKDString("“固定时点”不能为空。", "IncDecConfKDStringHelper_7", "wtc-wtp-business");
    }

    /**
     * The maximum of 5 attendance items is fixed wording, like the other limit messages.
     */
    public static String maxItem(){
        return ResManager.loadKDString("最多选择5个考勤项目。", "IncDecConfKDStringHelper_8", "wtc-wtp-business");
    }

    public static String sameUnit(){
        return ResManager.loadKDString("考勤项目单位需保持一致。", "IncDecConfKDStringHelper_9", "wtc-wtp-business");
    }

    /**
     * Returns a bare label (working day) rather than a sentence, as do rest, va and natural that
     * follow.
     */
    public static String workDay(){
        return ResManager.loadKDString("工作日", "IncDecConfKDStringHelper_10", "wtc-wtp-business");
    }
    public static String rest(){
        return ResManager.loadKDString("休息日", "IncDecConfKDStringHelper_11", "wtc-wtp-business");
    }
    public static String va(){
        return ResManager.loadKDString("节假日", "IncDecConfKDStringHelper_12", "wtc-wtp-business");
    }
    public static String natural(){
        return ResManager.loadKDString("自然日", "IncDecConfKDStringHelper_13", "wtc-wtp-business");
    }
    public static String reSet(){
        return ResManager.loadKDString("重置为", "IncDecConfKDStringHelper_14", "wtc-wtp-business");
    }


    /**
     * Placeholders map by array position: {0} curItem, {1} bItem, {2} rel, {3} value, {4} unit,
     * {5} serialPeriodStr, {6} dayType. For instance, curItem "A", bItem "B", rel "增加", value "1",
     * unit "天", serialPeriodStr "允许跨考勤期间" and dayType "工作日" give "A 等于 前一天 B 增加 1 天。（允许跨考勤期间，适用
     * 工作日 时）".
     */
    public static String allShiftType(String curItem,String bItem,String rel,String value,String unit,String serialPeriodStr,String dayType){
        return ResManager.loadKDString("{0} 等于 前一天 {1} {2} {3} {4}。（{5}，适用 {6} 时）",
                "IncDecConfKDStringHelper_15", "wtc-wtp-business",new Object[]{curItem,bItem,rel,value,unit,serialPeriodStr,dayType});
    }
    /**
     * Same sentence as allShiftType with one more clause: shiftTypeStr now fills {6} and dayType
     * moves to {7}. Callers switching between the two methods must keep this argument order, or
     * the shift type and day type swap places in the text.
     */
    public static String shiftType(String curItem,String bItem,String rel,String value,String unit,String serialPeriodStr,String shiftTypeStr,String dayType){
        return ResManager.loadKDString("{0} 等于 前一天 {1} {2} {3} {4}。（{5}，适用 {6} 且为 {7} 时）",
                "IncDecConfKDStringHelper_16", "wtc-wtp-business",new Object[]{curItem,bItem,rel,value,unit,serialPeriodStr,shiftTypeStr,dayType});
    }


    public static String cond(){
        return ResManager.loadKDString("条件分录至少增加1行。", "IncDecConfKDStringHelper_17", "wtc-wtp-business");
    }

    public static String item(){
        return ResManager.loadKDString("“考勤项目”不能为空。", "IncDecConfKDStringHelper_18", "wtc-wtp-business");
    }

    public static String rel(){
        return ResManager.loadKDString("“关系”不能为空。", "IncDecConfKDStringHelper_19", "wtc-wtp-business");
    }

    public static String value(){
        return ResManager.loadKDString("“值”不能为空。", "IncDecConfKDStringHelper_20", "wtc-wtp-business");
    }

    public static String curItem(){
        return ResManager.loadKDString("“当前考勤项目”不能为空。", "IncDecConfKDStringHelper_21", "wtc-wtp-business");
    }

    public static String bItem(){
        return ResManager.loadKDString("“（前一天）考勤项目”不能为空。", "IncDecConfKDStringHelper_22", "wtc-wtp-business");
    }

    /**
     * The allowed range [0, 9999999999.99] is stated only in the message text.
     */
    public static String incValue(){
        return ResManager.loadKDString("“增减值”允许调整的数据范围为[0,9999999999.99]。", "IncDecConfKDStringHelper_23", "wtc-wtp-business");
    }

    public static String result(){
        return ResManager.loadKDString("结果不能为空。", "IncDecConfKDStringHelper_24", "wtc-wtp-business");
    }

    public static String resultItem(){
        return ResManager.loadKDString("“结果考勤项目”不能为空。", "IncDecConfKDStringHelper_25", "wtc-wtp-business");
    }

    public static String day(){
        return ResManager.loadKDString("天", "IncDecConfKDStringHelper_26", "wtc-wtp-business");
    }

    public static String hour(){
        return ResManager.loadKDString("小时", "IncDecConfKDStringHelper_27", "wtc-wtp-business");
    }

    public static String minute(){
        return ResManager.loadKDString("分钟", "IncDecConfKDStringHelper_28", "wtc-wtp-business");
    }

    public static String second(){
        return ResManager.loadKDString("秒", "IncDecConfKDStringHelper_29", "wtc-wtp-business");
    }

    public static String time(){
        return ResManager.loadKDString("次", "IncDecConfKDStringHelper_30", "wtc-wtp-business");
    }

    public static String or(){
        return ResManager.loadKDString("或者", "IncDecConfKDStringHelper_31", "wtc-wtp-business");
    }

    public static String and(){
        return ResManager.loadKDString("并且", "IncDecConfKDStringHelper_32", "wtc-wtp-business");
    }

    public static String condError(){
        return ResManager.loadKDString("条件逻辑表达式配置错误。", "IncDecConfKDStringHelper_33", "wtc-wtp-business");
    }

    /**
     * The given condition name is inserted as {0}, giving "没有条件{0}。" with the name in place.
     */
    public static String notCond(String condition){
        return ResManager.loadKDString("没有条件{0}。", "IncDecConfKDStringHelper_34", "wtc-wtp-business",new Object[]{condition});
    }

    /**
     * The offending character is inserted as {0} into the invalid-character message for the logic
     * expression.
     */
    public static String notEff(String character){
        return ResManager.loadKDString("条件逻辑表达式中存在无效字符{0}。", "IncDecConfKDStringHelper_35", "wtc-wtp-business",new Object[]{character});
    }

    public static String notMatch(){
        return ResManager.loadKDString("条件逻辑表达式的括号个数不匹配。", "IncDecConfKDStringHelper_36", "wtc-wtp-business");
    }

    public static String emptyEntry(){
        return ResManager.loadKDString("增减配置，分录表至少有一条数据，请修改。", "IncDecConfKDStringHelper_37", "wtc-wtp-business");
    }

    public static String empty(){
        return ResManager.loadKDString("无", "IncDecConfKDStringHelper_38", "wtc-wtp-business");
    }

    /**
     * The time text is inserted as {0} after "当天打卡时段包含", with a space before it and no closing
     * punctuation.
     */
    public static String condShowOfTime(String time){
        return ResManager.loadKDString("当天打卡时段包含 {0}", "IncDecConfKDStringHelper_39", "wtc-wtp-business",new Object[]{time});
    }


    /**
     * The attendance item name is quoted as {0} in the message about its effective date being
     * later than the data's.
     */
    public static String itemBsEd(String name){
        return ResManager.loadKDString("考勤项目“{0}”的生效日期晚于当前数据生效日期，请修改。", "IncDecConfKDStringHelper_40", "wtc-wtp-business",new Object[]{name});
    }

    /**
     * Ends with a colon, so the text reads as a prefix to further detail rather than a full
     * message.
     */
    public static String rangeDateError(){
        return ResManager.loadKDString("计算日期范围：", "IncDecConfKDStringHelper_41", "wtc-wtp-business");
    }


    public static String haveRefRule(){
        return ResManager.loadKDString("当前配置包含连续判断规则，修改规则可能导致部分日期计算结果不正确。建议新增一个配置。", "IncDecConfKDStringHelper_42", "wtc-wtp-business");
    }
    /**
     * Paired with serialPeriodZero: one label allows crossing attendance periods and the other
     * forbids it.
     */
    public static String serialPeriodOne(){
        return ResManager.loadKDString("允许跨考勤期间", "IncDecConfKDStringHelper_43", "wtc-wtp-business");
    }
    public static String serialPeriodZero(){
        return ResManager.loadKDString("不允许跨考勤期间", "IncDecConfKDStringHelper_44", "wtc-wtp-business");
    }

    /**
     * Paired with noOff, which adds the "非" negation to the same label.
     */
    public static String off(){
        return ResManager.loadKDString("OFF班", "IncDecConfKDStringHelper_45", "wtc-wtp-business");
    }
    public static String noOff(){
        return ResManager.loadKDString("非OFF班", "IncDecConfKDStringHelper_46", "wtc-wtp-business");
    }
    /**
     * Paired with add; the two return the words for decrease and increase.
     */
    public static String reduce(){
        return ResManager.loadKDString("减少", "IncDecConfKDStringHelper_47", "wtc-wtp-business");
    }
    public static String add(){
        return ResManager.loadKDString("增加", "IncDecConfKDStringHelper_48", "wtc-wtp-business");
    }

}
