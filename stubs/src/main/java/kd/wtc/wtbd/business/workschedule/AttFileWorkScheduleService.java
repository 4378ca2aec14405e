// Stand-in for the sibling module's AttFileWorkScheduleService, written from this project's calls: the check
// of the work schedules files use, on the stand-in host's entity store. A work schedule (wtbd_workschedule)
// passes when it is stored and not disabled (enable "0"); an open-ended latest range also needs it to have
// no end date (bsled) before the open end.
package kd.wtc.wtbd.business.workschedule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchCheckReq;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchCheckRes;
import standin.Store;

public class AttFileWorkScheduleService {

    private static final AttFileWorkScheduleService INSTANCE = new AttFileWorkScheduleService();

    public static AttFileWorkScheduleService getInstance() {
        return INSTANCE;
    }

    /** One result per file: its messages, one per work schedule that fails. */
    public Map<Long, AttFileWorkSchCheckRes> checkAttFileWorkSchedule(Map<Long, List<AttFileWorkSchCheckReq>> requests) {
        Map<Long, AttFileWorkSchCheckRes> results = new HashMap<>();
        requests.forEach((fileBoId, fileRequests) -> {
            AttFileWorkSchCheckRes result = new AttFileWorkSchCheckRes();
            for (AttFileWorkSchCheckReq request : fileRequests) {
                DynamicObject schedule = Store.get().find("wtbd_workschedule", request.getScheduleId());
                if (schedule == null || "0".equals(schedule.getString("enable"))) {
                    result.getMessages().add("work schedule " + request.getScheduleId() + " does not exist or is disabled");
                } else if (schedule.getDate("bsled") != null && (request.isLatest() || schedule.getDate("bsled").before(request.getEndDate()))) {
                    result.getMessages().add(String.format("work schedule %s ends on %tF, before the end of its use", schedule.getString("name"), schedule.getDate("bsled")));
                }
            }
            results.put(fileBoId, result);
        });
        return results;
    }
}
