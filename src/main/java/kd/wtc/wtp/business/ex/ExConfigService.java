/*
 * Holds the checks and display text for an exception configuration form. Exception attributes are
 * sorted into categories A, B and C by fixed preset ids, and dataCheckCategoryA or
 * dataCheckCategoryB picks the checks for the entry rows. Range rows pass through checkValue and
 * then ExCommonService.checkAttItem inside sectionCheck. Entry actions are encoded as a prefix
 * plus a row index and parsed back by the matching index method. The remaining methods build rule
 * and result descriptions from entry rows, with split rules (dealtype B) and unsplit rules
 * (dealtype A) handled by separate methods.
 */
package kd.wtc.wtp.business.ex;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.predata.wtbd.PreDataExAttribute;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.common.ex.rule.vo.ExEntryEntityAttItemVo;

import org.apache.commons.lang3.StringUtils;

/**
 * 异常配置信息帮助类
 */
public class ExConfigService {

    /**
     * Prefixes for action ids: each id is one of these prefixes followed by the entry row index.
     */
    private static final String ACTIONID = "exconfigentryaction";

    private static final String ABS_ACTIONID = "absexconfigentryaction";

    /**
     * 查看进入明细子字段
     */
    private static final String EDIT_ACTIONID = "editexconfiguredetail";

    private static final String CULVALUE = "culvalue";

    private static final String MAXVALUE = "maxvalue";

    /**
     * Unit value that checkValue leaves unscaled; every other unit is multiplied by 60.
     */
    private static final String SECOND = "second";

    /** 不包含A型的异常特征 */
    private static final Set<Long> NO_CATEGORYA_EX = Sets.newHashSetWithExpectedSize(4);

    static {
        // The id 0 is in the set, so a form with no attribute, for which getExAttributeId returns
        // 0, is not category A either.
        NO_CATEGORYA_EX.add(0L);
        NO_CATEGORYA_EX.add(PreDataExAttribute.PD_1050_S);
        NO_CATEGORYA_EX.add(PreDataExAttribute.PD_1060_S);
        NO_CATEGORYA_EX.add(PreDataExAttribute.PD_1030_S);
    }

    private ExConfigService() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 是A型异常
     * 
     * @param ex
     * @return
     */
    public static boolean isCategoryA(Long ex) {
        // Any id outside the set counts as A. PD_1050_S and PD_1060_S (category B) and PD_1030_S
        // (category C) are therefore never A.
        return !NO_CATEGORYA_EX.contains(ex);
    }

    /**
     * 是B型异常
     * 
     * @param ex
     * @return
     */
    public static boolean isCategoryB(Long ex) {
        return Objects.equals(PreDataExAttribute.PD_1050_S, ex)
            || Objects.equals(PreDataExAttribute.PD_1060_S, ex);
    }

    /**
     * 是C型异常
     * 
     * @param ex 异常特征
     * @return
     */
    public static boolean isCategoryC(Long ex) {
        return Objects.equals(ex, PreDataExAttribute.PD_1030_S);
    }

    public static String getEditActionId(int idx) {
        return EDIT_ACTIONID + idx;
    }

    public static int editEntryIndex(String actionId) {
        // Reverses getEditActionId, so editexconfiguredetail4 gives 4, and a non-matching id gives
        // -1. actionId must be non-null here. A prefix followed by non-digits makes parseInt throw
        // NumberFormatException.
        if (actionId.startsWith(EDIT_ACTIONID)) {
            return Integer.parseInt(actionId.substring(EDIT_ACTIONID.length()));
        } else {
            return -1;
        }
    }

    public static String getActionId(int idx) {
        return ACTIONID + idx;
    }

    public static String getAbsActionId(int idx) {
        return ABS_ACTIONID + idx;
    }

