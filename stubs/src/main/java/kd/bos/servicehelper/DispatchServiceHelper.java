// Stand-in for the host platform's DispatchServiceHelper, written from this project's calls: services of
// other applications. The integration application's coordination-log service (wtis ICoordinationService)
// loads and updates business-event logs, wtis_coordinationlog rows of the entity store.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class DispatchServiceHelper {

    private DispatchServiceHelper() {
    }

    @SuppressWarnings("unchecked")
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object[] args) {
        HRBaseServiceHelper logs = new HRBaseServiceHelper("wtis_coordinationlog");
        switch (appId + "." + serviceName + "." + methodName) {
            case "wtis.ICoordinationService.load":
                return logs.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", args[0])});
            case "wtis.ICoordinationService.update":
                logs.save(((List<DynamicObject>) args[0]).toArray(new DynamicObject[0]));
                return null;
            default:
                throw new UnsupportedOperationException("no stand-in for " + appId + " " + serviceName + "." + methodName);
        }
    }
}
