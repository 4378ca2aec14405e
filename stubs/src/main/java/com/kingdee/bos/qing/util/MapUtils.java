// Stand-in for the reporting module's MapUtils, written from this project's calls.
package com.kingdee.bos.qing.util;

import java.util.Map;

public final class MapUtils {

    private MapUtils() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
