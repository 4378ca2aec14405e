// Stand-in for the sibling module's WTCCalTaskRepository, written from this project's calls: the task,
// sub-task and detail rows of one task category in the stand-in host's entity store.
package kd.wtc.wtbs.business.task.repository.std;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.task.converter.std.WTCTaskConverterStd;

public class WTCCalTaskRepository {

    private final HRBaseServiceHelper taskHelper;

    private final HRBaseServiceHelper subTaskHelper;

    private final HRBaseServiceHelper detailHelper;

    private final WTCTaskConverterStd converter;

    public WTCCalTaskRepository(String taskEntity, String subTaskEntity, String detailEntity, WTCTaskConverterStd converter) {
        this.taskHelper = new HRBaseServiceHelper(taskEntity);
        this.subTaskHelper = new HRBaseServiceHelper(subTaskEntity);
        this.detailHelper = new HRBaseServiceHelper(detailEntity);
        this.converter = converter;
    }

    public WTCCalTaskEntity loadTaskByTaskId(Long taskId, String properties) {
        DynamicObject row = taskHelper.queryOne(properties == null ? "calstartdate,calenddate" : properties, taskId);
        if (row == null) {
            return null;
        }
        WTCCalTaskEntity task = new WTCCalTaskEntity();
        task.setId(row.getLong("id"));
        task.setCalStartDate(row.getDate("calstartdate"));
        task.setCalEndDate(row.getDate("calenddate"));
        return task;
    }

    public void updateTask(WTCCalTaskEntity task) {
        DynamicObject row = taskHelper.generateEmptyDynamicObject();
        row.set("id", task.getId());
        row.set("calstartdate", task.getCalStartDate());
        row.set("calenddate", task.getCalEndDate());
        taskHelper.saveOne(row);
    }

    /** The details of a task, of one sub-task unless subTaskId is 0, of the given files unless null. */
    public List<WTCCalTaskDetailEntity> batchLoadTaskDetailByTaskIdAndSubTaskId(long taskId, long subTaskId, Set<Long> attFileBoIds) {
        QFilter filter = new QFilter("taskid", "=", taskId);
        if (subTaskId != 0L) {
            filter.and("subtaskid", "=", subTaskId);
        }
        if (attFileBoIds != null) {
            filter.and("attfileboid", "in", attFileBoIds);
        }
        List<WTCCalTaskDetailEntity> details = new ArrayList<>();
        for (DynamicObject row : detailHelper.loadDynamicObjectArray(new QFilter[]{filter})) {
            details.add(converter.convert2TaskDetail(row));
        }
        return details;
    }

    /** Stand-in internals: the task row. */
    public DynamicObject loadTaskRow(long taskId) {
        return taskHelper.loadSingle(taskId);
    }

    /** Stand-in internals: saves the given properties of the task row. */
    public void saveTaskRow(DynamicObject row) {
        taskHelper.saveOne(row);
    }

    /** Stand-in internals: saves new details, each with its new id. */
    public void saveDetails(List<WTCCalTaskDetailEntity> details) {
        for (WTCCalTaskDetailEntity detail : details) {
            DynamicObject row = converter.convert2TaskDetailDyn(detail, detailHelper.generateEmptyDynamicObject());
            detailHelper.saveOne(row);
            detail.setId(row.getLong("id"));
        }
    }

    /** Stand-in internals: writes the run results of details onto their rows, found by sub-task and file. */
    public void updateDetailInfo(List<WTCCalTaskDetailEntity> details) {
        for (WTCCalTaskDetailEntity detail : details) {
            for (DynamicObject row : detailHelper.query("id", new QFilter[]{new QFilter("subtaskid", "=", detail.getSubTaskId()),
                    new QFilter("attfileboid", "=", detail.getAttFileBoId())})) {
                converter.transferTaskDetailDynInfoAttribute(detail, row);
                detailHelper.saveOne(row);
            }
        }
    }

    /** Stand-in internals: a sub-task as its row holds it. */
    public WTCCalSubTaskEntity loadSubTask(long subTaskId) {
        DynamicObject row = subTaskHelper.loadSingle(subTaskId);
        if (row == null) {
            return null;
        }
        WTCCalSubTaskEntity subTask = new WTCCalSubTaskEntity();
        subTask.values().putAll(row.values());
        return subTask;
    }

    /** Stand-in internals: saves the properties a sub-task holds onto its row. */
    public void saveSubTask(WTCCalSubTaskEntity subTask) {
        DynamicObject row = subTaskHelper.generateEmptyDynamicObject();
        subTask.values().forEach(row::set);
        subTaskHelper.saveOne(row);
    }
}
