// Stand-in for the sibling module's WTCCommonHisService, written from this project's calls: history-model
// saves on the entity store. A business object has one current row, whose id is its boid, and its version
// rows (iscurrentversion false, boid, hisversion V0001.., sourcevid).
// - Time history: an object saved without bsled is open-ended. A new business object (no boid) gets a boid, a
//   current row and a first version that keeps the given id (or a new one), as the project's own upgrade code
//   builds them by hand. An object with a boid is a change from its bsed: the valid version in effect then is
//   cut the day before and a new version runs from bsed to the object's bsled, ended the day before a later
//   version; a change on a version's own bsed replaces that version, one before every version comes first.
//   The current row then mirrors the latest version.
// - Plain history: the object becomes the current row (a new one takes its id, or a new one, as boid) and
//   each save adds a version copied from it.
// - A revise hands back the given rows once each is found to be a stored row (current or version) of its
//   business object; deleteBo removes every row of the business objects.
// - Change events are wtbs_hisevent rows (boid, sourceentity, status "1" in effect, createtime); the versions
//   an event made carry its id (eventid). Reverting an event drops those versions, lets the version before
//   them run to their end and the current row mirror the latest version, and sets the event's status "0".
package kd.wtc.wtbs.business.history.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionReviseResultBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.wtc.wtbs.common.model.his.HisEvent;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import standin.Store;

public final class WTCCommonHisService {

    private WTCCommonHisService() {
    }

    public static HisResponse<VersionChangeRespData> saveTimeHisModelData(DynamicObject[] versions, String entityName,
            Long mainBoId, Boolean option) {
        return saveTimeHisModelData(versions, entityName, mainBoId, option, Boolean.FALSE);
    }

