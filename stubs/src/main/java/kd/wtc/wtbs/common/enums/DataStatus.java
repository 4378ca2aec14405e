// Stand-in for the sibling module's DataStatus, written from this project's calls: the audit status of
// base data (A saved, B submitted, C audited).
package kd.wtc.wtbs.common.enums;

public enum DataStatus {
    AUDIT("C");

    private final String code;

    DataStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
