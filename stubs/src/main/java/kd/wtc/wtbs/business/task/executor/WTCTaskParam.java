// Stand-in for the sibling module's WTCTaskParam, written from this project's calls: what one sub-task run
// gets: its id, its main task's id and the details of its shard.
package kd.wtc.wtbs.business.task.executor;

import java.util.List;

public class WTCTaskParam {

    private final long mainTaskId;

    private final long taskId;

    private List<Object> taskShardingDetails;

    public WTCTaskParam(long mainTaskId, long taskId) {
        this.mainTaskId = mainTaskId;
        this.taskId = taskId;
    }

    public long getMainTaskId() {
        return mainTaskId;
    }

    /** The sub-task's id. */
    public long getTaskId() {
        return taskId;
    }

    public List<Object> getTaskShardingDetails() {
        return taskShardingDetails;
    }

    public void setTaskShardingDetails(List<Object> taskShardingDetails) {
        this.taskShardingDetails = taskShardingDetails;
    }
}
