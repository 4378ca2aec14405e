// Stand-in for the sibling module's WTCSubTaskStatus, written from this project's calls: the states of a
// sub-task (one shard of a task's details).
package kd.wtc.wtbs.business.task.common;

public enum WTCSubTaskStatus {
    NEW("A"), FINISHED("B"), ERROR("C"), TERMINATED("D");

    public final String code;

    WTCSubTaskStatus(String code) {
        this.code = code;
    }
}
