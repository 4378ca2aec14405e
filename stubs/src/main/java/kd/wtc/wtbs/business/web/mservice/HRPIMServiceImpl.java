// Stand-in for the sibling module's HRPIMServiceImpl, written from this project's calls: the HR person
// service over the entity store. Person records are rows of their hrpi_ entity: position relations
// (hrpi_empposorgrel), employment relations (hrpi_empentrel: employee, labrelstatusprd, startdate, enddate),
// agreed work locations (hrpi_contrworkloc) and direct superiors (hrpi_empsuprel: depemp, superior);
// organisation heads are hrpi_orgcharge rows (adminorg, person).
package kd.wtc.wtbs.business.web.mservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Store;
import standin.Values;

public class HRPIMServiceImpl {

    private static final HRPIMServiceImpl INSTANCE = new HRPIMServiceImpl();

    /** The fields of an employment relation as the service gives them. */
    private static final String[] EMPENTREL_FIELDS = {"id", "employee", "labrelstatusprd_id", "startdate", "enddate"};

    public static HRPIMServiceImpl getInstance() {
        return INSTANCE;
    }

    public List<DynamicObject> listInfoById(List<Long> ids, String entityNumber) {
        return Arrays.asList(new HRBaseServiceHelper(entityNumber).loadDynamicObjectArray(ids.toArray()));
    }

    /** The records of the persons whose startdate..enddate meets start..end, with the given fields. */
    public List<DynamicObject> listIntersectBusinessInfo(String entityNumber, String fields, Date start, Date end, List<Long> personIds,
            QFilter filter, String orderBy) {
        QFilter range = new QFilter("person", "in", personIds).and(new QFilter("startdate", "<=", end)).and(new QFilter("enddate", ">=", start));
        return Store.get().select(entityNumber, fields, new QFilter[]{range, filter}, orderBy, false);
    }

    /** The records of an HR entity that pass the filter, with the given fields. */
    public DynamicObject[] listFieldsFilterInfo(String fields, QFilter filter, String entityNumber) {
        return new HRBaseServiceHelper(entityNumber).query(fields, new QFilter[]{filter});
    }

    /** The employment relations (entity hrpi_empentrel) of the employees, as maps of their fields. */
    public List<Map<String, Object>> listBatchEmployeeAttachs(List<Long> employeeIds, String fields, String entityNumber) {
        List<Map<String, Object>> maps = new ArrayList<>();
        for (DynamicObject row : Store.get().select(entityNumber, fields, new QFilter[]{new QFilter("employee", "in", employeeIds)}, "startdate", false)) {
            Map<String, Object> map = new HashMap<>();
            for (String field : EMPENTREL_FIELDS) {
                map.put(field, Values.unref(row.get(field)));
            }
            maps.add(map);
        }
        return maps;
    }

    /** The latest employment relation of the employee, or null. */
    public Map<String, Object> getEmpentrel(Long employeeId) {
        List<Map<String, Object>> maps = listBatchEmployeeAttachs(List.of(employeeId), null, "hrpi_empentrel");
        return maps.isEmpty() ? null : maps.get(maps.size() - 1);
    }

    public Map<Long, List<Map<String, Object>>> getDirectSuperiorByDepempId(List<Long> depempIds) {
        return Store.get().select("hrpi_empsuprel", null, new QFilter[]{new QFilter("depemp", "in", depempIds)}, "id", false).stream()
                .collect(Collectors.groupingBy(row -> row.getLong("depemp"), Collectors.mapping(row -> (Map<String, Object>) new HashMap<>(row.values()), Collectors.toList())));
    }

    public List<Map<String, Object>> getMainChargeByOrg(List<Long> adminOrgIds) {
        return Store.get().select("hrpi_orgcharge", null, new QFilter[]{new QFilter("adminorg", "in", adminOrgIds)}, "id", false).stream()
                .map(row -> (Map<String, Object>) new HashMap<>(row.values())).collect(Collectors.toList());
    }
}
