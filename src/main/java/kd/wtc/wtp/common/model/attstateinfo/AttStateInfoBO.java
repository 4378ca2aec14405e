/*
 * Holds the state dates of one attendance file as a mutable serializable bean with no logic: every
 * setter stores its argument as given and every getter returns the stored reference, so a caller
 * that changes a returned Date changes this object too.
 */
package kd.wtc.wtp.common.model.attstateinfo;

import java.io.Serializable;
import java.util.Date;

/**
 * 考勤状态信息: one file's accounted-to, locked-to and stored-to dates, its freeze window, its
 * information-exception window and the date from which re-accounting is allowed.
 */
public class AttStateInfoBO implements Serializable {

    /**
     * Fixed so serialised copies stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private Long id;

    /**
     * The file boid and the person id are stored separately; nothing here ties one to the other.
     */
    private Long fileBoid;

    private Long personId;

    private Date accountTo;

    private Date lockTo;

    private Date storageTo;

    private Date allowReaccountTime;

    private Date frozenStartDate;

    /**
     * Pairs with frozenStartDate; the two dates are not checked against each other, so the end may
     * precede the start or either may be null.
     */
    private Date fronzenEnDate;

    /**
     * A primitive, so it is false until set and never null, unlike every other instance field.
     */
    private boolean infoExc;

    /**
     * Like the freeze window, the exception window is two independent nullable dates with no check
     * against infoExc.
     */
    private Date excStartDate;

    private Date excEndDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFileBoid() {
        return fileBoid;
    }

    public void setFileBoid(Long fileBoid) {
        this.fileBoid = fileBoid;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Date getAccountTo() {
        return accountTo;
    }

    public void setAccountTo(Date accountTo) {
        this.accountTo = accountTo;
    }

    public Date getLockTo() {
        return lockTo;
    }

    public void setLockTo(Date lockTo) {
        this.lockTo = lockTo;
    }

    public Date getStorageTo() {
        return storageTo;
    }

    public void setStorageTo(Date storageTo) {
        this.storageTo = storageTo;
    }

    public Date getAllowReaccountTime() {
        return allowReaccountTime;
    }

    public void setAllowReaccountTime(Date allowReaccountTime) {
        this.allowReaccountTime = allowReaccountTime;
    }

    public Date getFrozenStartDate() {
        return frozenStartDate;
    }

    public void setFrozenStartDate(Date frozenStartDate) {
        this.frozenStartDate = frozenStartDate;
    }

    public Date getFronzenEnDate() {
        return fronzenEnDate;
    }

    public void setFronzenEnDate(Date fronzenEnDate) {
        this.fronzenEnDate = fronzenEnDate;
    }

    public boolean isInfoExc() {
        return infoExc;
    }

    public void setInfoExc(boolean infoExc) {
        this.infoExc = infoExc;
    }

    public Date getExcStartDate() {
        return excStartDate;
    }

    public void setExcStartDate(Date excStartDate) {
        this.excStartDate = excStartDate;
    }

    public Date getExcEndDate() {
        return excEndDate;
    }

    public void setExcEndDate(Date excEndDate) {
        this.excEndDate = excEndDate;
    }
}
