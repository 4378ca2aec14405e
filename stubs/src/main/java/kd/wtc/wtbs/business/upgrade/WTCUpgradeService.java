// Stand-in for the sibling module's WTCUpgradeService, written from this project's calls: the entry the
// host runs after a deployment (runTask), with the deployed upgrade tags kept in the entity store
// (wtbs_upgradedeploy, one row per tag).
package kd.wtc.wtbs.business.upgrade;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public abstract class WTCUpgradeService {

    private final HRBaseServiceHelper deployHelper = new HRBaseServiceHelper("wtbs_upgradedeploy");

    public abstract void runTask();

    public abstract void upgradeAction(String ver, String iteration, String dbKey, String sqlFileName);

    /** Whether an upgrade with this tag has been recorded as deployed. */
    public boolean isDeploy(String tag) {
        return deployHelper.isExists(new QFilter("tag", "=", tag));
    }

    /** Records the upgrade with this tag as deployed. */
    public void addDeploy(String tag) {
        DynamicObject deploy = deployHelper.generateEmptyDynamicObject();
        deploy.set("tag", tag);
        deploy.set("deploytime", new Date());
        deployHelper.saveOne(deploy);
    }
}
