/*
 * One time-range line of a bill deal. It points to its parent through pid and to a bill summary
 * entry, and records the deduction rule version, the applied value and unit, and a start and end
 * date. detailList holds the rows that split the value across summary details. All fields are
 * mutable, and the BigDecimal, Date and List fields stay null until set.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 时间维度交易记录
 */
public class QTBillEntryDeal implements Serializable {

    /**
     * Serialization version id; keep it stable while stored instances must stay readable.
     */
    private static final long serialVersionUID = 43504582411481149L;

    // ID
    private long id;

    // 父级
    private long pid;

    // 申请单汇总项
    private long billEntryId;

    // 扣减规则版本id
    private long deductRuleId;

    // 申请值
    private BigDecimal applyValue;

    // 单位
    private String applyUnit;

    // 开始日期
    private Date startDate;

    // 结束日期
    private Date endDate;

    // 交易明细
    private List<QTBillEntryDealDetail> detailList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public long getBillEntryId() {
        return billEntryId;
    }

    public void setBillEntryId(long billEntryId) {
        this.billEntryId = billEntryId;
    }

    /**
     * QTBillDeal.getDeductRuleVidList collects this id from each entry, and it is zero when never
     * set.
     */
    public long getDeductRuleId() {
        return deductRuleId;
    }

    public void setDeductRuleId(long deductRuleId) {
        this.deductRuleId = deductRuleId;
    }

    public BigDecimal getApplyValue() {
        return applyValue;
    }

    public void setApplyValue(BigDecimal applyValue) {
        this.applyValue = applyValue;
    }

    public String getApplyUnit() {
        return applyUnit;
    }

    public void setApplyUnit(String applyUnit) {
        this.applyUnit = applyUnit;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public List<QTBillEntryDealDetail> getDetailList() {
        return detailList;
    }

    /**
     * Stores the caller's list itself, so its contents stay shared. The list may be null, which
     * toString prints as "null".
     */
    public void setDetailList(List<QTBillEntryDealDetail> detailList) {
        this.detailList = detailList;
    }

    @Override
    public String toString() {
        return "QTBillEntryDeal{" +
                "id=" + id +
                ", pid=" + pid +
                ", billEntryId=" + billEntryId +
                ", deductRuleId=" + deductRuleId +
                ", applyValue=" + applyValue +
                ", applyUnit='" + applyUnit + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", detailList=" + detailList +
                '}';
    }
}
