// Stand-in for the sibling module's FrozenResult, written from this project's calls: the freeze result of
// one bill, with one result per entry.
package kd.wtc.wtbs.common.deduction.frozen;

import java.io.Serializable;
import java.util.List;

import kd.wtc.wtbs.common.deduction.QTBillApplyResult;

public class FrozenResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    private String errCode;

    private String frozenResult;

    private List<QTBillApplyResult> billFrozenResultList;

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

    public String getFrozenResult() {
        return frozenResult;
    }

    public void setFrozenResult(String frozenResult) {
        this.frozenResult = frozenResult;
    }

    public List<QTBillApplyResult> getBillFrozenResultList() {
        return billFrozenResultList;
    }

    public void setBillFrozenResultList(List<QTBillApplyResult> billFrozenResultList) {
        this.billFrozenResultList = billFrozenResultList;
    }
}
