// Stand-in for the sibling module's AttStatusEnum, written from this project's calls: the attendance status
// a file query may ask for. The calls made so far pass none (null: every status).
package kd.wtc.wtbs.common.enums.file;

public enum AttStatusEnum {
}
