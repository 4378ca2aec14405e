/*
 * Runs the attendance plan upgrade and then the attendance rule upgrade as one transactional step
 * of a scheduled WTC upgrade job. After both succeed, it runs the registered upgrade tasks through
 * UpgradeTaskManager.
 */
package kd.wtc.wtp.business.task.upgrade.attend;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;
import kd.wtc.wtp.business.task.upgrade.UpgradeTaskManager;
import kd.wtc.wtp.business.task.upgrade.incdec.IncDecUpgradeImpl;

public class AttendPlanUpgradeImpl extends AbstractWtcTaskUpgrade {
    private static final Log LOG = LogFactory.getLog(IncDecUpgradeImpl.class);

    @Override
    protected String getJobId() {
        // Fixed job identifier that the base class uses for this upgrade.
        return "3457+WSVNZ+1";
    }

    @Override
    protected String getScheduleId() {
        return "345788TNQ8A1";
    }

    @Override
    protected boolean process() {
        LOG.info("AttendPlanUpgradeService start process...");
        // The plan upgrade runs before the rule upgrade in one transaction. Any exception marks it
        // for rollback and is rethrown, and the finally block always closes the handle.
        TXHandle txHandle = TX.required();
        try {
            LOG.info("AttendPlanUpgradeService start ...");
            AttendPlanUpgradeService planUpgrade = new AttendPlanUpgradeService();
            planUpgrade.upgrade();
            LOG.info("AttendPlanUpgradeService end ...");

            LOG.info("AttendRuleUpgradeService start ...");
            AttendRuleUpgradeService ruleUpgrade = new AttendRuleUpgradeService();
            ruleUpgrade.upgrade();
            LOG.info("AttendRuleUpgradeService end ...");
        } catch (Exception ex) {
            txHandle.markRollback();
            LOG.warn("AttendPlanUpgradeImpl_process  error ...", ex);
            throw new KDBizException(ex, new ErrorCode("AttendPlanUpgradeImpl_process", ex.getMessage()));
        } finally {
            txHandle.close();
        }

        // 运行升级任务
        UpgradeTaskManager upgradeTaskManager = new UpgradeTaskManager();
        // Runs only after both services succeed and the transaction is closed, so these tasks are
        // not covered by its rollback.
        upgradeTaskManager.runTask();
        return true;
    }
}
