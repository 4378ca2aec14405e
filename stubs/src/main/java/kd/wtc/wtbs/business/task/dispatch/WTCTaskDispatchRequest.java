// Stand-in for the sibling module's WTCTaskDispatchRequest, written from this project's calls: the request
// that runs one sub-task of a main task.
package kd.wtc.wtbs.business.task.dispatch;

public class WTCTaskDispatchRequest {

    private final long mainTaskId;

    private final long subTaskId;

    private final String category;

    public WTCTaskDispatchRequest(long mainTaskId, long subTaskId, String category) {
        this.mainTaskId = mainTaskId;
        this.subTaskId = subTaskId;
        this.category = category;
    }

    public long getMainTaskId() {
        return mainTaskId;
    }

    public long getSubTaskId() {
        return subTaskId;
    }

    public String getCategory() {
        return category;
    }
}
