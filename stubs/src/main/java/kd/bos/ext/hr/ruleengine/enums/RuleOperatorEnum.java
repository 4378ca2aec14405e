// Stand-in for the host platform's rule-engine RuleOperatorEnum, written from this project's calls: the
// operators of rule conditions and results, by code, with their display names. In the names of the
// operators that take a list, "..." stands for the value and "/" for "or is".
package kd.bos.ext.hr.ruleengine.enums;

public enum RuleOperatorEnum {

    EQUAL("==", "等于"),

    NOT_EQUAL("!=", "不等于"),

    GREATER(">", "大于"),

    GREATER_EQUAL(">=", "大于等于"),

    LESS("<", "小于"),

    LESS_EQUAL("<=", "小于等于"),

    IN("in", "在...之中"),

    NOT_IN("not_in", "不在...之中"),

    IS_OR_IS_SUB("is_or_isSub", "是.../下级"),

    STARTS_WITH("starts_with", "以...开头"),

    ENDS_WITH("ends_with", "以...结尾"),

    IS_NULL("is_null", "为空"),

    IS_NOT_NULL("is_not_null", "不为空");

    private final String value;

    private final String name;

    RuleOperatorEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /** The operator with this code, or null. */
    public static RuleOperatorEnum getEnum(String value) {
        for (RuleOperatorEnum operator : values()) {
            if (operator.value.equals(value)) {
                return operator;
            }
        }
        return null;
    }
}
