// Stand-in for the sibling module's TaskCategoryEnum, written from this project's calls: task categories
// by code.
package kd.wtc.wtbs.business.task.enums;

public enum TaskCategoryEnum {

    /** Quota deduction on attendance files. */
    QT_TIE("QT_TIE");

    private final String code;

    TaskCategoryEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
