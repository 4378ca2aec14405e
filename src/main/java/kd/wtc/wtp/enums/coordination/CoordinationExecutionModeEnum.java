package kd.wtc.wtp.enums.coordination;

/**
 * 协同任务执行方式: run automatically on a message, or by hand.
 */
public enum CoordinationExecutionModeEnum {
    /**
     * 自动
     */
    AUTOMATIC("A"),
    /**
     * 手动
     */
    MANUAL("B");

    /**
     * The letter code is the stored value, so a new mode needs an unused letter.
     */
    private final String code;

    CoordinationExecutionModeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
