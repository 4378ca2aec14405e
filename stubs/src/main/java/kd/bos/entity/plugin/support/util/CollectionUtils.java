// Stand-in for the host platform's kd.bos.entity.plugin.support.util.CollectionUtils, written from this
// project's calls.
package kd.bos.entity.plugin.support.util;

import java.util.Collection;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
