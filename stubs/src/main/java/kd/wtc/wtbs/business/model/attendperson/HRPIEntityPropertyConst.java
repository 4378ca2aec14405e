// Stand-in for the sibling module's HRPIEntityPropertyConst, written from this project's calls: the fields
// read from HR person records (the agreed work locations of a contract).
package kd.wtc.wtbs.business.model.attendperson;

public final class HRPIEntityPropertyConst {

    public static final String[] CONTRWORKLOC_FIELDS = {"id", "person.id", "agreedlocation.id", "startdate", "enddate"};

    private HRPIEntityPropertyConst() {
    }
}