    /**
     * filter actionId
     *
     * @param actionId
     * @return >=0:数字为分录index
     */
    public static int entryIndex(String actionId) {
        // getActionId(3) yields exconfigentryaction3, which parses back to 3. Ids from
        // getAbsActionId start with abs, so they never match this prefix and give -1 here.
        if (actionId != null && actionId.startsWith(ACTIONID)) {
            return Integer.parseInt(actionId.substring(ACTIONID.length()));
        } else {
            return -1;
        }
    }

    public static int entryAbsIndex(String actionId) {
        // Counterpart of entryIndex for ids made by getAbsActionId; null or any other prefix gives
        // -1.
        if (actionId != null && actionId.startsWith(ABS_ACTIONID)) {
            return Integer.parseInt(actionId.substring(ABS_ACTIONID.length()));
        } else {
            return -1;
        }
    }

    /**
     * 获取异常特征ID，无则返回0
     * 
     * @param dataModel
     * @return
     */
    public static long getExAttributeId(IDataModel dataModel) {
        DynamicObject exAttribute = dataModel.getDataEntity().getDynamicObject("exattribute");
        // Returns 0 when no attribute is selected, which isCategoryA treats as not A.
        return exAttribute != null ? exAttribute.getLong("id") : 0L;
    }

    /**
     * A型数据检验
     *
     * @param view
     * @param entryData
     * @param isStep
     *            是否分段
     * @param isBeforeSave
     *            是否保存前校验
     * @param punchCardName
     *            打卡名称
     * @return
     */
    public static boolean dataCheckCategoryA(IFormView view, DynamicObjectCollection entryData, boolean isStep,
        boolean isBeforeSave, String punchCardName) {
        // With showCondition true, a split rule goes to sectionCheck with range linkage on, and an
        // unsplit rule goes to checkCount.
        boolean showCondition = ExConditionFilterService.showCondition();
        if (isStep || showCondition) {
            if (isStep && !showCondition) {
                // Split rules without condition filtering are checked as category B ranges. When a
                // punch-card name is given, it is formatted into the message.
                String errorMsg = punchCardName == null ? ExKDStringHelper.noConditionError()
                    : String.format(Locale.ROOT, ExKDStringHelper.noConditionWithCardError(), punchCardName);
                return dataCheckCategoryB(view, entryData, true, isBeforeSave, errorMsg);
            }
            if (!isStep && showCondition) {
                return checkCount(view, entryData, isBeforeSave);
            }
            String errorMsg = punchCardName == null ? ExKDStringHelper.conditionError()
                : String.format(Locale.ROOT, ExKDStringHelper.conditionWithCardError(), punchCardName);
            return sectionCheck(view, true, entryData, isBeforeSave, errorMsg);
        } else {
            // Neither split nor filtered: the single-row check shows its own tips on the view.
            checkNoConditionAndNotStep(view, entryData, isBeforeSave);
            return true;
        }
    }

