/*
 * Tries a distributed lock up to three times, and builds the lock for one attendance file.
 */
package kd.wtc.wtp.business.cumulate;

import java.util.concurrent.locks.LockSupport;

import kd.bos.dlock.DLock;

public class QTLockUtils {
    private static final int TRY_LOCK_TIMES = 3;
    /**
     * 5 * 1000 * 1000 * 1000L is 5,000,000,000 ns, or 5 seconds. The final long factor widens the
     * product before it can overflow int.
     */
    private static final long INTERVAL_NANOS = 5 * 1000 * 1000 * 1000L;

    public static boolean tryLock(DLock lock) {
        for (int i = 0; i < TRY_LOCK_TIMES; i++) {
            boolean locked = lock.tryLock();
            if (locked) {
                return true;
            }
            // 间隔5秒
            LockSupport.parkNanos(INTERVAL_NANOS);
        }
        return false;
    }

    public static DLock getQTLock(long attFileBoId) {
        // Each file bo id gets its own key, so different files do not block each other.
        return DLock.create("QTOuterService-" + attFileBoId, "QTOuterService");
    }

}
