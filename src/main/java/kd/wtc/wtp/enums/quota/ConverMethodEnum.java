/*
 * Quota conversion method, either by month (code A) or by period (code B), where getCode gives the
 * stored code.
 */
package kd.wtc.wtp.enums.quota;

/**
 * 定额转换方式
 */
public enum ConverMethodEnum {

    /** 按月转换 */
    CONVER_MONTH("A"),

    /** 按期间转换 */
    CONVER_PERIOD("B");

    private final String code;

    ConverMethodEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
