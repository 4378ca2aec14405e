// Stand-in for the HR layer's HRBaseServiceHelper, written from this project's calls: reads and writes
// one entity of the stand-in host's entity store. query/load calls give rows with references as objects;
// queryOriginal calls give flat rows with references as ids, as the host's query service does.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    private static QFilter[] byId(Object id) {
        return new QFilter[]{new QFilter("id", "=", id)};
    }

    private static DynamicObject first(List<DynamicObject> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject generateEmptyDynamicObject() {
        DynamicObject object = (DynamicObject) new DynamicObjectType(entityName).createInstance();
        object.set("id", 0L);
        return object;
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Store.get().select(entityName, null, filters, null, false).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] ids) {
        return loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)});
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[]{filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return first(Store.get().select(entityName, null, filters, null, false));
    }

    public DynamicObject loadSingle(Object id) {
        return Store.get().find(entityName, id);
    }

    public DynamicObject queryOne(Object id) {
        return Store.get().find(entityName, id);
    }

    public DynamicObject queryOne(String selectFields, Object id) {
        return queryOne(selectFields, byId(id));
    }

    public DynamicObject queryOne(String selectFields, QFilter filter) {
        return queryOne(selectFields, new QFilter[]{filter});
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return first(Store.get().select(entityName, selectFields, filters, null, false));
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return Store.get().select(entityName, selectFields, filters, null, false).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return Store.get().select(entityName, selectFields, filters, null, true).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return new DynamicObjectCollection(new DynamicObjectType(entityName), null,
                Store.get().select(entityName, selectFields, filters, null, true));
    }

    public DynamicObject queryOriginalOne(String selectFields, Object id) {
        return queryOriginalOne(selectFields, byId(id));
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter filter) {
        return queryOriginalOne(selectFields, new QFilter[]{filter});
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        return first(Store.get().select(entityName, selectFields, filters, null, true));
    }

    public int count(String entityName, QFilter[] filters) {
        return Store.get().select(this.entityName, "id", filters, null, true).size();
    }

    public boolean isExists(Object id) {
        return isExists(new QFilter("id", "=", id));
    }

    public boolean isExists(QFilter filter) {
        return count(entityName, new QFilter[]{filter}) > 0;
    }

    public Object saveOne(DynamicObject object) {
        Store.get().save(entityName, object);
        return object;
    }

    public DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            Store.get().save(entityName, object);
        }
        return objects;
    }

    public DynamicObject[] save(DynamicObjectCollection objects) {
        return save(objects.toArray(new DynamicObject[0]));
    }

    public Object updateOne(DynamicObject object) {
        return saveOne(object);
    }

    public Object updateDataOne(DynamicObject object) {
        return saveOne(object);
    }

    public DynamicObject[] update(DynamicObject[] objects) {
        return save(objects);
    }

    public void updateDatas(DynamicObject[] objects) {
        save(objects);
    }

    public void delete(Object[] ids) {
        Store.get().delete(entityName, new QFilter[]{new QFilter("id", "in", ids)});
    }

    public void deleteByFilter(QFilter[] filters) {
        Store.get().delete(entityName, filters);
    }
}
