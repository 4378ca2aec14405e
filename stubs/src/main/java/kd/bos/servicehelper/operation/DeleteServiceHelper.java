// Stand-in for the host platform's DeleteServiceHelper, written from this project's calls: deletes rows
// of the stand-in host's entity store.
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;
import standin.Store;

public final class DeleteServiceHelper {

    private DeleteServiceHelper() {
    }

    public static int delete(String entityName, QFilter[] filters) {
        return Store.get().delete(entityName, filters);
    }
}
