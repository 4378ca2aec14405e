package kd.wtc.wtp.business.cumulate.trading;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 脏QT账单流水记录
 */
public class DirtyQTLineDetailHelper {
    /**
     * One shared static helper bound to the wtp_needrecalqtld entity for all callers.
     */
    public static final HRBaseServiceHelper dirtyRecord = new HRBaseServiceHelper("wtp_needrecalqtld");


    /**
     * 记下脏记录
     */
    public static boolean rememberDirtyRecord() {
        // todo sonar add dirty record
        return true;
    }


    /**
     * 删掉超出了迁移范围的脏记录
     */
    public static boolean deleteOutSideRangeDirtyRecord() {
        // todo sonar delete dirty record
        return true;
    }
}
