// Stand-in for the sibling module's NumberPartVO, written from this project's calls: a range of numbers,
// each end open or closed; a null end is unbounded.
package kd.wtc.wtbs.common.model.ex;

import java.math.BigDecimal;

public class NumberPartVO {

    private boolean leftInterval;

    private boolean rightInterval;

    private BigDecimal numberBegin;

    private BigDecimal numberEnd;

    public boolean isLeftInterval() {
        return leftInterval;
    }

    public void setLeftInterval(boolean leftInterval) {
        this.leftInterval = leftInterval;
    }

    public boolean isRightInterval() {
        return rightInterval;
    }

    public void setRightInterval(boolean rightInterval) {
        this.rightInterval = rightInterval;
    }

    public BigDecimal getNumberBegin() {
        return numberBegin;
    }

    public void setNumberBegin(BigDecimal numberBegin) {
        this.numberBegin = numberBegin;
    }

    public BigDecimal getNumberEnd() {
        return numberEnd;
    }

    public void setNumberEnd(BigDecimal numberEnd) {
        this.numberEnd = numberEnd;
    }
}
