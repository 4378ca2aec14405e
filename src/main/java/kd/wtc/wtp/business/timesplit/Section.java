package kd.wtc.wtp.business.timesplit;

import java.math.BigDecimal;

/**
 * A numeric interval from start to end, as compared by {@link SectionUtils}.
 */
public class Section {

    /**
     * 区间开始
     */
    private BigDecimal start;

    /**
     * 区间结束
     */
    private BigDecimal end;

    /**
     * Both bounds are null until set, and the setters do not check that start does not exceed end.
     */
    public BigDecimal getStart() {
        return start;
    }

    public void setStart(BigDecimal start) {
        this.start = start;
    }

    public BigDecimal getEnd() {
        return end;
    }

    public void setEnd(BigDecimal end) {
        this.end = end;
    }
}
