// Stand-in for the sibling module's AttFileQueryParam, written from this project's calls: which attendance
// file rows to query (file boids, persons, attendance persons, current rows or versions or both, the
// attendance status their tag gives, a filter, a date range their versions meet), which properties to read (whole rows when none are named) and whether the
// permission check applies.
package kd.wtc.wtbs.common.model.attfile;

import java.util.Date;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;

public class AttFileQueryParam {

    /** The properties of a file that most queries read. */
    public static final String baseProperties = "id,boid,number,name,iscurrentversion,datastatus,hisversion,sourcevid,bsed,bsled,"
            + "startdate,enddate,firstbsed,org,person,attperson,atttag,atttag.attendstatus,empposorgrel,affiliateadminorg";

    private boolean authCheck = true;

    private Set<Long> setBoIds;

    private Set<Long> personSetIds;

    private Set<Long> attPersonSetIds;

    private Boolean beCurrent;

    private boolean beCurrentSet;

    private AttStatusEnum attStatus;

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

    public Set<Long> getAttPersonSetIds() {
        return attPersonSetIds;
    }

    public void setAttPersonSetIds(Set<Long> attPersonSetIds) {
        this.attPersonSetIds = attPersonSetIds;
    }

    public Set<Long> getPersonSetIds() {
        return personSetIds;
    }

    public void setPersonSetIds(Set<Long> personSetIds) {
        this.personSetIds = personSetIds;
    }

    /** True for the current rows, false for the versions, null set on purpose for both; left unset, as
     * AttFileQueryServiceImpl says. */
    public Boolean getBeCurrent() {
        return beCurrent;
    }

    public void setBeCurrent(Boolean beCurrent) {
        this.beCurrent = beCurrent;
        this.beCurrentSet = true;
    }

    public boolean isBeCurrentSet() {
        return beCurrentSet;
    }

    public AttStatusEnum getAttStatus() {
        return attStatus;
    }

    public void setAttStatus(AttStatusEnum attStatus) {
        this.attStatus = attStatus;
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
