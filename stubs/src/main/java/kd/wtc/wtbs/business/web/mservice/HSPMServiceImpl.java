// Stand-in for the sibling module's HSPMServiceImpl, written from this project's calls: the HR personnel-file
// service over the entity store. A person's file of one employment (hspm_ermanfile rows: person, depemp,
// dependency, dependencytype, empgroup) comes as a map of its fields, a reference x as x_id with its id.
package kd.wtc.wtbs.business.web.mservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;
import standin.Values;

public class HSPMServiceImpl {

    private static final HSPMServiceImpl INSTANCE = new HSPMServiceImpl();

    public static HSPMServiceImpl getInstance() {
        return INSTANCE;
    }

    public List<Map<String, Object>> queryErManFileDetail(long personId, long depEmpId) {
        List<Map<String, Object>> files = new ArrayList<>();
        for (DynamicObject row : Store.get().select("hspm_ermanfile", null, new QFilter[]{new QFilter("person", "=", personId),
                new QFilter("depemp", "=", depEmpId)}, "id", false)) {
            files.add(Values.hrMap(row));
        }
        return files;
    }
}
