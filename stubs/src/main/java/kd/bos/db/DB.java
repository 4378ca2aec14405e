// Stand-in for the host platform's DB, written from this project's calls: raw SQL on the in-memory H2
// database and global ids from the stand-in host's one counter.
package kd.bos.db;

import standin.Store;

public final class DB {

    private DB() {
    }

    public static long genGlobalLongId() {
        return Store.get().nextId();
    }

    public static long[] genGlobalLongIds(int count) {
        return Store.get().nextIds(count);
    }
}
