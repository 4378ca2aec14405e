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
        return type == null ? null : (String) refs(type).get(property);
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

    /** The property names that one kind of metadata fact ("props", "booleans", "entries", "mulbasedata", "locales") lists for a type. */
    public static List<String> names(String fact, DynamicObjectType type) {
        JSONObject facts = META.getJSONObject(fact);
        JSONArray names = facts == null || type.getName() == null ? null : facts.getJSONArray(type.getFullName());
        return names == null ? Collections.emptyList() : names.toJavaList(String.class);
    }
}
