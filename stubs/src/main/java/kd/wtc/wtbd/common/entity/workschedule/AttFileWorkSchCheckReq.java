// Stand-in for the sibling module's AttFileWorkSchCheckReq, written from this project's calls: one work
// schedule a file uses over a date range, open-ended when it is the latest.
package kd.wtc.wtbd.common.entity.workschedule;

import java.util.Date;

public class AttFileWorkSchCheckReq {

    private long scheduleId;

    private Date startDate;

    private Date endDate;

    private boolean latest;

    public long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(long scheduleId) {
        this.scheduleId = scheduleId;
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

    public boolean isLatest() {
        return latest;
    }

    public void setLatest(boolean latest) {
        this.latest = latest;
    }
}
