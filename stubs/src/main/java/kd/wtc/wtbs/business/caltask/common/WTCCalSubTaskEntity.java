// Stand-in for the sibling module's WTCCalSubTaskEntity, written from this project's calls: one sub-task
// with its status, times and its counts of files and persons (total, running, succeeded, failed, not run),
// kept as the properties of its sub-task row.
package kd.wtc.wtbs.business.caltask.common;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;

public class WTCCalSubTaskEntity {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setId(Long id) {
        values.put("id", id);
    }

    public void setTaskId(Long taskId) {
        values.put("taskid", taskId);
    }

    public void setSubTaskStatus(WTCSubTaskStatus status) {
        values.put("status", status.code);
    }

    public void setStartDate(Date date) {
        values.put("startdate", date);
    }

    public void setEndDate(Date date) {
        values.put("enddate", date);
    }

    public void setRefreshTime(Date date) {
        values.put("refreshtime", date);
    }

    public int getTotalAttFile() {
        return ((Number) values.getOrDefault("totalattfile", 0)).intValue();
    }

    public void setTotalAttFile(int count) {
        values.put("totalattfile", count);
    }

    public void setRunAttFile(int count) {
        values.put("runattfile", count);
    }

    public void setSucceedAttFile(int count) {
        values.put("succeedattfile", count);
    }

    public void setFailedAttFile(int count) {
        values.put("failedattfile", count);
    }

    public void setNotRunAttFile(int count) {
        values.put("notrunattfile", count);
    }

    public int getTotalAttPerson() {
        return ((Number) values.getOrDefault("totalattperson", 0)).intValue();
    }

    public void setTotalAttPerson(int count) {
        values.put("totalattperson", count);
    }

    public void setRunAttPerson(int count) {
        values.put("runattperson", count);
    }

    public void setSucceedAttPerson(int count) {
        values.put("succeedattperson", count);
    }

    public void setFailedAttPerson(int count) {
        values.put("failedattperson", count);
    }

    public void setNotRunAttPerson(int count) {
        values.put("notrunattperson", count);
    }

    /** Stand-in internals: the properties of the sub-task row. */
    public Map<String, Object> values() {
        return values;
    }
}
