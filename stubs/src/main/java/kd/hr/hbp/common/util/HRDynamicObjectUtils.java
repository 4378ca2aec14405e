// Stand-in for the HR layer's HRDynamicObjectUtils, written from this project's calls.
package kd.hr.hbp.common.util;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public final class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, Collections.emptySet());
    }

    /** Copies every property of source but the ignored ones into target, entries and references detached. */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreProperties) {
        for (Map.Entry<String, Object> entry : source.values().entrySet()) {
            if (ignoreProperties.stream().noneMatch(entry.getKey()::equalsIgnoreCase)) {
                target.set(entry.getKey(), Store.get().copy(entry.getValue(), false));
            }
        }
    }

    /** The same copy; the stand-in always detaches entries and references, so the deep flag changes nothing. */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreProperties, boolean deep) {
        copy(source, target, ignoreProperties);
    }

    /** The same copy; the stand-in always detaches entries and references, so the deep flag changes nothing. */
    public static void copy(DynamicObject source, DynamicObject target, boolean deep) {
        copy(source, target);
    }
}
