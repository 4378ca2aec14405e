// Stand-in for the sibling module's WTCTaskStatus, written from this project's calls: the states of a
// distributed task as kept in its task row (taskstatus).
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskStatus {
    NEW("A"), RUNNING("B"), TERMINATING("C"), TERMINATED("D"), ALL_FINISHED("E"), PARTIALLY_FINISHED("F"), ALL_ERROR("G");

    public final String code;

    WTCTaskStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
