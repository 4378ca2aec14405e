/*
 * Returns a QTRuntime together with the BillApply entries that failed during a semi-atomic batch
 * deduction; both factory methods build the response through the constructor.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;

/**
 * @description 半原子性执行的情况下，行为批量扣减返回参数
 */
public class QTSemiAtomApplyResponse {

    private QTRuntime runtime;

    /**
     * Package-private and handed out live by getErrBill, so callers can add to it directly.
     */
    List<BillApply> errBill;

    public QTSemiAtomApplyResponse(QTRuntime runtime ) {

        this.runtime = runtime;

        // Starts as an empty list, so getErrBill returns null only after setErrBill(null).
        this.errBill = new ArrayList<>(16);
    }


    public static QTSemiAtomApplyResponse newOne(QTRuntime runtime) {
        return new QTSemiAtomApplyResponse(runtime);
    }

    public static QTSemiAtomApplyResponse newOne(QTRuntime runtime, Collection<BillApply> errList) {
        QTSemiAtomApplyResponse res = new QTSemiAtomApplyResponse(runtime);
        // Copies the elements into the fresh list, so later changes to errList do not show here; a
        // null errList throws NullPointerException.
        res.errBill.addAll(errList);
        return res;
    }

    public QTRuntime getRuntime() {
        return runtime;
    }

    public void setRuntime(QTRuntime runtime) {
        this.runtime = runtime;
    }

    public List<BillApply> getErrBill() {
        return errBill;
    }

    public void setErrBill(List<BillApply> errBill) {
        this.errBill = errBill;
    }
}
