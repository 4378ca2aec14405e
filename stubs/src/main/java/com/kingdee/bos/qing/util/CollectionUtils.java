// Stand-in for the reporting module's CollectionUtils, written from this project's calls.
package com.kingdee.bos.qing.util;

import java.util.Collection;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
