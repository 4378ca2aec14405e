// Stand-in for the sibling module's AttRecordParamService, written from this project's calls: an
// organisation's attendance-record parameters, stored as a wtte_attrecordparam row (org, recaldate, attefile).
package kd.wtc.wtbs.business.web.wtte.sysparam;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.wtte.common.model.AttRecordParam;

public final class AttRecordParamService {

    private AttRecordParamService() {
    }

    /** The organisation's parameters, or null when it has none. */
    public static AttRecordParam getAttRecordParam(long orgId) {
        DynamicObject row = new HRBaseServiceHelper("wtte_attrecordparam").loadDynamicObject(new QFilter("org", "=", orgId));
        return row == null ? null : new AttRecordParam(row.getDate("recaldate"), row.getBoolean("attefile"));
    }
}
