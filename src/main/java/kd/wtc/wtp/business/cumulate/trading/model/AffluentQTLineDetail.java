/*
 * Wraps a source QTLineDetail with an extra consumable amount that starts at zero and is set by
 * callers. getActualCanBeUseExtraValue lowers that extra by the source's usable value when that
 * value is negative, so a shortfall on the source is taken out of the extra.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.math.BigDecimal;

import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;

/**
 * 额外可消耗的汇总明细
 */
public class AffluentQTLineDetail {

    /**
     * 原始汇总明细
     */
    private QTLineDetail src;

    /**
     * 额外可消耗额度
     */
    private BigDecimal extraValue = BigDecimal.ZERO;

    public AffluentQTLineDetail(QTLineDetail src) {
        this.src = src;
    }

    public BigDecimal getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(BigDecimal extraValue) {
        this.extraValue = extraValue;
    }

    public QTLineDetail getSrc() {
        return src;
    }

    public void setSrc(QTLineDetail src) {
        this.src = src;
    }

    /**
     * Needs src to be non-null. Example: extra 5 with usable -2 gives 3, while usable 4 gives 5.
     * The result itself goes negative when the shortfall is larger than the extra.
     */
    public BigDecimal getActualCanBeUseExtraValue() {
        if (CheckUtils.isNegative(src.getUsableValue())) {
            return this.extraValue.add(src.getUsableValue());
        }
        return this.extraValue;
    }

    @Override
    public String toString() {
        return "AffluentQTLineDetail{" +
                "extraValue=" + extraValue +
                ", src=" + src +
                '}';
    }
}
