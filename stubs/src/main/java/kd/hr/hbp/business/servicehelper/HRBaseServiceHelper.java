// Stand-in for the HR layer's HRBaseServiceHelper, written from this project's calls: reads and writes
// one entity of the stand-in host's entity store.
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Store.get().select(entityName, null, filters, null, false).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return Store.get().select(entityName, selectFields, filters, null, false).toArray(new DynamicObject[0]);
    }

    public void updateDatas(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            Store.get().save(entityName, object);
        }
    }
}
