package kd.wtc.wtp.enums.coordination;

/**
 * 协同任务状态: a task is available until it is discarded.
 */
public enum CoordinationTaskStatusEnum {
    /**
     * 可用
     */
    AVAILABLE("1"),
    /**
     * 已废弃
     */
    DISCARD("0");

    /**
     * AVAILABLE is "1" and DISCARD is "0", so the codes do not follow ordinal().
     */
    private final String code;

    CoordinationTaskStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
