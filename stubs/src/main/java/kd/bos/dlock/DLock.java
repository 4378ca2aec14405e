// Stand-in for the host platform's DLock, written from this project's calls: a named lock held by one
// DLock object at a time, in this process.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DLock implements AutoCloseable {

    /**
     * Locks are held only in this process's map here, unlike the platform's DLock, which is a
     * distributed lock shared across servers.
     */
    private static final Map<String, DLock> HELD = new ConcurrentHashMap<>();

    private final String key;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    public static DLock create(String key, String description) {
        return new DLock(key);
    }

    public boolean tryLock() {
        return HELD.putIfAbsent(key, this) == null || HELD.get(key) == this;
    }

    public boolean tryLock(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!tryLock()) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    public void unlock() {
        HELD.remove(key, this);
    }

    public static void forceUnlock(String key) {
        HELD.remove(key);
    }

    @Override
    public void close() {
        unlock();
    }
}
