package kd.wtc.wtp.common.ex.rule;

/**
 * Unit codes of the duration values in the exception rules.
 */
public enum VunitEnum {

    SECONDS("second"),

    MINUTES("minute"),

    HOURS("hour"),

    DAYS("day");

    /**
     * 单位编码
     */
    private final String value;

    VunitEnum(String value) {
        this.value = value;
    }

    /**
     * The code is a lowercase singular word: MINUTES gives "minute".
     */
    public String getValue() {
        return value;
    }
}
