// Stand-in for the host platform's CacheFactory, written from this project's calls: in-process caches by
// region, emptied when the stand-in host is reset.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final Map<String, DistributeSessionlessCache> caches = new ConcurrentHashMap<>();

    private CacheFactory() {
    }

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return caches.computeIfAbsent(region, r -> new DistributeSessionlessCache());
    }

    /** Stand-in internals: empties every cache (the host's reset). */
    public static void clear() {
        COMMON.caches.clear();
    }
}
