// Stand-in for the host platform's ORM, written from this project's calls: ids from the stand-in host's one counter.
package kd.bos.orm;

import standin.Store;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long[] genLongIds(String entityName, int count) {
        return Store.get().nextIds(count);
    }
}
