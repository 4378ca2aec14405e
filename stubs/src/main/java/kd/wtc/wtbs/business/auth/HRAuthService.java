// Stand-in for the sibling module's HRAuthService, written from this project's calls. The permission
// stand-in is plain: the current user is bound by no data rule; any other user sees no rows.
package kd.wtc.wtbs.business.auth;

import java.util.Collections;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;

public class HRAuthService {

    private static final HRAuthService INSTANCE = new HRAuthService();

    public static HRAuthService getInstance() {
        return INSTANCE;
    }

    /** The data-rule filter of the user on a form, or null when no rule binds the user. */
    public QFilter getDataRule(long userId, String appId, String formId, String permItemId, Map<String, Object> params) {
        return userId == RequestContext.get().getCurrUserId() ? null : new QFilter("id", "in", Collections.emptyList());
    }
}