    /** Saves each object as a new business object or as a change from its bsed; the saved versions, ids written back, are the data. */
    public static HisResponse<VersionChangeRespData> saveTimeHisModelData(DynamicObject[] versions, String entityName,
            Long mainBoId, Boolean option, Boolean cancelNotSupported) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        for (DynamicObject version : versions) {
            if (version.getDate("bsled") == null) {
                version.set("bsled", WTCDateUtils.getMaxEndDate());
            }
            if (version.getLong("boid") == 0L) {
                saveNewBo(helper, version);
            } else {
                saveChange(helper, version);
            }
        }
        return new HisResponse<>("200", new VersionChangeRespData(versions));
    }

    public static void batchSaveTimeHisModelData(List<HisVersionParamBo> params, Long eventId) {
        for (HisVersionParamBo param : params) {
            saveTimeHisModelData(param.getHisDyns(), param.getEntityNumber(), param.getMainBoId(), Boolean.FALSE);
        }
    }

    private static void saveNewBo(HRBaseServiceHelper helper, DynamicObject version) {
        long boid = Store.get().nextId();
        if (version.getLong("id") == 0L) {
            version.set("id", Store.get().nextId());
        }
        version.set("boid", boid);
        version.set("datastatus", "1");
        DynamicObject current = currentOf(version, boid);
        version.set("iscurrentversion", false);
        version.set("sourcevid", 0L);
        version.set("hisversion", "V0001");
        helper.saveOne(current);
        helper.saveOne(version);
    }

    private static void saveChange(HRBaseServiceHelper helper, DynamicObject change) {
        long boid = change.getLong("boid");
        List<DynamicObject> versions = validVersions(helper, boid);
        DynamicObject previous = null;
        DynamicObject next = null;
        for (DynamicObject version : versions) {
            if (!version.getDate("bsed").after(change.getDate("bsed"))) {
                previous = version;
            } else if (next == null) {
                next = version;
            }
        }
        if (next != null && !change.getDate("bsled").before(next.getDate("bsed"))) {
            change.set("bsled", WTCDateUtils.addDays(next.getDate("bsed"), -1));
        }
        if (previous != null && previous.getDate("bsed").equals(change.getDate("bsed"))) {
            change.set("id", previous.getPkValue());
            change.set("hisversion", previous.get("hisversion"));
        } else {
            if (previous != null) {
                previous.set("bsled", WTCDateUtils.addDays(change.getDate("bsed"), -1));
                helper.saveOne(previous);
            }
            if (change.getLong("id") == 0L || helper.isExists(change.getPkValue())) {
                change.set("id", Store.get().nextId());
            }
            change.set("hisversion", nextHisVersion(helper, boid));
        }
        change.set("iscurrentversion", false);
        change.set("datastatus", "1");
        change.set("sourcevid", previous == null ? 0L : previous.getPkValue());
        helper.saveOne(change);
        mirrorLatest(helper, boid);
    }

    /** The valid versions of a business object, by bsed. */
    private static List<DynamicObject> validVersions(HRBaseServiceHelper helper, long boid) {
        DynamicObject[] versions = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("boid", "=", boid),
                WTCHisServiceHelper.isCurrentVersion(false), WTCHisServiceHelper.dataStatusValidQFilter()});
        Arrays.sort(versions, Comparator.comparing(version -> version.getDate("bsed")));
        return Arrays.asList(versions);
    }

    /** Saves the current row of a business object as the mirror of its latest valid version. */
    private static void mirrorLatest(HRBaseServiceHelper helper, long boid) {
        List<DynamicObject> after = validVersions(helper, boid);
        helper.saveOne(currentOf(after.get(after.size() - 1), boid));
    }

    /** The history version of the next version of a business object: V0001 for its first. */
    private static String nextHisVersion(HRBaseServiceHelper helper, long boid) {
        int count = helper.query("id", new QFilter[]{new QFilter("boid", "=", boid), WTCHisServiceHelper.isCurrentVersion(false)}).length;
        return String.format("V%04d", count + 1);
    }

    /** The current row mirroring a version: id = boid, no history version of its own, entry rows new. */
    private static DynamicObject currentOf(DynamicObject version, long boid) {
        DynamicObject current = (DynamicObject) Store.get().copy(version, false);
        current.set("id", boid);
        current.set("iscurrentversion", true);
        current.set("sourcevid", version.getPkValue());
        current.set("hisversion", null);
        for (Object value : current.values().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(row -> row.set("id", 0L));
            }
        }
        return current;
    }

    /** Saves each object as the current row of its business object and adds a version copied from it. */
    public static void saveNotTimeHisModelData(DynamicObject[] objects, String entityName) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        for (DynamicObject object : objects) {
            long boid = object.getLong("boid");
            if (boid == 0L) {
                boid = object.getLong("id") == 0L ? Store.get().nextId() : object.getLong("id");
            }
            object.set("boid", boid);
            object.set("id", boid);
            object.set("iscurrentversion", true);
            helper.saveOne(object);
            DynamicObject version = currentOf(helper.loadSingle(boid), boid);
            version.set("id", 0L);
            version.set("iscurrentversion", false);
            version.set("sourcevid", boid);
            version.set("hisversion", nextHisVersion(helper, boid));
            helper.saveOne(version);
        }
    }

    /** The given rows, once each is found to be a stored row (current or version) of its business object. */
    public static HrApiResponse<HisVersionReviseResultBo> reviseVersion(DynamicObject[] versions, String entityName) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        for (DynamicObject version : versions) {
            DynamicObject stored = helper.loadSingle(version.getPkValue());
            if (stored == null || stored.getLong("boid") != version.getLong("boid")) {
                return HrApiResponse.fail(String.format("%s %s is not a version of business object %s", entityName,
                        version.getPkValue(), version.get("boid")));
            }
        }
        return HrApiResponse.success(new HisVersionReviseResultBo(versions));
    }

    /** The events in the given statuses of each business object asked for, by business object. */
    public static Map<Long, List<HisEvent>> getEventListByBoId(Set<Long> boIds, Set<String> statuses) {
        Map<Long, List<HisEvent>> events = new HashMap<>();
        boIds.forEach(boid -> events.put(boid, new ArrayList<>()));
        for (DynamicObject row : Store.get().select("wtbs_hisevent", null, new QFilter[]{new QFilter("boid", "in", boIds),
                new QFilter("status", "in", statuses)}, "id", false)) {
            events.get(row.getLong("boid")).add(new HisEvent(row.getLong("id"), row.getString("sourceentity"), row.getDate("createtime")));
        }
        return events;
    }

    public static void revertEvent(Long eventId, Map<String, List<Long>> entityBoIds, String appId) {
        entityBoIds.forEach((entity, boids) -> {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
            for (Long boid : boids) {
                DynamicObject previous = null;
                Date end = null;
                for (DynamicObject version : validVersions(helper, boid)) {
                    if (version.getLong("eventid") == eventId) {
                        helper.delete(new Object[]{version.getPkValue()});
                        end = version.getDate("bsled");
                    } else if (end == null) {
                        previous = version;
                    }
                }
                if (previous != null && end != null) {
                    previous.set("bsled", end);
                    helper.saveOne(previous);
                    mirrorLatest(helper, boid);
                }
            }
        });
        DynamicObject event = Store.get().find("wtbs_hisevent", eventId);
        event.set("status", "0");
        new HRBaseServiceHelper("wtbs_hisevent").saveOne(event);
    }

    /** Removes the current rows and versions of the business objects. */
    public static void deleteBo(String entityName, List<Long> boIds) {
        new HRBaseServiceHelper(entityName).deleteByFilter(new QFilter[]{new QFilter("boid", "in", boIds).or(new QFilter("id", "in", boIds))});
    }
}
