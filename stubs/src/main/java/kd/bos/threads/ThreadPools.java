// Stand-in for the host platform's ThreadPools, written from this project's calls: see ThreadPool.
package kd.bos.threads;

public final class ThreadPools {

    private ThreadPools() {
    }

    /**
     * Name and size are ignored here, and every task runs on the caller's thread, unlike the
     * host's pool of size workers.
     */
    public static ThreadPool newFixedThreadPool(String name, int size) {
        return new ThreadPool();
    }
}
