/*
 * Runs the vacation basic-data date-range upgrade as a scheduled upgrade task. It hands the work
 * to VaDateRangeUpgradeService inside a transaction from TX.required and turns any failure into a
 * KDBizException.
 */
package kd.wtc.wtp.business.task.upgrade.vacation;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;

/**
 * 升级休假基础资料的日期范围
 */
public  class VaPlanDateRangeUpgradeImpl extends AbstractWtcTaskUpgrade {
    private Log LOG = LogFactory.getLog(VaPlanDateRangeUpgradeImpl.class);

    /**
     * Fixed job and schedule identifiers, returned as constants.
     */
    protected String getJobId(){
        return "3H7DCS8NGN50";
    }

    protected String getScheduleId(){
        return "3H7DIJKNWZ4U";
    }


    /**
     * Runs the date-range upgrade in one required transaction; any failure marks it for rollback
     * and is rethrown, and close always runs in finally.
     */
    protected boolean process() {
        LOG.info("升级休假基础资料的日期范围开始");
        VaDateRangeUpgradeService upgradeService = new VaDateRangeUpgradeService();
        TXHandle txHandle = TX.required();
        try{
            upgradeService.upgrade();
            LOG.info("升级休假基础资料的日期范围结束.");
        }catch(Exception ex){
            txHandle.markRollback();
            LOG.warn("process  error ...", ex);
            // The ErrorCode has an empty code and carries the cause's message, so the thrown
            // exception shows the underlying error text.
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        }finally{
            txHandle.close();
        }
        // Reached only when the upgrade succeeded; on failure the method exits through the thrown
        // exception instead.
        return true;
    }
}
