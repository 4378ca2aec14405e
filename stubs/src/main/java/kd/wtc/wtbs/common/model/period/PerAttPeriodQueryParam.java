// Stand-in for the sibling module's PerAttPeriodQueryParam, written from this project's calls: which
// personal attendance periods to query (files, business status, a date range they meet) and which
// properties to read.
package kd.wtc.wtbs.common.model.period;

import java.util.Date;
import java.util.Set;

public class PerAttPeriodQueryParam {

    private Set<Long> attFileBoIdSet;

    private Date startDate;

    private Date endDate;

    private String busiStatus;

    private String properties;

    public String getBusiStatus() {
        return busiStatus;
    }

    public void setBusiStatus(String busiStatus) {
        this.busiStatus = busiStatus;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public Set<Long> getAttFileBoIdSet() {
        return attFileBoIdSet;
    }

    public void setAttFileBoIdSet(Set<Long> attFileBoIdSet) {
        this.attFileBoIdSet = attFileBoIdSet;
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
}
