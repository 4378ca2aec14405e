// Stand-in for the sibling module's WTCShardingAbleTask, written from this project's calls: the task that
// runs one sub-task of a distributed task. The framework starts it with the main task id, sub-task id and
// category; unless the task is being stopped it loads the shard's details and hands them to the category's
// execute.
package kd.wtc.wtbs.business.task.executor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.executor.AbstractTask;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;
import standin.Values;

public abstract class WTCShardingAbleTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) {
        long mainTaskId = Values.toLong(params.get("mainTaskId"));
        long subTaskId = Values.toLong(params.get("subTaskId"));
        String category = (String) params.get("category");
        WTCShardingTaskHelper.CATEGORIES.put(subTaskId, category);
        WTCTaskParam taskParam = new WTCTaskParam(mainTaskId, subTaskId);
        if (WTCShardingTaskHelper.isStop(subTaskId) && !onSubTaskTerminatedBeforeExecute(taskParam)) {
            return;
        }
        taskParam.setTaskShardingDetails(doGetShardingDetailList(mainTaskId, subTaskId, category));
        execute(requestContext, taskParam);
    }

    protected abstract void execute(RequestContext requestContext, WTCTaskParam taskParams);

    /** Whether a sub-task found stopped before it runs still runs. */
    protected boolean onSubTaskTerminatedBeforeExecute(WTCTaskParam taskParam) {
        return false;
    }

    protected abstract List<Object> doGetShardingDetailList(long mainTaskId, long subTaskId, String category);

    /** Whether a sub-task is to stop: its main task is terminating or terminated. */
    public static class WTCShardingTaskHelper {

        static final Map<Long, String> CATEGORIES = new ConcurrentHashMap<>();

        public static boolean isStop(Long subTaskId) {
            String category = CATEGORIES.get(subTaskId);
            if (category == null) {
                return false;
            }
            WTCCalTaskRepository repository = WTCTaskInstanceHelper.getRepository(category);
            DynamicObject task = repository.loadTaskRow(Values.toLong(repository.loadSubTask(subTaskId).values().get("taskid")));
            String status = task == null ? null : task.getString("taskstatus");
            return WTCTaskStatus.TERMINATING.code.equals(status) || WTCTaskStatus.TERMINATED.code.equals(status);
        }
    }
}
