// Stand-in for the sibling module's TaskConcurrencyCtrlHelper, written from this project's calls: the keys
// (attendance files) that running tasks of a category hold, kept in the stand-in host's store as rows of
// "standin_runningkey" (category, key, taskid).
package kd.wtc.wtbs.business.task.concurrencyctrl;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class TaskConcurrencyCtrlHelper {

    private static final String ENTITY = "standin_runningkey";

    private static final TaskConcurrencyCtrlHelper INSTANCE = new TaskConcurrencyCtrlHelper();

    public static TaskConcurrencyCtrlHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The wanted keys that another task of the category holds; every other wanted key is taken for
     * taskId until deleteByTaskIds. ticket is the run asking; this project passes its task id there too.
     */
    public synchronized Set<Long> getRunningKeyList(String category, Collection<Long> keys, long taskId, long ticket) {
        Set<Long> held = new LinkedHashSet<>();
        for (Long key : keys) {
            List<DynamicObject> rows = Store.get().select(ENTITY, null,
                    new QFilter[]{new QFilter("category", "=", category), new QFilter("key", "=", key)}, null, false);
            if (rows.stream().anyMatch(row -> row.getLong("taskid") != taskId)) {
                held.add(key);
            } else if (rows.isEmpty()) {
                DynamicObject row = new DynamicObject(new DynamicObjectType(ENTITY));
                row.set("category", category);
                row.set("key", key);
                row.set("taskid", taskId);
                Store.get().save(ENTITY, row);
            }
        }
        return held;
    }

    /** Releases every key the tasks of the category hold. */
    public synchronized void deleteByTaskIds(String category, List<Long> taskIds) {
        Store.get().delete(ENTITY, new QFilter[]{new QFilter("category", "=", category), new QFilter("taskid", "in", taskIds)});
    }
}
