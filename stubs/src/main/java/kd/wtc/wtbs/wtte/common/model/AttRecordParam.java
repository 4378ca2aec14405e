// Stand-in for the sibling module's AttRecordParam, written from this project's calls: an organisation's
// attendance-record parameters (the recalculation date, and whether file edits respect frozen ranges).
package kd.wtc.wtbs.wtte.common.model;

import java.util.Date;

public class AttRecordParam {

    private final Date recaldate;

    private final boolean attefile;

    public AttRecordParam(Date recaldate, boolean attefile) {
        this.recaldate = recaldate;
        this.attefile = attefile;
    }

    public Date getRecaldate() {
        return recaldate;
    }

    public boolean isAttefile() {
        return attefile;
    }
}
