/*
 * Holds one scheduling period while it is being generated: the inherited begin and end dates, a
 * day count derived from them, a business status, an error message, where the start date came
 * from, and time points to be written back to file records. The overridden end-date setter
 * recomputes the day count, so the begin date must be set before the end date. The write-back list
 * is created only when the first point is added, and reads before that return an empty list.
 */
package kd.wtc.wtp.business.attperiod.task.model;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attperiod.perperiod.model.TimeSeqPointEntity;
import kd.wtc.wtp.enums.attperiod.PeriodTimePointTypeEnum;

/**
 * 排班周期临时对象
 */
public class PerPeriodEntity extends PerAttPeriod implements Serializable {

    private static final long serialVersionUID = -3957074228278452567L;

    /**
     * 总天数
     */
    private int totalDays;

    /**
     * 业务状态
     */
    private String businessStatus;

    /**
     * 错误信息
     */
    private String errMsg;

    /**
     * 开始日期来源
     */
    private PeriodTimePointTypeEnum startTimeResourceEnum;

    /**
     * 文件记录需要反写日期来源
      */
    private List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> fileTimeSeqPointList;

    /**
     * 唯一标识
     */
    private String uniqueKey;
    /**
     * 是否更新数据
     */
    private boolean update;

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(final String errMsg) {
        this.errMsg = errMsg;
    }

    public String getBusinessStatus() {
        return businessStatus;
    }

    public void setBusinessStatus(final String businessStatus) {
        this.businessStatus = businessStatus;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(final int totalDays) {
        this.totalDays = totalDays;
    }

    public PeriodTimePointTypeEnum getStartTimeResourceEnum() {
        return startTimeResourceEnum;
    }

    public void setStartTimeResourceEnum(final PeriodTimePointTypeEnum startTimeResourceEnum) {
        this.startTimeResourceEnum = startTimeResourceEnum;
    }

    /**
     * When no point has been added yet, this returns Collections.emptyList(), which is immutable,
     * so adding to the result throws UnsupportedOperationException. Once the list exists, the live
     * field list is returned and changes to it show up here.
     */
    public List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> getFileTimeSeqPointList() {
        if (this.fileTimeSeqPointList == null) {
            return Collections.emptyList();
        }
        return fileTimeSeqPointList;
    }

    public void setFileTimeSeqPointList(final List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> fileTimeSeqPointList) {
        this.fileTimeSeqPointList = fileTimeSeqPointList;
    }

    /**
     * Creates the backing list on the first call, sized for 16 entries, and then appends.
     * Duplicates are kept, because a plain list is used.
     */
    public void setFileTimeSeqPoint(final TimeSeqPointEntity<PeriodTimePointTypeEnum> timeSeqPointEntity) {
        if (this.fileTimeSeqPointList == null) {
            this.fileTimeSeqPointList = Lists.newArrayListWithExpectedSize(16);
        }
        this.fileTimeSeqPointList.add(timeSeqPointEntity);
    }


    /**
     * Counts both ends of the period, which is why 1 is added. If daysBetween yields 6 for the two
     * dates, totalDays becomes 7. If either date is null, this throws an IllegalArgumentException
     * with no message, and totalDays keeps its old value.
     */
    public void setTotalDays() {
        if (this.getPerAttBeginDate() != null && this.getPerAttEndDate() != null) {
            this.totalDays = WTCDateUtils.daysBetween(this.getPerAttBeginDate(), this.getPerAttEndDate()) + 1;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Every end-date change recomputes totalDays, and this overwrites any value set through
     * setTotalDays(int). The recompute runs after super.setPerAttEndDate. With a null end date or
     * an unset begin date, the call throws only after the parent setter has already run.
     */
    @Override
    public void setPerAttEndDate(Date perAttEndDate) {
        super.setPerAttEndDate(perAttEndDate);
        this.setTotalDays(); // 更新天数
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
