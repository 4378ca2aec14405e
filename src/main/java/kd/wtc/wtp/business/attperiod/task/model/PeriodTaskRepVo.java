/*
 * Carries the request of an attendance-period sync task as a plain serializable bean: callers fill
 * it through setters, and Java serialization writes and reads it back whole, so every field type
 * must stay serializable.
 */
package kd.wtc.wtp.business.attperiod.task.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import javax.validation.constraints.NotNull;

/**
 * 考勤期间同步任务请求参数. It travels Base64-serialised in the task form's custom params.
 */
public class PeriodTaskRepVo implements Serializable {

    /**
     * Fixed at 1 so that instances serialised before a compatible field change can still be read
     * back; changing it makes earlier serialised params unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 任务id
     */
    @NotNull
    private Long taskId;

    /**
     * 任务编号
     */
    @NotNull
    private String version;

    /**
     * 选中的考勤档案vid
     */
    @NotNull
    private Set<Long> attFileVidSet;

    /**
     * The date range, description and org carry no constraint and may stay null.
     */
    private Date startDate;

    private Date endDate;

    private String description;

    /**
     * 归属组织
     */
    private Long orgId;

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Set<Long> getAttFileVidSet() {
        return attFileVidSet;
    }

    public void setAttFileVidSet(Set<Long> attFileVidSet) {
        this.attFileVidSet = attFileVidSet;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }
}
