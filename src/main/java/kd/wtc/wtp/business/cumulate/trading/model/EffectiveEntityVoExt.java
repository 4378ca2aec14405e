/*
 * Extends EffectiveEntityVo with a bill id, an applied value, an apply date and the id of the
 * summary detail the entry came from. It is a plain mutable holder: value starts at zero instead
 * of null, and the other added fields take Java defaults.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.math.BigDecimal;
import java.util.Date;

import kd.wtc.wtbs.business.model.EffectiveEntityVo;

public class EffectiveEntityVoExt extends EffectiveEntityVo {

    // 单号
    private long billId;

    // 值
    private BigDecimal value = BigDecimal.ZERO;

    // 申请日期
    private Date applyDate;

    // 来源的汇总明细
    private long qtDetailId;

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public BigDecimal getValue() {
        return value;
    }

    /**
     * Accepts null, which replaces the zero default.
     */
    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public Date getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(Date applyDate) {
        this.applyDate = applyDate;
    }

    public long getQtDetailId() {
        return qtDetailId;
    }

    public void setQtDetailId(long qtDetailId) {
        this.qtDetailId = qtDetailId;
    }
}
