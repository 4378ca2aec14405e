// Stand-in for the sibling module's IWTCAppCache, written from this project's calls: the cache of an app.
package kd.wtc.wtbs.common.cache;

public interface IWTCAppCache {

    <T> T get(String key, Class<T> type);

    void put(String key, Object value);
}
