// Stand-in for the sibling module's WTCOrgUnitServiceHelper, written from this project's calls: the stand-in
// host has one organisation tree, rooted at the organisation of the request context.
package kd.wtc.wtbs.common.util;

import kd.bos.context.RequestContext;

public final class WTCOrgUnitServiceHelper {

    private WTCOrgUnitServiceHelper() {
    }

    public static long getHRDefaultRootOrgId() {
        return RequestContext.get().getOrgId();
    }
}
