/*
 * Carries the input for initialising one attendance state row: the row id, the person, the
 * attendance file boid and the date from which re-accounting is allowed. It is a serializable bean
 * with plain accessors, and every field is boxed, so any of them stays null until it is set.
 */
package kd.wtc.wtp.common.model.attstateinfo;

import java.io.Serializable;
import java.util.Date;

/**
 * 考勤状态信息初始化入参: the state row id, the person, the file boid and the date from which
 * re-accounting is allowed.
 */
public class AttStateInfoInitModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long personId;

    private Long fileBoId;

    /**
     * The getter hands back this same mutable Date instance, so a caller that changes it changes
     * this model too.
     */
    private Date allowReAccountTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getFileBoId() {
        return fileBoId;
    }

    public void setFileBoId(Long fileBoId) {
        this.fileBoId = fileBoId;
    }

    public Date getAllowReAccountTime() {
        return allowReAccountTime;
    }

    public void setAllowReAccountTime(Date allowReAccountTime) {
        this.allowReAccountTime = allowReAccountTime;
    }
}
