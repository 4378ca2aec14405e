// Stand-in for the sibling module's WTCCommonHisService, written from this project's calls: time-versioned
// saves on the entity store. A new business object (no boid) gets a boid, a current row whose id is the
// boid and a first version row that keeps the given id (or a new one), as the project's own upgrade
// code builds them by hand.
package kd.wtc.wtbs.business.history.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Store;

public final class WTCCommonHisService {

    private WTCCommonHisService() {
    }

    /** Saves each object as the first version of a new business object; the versions, boid written back, are the data. */
    public static HisResponse<VersionChangeRespData> saveTimeHisModelData(DynamicObject[] versions, String entityName,
            Long mainBoId, Boolean option) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        for (DynamicObject version : versions) {
            if (version.getLong("boid") != 0L) {
                throw new UnsupportedOperationException("stand-in history save: only new business objects");
            }
            long boid = Store.get().nextId();
            if (version.getLong("id") == 0L) {
                version.set("id", Store.get().nextId());
            }
            version.set("boid", boid);
            version.set("datastatus", "1");
            DynamicObject current = (DynamicObject) Store.get().copy(version, false);
            version.set("iscurrentversion", "0");
            version.set("sourcevid", 0L);
            version.set("hisversion", "V0001");
            current.set("id", boid);
            current.set("iscurrentversion", "1");
            current.set("sourcevid", version.getPkValue());
            for (Object value : current.values().values()) {
                if (value instanceof DynamicObjectCollection) {
                    ((DynamicObjectCollection) value).forEach(row -> row.set("id", 0L));
                }
            }
            helper.saveOne(current);
            helper.saveOne(version);
        }
        return new HisResponse<>("200", new VersionChangeRespData(versions));
    }
}
