// Stand-in for the sibling module's WTCTaskDetailStatus, written from this project's calls: the state of
// one task detail (one attendance file of a task).
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskDetailStatus {
    WAIT("0"), SUCCESS("1"), FAIL("2"), NOT_ACCOUNT("3");

    public final String code;

    WTCTaskDetailStatus(String code) {
        this.code = code;
    }
}
