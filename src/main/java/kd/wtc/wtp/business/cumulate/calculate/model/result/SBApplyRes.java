/*
 * Records the outcome for one bill entry: a success flag, an error code on failure, a message, and
 * optionally the QTBillEntryDeal that was produced. The static factories fill these fields
 * consistently for each case. MBApplyRes counts isSuccess across a list of these to choose its
 * overall code.
 */
package kd.wtc.wtp.business.cumulate.calculate.model.result;

import java.io.Serializable;

import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;

/**
 * Deal result for each bill entry
 */
public class SBApplyRes implements Serializable {
    private static final long serialVersionUID = -5997703735761889342L;
    /**
     * Holds the bill entry id passed to the factories.
     */
    private long billId; // entryId
    private boolean success;
    private String errCode;
    private String resultMsg;
    private QTBillEntryDeal billEntryDeal;

    /**
     * Leaves billEntryDeal null, so a failed result carries no deal.
     */
    public static SBApplyRes fail(long entryId, String errCode, String resultMsg) {
        SBApplyRes res = new SBApplyRes();
        res.setBillId(entryId);
        res.setSuccess(false);
        res.setErrCode(errCode);
        res.setResultMsg(resultMsg);
        return res;
    }

    /**
     * errCode stays null on every success result.
     */
    public static SBApplyRes success(long entryId, String resultMsg, QTBillEntryDeal billEntryDeal) {
        SBApplyRes res = new SBApplyRes();
        res.setBillId(entryId);
        res.setSuccess(true);
        res.setResultMsg(resultMsg);
        res.setBillEntryDeal(billEntryDeal);
        return res;
    }

    /**
     * Same as the three-argument success, but with no deal attached, so billEntryDeal is
     * explicitly null.
     */
    public static SBApplyRes success(long entryId, String resultMsg) {
        SBApplyRes res = new SBApplyRes();
        res.setBillId(entryId);
        res.setSuccess(true);
        res.setResultMsg(resultMsg);
        res.setBillEntryDeal(null);
        return res;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public QTBillEntryDeal getBillEntryDeal() {
        return billEntryDeal;
    }

    public void setBillEntryDeal(QTBillEntryDeal billEntryDeal) {
        this.billEntryDeal = billEntryDeal;
    }

    @Override
    public String toString() {
        return "SBApplyRes{" +
                "billId=" + billId +
                ", success=" + success +
                ", errCode='" + errCode + '\'' +
                ", resultMsg='" + resultMsg + '\'' +
                ", billEntryDeal=" + billEntryDeal +
                '}';
    }
}
