// Stand-in for the sibling module's QTApplyReq, written from this project's calls: a deduction request,
// its operate type (FROZEN, UNFROZEN, USE, DISUSE) and its bills.
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QTApplyReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private String billType;

    private String operateType;

    private List<BillApply> billApplyList = new ArrayList<>();

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public List<BillApply> getBillApplyList() {
        return billApplyList;
    }

    public void setBillApplyList(List<BillApply> billApplyList) {
        this.billApplyList = billApplyList;
    }
}
