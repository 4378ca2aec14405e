/*
 * One slice of an entry deal's applied value charged to a single summary detail. Each slice
 * carries its source as a string and a sequence number among its sibling slices.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 单据交易使用明细
 */
public class QTBillEntryDealDetail implements Serializable {

    /**
     * Serialization version id; keep it stable for stored instances.
     */
    private static final long serialVersionUID = 584846853451140151L;

    // ID
    private long pk;

    // 来源(补充池;父级)
    private String deductSource;

    // 顺序号
    private int seq;

    // 对应的汇总明细id
    private long qtSummaryDetailId;

    // 申请值
    private BigDecimal applyValue;

    public long getPk() {
        return pk;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public String getDeductSource() {
        return deductSource;
    }

    /**
     * Stored as a plain string rather than the DeductSource enum, so nothing here restricts its
     * value.
     */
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

    public BigDecimal getApplyValue() {
        return applyValue;
    }

    /**
     * applyValue starts as null, not zero, so it must be set before any arithmetic on a slice.
     */
    public void setApplyValue(BigDecimal applyValue) {
        this.applyValue = applyValue;
    }

    @Override
    public String toString() {
        return "QTBillEntryDealDetail{" +
                "pk=" + pk +
                ", deductSource='" + deductSource + '\'' +
                ", seq=" + seq +
                ", qtSummaryDetailId=" + qtSummaryDetailId +
                ", applyValue=" + applyValue +
                '}';
    }
}
