// Stand-in for the sibling module's AttFileQueryParam, written from this project's calls: which attendance
// file rows to query (file boids, a filter, a date range their versions meet), which properties to read and
// whether the permission check applies.
package kd.wtc.wtbs.common.model.attfile;

import java.util.Date;
import java.util.Set;

import kd.bos.orm.query.QFilter;

public class AttFileQueryParam {

    private boolean authCheck = true;

    private Set<Long> setBoIds;

    private QFilter qFilter;

    private Date startDate;

    private Date endDate;

    private String properties;

    public AttFileQueryParam() {
    }

    public AttFileQueryParam(boolean authCheck) {
        this.authCheck = authCheck;
    }

    public void setAuthCheck(Boolean authCheck) {
        this.authCheck = Boolean.TRUE.equals(authCheck);
    }

    public Set<Long> getSetBoIds() {
        return setBoIds;
    }

    public void setSetBoIds(Set<Long> setBoIds) {
        this.setBoIds = setBoIds;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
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

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
