// Stand-in for the sibling module's PreDataAttendRule, written from this project's calls: the ids of the
// preset attendance time and attendance day rules in the stand-in host's data (the numbers are the
// stand-in's own).
package kd.wtc.wtbs.common.predata.wtp;

public final class PreDataAttendRule {

    public static final Long PD_AT_1010 = 1010L;

    public static final Long PD_AT_1030 = 1030L;

    private PreDataAttendRule() {
    }
}
