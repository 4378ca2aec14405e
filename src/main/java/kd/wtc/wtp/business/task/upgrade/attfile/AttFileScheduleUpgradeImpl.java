/*
 * Fills in the blank attendance status on twelve schedule tables, copying the status of the
 * attendance tag reached through each row's attendance file version, or '1' when no such status is
 * found. The process step runs one UPDATE per table, in a fixed order, inside one required
 * transaction on the "wtc" route. If any statement throws, the transaction is marked for rollback,
 * the error is logged, and a KDBizException is raised instead of a result. Rows that already hold
 * a non-blank status are never touched, so a rerun only affects rows that are still blank.
 */
package kd.wtc.wtp.business.task.upgrade.attfile;

import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;

/**
 * Supplies the base upgrade task with two fixed identifiers and the process step that does the
 * data migration.
 */
public class AttFileScheduleUpgradeImpl extends AbstractWtcTaskUpgrade {

    private static final Log LOG = LogFactory.getLog(AttFileScheduleUpgradeImpl.class);

    /**
     * Only rows whose fattendstatus is a single space or empty are changed. The correlated
     * subquery joins the row's fattfilevid to t_wtp_attfilebase.fid, then that file's fatttagid to
     * t_wtbd_attendtag.fid. The same subquery appears twice: once to test for null and once to
     * supply the value. Example: a blank row whose file points at a tag with status '2' becomes
     * '2'. A blank row whose fattfilevid matches no file, or whose tag status is null, becomes
     * '1'.
     */
    private static final String WSSCHEDULE_UPDATE_SQL =
            "update t_wtp_wsschedule a set fattendstatus = case when (select c.fattendstatus " +
                    "from t_wtp_attfilebase b, t_wtbd_attendtag c where a.fattfilevid = b.fid and b.fatttagid = c.fid) is null then '1' " +
                    "else (select c.fattendstatus from t_wtp_attfilebase b, t_wtbd_attendtag c " +
                    "where a.fattfilevid = b.fid and b.fatttagid = c.fid) end where a.fattendstatus = ' ' or a.fattendstatus = '';";
    /**
     * Same statement as WSSCHEDULE_UPDATE_SQL, run against t_wtp_vpschedule. Each constant after
     * this one repeats it for one more schedule table, and only the table name differs.
     */
    private static final String VPSCHEDULE_UPDATE_SQL =
            "update t_wtp_vpschedule a set fattendstatus = case when (select c.fattendstatus " +
                    "from t_wtp_attfilebase b, t_wtbd_attendtag c where a.fattfilevid = b.fid and b.fatttagid = c.fid) is null then '1' " +
                    "else (select c.fattendstatus from t_wtp_attfilebase b, t_wtbd_attendtag c " +
                    "where a.fattfilevid = b.fid and b.fatttagid = c.fid) end where a.fattendstatus = ' ' or a.fattendstatus = '';";
    private static final String TZSCHEDULE_UPDATE_SQL =
            "update t_wtp_tzschedule a set fattendstatus = case when (select c.fattendstatus " +
                    "from t_wtp_attfilebase b, t_wtbd_attendtag c where a.fattfilevid = b.fid and b.fatttagid = c.fid) is null then '1' " +
                    "else (select c.fattendstatus from t_wtp_attfilebase b, t_wtbd_attendtag c " +
                    "where a.fattfilevid = b.fid and b.fatttagid = c.fid) end where a.fattendstatus = ' ' or a.fattendstatus = '';";
    private static final String TPSCHEDULE_UPDATE_SQL =
            "update t_wtp_tpschedule a set fattendstatus = case when (select c.fattendstatus " +
                    "from t_wtp_attfilebase b, t_wtbd_attendtag c where a.fattfilevid = b.fid and b.fatttagid = c.fid) is null then '1' " +
                    "else (select c.fattendstatus from t_wtp_attfilebase b, t_wtbd_attendtag c " +
                    "where a.fattfilevid = b.fid and b.fatttagid = c.fid) end where a.fattendstatus = ' ' or a.fattendstatus = '';";
    private static final String PERIODSCHEDUL_UPDADE_SQL =
            "update t_wtp_periodschedule a set fattendstatus = case when (select c.fattendstatus " +
                    "from t_wtp_attfilebase b, t_wtbd_attendtag c where a.fattfilevid = b.fid and b.fatttagid = c.fid) is null then '1' " +
                    "else (select c.fattendstatus from t_wtp_attfilebase b, t_wtbd_attendtag c " +
                    "where a.fattfilevid = b.fid and b.fatttagid = c.fid) end where a.fattendstatus = ' ' or a.fattendstatus = '';";
    private static final String OTPSCHEDULE_UPDADE_SQL =
            "update t_wtp_otpschedule a set fattendstatus = case when (select c.fattendstatus " +
                    "from t_wtp_attfilebase b, t_wtbd_attendtag c where a.fattfilevid = b.fid and b.fatttagid = c.fid) is null then '1' " +
                    "else (select c.fattendstatus from t_wtp_attfilebase b, t_wtbd_attendtag c " +
                    "where a.fattfilevid = b.fid and b.fatttagid = c.fid) end where a.fattendstatus = ' ' or a.fattendstatus = '';";
    private static final String MODESCHEDULE_UPDADE_SQL =
            "update t_wtp_modeschedule a set fattendstatus = case when (select c.fattendstatus " +
                    "from t_wtp_attfilebase b, t_wtbd_attendtag c where a.fattfilevid = b.fid and b.fatttagid = c.fid) is null then '1' " +
                    "else (select c.fattendstatus from t_wtp_attfilebase b, t_wtbd_attendtag c " +
                    "where a.fattfilevid = b.fid and b.fatttagid = c.fid) end where a.fattendstatus = ' ' or a.fattendstatus = '';";
    private static final String IDPSCHEDULE_UPDADE_SQL =
            "update t_wtp_idpschedule a set fattendstatus = case when (select c.fattendstatus " +
                    "from t_wtp_attfilebase b, t_wtbd_attendtag c where a.fattfilevid = b.fid and b.fatttagid = c.fid) is null then '1' " +
                    "else (select c.fattendstatus from t_wtp_attfilebase b, t_wtbd_attendtag c " +
                    "where a.fattfilevid = b.fid and b.fatttagid = c.fid) end where a.fattendstatus = ' ' or a.fattendstatus = '';";
    private static final String EXSCHEDULE_UPDADE_SQL =
            "update t_wtp_exschedule a set fattendstatus = case when (select c.fattendstatus " +
                    "from t_wtp_attfilebase b, t_wtbd_attendtag c where a.fattfilevid = b.fid and b.fatttagid = c.fid) is null then '1' " +
                    "else (select c.fattendstatus from t_wtp_attfilebase b, t_wtbd_attendtag c " +
                    "where a.fattfilevid = b.fid and b.fatttagid = c.fid) end where a.fattendstatus = ' ' or a.fattendstatus = '';";
    private static final String CARDSCHEDULE_UPDADE_SQL =
            "update t_wtp_cardschedule a set fattendstatus = case when (select c.fattendstatus " +
                    "from t_wtp_attfilebase b, t_wtbd_attendtag c where a.fattfilevid = b.fid and b.fatttagid = c.fid) is null then '1' " +
                    "else (select c.fattendstatus from t_wtp_attfilebase b, t_wtbd_attendtag c " +
                    "where a.fattfilevid = b.fid and b.fatttagid = c.fid) end where a.fattendstatus = ' ' or a.fattendstatus = '';";
    private static final String ATTSCHEDULE_UPDADE_SQL =
            "update t_wtp_attschedule a set fattendstatus = case when (select c.fattendstatus " +
                    "from t_wtp_attfilebase b, t_wtbd_attendtag c where a.fattfilevid = b.fid and b.fatttagid = c.fid) is null then '1' " +
                    "else (select c.fattendstatus from t_wtp_attfilebase b, t_wtbd_attendtag c " +
                    "where a.fattfilevid = b.fid and b.fatttagid = c.fid) end where a.fattendstatus = ' ' or a.fattendstatus = '';";
    private static final String ADSCHEDULE_UPDADE_SQL =
            "update t_wtp_adschedule a set fattendstatus = case when (select c.fattendstatus " +
                    "from t_wtp_attfilebase b, t_wtbd_attendtag c where a.fattfilevid = b.fid and b.fatttagid = c.fid) is null then '1' " +
                    "else (select c.fattendstatus from t_wtp_attfilebase b, t_wtbd_attendtag c " +
                    "where a.fattfilevid = b.fid and b.fatttagid = c.fid) end where a.fattendstatus = ' ' or a.fattendstatus = '';";


