// Stand-in for the sibling module's WTCMaps, written from this project's calls.
package kd.wtc.wtbs.common.util;

import java.util.Map;

public final class WTCMaps {

    private WTCMaps() {
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}
