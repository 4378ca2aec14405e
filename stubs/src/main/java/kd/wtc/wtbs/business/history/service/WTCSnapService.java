// Stand-in for the sibling module's WTCSnapService, written from this project's calls: snapshots of
// business rows into their history entity. Each snapshot is a copy of the row as given (entries included)
// under a new id, with boid = the row's id and iscurrentversion false.
package kd.wtc.wtbs.business.history.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public final class WTCSnapService {

    private WTCSnapService() {
    }

    public static void snapHisSave(MainEntityType hisEntityType, HRBaseServiceHelper hisHelper, DynamicObjectCollection dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            DynamicObject snapshot = new DynamicObject(hisEntityType);
            HRDynamicObjectUtils.copy(dataEntity, snapshot);
            snapshot.set("id", 0L);
            snapshot.set("boid", dataEntity.getPkValue());
            snapshot.set("iscurrentversion", false);
            hisHelper.saveOne(snapshot);
        }
    }
}
