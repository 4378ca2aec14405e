// Stand-in for the sibling module's MainTask, written from this project's calls: the running main task of a
// business task.
package kd.wtc.wtbs.business.task.base;

public class MainTask {

    private final Long bizTaskId;

    private final String category;

    public MainTask(Long bizTaskId, String category) {
        this.bizTaskId = bizTaskId;
        this.category = category;
    }

    public Long getBizTaskId() {
        return bizTaskId;
    }

    public String getCategory() {
        return category;
    }
}
