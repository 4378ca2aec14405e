// Stand-in for the host platform's ID, written from this project's calls: ids from the stand-in host's one counter.
package kd.bos.id;

import standin.Store;

public final class ID {

    private ID() {
    }

    public static long genLongId() {
        return Store.get().nextId();
    }
}
