// Stand-in for the sibling module's BillApply, written from this project's calls: one leave bill handed
// to the quota deduction, with its entries; Serializable so the deduction can deep-copy and store it.
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class BillApply implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    private String billNo;

    private int billType;

    private long attFileBoId;

    private long parentId;

    private Date applyTime;

    private List<BillApplyEntry> entryEntities = new ArrayList<>();

    /** The deduction rule ids of the entries that name one. */
    public List<Long> getNonZeroDeductRuleVidList() {
        return entryEntities.stream().map(BillApplyEntry::getDeductionRuleId).filter(id -> id != 0).collect(Collectors.toList());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public Date getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(Date applyTime) {
        this.applyTime = applyTime;
    }

    public List<BillApplyEntry> getEntryEntities() {
        return entryEntities;
    }
}
