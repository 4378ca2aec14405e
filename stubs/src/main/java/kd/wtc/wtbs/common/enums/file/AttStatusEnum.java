// Stand-in for the sibling module's AttStatusEnum, written from this project's calls: the attendance status
// an attendance tag gives a file ("1" attending, "2" stopped).
package kd.wtc.wtbs.common.enums.file;

public enum AttStatusEnum {
    ATT_NORMAL("1"),
    ATT_STOP("2");

    private final String code;

    AttStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
