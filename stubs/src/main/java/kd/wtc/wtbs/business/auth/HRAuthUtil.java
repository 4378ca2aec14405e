// Stand-in for the sibling module's HRAuthUtil, written from this project's calls: the permission fields
// of attendance files, one map per file row (its boid, id, person and organisation), as task details take
// them.
package kd.wtc.wtbs.business.auth;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public final class HRAuthUtil {

    private HRAuthUtil() {
    }

    public static List<Map<String, Object>> getAuthFieldByAttFileDynBatch(List<DynamicObject> attFiles) {
        List<Map<String, Object>> fields = new ArrayList<>();
        for (DynamicObject attFile : attFiles) {
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("attfileboid", attFile.getLong("boid"));
            one.put("attfileid", attFile.getLong("id"));
            one.put("attpersonid", WTCDynamicObjectUtils.getBaseDataId(attFile, "attperson"));
            one.put("org", WTCDynamicObjectUtils.getBaseDataId(attFile, "org"));
            fields.add(one);
        }
        return fields;
    }
}
