/*
 * Static helpers for exception-rule configuration forms. They collect the attendance items a
 * rule's configuration refers to, and check that configurations grouped under one key have no
 * clashing date-range conditions. They reject repeated or mixed-unit attendance items in rule
 * entries, scale values by unit, write detail-dialog results into the "entryentity" grid, and
 * build the rule and result display text. The checks stop at the first conflict and return false.
 * checkAttItems records each accepted entry in the caller's map, so later calls that share that
 * map are checked against earlier entries.
 */
package kd.wtc.wtp.business.ex;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.kingdee.bos.qing.util.CollectionUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.daterange.DateRangeServiceImpl;
import kd.wtc.wtbs.business.daterange.IDateRangeService;
import kd.wtc.wtbs.common.model.ex.ExAtteItemVo;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.common.ex.rule.vo.ExEntryEntityAttItemVo;

import org.apache.commons.lang3.StringUtils;

public class ExRuleService {

    /**
     * Throwing here means the class cannot be instantiated at all, not even through reflection;
     * every member is static.
     */
    private ExRuleService() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * condition
     */
    private static final String CONDITION = "conditions";
    /**
     * Hours per day, used with SIXTY twice to turn days into the base unit in getUnitValue.
     */
    private static final BigDecimal DAY_TO_HOUR = new BigDecimal("24");
    private static final BigDecimal SIXTY = new BigDecimal("60");
    /**
     * One shared instance that checkCondition uses for every pairwise comparison.
     */
    private static final IDateRangeService DATE_RANGE_SERVICE = new DateRangeServiceImpl();



    /**
     * Appends to the caller's list in place, adding one item per attitems row plus one per entry
     * whose originalitem is set. Each item is tagged with the configuration name and its exception
     * attribute name. Duplicates are not removed, and nothing is added when the configuration has
     * no entries.
     */
    public static void makeExAtteItemVoListByEntryCollection(List<ExAtteItemVo> exAtteItemVoList, DynamicObject rule) {
        DynamicObjectCollection aEntryCollection = rule.getDynamicObjectCollection("exconfigid.entryentity");
        String attributeName = rule.getString("exconfigid.exattribute.name");
        String propertyName = rule.getString("exconfigid.name");
        if (CollectionUtils.isNotEmpty(aEntryCollection)) {
            for (DynamicObject entry : aEntryCollection) {
                DynamicObjectCollection attItemsCollection = entry.getDynamicObjectCollection("attitems");
                if (CollectionUtils.isNotEmpty(attItemsCollection)) {
                    for (DynamicObject attItems : attItemsCollection) {
                        Long attItemsId = attItems.getLong("fbasedataid.id");
                        ExAtteItemVo itemsVo = new ExAtteItemVo(attItemsId, propertyName, attributeName);
                        exAtteItemVoList.add(itemsVo);
                    }
                }
                // An id of 0 means the entry has no original item, so no item is added for it.
                long orgItemId = entry.getLong("originalitem.id");
                if (orgItemId != 0) {
                    ExAtteItemVo itemVo = new ExAtteItemVo(orgItemId, propertyName, attributeName);
                    exAtteItemVoList.add(itemVo);
                }
            }
        }
    }

    /**
     * An empty map passes. Groups with a null key, a null list or fewer than two ids are skipped,
     * because there is nothing to compare. The first group whose conditions clash makes the whole
     * check fail.
     */
    public static boolean timeCheck(Map<Long, List<Long>> exConfigIdMap) {
        if (exConfigIdMap.isEmpty()) {
            return true;
        }
        // A single helper on "wtbd_daterange" is built per call and reused for the query of every
        // group.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_daterange");
        for (Map.Entry<Long, List<Long>> entry : exConfigIdMap.entrySet()) {
            Long key = entry.getKey();
            List<Long> exConfigIdList = entry.getValue();
            if (key == null || exConfigIdList == null || exConfigIdList.size() <= 1) {
                continue;
            }
            boolean rst = checkCondition(exConfigIdList, serviceHelper);
            if (!rst) {
                return false;
            }
        }
        return true;
    }

