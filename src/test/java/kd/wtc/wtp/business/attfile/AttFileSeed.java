package kd.wtc.wtp.business.attfile;

import java.sql.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.ExampleSeed;
import standin.Store;

/** The attendance-file tests' seed (example/attfile-seed.json: two persons, their files, schedules and state) and its rows. */
public final class AttFileSeed {

    public static final long FILE_1 = 5000000001L;

    /**
     * A stored file id; adding it to a checkAddAttFile batch turns the batch into an edit.
     */
    public static final long FILE_2 = 5000000002L;

    private AttFileSeed() {
    }

    public static void load() {
        ExampleSeed.load("attfile-seed.json");
    }

    public static DynamicObject row(String entity, long id) {
        return Store.get().find(entity, id);
    }

    /** A new file of a person from a start date, as the file form hands it over. */
    public static DynamicObject newFile(long person, long empPosOrgRel, long org, String start) {
        // Unsaved, so the checks treat it as a new file rather than an edit.
        DynamicObject file = new HRBaseServiceHelper("wtp_attfilebase").generateEmptyDynamicObject();
        file.set("number", "F" + person);
        file.set("person", person);
        file.set("attperson", person);
        // Ids are derived from the person: 601 gives employee 201 and depemp 221.
        file.set("employee", person - 400);
        file.set("depemp", person - 380);
        file.set("org", org);
        file.set("affiliateadminorg", 401L);
        file.set("atttag", 50001L);
        file.set("hrpiempposorgrel", empPosOrgRel);
        file.set("startdate", Date.valueOf(start));
        file.set("bsed", Date.valueOf(start));
        // firstbsed, bsed and startdate all equal the given start.
        file.set("firstbsed", Date.valueOf(start));
        file.set("enddate", Date.valueOf("2999-12-31"));
        file.set("bsled", Date.valueOf("2999-12-31"));
        return file;
    }

    /** "start..end file version" of the versions of a business object. */
    public static List<String> versions(String entity, long boid, String dateFrom, String dateTo) {
        // Only non-current versions are listed (iscurrentversion = false). Each is formatted with
        // %tF, e.g. "2024-01-01..2024-05-31 42", the last part being attfilevid.
        return Store.get().select(entity, null, new QFilter[]{new QFilter("boid", "=", boid), new QFilter("iscurrentversion", "=", false)}, dateFrom, false)
                .stream().map(v -> String.format("%tF..%tF %d", v.getDate(dateFrom), v.getDate(dateTo), v.getLong("attfilevid"))).toList();
    }
}
