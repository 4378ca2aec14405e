package kd.wtc.wtp.business.attperiod.perperiod.model;

import java.util.Date;

/**
 * 时段分区实体: one date range of a layered partition (a file version, a file schedule or a
 * period entry), with the id of the partition above it.
 */
public class TimeSeqPartitionEntity implements TimeSeqPartition {

    private Long id;

    /**
     * 上级分区id
     */
    private Long higherLevelId;

    /**
     * The setters do not check that the start date precedes the end date; every field is null
     * until set.
     */
    private Date startDate;

    private Date endDate;

    /**
     * Id and dates come from TimeSeqPartition; the higher-level id belongs to this class alone.
     */
    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getHigherLevelId() {
        return higherLevelId;
    }

    public void setHigherLevelId(Long higherLevelId) {
        this.higherLevelId = higherLevelId;
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    @Override
    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
