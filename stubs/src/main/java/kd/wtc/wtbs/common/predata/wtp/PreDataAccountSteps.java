// Stand-in for the sibling module's PreDataAccountSteps, written from this project's calls: the id of
// the preset account step PD_AT_1020_S in the stand-in host's data (seeds use it as the step's boid).
package kd.wtc.wtbs.common.predata.wtp;

public final class PreDataAccountSteps {

    public static final Long PD_AT_1020_S = 1020L;

    private PreDataAccountSteps() {
    }
}
