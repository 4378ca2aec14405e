/*
 * Tests the text builders and the logic-formula check of the singleton IncDecConfCondService. Rows
 * come from JSON through data in IncDecRuleServiceTest. condShow, resultShow and getOneResultStr
 * are compared with expected texts, and isValidCondition reports tips to a FormView.
 */
package kd.wtc.wtp.business.incrdecrrules;

import static kd.wtc.wtp.business.incrdecrrules.IncDecRuleServiceTest.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.FormView;

class IncDecConfCondServiceTest {

    static final String DATE_RANGE = """
            {"conditionList": [{"name": "T01", "param": "dateattribute", "displayParam": "日期属性", "operators": "==", "value": "DS-0001",
              "displayValue": "工作日"}], "conditionExpressList": [{"name": "T01"}], "conditionExpressStr": "T01"}""";

    private final IncDecConfCondService service = IncDecConfCondService.getInstance();

    @Test
    void conditionAndResultTexts() {
        // Day type B, relation B, serialperiod 1 and shifttype 1 give the first text, where 8.50
        // prints as 8.5. Setting both flags to "0" switches the bracket to not crossing periods
        // and drops the OFF-shift clause.
        DynamicObject rule = data("wtp_incdecconf.entryentity", """
                {"daytype": "B", "curattitem": {"id": 1, "name": "加班", "unit": "hour"}, "battitem": {"id": 2, "name": "出勤"},
                 "indecrrel": "B", "indecrvalue": 8.50, "serialperiod": "1", "shifttype": "1",
                 "resultitem": {"id": 3, "name": "调休", "unit": "day"}, "resultrel": "C", "resultvalue": 1.0}""");
        assertEquals("加班 等于 前一天 出勤 减少 8.5 小时。（允许跨考勤期间，适用 OFF班 且为 休息日 时）", service.resultShow(rule));
        rule.set("shifttype", "0");
        rule.set("serialperiod", "0");
        assertEquals("加班 等于 前一天 出勤 减少 8.5 小时。（不允许跨考勤期间，适用 休息日 时）", service.resultShow(rule));
        // resultrel C with value 1.0 renders as a reset to 1 in the result item's unit, day.
        // Without a result item the text is empty.
        assertEquals("调休 重置为 1 天", service.getOneResultStr(rule));
        rule.set("resultitem", null);
        assertEquals("", service.getOneResultStr(rule));
        // The number is read as seconds: 309 s = 5 min 9 s, shown as 00:05:09.
        assertEquals("当天打卡时段包含 00:05:09", service.condShow(309));

        // T01 is one minute item. T02 sums two count items, which are bracketed and joined by +.
        // In the output the formula's names are replaced by these texts, >= becomes ≥, == becomes
        // =, and the whole is wrapped in braces.
        DynamicObjectCollection limits = data("wtp_incdecconf.entryentity", """
                {"condsubentryentity": [
                  {"limitno": "T01", "condrel": ">=", "condvalue": 2, "condattitem": [{"fbasedataid": {"id": 1, "name": "迟到", "unit": "minute"}}]},
                  {"limitno": "T02", "condrel": "==", "condvalue": 1, "condattitem": [{"fbasedataid": {"id": 2, "name": "早退", "unit": "time"}},
                                                                                     {"fbasedataid": {"id": 3, "name": "旷工", "unit": "time"}}]}]}""")
                .getDynamicObjectCollection("condsubentryentity");
        assertEquals("{迟到 ≥ 2 分钟 或者 （早退 + 旷工） = 1 次}", service.condShow(limits, "（T01 或者 T02）", "2"));
    }

    @Test
    void logicFormulasAreChecked() {
        FormView view = new FormView("wtp_incdeccond", new DynamicObject());
        DynamicObjectCollection limits = data("wtp_incdeccond", "{\"limits\": [{\"limitno\": \"T01\"}, {\"limitno\": \"T02\"}]}")
                .getDynamicObjectCollection("limits");
        // A balanced formula whose names are all limits passes. The failures tip in order: a
        // trailing operator gives condError, undefined T03 gives notCond, and an unclosed bracket
        // gives notMatch.
        assertTrue(service.isValidCondition(view, limits, "（ T01 并且 T02 ） 或者 T01"));
        assertFalse(service.isValidCondition(view, limits, "T01 并且"));
        assertFalse(service.isValidCondition(view, limits, "T01 或者 T03"));
        assertFalse(service.isValidCondition(view, limits, "（ T01 并且 （ T02 ）"));
        assertEquals(List.of("tip: " + IncDecConfKDStringHelper.condError(), "tip: " + IncDecConfKDStringHelper.notCond("T03"),
                "tip: " + IncDecConfKDStringHelper.notMatch()), view.notifications());
    }
}
