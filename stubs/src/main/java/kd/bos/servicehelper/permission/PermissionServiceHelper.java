// Stand-in for the host platform's PermissionServiceHelper, written from this project's calls. The permission
// stand-in is plain: the current user holds every permission on every organisation, other users none.
package kd.bos.servicehelper.permission;

import java.util.Collections;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        return userId == RequestContext.get().getCurrUserId();
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNumber, String permItemId) {
        return new HasPermOrgResult(checkPermission(userId, appId, entityNumber, permItemId), Collections.emptyList());
    }
}
