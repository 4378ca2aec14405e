// Stand-in for the sibling module's WTCCalTaskEntity, written from this project's calls: a business task
// with the date range its run covered.
package kd.wtc.wtbs.business.caltask.common;

import java.util.Date;

public class WTCCalTaskEntity {

    private Long id;

    private Date calStartDate;

    private Date calEndDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCalStartDate() {
        return calStartDate;
    }

    public void setCalStartDate(Date calStartDate) {
        this.calStartDate = calStartDate;
    }

    public Date getCalEndDate() {
        return calEndDate;
    }

    public void setCalEndDate(Date calEndDate) {
        this.calEndDate = calEndDate;
    }
}
