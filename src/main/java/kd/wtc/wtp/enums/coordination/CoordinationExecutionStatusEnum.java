package kd.wtc.wtp.enums.coordination;

/**
 * 协同任务执行状态: executing while a run is on, then succeeded or failed.
 */
public enum CoordinationExecutionStatusEnum {
    /**
     * 执行中
     */
    EXECUTING("A"),
    /**
     * 执行成功
     */
    EXESUCCESS("B"),
    /**
     * 执行失败
     */
    EXEFAILED("C");

    /**
     * The letter codes are the stored values, so a new status needs an unused letter.
     */
    private final String code;

    CoordinationExecutionStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
