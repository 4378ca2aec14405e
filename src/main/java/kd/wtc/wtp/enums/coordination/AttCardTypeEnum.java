package kd.wtc.wtp.enums.coordination;

/**
 * 考勤卡号的协同规则结果: a rule result of SAMEJOBNUMBER gives the person's number as card number.
 */
public enum AttCardTypeEnum {
    /**
     * 同工号
     */
    SAMEJOBNUMBER("1");

    /**
     * "1" is the value compared and stored, so renaming this constant does not change any stored
     * result.
     */
    private final String code;

    AttCardTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
