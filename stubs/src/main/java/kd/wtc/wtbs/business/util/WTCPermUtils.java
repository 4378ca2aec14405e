// Stand-in for the sibling module's WTCPermUtils, written from this project's calls: the data rules and
// permitted organisations of a user, from the plain permission stand-in.
package kd.wtc.wtbs.business.util;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.wtc.wtbs.business.auth.HRAuthService;

public final class WTCPermUtils {

    private WTCPermUtils() {
    }

    public static QFilter getDataRule(long userId, String appId, String entityNumber, String permItemId, Map<String, Object> params) {
        return HRAuthService.getInstance().getDataRule(userId, appId, entityNumber, permItemId, params);
    }

    /** The organisations the current user may work with on the entity. */
    public static HasPermOrgResult getAllPermOrgs(String appId, String entityNumber) {
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appId, entityNumber, "47150e89000000ac");
    }
}
