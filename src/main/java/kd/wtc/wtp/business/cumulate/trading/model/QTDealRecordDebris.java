/*
 * Has the same fields as QTBillEntryDealDetail plus a deduction date and a link to the bill-entry
 * record it belongs to. Each instance is one slice of applied value charged to a summary detail,
 * identified by id and ordered by seq.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 单据交易使用明细
 */
public class QTDealRecordDebris implements Serializable {

    /**
     * Serialization version id, separate from those of the other deal classes.
     */
    private static final long serialVersionUID = 4552201109603096963L;

    // 主键
    private long id;

    // 单据交易记录汇总条目id
    private long billEntryId;

    // 来源(补充池;父级)
    private String deductSource;

    // 顺序号
    private int seq;

    // 对应的汇总明细id
    private long qtSummaryDetailId;

    //扣减日期
    private Date deductDate;

    // 申请值
    private BigDecimal applyValue;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBillEntryId() {
        return billEntryId;
    }

    /**
     * Links the slice to its owning entry record; it is zero when never set, because long fields
     * default to zero.
     */
    public void setBillEntryId(long billEntryId) {
        this.billEntryId = billEntryId;
    }

    public String getDeductSource() {
        return deductSource;
    }

    public void setDeductSource(String deductSource) {
        this.deductSource = deductSource;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public long getQtSummaryDetailId() {
        return qtSummaryDetailId;
    }

    public void setQtSummaryDetailId(long qtSummaryDetailId) {
        this.qtSummaryDetailId = qtSummaryDetailId;
    }

    public Date getDeductDate() {
        return deductDate;
    }

    /**
     * Keeps the given mutable Date object itself, so later changes by the caller alter this
     * record.
     */
    public void setDeductDate(Date deductDate) {
        this.deductDate = deductDate;
    }

    public BigDecimal getApplyValue() {
        return applyValue;
    }

    /**
     * As in the other deal classes, applyValue stays null until set.
     */
    public void setApplyValue(BigDecimal applyValue) {
        this.applyValue = applyValue;
    }

    @Override
    public String toString() {
        return "QTDealRecordDebris{" +
                "id=" + id +
                ", billEntryId=" + billEntryId +
                ", deductSource='" + deductSource + '\'' +
                ", seq=" + seq +
                ", qtSummaryDetailId=" + qtSummaryDetailId +
                ", deductDate=" + deductDate +
                ", applyValue=" + applyValue +
                '}';
    }
}
