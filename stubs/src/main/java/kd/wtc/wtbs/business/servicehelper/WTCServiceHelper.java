// Stand-in for the sibling module's WTCServiceHelper, written from this project's calls: the remote
// services of other applications, here working on the stand-in host's entity store. The business rule
// engine's policy service (brm IBRMPolicyService.addPolicy) creates a policy as brm_policy_edit rows.
package kd.wtc.wtbs.business.servicehelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class WTCServiceHelper {

    private WTCServiceHelper() {
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        if ("brm".equals(appId) && "IBRMPolicyService".equals(serviceName) && "addPolicy".equals(methodName)) {
            return addPolicy((Map<String, Object>) params[0]);
        }
        throw new UnsupportedOperationException("no stand-in for " + appId + " " + serviceName + "." + methodName);
    }

    /**
     * Creates a policy from its fields and its rule and business-unit lists: resultCode 200 and the new
     * policyId, or resultCode 500 and errorMsg when the name, number or scene is missing or the number is taken.
     */
    private static Map<String, Object> addPolicy(Map<String, Object> policyMap) {
        Map<String, Object> result = new HashMap<>(4);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("brm_policy_edit");
        String number = (String) policyMap.get("number");
        if (StringUtils.isEmpty((String) policyMap.get("name")) || StringUtils.isEmpty(number) || policyMap.get("scene") == null) {
            result.put("resultCode", 500);
            result.put("errorMsg", "name, number and scene are required");
            return result;
        }
        if (helper.isExists(new QFilter("number", "=", number))) {
            result.put("resultCode", 500);
            result.put("errorMsg", "policy number " + number + " already exists");
            return result;
        }
        DynamicObject policy = helper.generateEmptyDynamicObject();
        for (Map.Entry<String, Object> field : policyMap.entrySet()) {
            if (field.getValue() instanceof List) {
                DynamicObjectCollection rows = policy.getDynamicObjectCollection(field.getKey());
                for (Map<String, Object> row : (List<Map<String, Object>>) field.getValue()) {
                    DynamicObject entry = rows.addNew();
                    row.forEach(entry::set);
                }
            } else {
                policy.set(field.getKey(), field.getValue());
            }
        }
        helper.saveOne(policy);
        result.put("resultCode", 200);
        result.put("policyId", policy.getLong("id"));
        return result;
    }
}
