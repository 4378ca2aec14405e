package kd.wtc.wtp.enums.coordination;

/**
 * 协同订阅的业务事件: the message subscription numbers that coordination tells apart.
 */
public enum SubscribeEnum {
    /**
     * 确认入职
     */
    CONFIRM_ENTRY("wtc_confirmentry"),
    /**
     * 内部调动
     */
    INNER_SHIFT("wtc_innershift"),
    /**
     * 外部调动
     */
    OUTER_SHIFT("wtc_outershift"),
    /**
     * 离职
     */
    RESIGN("wtc_resign"),
    /**
     * 人员附属信息变更
     */
    PERSON_ATTACHE_INFO_MDF("wtc_personinfomodify");

    /**
     * Codes are compared as exact subscription numbers. A renumbered subscription has to be
     * changed here too.
     */
    private final String code;

    SubscribeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
