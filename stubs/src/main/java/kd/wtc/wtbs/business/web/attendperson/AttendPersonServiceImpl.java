// Stand-in for the sibling module's AttendPersonServiceImpl, written from this project's calls: queries of
// attendance persons (wtp_attendperson, whose id is the HR person id) in the stand-in host's entity store.
package kd.wtc.wtbs.business.web.attendperson;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AttendPersonServiceImpl {

    private static final AttendPersonServiceImpl INSTANCE = new AttendPersonServiceImpl();

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("wtp_attendperson");

    public static AttendPersonServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The attendance persons of the given ids, with the given properties (null: all). */
    public DynamicObject[] batchQueryAttendPersonByPersonIds(Set<Long> personIds, String properties) {
        return HELPER.query(properties, new QFilter[]{new QFilter("id", "in", personIds)});
    }

    /** The attendance person of the HR person, or null. */
    public DynamicObject queryAttendPersonByPersonId(long personId) {
        return HELPER.queryOne(personId);
    }
}
