/*
 * Task generation status of a business event log row, in which each constant carries the code it
 * is stored as: 0 pending, 1 created, 2 failed.
 */
package kd.wtc.wtp.enums.coordination;

/**
 * 业务事件日志的任务生成状态.
 */
public enum TaskCreateStatusEnum {
    /**
     * 待生成
     */
    TOBE_CREATE("0"),
    /**
     * 生成成功
     */
    SUCCESS("1"),
    /**
     * 生成失败
     */
    FAIL("2");

    private final String code;

    TaskCreateStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
