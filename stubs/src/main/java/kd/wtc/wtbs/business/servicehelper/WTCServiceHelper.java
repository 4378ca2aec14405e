// Stand-in for the sibling module's WTCServiceHelper, written from this project's calls: the remote services
// of the other attendance apps, here working on the stand-in host's entity store.
// - Schedules (wts IScheduleService): a roster sync records each request as a wts_rostersync row; two work
//   schedules' shifts overlap across midnight when the first day's shift ends (shiftend, minutes from that
//   day's start, above 1440 when it ends the next day) after the next day's shift starts (shiftstart) on
//   their wtbd_workschedule rows.
// - Business data after a date: effective cards are wtpm_signcard rows (attfile, signdate) in the range;
//   leave, trip and overtime bills are wtabm_vaapply, wtam_busitripbill and wtom_overtimeapplybill rows
//   (attfile, enddate) that end on or after the date.
package kd.wtc.wtbs.business.servicehelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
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

    @SuppressWarnings("unchecked")
    public static Object invokeWtcWtpmBizService(String serviceName, String methodName, Object[] params) {
        if ("ISignCardService".equals(serviceName) && "getStopAttendanceEffectiveCards".equals(methodName)) {
            Map<Long, Boolean> hasCards = new HashMap<>();
            ((Map<Long, Map<String, Date>>) params[0]).forEach((fileBoId, range) -> hasCards.put(fileBoId,
                    new HRBaseServiceHelper("wtpm_signcard").isExists(new QFilter("attfile", "=", fileBoId)
                            .and(new QFilter("signdate", ">=", range.get("startdate"))).and(new QFilter("signdate", "<=", range.get("enddate"))))));
            return hasCards;
        }
        throw new UnsupportedOperationException("no stand-in for wtpm " + serviceName + "." + methodName);
    }

    public static Object invokeWtcWtabmBizService(String serviceName, String methodName, Object[] params) {
        return billsAfter("IVaApplyBillService", "hasVaBill", "wtabm_vaapply", serviceName, methodName, params);
    }

    public static Object invokeWtcWtamBizService(String serviceName, String methodName, Object[] params) {
        return billsAfter("IBusitripBillService", "hasBtBill", "wtam_busitripbill", serviceName, methodName, params);
    }

    public static Object invokeWtcWtomBizService(String serviceName, String methodName, Object[] params) {
        return billsAfter("IOverTimeApplyBillService", "hasOtBill", "wtom_overtimeapplybill", serviceName, methodName, params);
    }

    /** Per file boid, whether a bill of the entity ends on or after the date. */
    @SuppressWarnings("unchecked")
    private static Map<Long, Boolean> billsAfter(String service, String method, String billEntity, String serviceName,
            String methodName, Object[] params) {
        if (!service.equals(serviceName) || !method.equals(methodName)) {
            throw new UnsupportedOperationException("no stand-in for " + serviceName + "." + methodName);
        }
        Map<Long, Boolean> hasBills = new HashMap<>();
        for (Long fileBoId : (List<Long>) params[0]) {
            hasBills.put(fileBoId, new HRBaseServiceHelper(billEntity).isExists(
                    new QFilter("attfile", "=", fileBoId).and(new QFilter("enddate", ">=", params[1]))));
        }
        return hasBills;
    }
}
