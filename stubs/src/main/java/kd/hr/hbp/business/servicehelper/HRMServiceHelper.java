// Stand-in for the HR layer's HRMServiceHelper, written from this project's calls: the services of other HR
// apps. The business-data permission service (hrcs) is a plain stand-in: no entity ignores the data rules,
// and the current user is authorised for every organisation, other users for none.
package kd.hr.hbp.business.servicehelper;

import kd.bos.context.RequestContext;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;

public final class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        if ("hrcs".equals(appId) && "IHRCSBizDataPermissionService".equals(serviceName)) {
            if ("isIgnoreEntityDataRule".equals(methodName)) {
                return Boolean.FALSE;
            }
            if ("getAuthorizedAdminOrgsWithSub".equals(methodName)) {
                return (Long) params[0] == RequestContext.get().getCurrUserId() ? AuthorizedOrgResultWithSub.allOrg()
                        : new AuthorizedOrgResultWithSub();
            }
        }
        throw new UnsupportedOperationException("no stand-in for " + appId + " " + serviceName + "." + methodName);
    }
}
