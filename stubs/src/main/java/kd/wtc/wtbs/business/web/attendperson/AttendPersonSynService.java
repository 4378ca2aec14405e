// Stand-in for the sibling module's AttendPersonSynService, written from this project's calls: the sync of
// attendance persons (wtp_attendperson) from the HR persons (hrpi_person) and their position relations
// (hrpi_empposorgrel) in the entity store. The check finds each person and the given relations, or, when
// none are given, the person's primary relations; what is missing is warned of per person in the given map,
// or, with no map, refused. From the checked models it builds, per HR person, one attendance person (same id,
// number and name, with the person's relation), per relation one position record (wtp_depempjob, the
// relation's fields under its id) and per relation with a company employment one management-scope record
// (wtp_managescope, the company employment's fields under its id), each of the attendance person; the
// update saves the attendance persons.
package kd.wtc.wtbs.business.web.attendperson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import standin.Store;

public class AttendPersonSynService {

    private static final AttendPersonSynService INSTANCE = new AttendPersonSynService();

    public static AttendPersonSynService getInstance() {
        return INSTANCE;
    }

    public AttendPersonCurrResult checkAndGetPersonData(List<Long> personIds, List<Long> empPosOrgRelIds, Map<Long, String> warnInfoMap) {
        Map<Long, String> warnings = new LinkedHashMap<>();
        List<DynamicObject> persons = new ArrayList<>();
        List<DynamicObject> relations = new ArrayList<>();
        for (Long personId : personIds) {
            DynamicObject person = Store.get().find("hrpi_person", personId);
            if (person == null) {
                warnings.put(personId, "HR person " + personId + " does not exist");
            } else {
                persons.add(person);
                if (empPosOrgRelIds == null) {
                    relations.addAll(Arrays.asList(new HRBaseServiceHelper("hrpi_empposorgrel").loadDynamicObjectArray(
                            new QFilter[]{new QFilter("person", "=", personId), new QFilter("isprimary", "=", true)})));
                }
            }
        }
        for (int i = 0; empPosOrgRelIds != null && i < empPosOrgRelIds.size(); i++) {
            DynamicObject relation = Store.get().find("hrpi_empposorgrel", empPosOrgRelIds.get(i));
            if (relation == null) {
                warnings.putIfAbsent(personIds.get(i), "position relation " + empPosOrgRelIds.get(i) + " does not exist");
            } else {
                relations.add(relation);
            }
        }
        if (!warnings.isEmpty() && warnInfoMap == null) {
            throw new KDBizException(String.join("; ", warnings.values()));
        }
        if (warnInfoMap != null) {
            warnInfoMap.putAll(warnings);
        }
        return new AttendPersonCurrResult(persons, relations);
    }

    public void updateAttPerson(AttendPersonCurrResult result) {
        dealAttendPerson(result.getAttendPersonCurrModels(), true);
    }

    /** The attendance persons of the models, saved when asked. */
    public List<DynamicObject> dealAttendPerson(List<AttendPersonCurrResult> models, boolean save) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attendperson");
        List<DynamicObject> attendPersons = new ArrayList<>();
        for (AttendPersonCurrResult model : models) {
            DynamicObject person = model.getPersons().get(0);
            DynamicObject attendPerson = helper.generateEmptyDynamicObject();
            attendPerson.set("id", person.getPkValue());
            attendPerson.set("number", person.get("number"));
            attendPerson.set("name", person.get("name"));
            attendPerson.set("person", person.getPkValue());
            model.getEmpPosOrgRels().forEach(relation -> attendPerson.set("empposorgrel", relation.getPkValue()));
            attendPersons.add(attendPerson);
        }
        if (save) {
            helper.save(attendPersons.toArray(new DynamicObject[0]));
        }
        return attendPersons;
    }

    public List<DynamicObject> dealEmpPosOrgRel(List<AttendPersonCurrResult> models, boolean save) {
        return records(models, "wtp_depempjob", null, save);
    }

    public List<DynamicObject> dealCmPeMp(List<AttendPersonCurrResult> models, boolean save) {
        return records(models, "wtp_managescope", "cmpemp", save);
    }

    /** Per relation of each model, a record of the attendance person holding the relation's (or its referenced part's) fields. */
    private List<DynamicObject> records(List<AttendPersonCurrResult> models, String entity, String part, boolean save) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        List<DynamicObject> records = new ArrayList<>();
        for (AttendPersonCurrResult model : models) {
            for (DynamicObject relation : model.getEmpPosOrgRels()) {
                DynamicObject source = part == null ? relation : relation.getDynamicObject(part);
                if (source != null) {
                    DynamicObject record = helper.generateEmptyDynamicObject();
                    source.values().forEach(record::set);
                    record.set("attperson", model.getPersons().get(0).getPkValue());
                    records.add(record);
                }
            }
        }
        if (save) {
            helper.save(records.toArray(new DynamicObject[0]));
        }
        return records;
    }
}
