/*
 * Upgrade task that runs RuleEngineUpgradeService.startUpgradeTask inside a required transaction,
 * and reports fixed job and schedule ids to its base class. On any exception it marks the
 * transaction for rollback, logs a warning and rethrows a KDBizException that wraps the cause. On
 * success it returns true.
 */
package kd.wtc.wtp.business.task;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;
import kd.wtc.wtp.business.upgrade.RuleEngineUpgradeService;

/**
 * 规则引擎升级任务
 */
public class RuleEngineUpgradeTask extends AbstractWtcTaskUpgrade {
    private static final Log LOG = LogFactory.getLog(RuleEngineUpgradeTask.class);

    @Override
    protected String getJobId() {
        return "3/+OEMT4B076";
    }

    @Override
    protected String getScheduleId() {
        return "3/+OWHR84PRH";
    }

    @Override
    public boolean process() {
        LOG.info("RuleEngineUpgradeTask start process...");
        // The handle is closed in finally on both paths, and on failure it is closed after
        // markRollback.
        TXHandle txHandle = TX.required();
        try {
            LOG.info("RuleEngineUpgradeTask start ...");
            RuleEngineUpgradeService ruleEngineUpgradeService = new RuleEngineUpgradeService();
            ruleEngineUpgradeService.startUpgradeTask();
            LOG.info("RuleEngineUpgradeTask end ...");
        } catch (Exception ex) {
            txHandle.markRollback();
            LOG.warn("RuleEngineUpgradeTask_process  error ...", ex);
            // The error code carries the cause's message, so callers see the original error text.
            throw new KDBizException(ex, new ErrorCode("RuleEngineUpgradeTask_process", ex.getMessage()));
        } finally {
            txHandle.close();
        }

        return true;

    }
}
