// Stand-in host part: the business rule engine (brm), a plain stand-in. A scene's input parameters are the
// "inputparams" entry rows of its brm_scene row (number, inputobject, inputdynprop: the property numbers,
// comma-separated). A call runs each policy asked for (brm_policy_edit rows): its enabled rules
// (entryrulelist) by ruleorder, a rule matching when its conditions (filtercondition) hold, joined left to
// right by their and/or steps; a condition "<input>.<object>.<path>" reads the path of that input parameter
// and applies a simple operator (==, !=, >, >=, <, <=, in, not_in, is_null, is_not_null; any other holds
// for nothing) to the condition's value. A matching rule gives its results (filterresult), the policy its
// defaults (results) when it returns them (retrundefault): each result is its param and value, a base-data
// value as its id.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleUtil;

public final class RuleEngine {

    private RuleEngine() {
    }

    /** The input parameters of a scene: number, inputobject (an object when the parameter is one) and inputdynprop. */
    public static List<Map<String, Object>> sceneInputParams(Long sceneId) {
        List<Map<String, Object>> params = new ArrayList<>();
        DynamicObject scene = Store.get().find("brm_scene", sceneId);
        if (scene == null) {
            return params;
        }
        for (DynamicObject row : scene.getDynamicObjectCollection("inputparams")) {
            Map<String, Object> param = new HashMap<>();
            param.put("number", row.getString("number"));
            if (!row.getString("inputobject").isEmpty()) {
                DynamicObject object = new DynamicObject();
                object.set("number", row.getString("inputobject"));
                param.put("inputobject", object);
            }
            List<Map<String, String>> props = new ArrayList<>();
            for (String prop : row.getString("inputdynprop").split(",")) {
                if (!prop.isBlank()) {
                    props.add(Map.of("number", prop.trim()));
                }
            }
            param.put("inputdynprop", props);
            params.add(param);
        }
        return params;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> call(Map<String, Object> request) {
        Map<String, Object> inputs = (Map<String, Object>) request.get("inputParams");
        List<Map<String, Object>> policyResults = new ArrayList<>();
        for (Object policyId : (List<Object>) request.get("executePolicyIds")) {
            DynamicObject policy = Store.get().find("brm_policy_edit", policyId);
            if (policy == null) {
                continue;
            }
            List<Map<String, Object>> ruleResults = new ArrayList<>();
            List<DynamicObject> rules = new ArrayList<>(policy.getDynamicObjectCollection("entryrulelist"));
            rules.sort(Comparator.comparingInt(rule -> rule.getInt("ruleorder")));
            for (DynamicObject rule : rules) {
                if (rule.getBoolean("ruleenable") && matches(rule.getString("filtercondition"), inputs)) {
                    Map<String, Object> ruleResult = new HashMap<>();
                    ruleResult.put("ruleNumber", rule.getString("rulenumber"));
                    ruleResult.put("matchResults", results(rule.getString("filterresult")));
                    ruleResults.add(ruleResult);
                }
            }
            Map<String, Object> policyResult = new HashMap<>();
            policyResult.put("policyId", policy.getPkValue());
            policyResult.put("ruleResults", ruleResults);
            policyResult.put("defaultResults", policy.getBoolean("retrundefault") ? results(policy.getString("results")) : new HashMap<>());
            policyResults.add(policyResult);
        }
        Map<String, Object> response = new HashMap<>();
        response.put("responseCode", "200");
        response.put("responseDesc", "success");
        response.put("policyResults", policyResults);
        return response;
    }

    private static boolean matches(String conditions, Map<String, Object> inputs) {
        if (conditions.isBlank()) {
            return true;
        }
        RuleConditionInfo info = SerializationUtils.fromJsonString(RuleUtil.getNewestConditionValue(conditions), RuleConditionInfo.class);
        Map<String, ConditionInfo> byName = new HashMap<>();
        info.getConditionList().forEach(condition -> byName.put(condition.getName(), condition));
        boolean result = true;
        String logical = "and";
        for (ConditionExpressInfo step : info.getConditionExpressList()) {
            boolean holds = holds(byName.get(step.getName()), inputs);
            result = "or".equals(logical) ? result || holds : result && holds;
            logical = step.getLogical();
        }
        return result;
    }

    private static boolean holds(ConditionInfo condition, Map<String, Object> inputs) {
        if (condition == null) {
            return false;
        }
        String[] path = condition.getParam().split("\\.", 3);
        Object input = inputs == null ? null : inputs.get(path[0]);
        Object actual = input instanceof DynamicObject && path.length == 3 ? ((DynamicObject) input).get(path[2]) : null;
        String value = condition.getValue();
        switch (condition.getOperators()) {
            case "==":
                return Values.same(actual, value);
            case "!=":
                return !Values.same(actual, value);
            case "in":
                return Arrays.stream(value.split(",")).anyMatch(one -> Values.same(actual, one.trim()));
            case "not_in":
                return Arrays.stream(value.split(",")).noneMatch(one -> Values.same(actual, one.trim()));
            case ">":
            case ">=":
            case "<":
            case "<=":
                Integer order = Values.compare(actual, value);
                String operator = condition.getOperators();
                return order != null && (order == 0 ? operator.endsWith("=") : order > 0 == operator.startsWith(">"));
            case "is_null":
                return Values.unref(actual) == null;
            case "is_not_null":
                return Values.unref(actual) != null;
            default:
                return false;
        }
    }

    private static Map<String, Object> results(String results) {
        Map<String, Object> values = new HashMap<>();
        if (results.isBlank()) {
            return values;
        }
        RuleResultInfo info = SerializationUtils.fromJsonString(RuleUtil.getNewestResultValue(results), RuleResultInfo.class);
        for (ResultInfo result : info.getResultList()) {
            boolean baseData = "basedata".equals(result.getValueDataType()) && result.getValue() != null;
            values.put(result.getParam(), baseData ? Long.valueOf(result.getValue()) : result.getValue());
        }
        return values;
    }
}
