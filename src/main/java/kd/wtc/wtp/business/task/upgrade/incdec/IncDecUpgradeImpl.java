/*
 * Runs the increase/decrease upgrade as three steps in a fixed order:
 * IncDecConfUpgradeService.execute, the plan upgrade, then the enable update. All three run under
 * one transaction handle. Any exception marks the transaction for rollback and is rethrown as
 * KDBizException. The handle is closed in finally.
 */
package kd.wtc.wtp.business.task.upgrade.incdec;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;

public class IncDecUpgradeImpl extends AbstractWtcTaskUpgrade {


    private static final Log LOG = LogFactory.getLog(IncDecUpgradeImpl.class);

    @Override
    protected String getJobId() {
        return "36NES4WV3WC7";
    }

    @Override
    protected String getScheduleId() {
        return "36NG8R+0=I3N";
    }



    @Override
    protected boolean process() {
        LOG.info("IncDecUpgradeImpl start process...");
        // One required transaction spans all three steps, so a failure in a later step also undoes
        // the earlier ones.
        TXHandle txHandle = TX.required();
        try {
            LOG.info("incDecConfUpgradeService start ...");
            IncDecConfUpgradeService incDecConfUpgradeService = new IncDecConfUpgradeService();
            incDecConfUpgradeService.execute();
            LOG.info("incDecConfUpgradeService end ...");
            LOG.info("planUpgrade  start ...");
            IncDecPlanUpgradeService planUpgrade = new IncDecPlanUpgradeService();
            planUpgrade.upgrade();
            LOG.info("planUpgrade  end ...");
            LOG.info("IncDecUpdateService his data  start ...");
            IncDecUpdateEnableService service = new IncDecUpdateEnableService();
            service.update();
            LOG.info("IncDecUpdateService his data  end ...");
        } catch (Exception ex) {
            LOG.info("process  error ...");
            // Marking rollback before close in finally makes the close discard the work instead of
            // committing it.
            txHandle.markRollback();
            LOG.warn("process  error ...",ex);
            // The original exception is kept as the cause, with its message carried in an
            // ErrorCode that has an empty code.
            throw new KDBizException(ex,new ErrorCode("",ex.getMessage()));
        } finally {
            txHandle.close();
        }
        // True is returned only when all three steps finish without an exception.
        return true;
    }
}
