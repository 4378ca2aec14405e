// Stand-in for the sibling module's CertService, written from this project's calls: the licence-seat
// service. It always refuses: every control call (apply, check or release seats) throws, as no licence is
// available to the stand-in host; no setting, seed or test switches it on. Its data query is a real query
// of the entity store, through the file query service.
package kd.wtc.wtbs.business.license;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public final class CertService {

    private CertService() {
    }

    public static void certControlOfAttPerson(String appId, String entityNumber, Set<Long> attPersonIds, CertControlType type) {
        throw refusal(appId, attPersonIds);
    }

    public static Map<String, Object> certControl(String appId, String entityNumber, List<Long> attPersonIds, CertControlType type) {
        throw refusal(appId, attPersonIds);
    }

    private static KDBizException refusal(String appId, Collection<Long> attPersonIds) {
        return new KDBizException(String.format("No licence is available for app %s: no licence seat can be applied, checked or released for persons %s.",
                appId, attPersonIds));
    }

    /** The valid file versions of the attendance persons, with the given properties. */
    public static List<DynamicObject> getAttFileQueryRes(Set<Long> attPersonIds, String properties) {
        AttFileQueryParam param = new AttFileQueryParam(false);
        param.setAttPersonSetIds(attPersonIds);
        param.setBeCurrent(false);
        param.setProperties(properties);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(param);
    }
}
