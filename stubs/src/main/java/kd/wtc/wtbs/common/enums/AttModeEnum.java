// Stand-in for the sibling module's AttModeEnum, written from this project's calls: the attendance modes
// of a file; NO_CARD attends without a card.
package kd.wtc.wtbs.common.enums;

public enum AttModeEnum {
    NO_CARD("0");

    private final String code;

    AttModeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
