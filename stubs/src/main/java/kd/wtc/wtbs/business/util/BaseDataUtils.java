// Stand-in for the sibling module's BaseDataUtils, written from this project's calls: whether rows of
// other entities still refer to base data rows. The referring properties are the ones the entity metadata
// facts (src/main/resources/metadata/entities.json, "refs") point at the entity.
package kd.wtc.wtbs.business.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.orm.query.QFilter;
import standin.Meta;
import standin.Store;

public final class BaseDataUtils {

    private BaseDataUtils() {
    }

    public static Map<Object, BaseDataCheckRefrenceResult> existReferences(String entityName, Object[] ids) {
        Map<Object, BaseDataCheckRefrenceResult> results = new LinkedHashMap<>();
        for (Object id : ids) {
            boolean referenced = Meta.referrers(entityName).stream().anyMatch(referrer ->
                    !Store.get().select(referrer[0], "id", new QFilter[]{new QFilter(referrer[1], "=", id)}, null, true).isEmpty());
            results.put(id, new BaseDataCheckRefrenceResult(referenced));
        }
        return results;
    }
}
