// Stand-in for the HR layer's AuthorizedOrgResultWithSub, written from this project's calls: the
// administrative organisations a user is authorised for (with their subordinates), or all of them.
package kd.hr.hbp.common.model;

import java.util.ArrayList;
import java.util.List;

public class AuthorizedOrgResultWithSub {

    private boolean hasAllOrgPerm;

    private List<Long> hasPermOrgs = new ArrayList<>();

    public static AuthorizedOrgResultWithSub allOrg() {
        AuthorizedOrgResultWithSub result = new AuthorizedOrgResultWithSub();
        result.hasAllOrgPerm = true;
        return result;
    }

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }
}
