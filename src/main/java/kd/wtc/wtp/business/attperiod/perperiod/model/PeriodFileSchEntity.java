/*
 * One dated segment of a file's period schedule. It records which period covers those days,
 * whether the segment counts as the next period's first day, and the period points that start and
 * end it. PerPeriodGenPreEntity keeps these as ordered lists keyed by file id.
 */
package kd.wtc.wtp.business.attperiod.perperiod.model;

/**
 * 档案周期表
 */
public class PeriodFileSchEntity extends TimeSeqPartitionEntity {
    /**
     * 周期ID
     */
    private Long periodId;

    /**
     * 是否下一周期第一天
     */
    private boolean eqNext;

    /**
     * 每个自然日对应周期的开始周期点
     */
    private Long startPeriodEntryId;

    /**
     * 每个自然日对应周期的结束周期点
     */
    private Long endPeriodEntryId;

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public boolean isEqNext() {
        return eqNext;
    }

    public void setEqNext(boolean eqNext) {
        this.eqNext = eqNext;
    }

    /**
     * The boxed ids stay null until they are set.
     */
    public Long getStartPeriodEntryId() {
        return startPeriodEntryId;
    }

    public void setStartPeriodEntryId(Long startPeriodEntryId) {
        this.startPeriodEntryId = startPeriodEntryId;
    }

    public Long getEndPeriodEntryId() {
        return endPeriodEntryId;
    }

    public void setEndPeriodEntryId(Long endPeriodEntryId) {
        this.endPeriodEntryId = endPeriodEntryId;
    }
}
