/*
 * Checks that RulePreviewUtil renders condition and result JSON as readable sentences with
 * localised operators. It uses the expression list when one is present and otherwise follows
 * conditionExpressStr, including its brackets and repeated names.
 */
package kd.wtc.wtp.business.ruleenging;

import static kd.wtc.wtp.business.ruleenging.RuleEngingServiceTest.COND;
import static kd.wtc.wtp.business.ruleenging.RuleEngingServiceTest.RESULT;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RulePreviewUtilTest {

    @Test
    void previewsReadAsSentencesInTheUsersLanguage() {
        assertEquals("( 部门 在研发部,市场部之中 并且 职级 等于 P5 ) ", RulePreviewUtil.getConditionPreviewStr(COND));
        // Drops the expression list and supplies a text expression instead, in which T2 appears
        // twice.
        String textOnly = COND.substring(0, COND.indexOf("\"conditionExpressList\"")) + "\"conditionExpressStr\": \"T2 or (T2 and T1)\"}";
        assertEquals("职级 等于 P5 或者 ( 职级 等于 P5 并且 部门 在研发部,市场部之中 ) ", RulePreviewUtil.getConditionPreviewStr(textOnly));
        // Empty input gives an empty preview.
        assertEquals("", RulePreviewUtil.getConditionPreviewStr(""));
        assertEquals("加班方案 等于 标准加班 ; ", RulePreviewUtil.getResultPreviewStr(RESULT));
    }
}
