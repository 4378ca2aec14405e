// Stand-in for the sibling module's AttFileScheduleQueryParam, written from this project's calls: which
// file schedules to query (file boids, a filter, a date range they meet, and whether current rows and
// versions alike are wanted), which properties to read or whether to load whole rows.
package kd.wtc.wtbs.common.model.attfile;

import java.util.Date;
import java.util.Set;

import kd.bos.orm.query.QFilter;

public class AttFileScheduleQueryParam {

    private Set<Long> fileBoIdSet;

    private String properties;

    private Boolean load;

    private QFilter qFilter;

    private Date startDate;

    private Date endDate;

    private boolean ignoreIsCurrentVersion;

    public Set<Long> getFileBoIdSet() {
        return fileBoIdSet;
    }

    public void setFileBoIdSet(Set<Long> fileBoIdSet) {
        this.fileBoIdSet = fileBoIdSet;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public Boolean getLoad() {
        return load;
    }

    public void setLoad(Boolean load) {
        this.load = load;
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

    public boolean isIgnoreIsCurrentVersion() {
        return ignoreIsCurrentVersion;
    }

    public void setIgnoreIsCurrentVersion(boolean ignoreIsCurrentVersion) {
        this.ignoreIsCurrentVersion = ignoreIsCurrentVersion;
    }
}
