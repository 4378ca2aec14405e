// Stand-in host helper: the few entity metadata facts the code asks for, read from metadata/entities.json.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class Meta {

    private static final JSONObject META = load();

    private Meta() {
    }

    private static JSONObject load() {
        try (InputStream in = Meta.class.getClassLoader().getResourceAsStream("metadata/entities.json")) {
            return in == null ? new JSONObject() : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The entity a reference property points at, or null when the metadata does not name one. */
    public static String ref(DynamicObjectType type, String property) {
        if (type == null || type.getName() == null) {
            return null;
        }
        JSONObject refs = META.getJSONObject("refs");
        JSONObject entity = refs == null ? null : refs.getJSONObject(type.getFullName());
        return entity == null ? null : entity.getString(property);
    }

    /** The reference properties of an entity or entry and the entities they point at. */
    public static Map<String, Object> refs(DynamicObjectType type) {
        JSONObject refs = META.getJSONObject("refs");
        JSONObject entity = refs == null || type.getName() == null ? null : refs.getJSONObject(type.getFullName());
        return entity == null ? Collections.emptyMap() : entity;
    }

    /** The main organisation property of an entity ("mainorg": {"entity": "property"}), or null. */
    public static String mainOrg(String entity) {
        JSONObject mainOrgs = META.getJSONObject("mainorg");
        return mainOrgs == null ? null : mainOrgs.getString(entity);
    }

    /** The property names the metadata lists for an entity or entry ("props": {"entity.entry": [...]}). */
    public static List<String> props(DynamicObjectType type) {
        JSONObject props = META.getJSONObject("props");
        JSONArray names = props == null || type.getName() == null ? null : props.getJSONArray(type.getFullName());
        return names == null ? Collections.emptyList() : names.toJavaList(String.class);
    }

    /** Where the metadata says rows refer to an entity: {entity, property path}, an entry's path led by the entry. */
    public static List<String[]> referrers(String entity) {
        List<String[]> referrers = new ArrayList<>();
        JSONObject refs = META.getJSONObject("refs");
        for (Map.Entry<String, Object> owner : refs == null ? Collections.<String, Object>emptyMap().entrySet() : refs.entrySet()) {
            String[] names = owner.getKey().split("\\.", 2);
            ((JSONObject) owner.getValue()).forEach((property, target) -> {
                if (entity.equalsIgnoreCase(String.valueOf(target))) {
                    referrers.add(new String[]{names[0], names.length > 1 ? names[1] + "." + property : property});
                }
            });
        }
        return referrers;
    }

    /** The entries that the metadata facts name for an entity type ("entries": {"entity": ["entry"]}). */
    public static List<String> entries(DynamicObjectType type) {
        return names("entries", type);
    }

    /** The property names that one kind of metadata fact ("entries", "mulbasedata", "locales") lists for a type. */
    public static List<String> names(String fact, DynamicObjectType type) {
        JSONObject facts = META.getJSONObject(fact);
        JSONArray names = facts == null || type.getName() == null ? null : facts.getJSONArray(type.getFullName());
        return names == null ? Collections.emptyList() : names.toJavaList(String.class);
    }
}
