// Stand-in for the sibling module's AttendPersonSynService, written from this project's calls: the sync of
// attendance persons (wtp_attendperson) from the HR persons (hrpi_person) and their position relations
// (hrpi_empposorgrel) in the entity store. The check finds each person and relation; what is missing is
// warned of per person in the given map, or, with no map, refused. The update writes one attendance person
// per HR person (same id, number and name) with the person's checked position relation.
package kd.wtc.wtbs.business.web.attendperson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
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
        for (Long personId : personIds) {
            DynamicObject person = Store.get().find("hrpi_person", personId);
            if (person == null) {
                warnings.put(personId, "HR person " + personId + " does not exist");
            } else {
                persons.add(person);
            }
        }
        List<DynamicObject> relations = new ArrayList<>();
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
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attendperson");
        for (DynamicObject person : result.getPersons()) {
            DynamicObject attendPerson = helper.generateEmptyDynamicObject();
            attendPerson.set("id", person.getPkValue());
            attendPerson.set("number", person.get("number"));
            attendPerson.set("name", person.get("name"));
            attendPerson.set("person", person.getPkValue());
            for (DynamicObject relation : result.getEmpPosOrgRels()) {
                if (relation.getLong("person.id") == person.getLong("id")) {
                    attendPerson.set("empposorgrel", relation.getPkValue());
                }
            }
            helper.saveOne(attendPerson);
        }
    }
}
