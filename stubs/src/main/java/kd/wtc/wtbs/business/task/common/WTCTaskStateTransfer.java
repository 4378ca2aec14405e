// Stand-in for the sibling module's WTCTaskStateTransfer, written from this project's calls: moves a
// business task to a state by writing the status on its task row.
package kd.wtc.wtbs.business.task.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;

public final class WTCTaskStateTransfer {

    private WTCTaskStateTransfer() {
    }

    public static void transferToSpecialState(Long bizTaskId, WTCTaskStatus status, String category) {
        WTCCalTaskRepository repository = WTCTaskInstanceHelper.getRepository(category);
        DynamicObject row = repository.loadTaskRow(bizTaskId);
        row.set("taskstatus", status.code);
        repository.saveTaskRow(row);
    }
}
