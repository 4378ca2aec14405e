// Stand-in for the host platform's rule-engine RuleUtil, written from this project's calls: brings stored
// rule values to the newest format. A condition value whose expression is kept only as text
// ("(T01 and T02) or T03") gets the expression as a list of steps; values already newest pass unchanged.
package kd.bos.ext.hr.ruleengine.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;

public final class RuleUtil {

    private static final Pattern TOKEN = Pattern.compile("\\(|\\)|[^\\s()]+");

    private RuleUtil() {
    }

    public static String getNewestConditionValue(String conditions) {
        if (conditions == null || conditions.isBlank()) {
            return conditions;
        }
        RuleConditionInfo info = SerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
        String text = info.getConditionExpressStr();
        boolean hasList = info.getConditionExpressList() != null && !info.getConditionExpressList().isEmpty();
        if (hasList || text == null || text.isBlank()) {
            return conditions;
        }
        info.setConditionExpressList(steps(text));
        return SerializationUtils.toJsonString(info);
    }

    /** Each condition name with the brackets before and after it and the logical operator that follows. */
    static List<ConditionExpressInfo> steps(String text) {
        List<ConditionExpressInfo> steps = new ArrayList<>();
        StringBuilder left = new StringBuilder();
        ConditionExpressInfo step = null;
        Matcher token = TOKEN.matcher(text);
        while (token.find()) {
            String word = token.group();
            if ("(".equals(word)) {
                left.append(word);
            } else if (")".equals(word) && step != null) {
                step.setRightBracket((step.getRightBracket() == null ? "" : step.getRightBracket()) + word);
            } else if (("and".equals(word) || "or".equals(word)) && step != null) {
                step.setLogical(word);
            } else {
                step = new ConditionExpressInfo();
                step.setLeftBracket(left.toString());
                step.setName(word);
                steps.add(step);
                left.setLength(0);
            }
        }
        return steps;
    }

    public static String getNewestResultValue(String results) {
        return results;
    }
}
