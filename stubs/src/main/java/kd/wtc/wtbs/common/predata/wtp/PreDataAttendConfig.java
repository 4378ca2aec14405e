// Stand-in for the sibling module's PreDataAttendConfig, written from this project's calls: the id of the
// preset attendance config PD_1010_S in the stand-in host's data (wtp_attendconfig; the number is the
// stand-in's own).
package kd.wtc.wtbs.common.predata.wtp;

public final class PreDataAttendConfig {

    public static final Long PD_1010_S = 1010L;

    private PreDataAttendConfig() {
    }
}
