/*
 * A single date point in a layered time sequence. It records whether it opens or closes a
 * partition, its parent partition above, and the lower-level partition that ends there. The type
 * parameter lets each caller choose the kind used to classify the point. dataId holds the id of
 * the day, week, half-month or month record behind it.
 */
package kd.wtc.wtp.business.attperiod.perperiod.model;

import java.util.Date;

public class TimeSeqPointEntity<T> {
    private Long id;

    /**
     * 上级分区entity_id
     */
    private Long higherLevelId;

    /**
     * 分区结束日对应下级分区id
     */
    private Long lowerLevelId;

    private Date datePoint;

    private boolean start;

    /**
     * Its kind depends on T, chosen by the caller, and is null until set.
     */
    private T timePointType;

    /**
     * 具体按天/周/半月/月分区的数据ID
     */
    private Long dataId;
    private boolean eqNext;

    public TimeSeqPointEntity() {
    }

    /**
     * Sets only id, parent, date and start flag. lowerLevelId, timePointType and dataId stay null
     * and eqNext stays false until set.
     */
    public TimeSeqPointEntity(Long id,Long higherLevelId, Date datePoint, boolean start) {
        this.id = id;
        this.higherLevelId = higherLevelId;
        this.datePoint = datePoint;
        this.start = start;
    }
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

    public Date getDatePoint() {
        return datePoint;
    }

    public void setDatePoint(Date datePoint) {
        this.datePoint = datePoint;
    }

    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public T getTimePointType() {
        return timePointType;
    }

    public void setTimePointType(T timePointType) {
        this.timePointType = timePointType;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public boolean isEqNext() {
        return eqNext;
    }

    public void setEqNext(boolean eqNext) {
        this.eqNext = eqNext;
    }

    public Long getLowerLevelId() {
        return lowerLevelId;
    }

    public void setLowerLevelId(Long lowerLevelId) {
        this.lowerLevelId = lowerLevelId;
    }

}
