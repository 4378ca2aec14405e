// Stand-in for the sibling module's WTCServiceHelper, written from this project's calls: the services of the
// other attendance applications, answered from the stand-in host's entity store. Each look-up answers per
// attendance-file boid:
// - pushed payroll data: a wtis_payattdatainfo row of the file (attfilebase) with pushstatus "1";
// - leave, business-trip and overtime bills: a wtabm_vaapply, wtam_busitripbill or wtom_overtimeapplybill row
//   of the file (attfile) that ends (enddate) on or after the given date, any when the date is null;
// - effective cards: a wtpm_oncecard, wtpm_multicard or wtpm_checkcard row of the file (attfilebo) whose
//   startdate..enddate meets the file's startdate..enddate.
// - Schedules (wts IScheduleService): a roster sync records each request as a wts_rostersync row; two work
//   schedules' shifts overlap across midnight when the first day's shift ends (shiftend, minutes from that
//   day's start, above 1440 when it ends the next day) after the next day's shift starts (shiftstart) on
//   their wtbd_workschedule rows.
// The business rule engine's policy service (brm IBRMPolicyService.addPolicy) creates a policy as
// brm_policy_edit rows.
package kd.wtc.wtbs.business.servicehelper;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Store;

public final class WTCServiceHelper {

    private WTCServiceHelper() {
    }

    @SuppressWarnings("unchecked")
    public static Object invokeWtcWtsBizService(String serviceName, String methodName, Object[] params) {
        if ("IScheduleService".equals(serviceName) && "syncRosterByAttFile".equals(methodName)) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wts_rostersync");
            for (Map<String, String> request : (List<Map<String, String>>) params[1]) {
                DynamicObject row = helper.generateEmptyDynamicObject();
                request.forEach(row::set);
                row.set("async", params[0]);
                helper.saveOne(row);
            }
            return ((List<?>) params[1]).size();
        }
        if ("IScheduleService".equals(serviceName) && "isShiftPeriodOverlap".equals(methodName)) {
            Map<String, Boolean> overlaps = new HashMap<>();
            for (Map<String, Object> query : (List<Map<String, Object>>) params[0]) {
                DynamicObject first = Store.get().find("wtbd_workschedule", query.get("startDateWorkScheduleId"));
                DynamicObject second = Store.get().find("wtbd_workschedule", query.get("endDateWorkScheduleId"));
                overlaps.put((String) query.get("bizKey"), first != null && second != null
                        && first.getLong("shiftend") - 1440 > second.getLong("shiftstart"));
            }
            return overlaps;
        }
        throw new UnsupportedOperationException("no stand-in for wts " + serviceName + "." + methodName);
    }

    public static Object invokeWtcWtisBizService(String serviceName, String methodName, Object[] args) {
        return invoke("wtis", serviceName, methodName, args);
    }

    public static Object invokeWtcWtabmBizService(String serviceName, String methodName, Object[] args) {
        return invoke("wtabm", serviceName, methodName, args);
    }

    public static Object invokeWtcWtamBizService(String serviceName, String methodName, Object[] args) {
        return invoke("wtam", serviceName, methodName, args);
    }

    public static Object invokeWtcWtomBizService(String serviceName, String methodName, Object[] args) {
        return invoke("wtom", serviceName, methodName, args);
    }

    public static Object invokeWtcWtpmBizService(String serviceName, String methodName, Object[] args) {
        return invoke("wtpm", serviceName, methodName, args);
    }

    @SuppressWarnings("unchecked")
    private static Object invoke(String app, String serviceName, String methodName, Object[] args) {
        switch (app + "." + serviceName + "." + methodName) {
            case "wtis.ISalaryIntegrationService.queryExistSalaryIntegrationService":
                return byFile((Collection<Long>) args[0], boid -> exists("wtis_payattdatainfo",
                        new QFilter("attfilebase", "=", boid), new QFilter("pushstatus", "=", "1")));
            case "wtabm.IVaApplyBillService.hasVaBill":
                return hasBill("wtabm_vaapply", (Collection<Long>) args[0], (Date) args[1]);
            case "wtam.IBusitripBillService.hasBtBill":
                return hasBill("wtam_busitripbill", (Collection<Long>) args[0], (Date) args[1]);
            case "wtom.IOverTimeApplyBillService.hasValidOtBill":
            case "wtom.IOverTimeApplyBillService.hasOtBill":
                return hasBill("wtom_overtimeapplybill", (Collection<Long>) args[0], (Date) args[1]);
            case "wtpm.ISignCardService.getStopAttendanceEffectiveCards":
                Map<Long, Map<String, Date>> ranges = (Map<Long, Map<String, Date>>) args[0];
                return byFile(ranges.keySet(), boid -> {
                    Map<String, Date> range = ranges.get(boid);
                    QFilter[] filters = {new QFilter("attfilebo", "=", boid),
                            range.get("enddate") == null ? null : new QFilter("startdate", "<=", range.get("enddate")),
                            range.get("startdate") == null ? null : new QFilter("enddate", ">=", range.get("startdate"))};
                    return exists("wtpm_oncecard", filters) || exists("wtpm_multicard", filters) || exists("wtpm_checkcard", filters);
                });
            default:
                throw new KDBizException("Service " + serviceName + "." + methodName + " of " + app + " is not available.");
        }
    }

    private static Map<Long, Boolean> hasBill(String entity, Collection<Long> fileBoIds, Date from) {
        return byFile(fileBoIds, boid -> exists(entity, new QFilter("attfile", "=", boid),
                from == null ? null : new QFilter("enddate", ">=", from)));
    }

    private static Map<Long, Boolean> byFile(Collection<Long> fileBoIds, Predicate<Long> test) {
        Map<Long, Boolean> result = new HashMap<>();
        fileBoIds.forEach(boid -> result.put(boid, test.test(boid)));
        return result;
    }

    private static boolean exists(String entity, QFilter... filters) {
        return !Store.get().select(entity, "id", filters, null, true).isEmpty();
    }

    @SuppressWarnings("unchecked")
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
