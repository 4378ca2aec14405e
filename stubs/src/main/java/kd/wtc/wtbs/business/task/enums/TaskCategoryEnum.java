// Stand-in for the sibling module's TaskCategoryEnum, written from this project's calls: task categories
// by code; a category of distributed tasks is registered in src/main/resources/taskcategory.properties.
package kd.wtc.wtbs.business.task.enums;

public enum TaskCategoryEnum {

    /** Quota deduction on attendance files. */
    QT_TIE("QT_TIE"),

    /** Personal attendance period sync. */
    WTP_PERIOD("wtp_period");

    private final String code;

    TaskCategoryEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
