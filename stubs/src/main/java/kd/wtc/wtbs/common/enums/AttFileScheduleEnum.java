// Stand-in for the sibling module's AttFileScheduleEnum, written from this project's calls: a kind of
// attendance-file schedule and the entity that holds it.
package kd.wtc.wtbs.common.enums;

public enum AttFileScheduleEnum {
    PERIOD("wtp_periodschedule");

    private final String entityName;

    AttFileScheduleEnum(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getPageId() {
        return entityName;
    }
}
