// Stand-in for the sibling module's AttendEnum, written from this project's calls: the preset attendance
// tags (wtbd_attendtag) that stop attendance, transfer out (SHIFT) and resignation (LEAVE). The ids are
// the stand-in's own: 50000 plus the preset code.
package kd.wtc.wtbs.common.enums;

public enum AttendEnum {
    SHIFT(50002L),
    LEAVE(50003L);

    private final Long id;

    AttendEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
