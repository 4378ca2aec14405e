package kd.wtc.wtp.business.ruleenging;

import static kd.wtc.wtp.business.ruleenging.RuleEngingServiceTest.COND;
import static kd.wtc.wtp.business.ruleenging.RuleEngingServiceTest.RESULT;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class RulePreviewUtilTest {

    @Test
    void previewsReadAsSentencesInTheUsersLanguage() {
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            assertEquals("( 部门 在研发部,市场部之中 并且 职级 等于 P5 ) ", RulePreviewUtil.getConditionPreviewStr(COND));
            Locale.setDefault(Locale.US);
            assertEquals("( 部门 在...之中 研发部,市场部 并且 职级 等于 P5 ) ", RulePreviewUtil.getConditionPreviewStr(COND));
        } finally {
            Locale.setDefault(before);
        }
        String textOnly = COND.substring(0, COND.indexOf("\"conditionExpressList\"")) + "\"conditionExpressStr\": \"T2 or (T2 and T1)\"}";
        assertEquals("职级 等于 P5 或者 ( 职级 等于 P5 并且 部门 在...之中 研发部,市场部 ) ",
                RulePreviewUtil.getConditionPreviewStr(textOnly).replace("在研发部,市场部之中", "在...之中 研发部,市场部"));
        assertEquals("", RulePreviewUtil.getConditionPreviewStr(""));
        assertEquals("加班方案 等于 标准加班 ; ", RulePreviewUtil.getResultPreviewStr(RESULT));
    }
}
