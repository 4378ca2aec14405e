// Stand-in host helper: loads a seed (context, entity rows, SQL statements) into a fresh stand-in host and
// prints the store and the SQL tables back as JSON.
package standin;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class Seed {

    private Seed() {
    }

    /** Empties the store, the SQL tables and the caches and clears the request context. */
    public static void reset() {
        Store.get().reset();
        Sql.reset();
        CacheFactory.clear();
        RequestContext.set(new RequestContext());
    }

    /** Resets the host, then loads the seed: "context" {userId, orgId}, "entities" {entity: [rows]}, "sql" [statements]. */
    public static void load(String json) {
        reset();
        JSONObject seed = JSON.parseObject(json);
        JSONObject context = seed.getJSONObject("context");
        if (context != null) {
            RequestContext.get().setCurrUserId(context.getLongValue("userId"));
            RequestContext.get().setOrgId(context.getLongValue("orgId"));
        }
        JSONObject entities = seed.getJSONObject("entities");
        if (entities != null) {
            for (String entity : entities.keySet()) {
                for (Object row : entities.getJSONArray(entity)) {
                    Store.get().seed(entity, toObject((JSONObject) row, new DynamicObjectType(entity)));
                }
            }
        }
        JSONArray sql = seed.getJSONArray("sql");
        if (sql != null) {
            for (Object statement : sql) {
                Sql.execute(statement.toString(), null);
            }
            Sql.tables().values().forEach(rows -> rows.forEach(row -> {
                for (String column : new String[]{"fid", "fvid"}) {
                    if (row.get(column) instanceof Number) {
                        Store.get().bump(((Number) row.get(column)).longValue());
                    }
                }
            }));
        }
    }

    /** A seeded row: nested objects are references, arrays of objects entry rows, date texts dates. */
    public static DynamicObject toObject(JSONObject json, DynamicObjectType type) {
        DynamicObject object = new DynamicObject(type);
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            object.set(entry.getKey(), toValue(entry.getValue(), new DynamicObjectType(entry.getKey(), type)));
        }
        return object;
    }

    private static Object toValue(Object value, DynamicObjectType entryType) {
        if (value instanceof JSONObject) {
            return toObject((JSONObject) value, new DynamicObjectType(null));
        }
        if (value instanceof JSONArray) {
            DynamicObjectCollection rows = new DynamicObjectCollection(entryType, null);
            for (Object item : (JSONArray) value) {
                rows.add(toObject((JSONObject) item, entryType));
            }
            return rows;
        }
        if (value instanceof Integer || value instanceof BigInteger) {
            return ((Number) value).longValue();
        }
        if (value instanceof BigDecimal) {
            return value;
        }
        if (Values.isDateText(value)) {
            return Values.toDate(value);
        }
        return value;
    }

    /** The store and every non-empty SQL table as JSON. */
    public static String dump() {
        Map<String, Object> out = new LinkedHashMap<>();
        Map<String, Object> entities = new LinkedHashMap<>();
        Store.get().all().forEach((entity, rows) -> entities.put(entity, plain(rows)));
        out.put("entities", entities);
        Map<String, Object> tables = new LinkedHashMap<>();
        Sql.tables().forEach((table, rows) -> tables.put(table, plain(rows)));
        out.put("sql", tables);
        return JSON.toJSONString(out, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue);
    }

    /** Plain maps, lists and values (dates as text) of data objects, for JSON. */
    public static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return plain(((DynamicObject) value).values());
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), plain(v)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(v -> list.add(plain(v)));
            return list;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value;
    }
}
