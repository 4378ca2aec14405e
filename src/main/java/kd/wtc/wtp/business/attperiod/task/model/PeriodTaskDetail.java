/*
 * Extends the shared calculation task detail with four scheduling period counters: total,
 * succeeded, failed and waiting. The counters are plain longs that start at 0. The setters do not
 * check that succeeded, failed and waiting add up to the total.
 */
package kd.wtc.wtp.business.attperiod.task.model;

import java.io.Serializable;

import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;

public class PeriodTaskDetail extends WTCCalTaskDetailEntity implements Serializable {

    private static final long serialVersionUID = 802717728990754195L;

    /**
     * 排班周期总数量
     */
    private long perAttPeriodTotal;

    /**
     * 排班周期成功数量
     */
    private long perAttPeriodSuccess;

    /**
     * 排班周期失败数量
     */
    private long perAttPeriodFail;

    /**
     * 排班周期待执行数量
     */
    private long perAttPeriodNotExecute;

    /**
     * Returns this same object typed as its parent, not a copy, so changes made through the result
     * also change this detail.
     */
    public WTCCalTaskDetailEntity getWTCCalTaskDetailEntity() {
        return this;
    }

    public long getPerAttPeriodTotal() {
        return perAttPeriodTotal;
    }

    public void setPerAttPeriodTotal(long perAttPeriodTotal) {
        this.perAttPeriodTotal = perAttPeriodTotal;
    }

    public long getPerAttPeriodSuccess() {
        return perAttPeriodSuccess;
    }

    public void setPerAttPeriodSuccess(long perAttPeriodSuccess) {
        this.perAttPeriodSuccess = perAttPeriodSuccess;
    }

    public long getPerAttPeriodFail() {
        return perAttPeriodFail;
    }

    public void setPerAttPeriodFail(long perAttPeriodFail) {
        this.perAttPeriodFail = perAttPeriodFail;
    }

    public long getPerAttPeriodNotExecute() {
        return perAttPeriodNotExecute;
    }

    public void setPerAttPeriodNotExecute(long perAttPeriodNotExecute) {
        this.perAttPeriodNotExecute = perAttPeriodNotExecute;
    }
}
