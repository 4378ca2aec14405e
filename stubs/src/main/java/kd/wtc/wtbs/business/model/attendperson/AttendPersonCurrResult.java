// Stand-in for the sibling module's AttendPersonCurrResult, written from this project's calls: the HR persons
// and position relations an attendance-person sync was checked against, handed from the check to the update;
// its models are the same split per person, each a result of one person and that person's relations.
package kd.wtc.wtbs.business.model.attendperson;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class AttendPersonCurrResult {

    private final List<DynamicObject> persons;

    private final List<DynamicObject> empPosOrgRels;

    public AttendPersonCurrResult(List<DynamicObject> persons, List<DynamicObject> empPosOrgRels) {
        this.persons = persons;
        this.empPosOrgRels = empPosOrgRels;
    }

    public List<DynamicObject> getPersons() {
        return persons;
    }

    public List<DynamicObject> getEmpPosOrgRels() {
        return empPosOrgRels;
    }

    public List<AttendPersonCurrResult> getAttendPersonCurrModels() {
        return persons.stream().map(person -> new AttendPersonCurrResult(List.of(person), empPosOrgRels.stream()
                .filter(relation -> relation.getLong("person.id") == person.getLong("id")).collect(Collectors.toList())))
                .collect(Collectors.toList());
    }
}
