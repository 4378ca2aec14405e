// Stand-in for the sibling module's QTApplyResult, written from this project's calls: the result of one
// bill, with one result per entry.
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;
import java.util.List;

public class QTApplyResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    private String errCode;

    private String errMsg;

    private String frozenResult;

    private List<QTBillApplyResult> qtBillApplyResList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getFrozenResult() {
        return frozenResult;
    }

    public void setFrozenResult(String frozenResult) {
        this.frozenResult = frozenResult;
    }

    public List<QTBillApplyResult> getQtBillApplyResList() {
        return qtBillApplyResList;
    }

    public void setQtBillApplyResList(List<QTBillApplyResult> qtBillApplyResList) {
        this.qtBillApplyResList = qtBillApplyResList;
    }
}