    @Override
    protected String getJobId() {
        // Constant job identifier handed to the base class, used exactly as written.
        return "3E/XP+IDV4DJ";
    }

    @Override
    protected String getScheduleId() {
        // Constant schedule identifier handed to the base class, used exactly as written.
        return "3E/XWNWGS34F";
    }

    @Override
    protected boolean process() {
        // The handle is closed when this block ends. That happens after the inner catch has had
        // the chance to mark the transaction for rollback, so the rollback decision is made before
        // the transaction finishes.
        try (TXHandle txHandle = TX.required()) {
            try {
                // All twelve statements use this one route, so they run against the same database
                // within the same transaction.
                DBRoute sysSchema = new DBRoute("wtc");
                //迁移考勤状态数据
                HRDBUtil.execute(sysSchema, WSSCHEDULE_UPDATE_SQL, null);
                // The updates do not depend on each other. The order only decides which tables
                // were already updated when an exception stops the sequence. Null is passed as the
                // parameters because the statements contain no placeholders.
                HRDBUtil.execute(sysSchema, VPSCHEDULE_UPDATE_SQL, null);
                HRDBUtil.execute(sysSchema, TZSCHEDULE_UPDATE_SQL, null);
                HRDBUtil.execute(sysSchema, TPSCHEDULE_UPDATE_SQL, null);
                HRDBUtil.execute(sysSchema, PERIODSCHEDUL_UPDADE_SQL, null);
                HRDBUtil.execute(sysSchema, OTPSCHEDULE_UPDADE_SQL, null);
                HRDBUtil.execute(sysSchema, MODESCHEDULE_UPDADE_SQL, null);
                HRDBUtil.execute(sysSchema, IDPSCHEDULE_UPDADE_SQL, null);
                HRDBUtil.execute(sysSchema, EXSCHEDULE_UPDADE_SQL, null);
                HRDBUtil.execute(sysSchema, CARDSCHEDULE_UPDADE_SQL, null);
                HRDBUtil.execute(sysSchema, ATTSCHEDULE_UPDADE_SQL, null);
                HRDBUtil.execute(sysSchema, ADSCHEDULE_UPDADE_SQL, null);
                // Logged only when all twelve statements have returned without throwing.
                LOG.info("AttFileAttendStatusUpgradeImpl process end ...");
            } catch (Exception ex) {
                // Marks the transaction so that updates already run on earlier tables are
                // discarded when the handle closes, rather than leaving some tables migrated and
                // others not.
                txHandle.markRollback();
                // Logs the original exception with its stack before it is wrapped.
                LOG.warn("AttFileAttendStatusUpgradeImpl process  error ...", ex);
                // Wraps the failure in a business exception. The error code is keyed on this
                // method and carries the original message, and the original exception is kept as
                // the cause.
                throw new KDBizException(ex, new ErrorCode("AttFileScheduleUpgradeImpl.process", ex.getMessage()));
            }
        }
        // The only return. Every failure leaves through the throw above, so this method never
        // returns false.
        return true;
    }


}
