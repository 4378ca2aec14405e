// Stand-in for the sibling module's WTCServiceHelper, written from this project's calls: the services of the
// other attendance applications, answered from the stand-in host's entity store. Each look-up answers per
// attendance-file boid:
// - pushed payroll data: a wtis_payattdatainfo row of the file (attfilebase) with pushstatus "1", of the
//   given attendance period (attperiod) when one is given;
// - leave, business-trip and overtime bills: a wtabm_vaapply, wtam_busitripbill or wtom_overtimeapplybill row
//   of the file (attfile) that ends (enddate) on or after the given date, any when the date is null;
// - effective cards: a wtpm_oncecard, wtpm_multicard or wtpm_checkcard row of the file (attfilebo) whose
//   startdate..enddate meets the file's startdate..enddate.
// - Schedules (wts IScheduleService): a roster sync records each request as a wts_rostersync row; two work
//   schedules' shifts overlap across midnight when the first day's shift ends (shiftend, minutes from that
//   day's start, above 1440 when it ends the next day) after the next day's shift starts (shiftstart) on
//   their wtbd_workschedule rows.
// The business rule engine's policy service (brm IBRMPolicyService.addPolicy) creates a policy as
// brm_policy_edit rows; its rule and scene services (callRuleEngine, getSceneInputParams) are standin.RuleEngine.
// The HR services give records as maps (a reference x as x_id with its id): the change detail of a record
// (hpfs_chgrecord: effecttime, entry rows "changes" of entity, chgmode, idbefore, idafter); the rows of an HR
// entity whose boid (or id) is the given one (hrpi listInfo); the business units (hrbu) that hrcs_strategy
// rows give an administrative organisation (adminorg) for a business type (businesstype). The message
// centre records a message's consume status as hrcs_msgconsume rows (msgcenterid, msgsubno, handlestatus).
// This application's own services (wtp) are those the registry src/main/resources/operations.properties names.
package kd.wtc.wtbs.business.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Operations;
import standin.RuleEngine;
import standin.Store;
import standin.Values;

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
                if (args.length == 2) {
                    return exists("wtis_payattdatainfo", new QFilter("attfilebase", "=", args[0]),
                            new QFilter("attperiod", "=", args[1]), new QFilter("pushstatus", "=", "1"));
                }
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
    public static <T> T invokeWtcWtpBizService(String serviceName, String methodName, Object[] args) {
        return (T) Operations.service("wtp", serviceName, methodName, args);
    }

    /** The change detail of an HR change record: {data: {effectTime, data: [changes]}}, or null for an unknown record. */
    public static Object invokeHRService(String appId, String serviceName, String methodName, Object[] params) {
        if (!"hpfs.IHPFSPersonChgService.getChgInfoDetailByRecordId".equals(appId + "." + serviceName + "." + methodName)) {
            throw new UnsupportedOperationException("no stand-in for " + appId + " " + serviceName + "." + methodName);
        }
        DynamicObject record = Store.get().find("hpfs_chgrecord", params[0]);
        if (record == null) {
            return null;
        }
        List<Map<String, Object>> changes = new ArrayList<>();
        record.getDynamicObjectCollection("changes").forEach(change -> changes.add(Values.hrMap(change)));
        Map<String, Object> data = new HashMap<>();
        data.put("effectTime", record.getDate("effecttime").getTime());
        data.put("data", changes);
        return new HashMap<>(Map.of("data", data));
    }

    @SuppressWarnings("unchecked")
    public static <T> T invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        switch (appId + "." + serviceName + "." + methodName) {
            case "brm.IBRMPolicyService.addPolicy":
                return (T) addPolicy((Map<String, Object>) params[0]);
            case "brm.IBRMRuleService.callRuleEngine":
                return (T) RuleEngine.call((Map<String, Object>) params[0]);
            case "brm.IBRMSceneParamService.getSceneInputParams":
                return (T) RuleEngine.sceneInputParams((Long) params[0]);
            case "hrpi.IHRPIPersonSyncService.listInfo":
                List<Map<String, Object>> rows = new ArrayList<>();
                Store.get().select((String) params[0], null, new QFilter[]{new QFilter("boid", "=", params[2]).or(new QFilter("id", "=", params[2]))},
                        "id", false).forEach(row -> rows.add(Values.hrMap(row)));
                return (T) rows;
            case "hrcs.IHRCSStrategyService.getHrBuByBusinessType":
                List<Map<String, Long>> units = new ArrayList<>();
                ((Map<Long, Set<Long>>) params[0]).forEach((adminOrg, types) -> Store.get().select("hrcs_strategy", null,
                        new QFilter[]{new QFilter("adminorg", "=", adminOrg), new QFilter("businesstype", "in", types)}, "id", false)
                        .forEach(row -> units.add(Map.of("adminOrgId", adminOrg, "hrBuId", row.getLong("hrbu")))));
                return (T) units;
            case "hrcs.IHRCSMsgService.updateConsumeMsgInfo":
                Map<String, Object> consume = (Map<String, Object>) params[0];
                HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_msgconsume");
                DynamicObject row = helper.loadDynamicObject(new QFilter[]{new QFilter("msgcenterid", "=", consume.get("msgCenterId")),
                        new QFilter("msgsubno", "=", consume.get("msgSubNo"))});
                row = row == null ? helper.generateEmptyDynamicObject() : row;
                row.set("msgcenterid", consume.get("msgCenterId"));
                row.set("msgsubno", consume.get("msgSubNo"));
                row.set("handlestatus", consume.get("handleStatus"));
                helper.saveOne(row);
                return null;
            default:
                throw new UnsupportedOperationException("no stand-in for " + appId + " " + serviceName + "." + methodName);
        }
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