    /**
     * Loads the stored "conditions" rows of the given configuration ids and tests every unordered
     * pair once. Three rows give three comparisons: (0,1), (0,2) and (1,2). Zero or one row skips
     * the loop and passes. A null answer from the service counts as no clash, because only
     * Boolean.TRUE fails.
     */
    private static boolean checkCondition(List<Long> exConfigIdList, HRBaseServiceHelper serviceHelper) {
        QFilter numberQFilter = new QFilter("metanumber", "=", "wtp_exconfig");
        QFilter idQFilter = new QFilter("basedataid", "in", exConfigIdList);
        DynamicObject[] conditionArr = serviceHelper.query(CONDITION, new QFilter[]{numberQFilter, idQFilter});
        for (int ii = 0; ii < conditionArr.length - 1; ii++) {
            for (int jj = ii + 1; jj < conditionArr.length; jj++) {
                // The service compares a list of conditions against one condition, so the earlier
                // row is wrapped in a one-element list.
                List<String> list = Lists.newArrayListWithExpectedSize(1);
                list.add(conditionArr[ii].getString(CONDITION));
                String conditions = conditionArr[jj].getString(CONDITION);
                Boolean contentDateRange = DATE_RANGE_SERVICE.isContentDateRange(list, conditions);
                if (Boolean.TRUE.equals(contentDateRange)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 考勤项重复性校验
     */
    public static boolean checkAttItems(IFormView view, DynamicObject exEntryEntity, Map<Long, List<ExEntryEntityAttItemVo>> exConfigVoMap, boolean isBeforeSave) {
        // Null rows are skipped. Each selected item contributes its id and the unit of its base
        // data, so the unit set shows whether units are mixed.
        DynamicObjectCollection attItemList = exEntryEntity.getDynamicObjectCollection("attitem");
        List<Long> attItemIdList = Lists.newArrayListWithExpectedSize(attItemList.size());
        Set<String> unitSet = Sets.newHashSetWithExpectedSize(attItemList.size());
        for (DynamicObject dy : attItemList) {
            if (dy != null) {
                unitSet.add(((DynamicObject) dy.get("fbasedataid")).getString("unit"));
                attItemIdList.add(dy.getLong("fbasedataid.id"));
            }
        }
        // Mixed units are rejected only before save. For example, one item in hours and one in
        // minutes give a set of size 2 and show the unit error.
        if (isBeforeSave && unitSet.size() > 1) {
            view.showTipNotification(ExKDStringHelper.unitError());
            return false;
        }
        // Each item is checked against the entries already recorded under the same item id. An
        // accepted entry is appended so that later entries are checked against it.
        for (Long attItemId : attItemIdList) {
            List<ExEntryEntityAttItemVo> voList = exConfigVoMap.get(attItemId);
            if (voList == null) {
                voList = Lists.newArrayListWithExpectedSize(16);
            }
            String rel = exEntryEntity.getString("rela");
            BigDecimal value = exEntryEntity.getBigDecimal("value");
            String vUnit = exEntryEntity.getString("vunit");
            String maxValueRel = exEntryEntity.getString("relas");
            BigDecimal maxValue = exEntryEntity.getBigDecimal("values");
            String maxValueUnit = exEntryEntity.getString("vunits");
            // If any relation or unit is blank, the method returns true at once. None of the
            // remaining items of this entry is then recorded in the map.
            if (StringUtils.isAnyBlank(rel, vUnit, maxValueRel, maxValueUnit)) {
                return true;
            }
            ExEntryEntityAttItemVo vo = new ExEntryEntityAttItemVo(attItemId, rel, value, vUnit, maxValueRel, maxValue, maxValueUnit);
            // A false result is treated as a repeat: the tip is shown and the method returns
            // false, before this entry is recorded.
            boolean result = ExCommonService.checkAttItem(voList, vo);
            if (!result) {
                view.showTipNotification(ExKDStringHelper.repeatValue());
                return false;
            }
            voList.add(vo);
            // The put is needed when the list was just created for an id that had no entry in the
            // map.
            exConfigVoMap.put(attItemId, voList);
        }
        return true;
    }

    /**
     * A null value gives zero. Minutes are multiplied by 60, hours by 3600 and days by 86400; for
     * example, 1.5 hour gives 5400 and 2 day gives 172800. Any other unit leaves the value
     * unchanged. A null unit throws NullPointerException in the string switch.
     */
    public static BigDecimal getUnitValue(BigDecimal value, String unit) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        switch (unit) {
            case "minute":
                value = value.multiply(SIXTY);
                break;
            case "hour":
                value = value.multiply(SIXTY).multiply(SIXTY);
                break;
            case "day":
                value = value.multiply(DAY_TO_HOUR).multiply(SIXTY).multiply(SIXTY);
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * A null result does nothing. The new row's index is the old row count, so three existing rows
     * put the values into row 3. An absent grid counts as row 0.
     */
    public static void addDetailClosedCallBack(Map<String, Object> returnData, IDataModel model, IFormView view) {
        if (returnData == null) {
            return;
        }
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        int row = 0;
        if (entryEntity != null) {
            row = entryEntity.size();
        }

        // The values are written between beginInit and endInit, and updateView then refreshes the
        // grid so that they show.
        model.beginInit();
        model.batchCreateNewEntryRow("entryentity", 1);
        setValue(returnData, model, row);
        model.endInit();
        view.updateView("entryentity");
    }

    /**
     * Reads the row index after the fixed prefix, so "exruledetail_edit2" gives 2. Other ids give
     * -1, and a suffix that is not a number throws NumberFormatException.
     */
    public static int editEntryIndex(String actionId) {
        if (actionId.startsWith("exruledetail_edit")) {
            return Integer.parseInt(actionId.substring("exruledetail_edit".length()));
        }
        return -1;
    }

    /**
     * Overwrites the existing row at the given index instead of adding one; a null result leaves
     * the grid unchanged.
     */
    public static void editDetailClosedCallBack(Map<String, Object> returnData, IDataModel model, IFormView view, int row) {
        if (returnData == null) {
            return;
        }
        model.beginInit();
        setValue(returnData, model, row);
        model.endInit();
        view.updateView("entryentity");
    }

    /**
     * Copies fourteen fields to the same keys in the given row. A key missing from the map writes
     * null to its field.
     */
    private static void setValue(Map<String, Object> returnData, IDataModel model, int row) {
        model.setValue("ruleshow", returnData.get("ruleshow"), row);
        model.setValue("resultshow", returnData.get("resultshow"), row);
        model.setValue("attitem", returnData.get("attitem"), row);
        model.setValue("rela", returnData.get("rela"), row);
        model.setValue("value", returnData.get("value"), row);
        model.setValue("vunit", returnData.get("vunit"), row);
        model.setValue("relas", returnData.get("relas"), row);
        model.setValue("values", returnData.get("values"), row);
        model.setValue("vunits", returnData.get("vunits"), row);
        model.setValue("dealtype", returnData.get("dealtype"), row);
        model.setValue("appointvalue", returnData.get("appointvalue"), row);
        model.setValue("appointunit", returnData.get("appointunit"), row);
        model.setValue("exattribute", returnData.get("exattribute"), row);
        model.setValue("resattitem", returnData.get("resattitem"), row);
    }

    /**
     * Returns null when no item is selected. Otherwise the format is chosen by the item count
     * (one, two, or three or more) and by whether an upper bound is present.
     */
    public static String getRuleShow(DynamicObject dy) {
        DynamicObjectCollection list = dy.getDynamicObjectCollection("attitem");
        final int max = 86401;
        // A null upper value, or one equal to 86401, selects the format variant without a maximum
        // value.
        boolean isEmpty = dy.get("values") == null || max == dy.getInt("values");
        if (list == null || list.isEmpty()) {
            return null;
        }
        String format;
        if (list.size() == 1) {
            format = isEmpty ? ExKDStringHelper.ruleShowOneNotMaxValue() : ExKDStringHelper.ruleShowOne();
        } else if (list.size() == 2) {
            format = isEmpty ? ExKDStringHelper.ruleShowTwoNotMaxValue() : ExKDStringHelper.ruleShowTwo();
        } else {
            format = isEmpty ? ExKDStringHelper.ruleShowThreeNotMaxValue() : ExKDStringHelper.ruleShowThree();
        }
        String attItem = resultItem(list);
        // A rela of ">=" gives the greater-or-equal word and any other value the greater word. A
        // relas of "<" gives the less word and anything else less-or-equal.
        String aRe = HRStringUtils.equals(">=", dy.getString("rela")) ? ExKDStringHelper.getGreaterEqualStr() : ExKDStringHelper.getGreaterStr();
        String bre = HRStringUtils.equals("<", dy.getString("relas")) ? ExKDStringHelper.getLessStr() : ExKDStringHelper.getLessEqualStr();
        // The seven arguments are passed in a fixed order: item names, lower relation, lower
        // value, lower unit, upper relation, upper value and upper unit. The chosen format decides
        // which of them appear.
        return String.format(Locale.ROOT, format, attItem, aRe, dy.get("value"), getUnitStr(dy.getString("vunit")), bre, dy.get("values"), getUnitStr(dy.getString("vunits")));
    }

    /**
     * Any unit other than minute, hour or day is shown with the seconds word. A null unit throws
     * in the switch.
     */
    private static String getUnitStr(String unit) {
        String result;
        switch (unit) {
            case "minute":
                result = ExKDStringHelper.getMinuteStr();
                break;
            case "hour":
                result = ExKDStringHelper.getHourStr();
                break;
            case "day":
                result = ExKDStringHelper.getDayStr();
                break;
            default:
                result = ExKDStringHelper.getSecondStr();
                break;
        }
        return result;
    }

    public static String getResultShow(DynamicObject dy) {
        String dealType = dy.getString("dealtype");
        // Only deal type "B" appends an appointed value and unit; every other type uses the
        // shorter text with just the item and attribute names.
        boolean isAppoint = HRStringUtils.equals("B", dealType);
        DynamicObject exAttribute = dy.getDynamicObject("exattribute");
        String exAttributeName = exAttribute.getString("name");
        DynamicObject reAttItem = dy.getDynamicObject("resattitem");
        String reAttItemName = reAttItem.getString("name");
        if (isAppoint) {
            String appointUnit = dy.getString("appointunit");
            BigDecimal appointValue = dy.getBigDecimal("appointvalue");
            String appointValueStr;
            String appointUnitStr;
            if (HRStringUtils.equals("day", appointUnit)) {
                // Day values are shown with two decimals, so 1.5 gives "1.50". setScale without a
                // rounding mode throws ArithmeticException if the value has more than two
                // decimals.
                appointValueStr = String.valueOf(appointValue.setScale(2));
                appointUnitStr = ExKDStringHelper.getDayStr();
            } else if (HRStringUtils.equals("hour", appointUnit)) {
                // Stripping zeros gives 2.50 as "2.5". toPlainString keeps 100 as "100" instead of
                // "1E+2".
                appointValueStr = appointValue.stripTrailingZeros().toPlainString();
                appointUnitStr = ExKDStringHelper.getHourStr();
            } else {
                appointValueStr = appointValue.stripTrailingZeros().toPlainString();
                appointUnitStr = ExKDStringHelper.getMinuteStr();
            }
            return String.format(Locale.ROOT, ExKDStringHelper.resultShow(), reAttItemName, exAttributeName, appointValueStr, appointUnitStr);
        }
        return String.format(Locale.ROOT, ExKDStringHelper.resultShowNoAppoint(), reAttItemName, exAttributeName);
    }

    /**
     * A single item gives its own name. Two or more give the first two names joined with "、", so
     * items A, B and C show as "A、B".
     */
    private static String resultItem(DynamicObjectCollection list) {
        if (list.size() == 1) {
            return ((OrmLocaleValue)list.get(0).get("fbasedataid.name")).getLocaleValue();
        }
        List<String> collect = Lists.newArrayListWithExpectedSize(2);
        for (int index = 0; index < 2; index++) {
            collect.add(((OrmLocaleValue) list.get(index).get("fbasedataid.name")).getLocaleValue());
        }
        return StringUtils.join(collect, "、");
    }
}
