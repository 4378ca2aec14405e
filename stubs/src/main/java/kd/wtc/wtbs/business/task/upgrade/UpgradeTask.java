// Stand-in for the sibling module's UpgradeTask, written from this project's calls: one idempotent data
// upgrade that an upgrade service runs once under its unique tag; its implementations log to LOGGER.
package kd.wtc.wtbs.business.task.upgrade;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public interface UpgradeTask {

    Log LOGGER = LogFactory.getLog(UpgradeTask.class);

    String uniqueTag();

    boolean upgrade();
}
