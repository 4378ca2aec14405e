// Stand-in for the host platform's DcJsonSerializer, written from this project's calls: a data object as
// JSON and back (entries as arrays, references as objects, dates as text), as standin.Seed reads them.
package kd.bos.dataentity.serialization;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Seed;

public class DcJsonSerializer {

    private final DynamicObjectSerializationBinder binder;

    public DcJsonSerializer(DynamicObjectSerializationBinder binder) {
        this.binder = binder;
    }

    public String serializeToString(Object dataEntity, Object option) {
        return JSON.toJSONString(Seed.plain(dataEntity));
    }

    /** Fills the target with the properties of the JSON and returns it. */
    public Object deserializeFromString(String json, Object target) {
        DynamicObject read = Seed.toObject(JSON.parseObject(json), binder.getType());
        for (Map.Entry<String, Object> property : read.values().entrySet()) {
            ((DynamicObject) target).set(property.getKey(), property.getValue());
        }
        return target;
    }
}
