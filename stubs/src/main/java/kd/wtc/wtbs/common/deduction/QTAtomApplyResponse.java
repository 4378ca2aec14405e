// Stand-in for the sibling module's QTAtomApplyResponse, written from this project's calls: the answer to
// an all-or-nothing deduction, naming the failing bill on error.
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;

public class QTAtomApplyResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;

    private String errCode;

    private String errMsg;

    private BillApply errBill;

    public static QTAtomApplyResponse success() {
        QTAtomApplyResponse response = new QTAtomApplyResponse();
        response.success = true;
        return response;
    }

    public static QTAtomApplyResponse error(String errCode, String errMsg, BillApply errBill) {
        QTAtomApplyResponse response = new QTAtomApplyResponse();
        response.errCode = errCode;
        response.errMsg = errMsg;
        response.errBill = errBill;
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public BillApply getErrBill() {
        return errBill;
    }

    @Override
    public String toString() {
        return "QTAtomApplyResponse{success=" + success + ", errCode=" + errCode + ", errMsg=" + errMsg
                + ", errBill=" + (errBill == null ? null : errBill.getBillNo()) + "}";
    }
}
