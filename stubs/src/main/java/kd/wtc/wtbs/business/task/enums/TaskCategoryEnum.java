// Stand-in for the sibling module's TaskCategoryEnum, written from this project's calls: the categories
// of distributed tasks, each registered in src/main/resources/taskcategory.properties.
package kd.wtc.wtbs.business.task.enums;

public enum TaskCategoryEnum {
    WTP_PERIOD("wtp_period");

    private final String code;

    TaskCategoryEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
