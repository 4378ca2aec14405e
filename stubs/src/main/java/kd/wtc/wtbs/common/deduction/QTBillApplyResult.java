// Stand-in for the sibling module's QTBillApplyResult, written from this project's calls: the result of
// one bill entry.
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;

public class QTBillApplyResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private long entryId;

    private boolean success;

    private String resultMsg;

    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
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
}
