// Stand-in for the sibling module's WTCTaskBusinessStatusEnum, written from this project's calls: the
// business status shown for a task, with the sign stored on business rows, derived from the task status.
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskBusinessStatusEnum {
    RUNNING("1"), SUCCESS("2"), PARTIAL_SUCCESS("3"), FAIL("4"), TERMINATED("5");

    private final String sign;

    WTCTaskBusinessStatusEnum(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }

    /** Stand-in internals: the business status of a task in the given state. */
    public static WTCTaskBusinessStatusEnum of(WTCTaskStatus status) {
        switch (status) {
            case ALL_FINISHED:
                return SUCCESS;
            case PARTIALLY_FINISHED:
                return PARTIAL_SUCCESS;
            case ALL_ERROR:
                return FAIL;
            case TERMINATED:
                return TERMINATED;
            default:
                return RUNNING;
        }
    }
}
