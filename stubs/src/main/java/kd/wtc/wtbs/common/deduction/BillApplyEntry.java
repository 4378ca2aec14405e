// Stand-in for the sibling module's BillApplyEntry, written from this project's calls: one entry of a
// leave bill, its deduction rule, range, totals and per-day splits.
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.util.WTCDateUtils;

public class BillApplyEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private long entryId;

    private long deductionRuleId;

    private String entryUnit;

    private Date startDate;

    private Date endDate;

    private BigDecimal vaTimeDay = BigDecimal.ZERO;

    private BigDecimal vaTimeHour = BigDecimal.ZERO;

    private List<BillEntryDateSplit> splitList = new ArrayList<>();

    /** The split of the same day as date, or null. */
    public BillEntryDateSplit getDateSplitByDate(Date date) {
        for (BillEntryDateSplit split : splitList) {
            if (WTCDateUtils.getZeroDate(split.getDate()).equals(WTCDateUtils.getZeroDate(date))) {
                return split;
            }
        }
        return null;
    }

    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public long getDeductionRuleId() {
        return deductionRuleId;
    }

    public void setDeductionRuleId(long deductionRuleId) {
        this.deductionRuleId = deductionRuleId;
    }

    public String getEntryUnit() {
        return entryUnit;
    }

    public void setEntryUnit(String entryUnit) {
        this.entryUnit = entryUnit;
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

    public BigDecimal getVaTimeDay() {
        return vaTimeDay;
    }

    public void setVaTimeDay(BigDecimal vaTimeDay) {
        this.vaTimeDay = vaTimeDay;
    }

    public BigDecimal getVaTimeHour() {
        return vaTimeHour;
    }

    public void setVaTimeHour(BigDecimal vaTimeHour) {
        this.vaTimeHour = vaTimeHour;
    }

    public List<BillEntryDateSplit> getSplitList() {
        return splitList;
    }
}