    private static boolean checkNoConditionAndNotStep(IFormView view, DynamicObjectCollection entryData,
        boolean isBeforeSave) {

        // A null collection passes. More than one row fails, and before save a row without
        // culvalue fails.
        if (entryData == null) {
            return true;
        }
        // 只能有一行数据
        if (entryData.size() > 1) {
            view.showTipNotification(ExKDStringHelper.oneDataError());
            return false;
        }
        for (DynamicObject dy : entryData) {
            Object culValue = dy.get(CULVALUE);
            if (culValue == null) {
                if (isBeforeSave) {
                    view.showTipNotification(ExKDStringHelper.conditionCheckError());
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean checkCount(IFormView view, DynamicObjectCollection entryData, boolean isBeforeSave) {
        // 有不限制的条件时只能有一行数据
        boolean haveUnLimit = false;
        for (DynamicObject dy : entryData) {
            String conditionShow = dy.getString("conditionfiltershow");
            // 有无不限制
            if (HRStringUtils.equals(conditionShow, ExConditionFilterService.getUnLimitStr())) {
                haveUnLimit = true;
            }
            if (isBeforeSave) {
                Object culValue = dy.get(CULVALUE);
                if (culValue == null) {
                    view.showTipNotification(ExKDStringHelper.conditionCheckError());
                    return false;
                }
            }
        }
        if (haveUnLimit && entryData.size() > 1) {
            view.showTipNotification(ExKDStringHelper.oneDataWithConditionError());
            return false;
        }
        return true;
    }

    /**
     * B型数据检验
     *
     * @param view
     * @param entryData
     * @param isStep
     *            是否分段
     * @param isBeforeSave
     *            是否保存前检验
     * @param errorMsg
     * @return
     */
    public static boolean dataCheckCategoryB(IFormView view, DynamicObjectCollection entryData, boolean isStep,
        boolean isBeforeSave, String errorMsg) {
        // Unsplit rows only need a culvalue before save. Split rows go to sectionCheck without
        // range linkage, so every row joins the overlap comparison.
        if (!isStep) {
            if (isBeforeSave) {
                for (DynamicObject curDy : entryData) {
                    Object culValue = curDy.get(CULVALUE);
                    if (culValue == null) {
                        view.showTipNotification(ExKDStringHelper.conditionCheckError());
                        return false;
                    }
                }
            }
            return true;
        }
        return sectionCheck(view, false, entryData, isBeforeSave, errorMsg);
    }

    /**
     * 分区间校验
     *
     * @param view
     * @param isNeed
     *            是否需要区间联系，即，是否有条件过滤。
     * @param entryData
     * @param isBeforeSave
     * @param errorMsg
     * @return true校验通过，没有问题
     */
    public static boolean sectionCheck(IFormView view, boolean isNeed, DynamicObjectCollection entryData,
        boolean isBeforeSave, String errorMsg) {
        // add decides whether checked rows join the list that later rows are compared against.
        // Without linkage every row joins. With linkage, rows join only if some row shows the
        // unlimited text; otherwise the list stays empty and checkAttItem passes every row.
        boolean add = false;
        if (isNeed) {
            for (DynamicObject dy : entryData) {
                String conditionShow = dy.getString("conditionfiltershow");
                // 有无不限制
                if (HRStringUtils.equals(conditionShow, ExConditionFilterService.getUnLimitStr())) {
                    add = true;
                    break;
                }
            }
        } else {
            add = true;
        }
        List<ExEntryEntityAttItemVo> list = Lists.newArrayListWithExpectedSize(entryData.size());
        // 检验时顺便组件ExEntryEntityAttItemVo，用以后续区间校验。
        for (DynamicObject dy : entryData) {
            // 检验value
            boolean checkValueResult = checkValue(view, dy, isBeforeSave);
            if (!checkValueResult) {
                return false;
            }
            // 组件ExEntryEntityAttItemVo
            String are = dy.getString("are");
            BigDecimal curValue = dy.getBigDecimal(CULVALUE);
            String curUnit = dy.getString("culunit");
            String bre = dy.getString("bre");
            BigDecimal maxValue = dy.getBigDecimal(MAXVALUE);
            String maxUnit = dy.getString("maxunit");
            // Outside save, rows with a missing bound are still built and compared.
            boolean isNull = curValue == null || maxValue == null;
            if (isBeforeSave && isNull) {
                view.showTipNotification(ExKDStringHelper.conditionCheckError());
                return false;
            }
            // Every row uses attribute id 0, so checkAttItem compares each row with all rows added
            // before it. The first overlap shows errorMsg and stops the loop.
            ExEntryEntityAttItemVo vo =
                new ExEntryEntityAttItemVo(0L, are, curValue, curUnit, bre, maxValue, maxUnit);
            boolean result = ExCommonService.checkAttItem(list, vo);
            // 不合规情况
            if (!result) {
                view.showTipNotification(errorMsg);
                return false;
            }
            if (add) {
                list.add(vo);
            }
        }
        return true;
    }

    /**
     * true 是合法的 时长没有填写了，没法校验
     *
     * @param view
     * @param curDy
     * @param isBeforeSave
     * @return
     */
    public static boolean checkValue(IFormView view, DynamicObject curDy, boolean isBeforeSave) {
        // 判断时长是否填写
        Object culValueObj = curDy.get(CULVALUE);
        Object maxValueObj = curDy.get(MAXVALUE);
        // A missing bound fails only before save; otherwise the row passes without a range check.
        boolean isNull = culValueObj == null || maxValueObj == null;
        if (isBeforeSave && isNull) {
            view.showTipNotification(ExKDStringHelper.conditionCheckError());
            return false;
        }
        if (isNull) {
            return true;
        }
        // getInt drops any fraction. Values whose unit is not second are multiplied by 60, so 2
        // minutes becomes 120 while 90 seconds stays 90, and a range from 2 minutes to 90 seconds
        // fails because 90 <= 120.
        int culValue = curDy.getInt(CULVALUE);
        String unit = curDy.getString("culunit");
        int maxValue = curDy.getInt(MAXVALUE);
        String maxUnit = curDy.getString("maxunit");
        culValue = SECOND.equals(unit) ? culValue : culValue * 60;
        maxValue = SECOND.equals(maxUnit) ? maxValue : maxValue * 60;
        // Equal bounds are accepted only when both ends are closed, as in >= 60 and <= 60.
        boolean re = HRStringUtils.equals(">=", curDy.getString("are"))
            && HRStringUtils.equals("<=", curDy.getString("bre"));
        // >= 和 <= 值相等 可以
        if (re && maxValue == culValue) {
            return true;
        }
        // 比较大小 后面的必须大于前面
        if (maxValue <= culValue) {
            // 区间的上限值必须大于下限值
            view.showTipNotification(ExKDStringHelper.compareValue());
            return false;
        }
        return true;
    }

    public static boolean durationDataCheck(IFormView view) {
        // Rows with dealmethod B must have a non-negative appointvalue, and the first negative one
        // shows appointError.
        DynamicObjectCollection entryData = view.getModel().getEntryEntity("entryentity");
        for (DynamicObject curDy : entryData) {
            String dealMethod = curDy.getString("dealmethod");
            BigDecimal appointValue = curDy.getBigDecimal("appointvalue");
            // 选择指定耗时时，指定耗时不能为负数
            if (HRStringUtils.equals("B", dealMethod) && appointValue.compareTo(BigDecimal.ZERO) < 0) {
                view.showTipNotification(ExKDStringHelper.appointError());
                return false;
            }
        }
        return true;
    }

    public static boolean durationDataCheck(IFormView view, IFormView subView) {
        // Applies the same rule as the single-view overload, but rows come from subView while the
        // tip is shown on view.
        DynamicObjectCollection entryData = subView.getModel().getEntryEntity("entryentity");
        for (DynamicObject curDy : entryData) {
            BigDecimal appointValue = curDy.getBigDecimal("appointvalue");
            String dealMethod = curDy.getString("dealmethod");
            if (HRStringUtils.equals("B", dealMethod) && appointValue.compareTo(BigDecimal.ZERO) < 0) {
                view.showTipNotification(ExKDStringHelper.appointError());
                return false;
            }
        }
        return true;
    }

    /**
     * 检查原始项目是否为空
     *
     * @param dataView
     * @return true 原始项目不为空
     */
    public static boolean checkOriginalItemShowTwo(IFormView view, IFormView dataView) {
        IDataModel model = dataView.getModel();
        // The item is read from the model of dataView, while the message goes to view.
        DynamicObject oriDy = model.getDataEntity().getDynamicObject("originalitemshowtwo");
        if (oriDy == null) {
            view.showTipNotification(ExKDStringHelper.orgItemCheck());
            return false;
        }
        return true;
    }

    /*
     * ***************************************************************************************************************
     * 描述规则以及处理结果 选择规则 和 选择方法 下的汇总字段
     *
     * ***************************************************************************************************************
     */

    public static String getStepRuleStr(DynamicObject dy) {
        // Returns null when dealtype is empty or A (not split). Otherwise originalitem must be
        // present, since its name is read.
        String dealType = dy.getString("dealtype");
        if (HRStringUtils.isEmpty(dealType)) {
            return null;
        }
        boolean noStep = HRStringUtils.equals("A", dealType);
        if (noStep) {
            return null;
        }
        DynamicObject originalItem = dy.getDynamicObject("originalitem");
        String name = originalItem.getString("name");
        // Only >= gives the greater-or-equal text and only minute gives the minute text; any other
        // value falls back to greater and second.
        String aRe = HRStringUtils.equals(">=", dy.getString("are")) ? ExKDStringHelper.getGreaterEqualStr() : ExKDStringHelper.getGreaterStr();
        int culValue = dy.getInt(CULVALUE);
        String culUnit = HRStringUtils.equals("minute", dy.getString("culunit")) ? ExKDStringHelper.getMinuteStr() : ExKDStringHelper.getSecondStr();
        boolean isNull = maxValueIsNull(dy);
        // A missing upper bound, or one above one day, yields the text with no upper bound.
        if (isNull) {
            return ExKDStringHelper.showRuleNotMaxValue(name, aRe, culValue, culUnit);
        } else {
            // Only < gives the less text; anything else, including <=, reads as less-or-equal.
            String bre = HRStringUtils.equals("<", dy.getString("bre")) ? ExKDStringHelper.getLessStr() : ExKDStringHelper.getLessEqualStr();
            int maxValue = dy.getInt(MAXVALUE);
            String maxUnit = HRStringUtils.equals("minute", dy.getString("maxunit")) ? ExKDStringHelper.getMinuteStr() : ExKDStringHelper.getSecondStr();
            String format = ExKDStringHelper.getStepRuleStr();
            return String.format(Locale.ROOT, format, name, aRe, culValue, culUnit, bre, maxValue, maxUnit);
        }
    }

    /**
     * true 为空或超过一天
     *
     * @param dy
     * @return
     */
    private static boolean maxValueIsNull(DynamicObject dy) {
        // The stored number is compared with 86400 (24*60*60) without applying maxunit. So 90000
        // counts as open-ended in either unit, while 1440 does not.
        Object maxValueObj = dy.get(MAXVALUE);
        if (maxValueObj == null) {
            return true;
        } else {
            return dy.getInt(MAXVALUE) > 24 * 60 * 60;
        }
    }

    public static String getStepResultStr(DynamicObject dy) {
        String dealType = dy.getString("dealtype");
        if (HRStringUtils.isEmpty(dealType)) {
            return null;
        }
        boolean noStep = HRStringUtils.equals("A", dealType);
        if (noStep) {
            return null;
        }
        // When a round rule is set, its localized name fills the roundFix prefix placed before the
        // result text.
        String resultItem = resultItem(dy);
        String dealMethod = dy.getString("dealmethod");
        String roundFix = "";
        DynamicObject roundRule = dy.getDynamicObject("roundrule");
        if (roundRule != null) {
            roundFix = String.format(Locale.ROOT, ExKDStringHelper.getRoundFix(), roundRule.getLocaleString("name"));
        }
        // Method A names only the result items; any other method also names the appointed value
        // and unit.
        if (HRStringUtils.equals("A", dealMethod)) {
            return roundFix + String.format(Locale.ROOT, ExKDStringHelper.getStepResultAStr(), resultItem);
        } else {
            String format = ExKDStringHelper.getStepResultBStr();
            String appointUnit = dy.getString("appointunit");
            BigDecimal appointValue = dy.getBigDecimal("appointvalue");
            String appointValueStr;
            String appointUnitStr;
            // Day values keep their scale through String.valueOf, so 1.50 shows as 1.50. Hour and
            // any other unit drop trailing zeros and avoid exponent notation, so 1.50 shows as 1.5
            // and 100 shows as 100 rather than 1E+2.
            if (HRStringUtils.equals("day", appointUnit)) {
                appointValueStr = String.valueOf(appointValue);
                appointUnitStr = ExKDStringHelper.getDayStr();
            } else if (HRStringUtils.equals("hour", appointUnit)) {
                appointValueStr = appointValue.stripTrailingZeros().toPlainString();
                appointUnitStr = ExKDStringHelper.getHourStr();
            } else {
                appointValueStr = appointValue.stripTrailingZeros().toPlainString();
                appointUnitStr = ExKDStringHelper.getMinuteStr();
            }
            return roundFix
                + String.format(Locale.ROOT, format, resultItem, appointValueStr, appointUnitStr);
        }
    }

    private static String resultItem(DynamicObject dy) {
        // The localized names of the attitems entries are joined with 、, and an empty collection
        // gives an empty string.
        DynamicObjectCollection list = dy.getDynamicObjectCollection("attitems");
        List<String> collect = (List)list.stream()
            .map(dd -> ((OrmLocaleValue)dd.get("fbasedataid.name")).getLocaleValue())
            .collect(Collectors.toList());
        return StringUtils.join(collect, "、");
    }

    // *****************************************************************************************
    // 非分段规则描述
    // *****************************************************************************************

    public static String getNoStepRuleStr(DynamicObject dy) {
        // Mirrors getStepRuleStr: returns null for an empty or B dealtype and describes only the
        // lower bound.
        String dealType = dy.getString("dealtype");
        if (HRStringUtils.isEmpty(dealType)) {
            return null;
        }
        boolean isStep = HRStringUtils.equals("B", dealType);
        if (isStep) {
            return null;
        }
        String format = "%s %s %s %s";
        DynamicObject originalItem = dy.getDynamicObject("originalitem");
        String name = originalItem.getString("name");
        int culValue = dy.getInt(CULVALUE);
        String aRe = HRStringUtils.equals(">=", dy.getString("are")) ? ExKDStringHelper.getGreaterEqualStr() : ExKDStringHelper.getGreaterStr();
        String culUnit = HRStringUtils.equals("minute", dy.getString("culunit")) ? ExKDStringHelper.getMinuteStr() : ExKDStringHelper.getSecondStr();
        return String.format(Locale.ROOT, format, name, aRe, culValue, culUnit);
    }

    public static String getNoStepResultStr(DynamicObject dy) {
        // Unlike the split variant, a B dealtype is not filtered out here; only an empty dealtype
        // gives null.
        String dealType = dy.getString("dealtype");
        if (HRStringUtils.isEmpty(dealType)) {
            return null;
        }
        String resultItem = resultItem(dy);
        // With a round rule, its plain name is formatted ahead of the result items; without one, a
        // separate format names only the items.
        DynamicObject roundRule = dy.getDynamicObject("roundrule");
        if (roundRule != null) {
            String format = ExKDStringHelper.getNoStepResultStr();
            return String.format(Locale.ROOT, format, roundRule.getString("name"), resultItem);
        }else {
            return String.format(Locale.ROOT, ExKDStringHelper.getNoStepResultNotRoundRuleStr(), resultItem);

        }
    }

    /**
     * 缩小数据量
     *
     * @param dy
     * @return
     */
    public static Map<String, Object> getMapOfAbs(DynamicObject dy) {
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(3);
        // The punchcard value is stored under the key punchcardshow, and the map holds just these
        // three entries.
        map.put("punchcardshow", dy.get("punchcard"));
        map.put("originalitem", dy.get("originalitem"));
        map.put("attitems", dy.get("attitems"));
        return map;
    }
}
