// Stand-in for the sibling module's WTCTaskConverterStd, written from this project's calls: converts task
// details to and from their detail rows; a category's converter may create its own detail type and add to
// each conversion through the after... hooks.
package kd.wtc.wtbs.business.task.converter.std;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;

public class WTCTaskConverterStd {

    public WTCCalTaskDetailEntity generateTaskDetail() {
        return new WTCCalTaskDetailEntity();
    }

    /** Writes which task, sub-task, file and person a detail belongs to. */
    public void transferTaskDetailDynAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {
        taskDetailDyn.set("taskid", taskDetail.getTaskId());
        taskDetailDyn.set("subtaskid", taskDetail.getSubTaskId());
        taskDetailDyn.set("attfileboid", taskDetail.getAttFileBoId());
        taskDetailDyn.set("attfileid", taskDetail.getAttFileId());
        taskDetailDyn.set("attpersonid", taskDetail.getAttPersonId());
        afterTransferTaskDetailDynAttribute(taskDetail, taskDetailDyn);
    }

    /** Writes what a run found: the state, the error text and the run times. */
    public void transferTaskDetailDynInfoAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {
        taskDetailDyn.set("state", taskDetail.getTaskDetailState() == null ? null : taskDetail.getTaskDetailState().code);
        taskDetailDyn.set("exinfo", taskDetail.getExInfo());
        taskDetailDyn.set("realcalstartdate", taskDetail.getRealCalStartDate());
        taskDetailDyn.set("realcalenddate", taskDetail.getRealCalEndDate());
        afterTransferTaskDetailDynInfoAttribute(taskDetail, taskDetailDyn);
    }

    public DynamicObject convert2TaskDetailDyn(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {
        taskDetailDyn.set("id", taskDetail.getId());
        transferTaskDetailDynAttribute(taskDetail, taskDetailDyn);
        transferTaskDetailDynInfoAttribute(taskDetail, taskDetailDyn);
        afterConvert2TaskDetailDyn(taskDetail, taskDetailDyn);
        return taskDetailDyn;
    }

    public WTCCalTaskDetailEntity convert2TaskDetail(DynamicObject taskDetailDyn) {
        WTCCalTaskDetailEntity taskDetail = generateTaskDetail();
        taskDetail.setId(taskDetailDyn.getLong("id"));
        taskDetail.setTaskId(taskDetailDyn.getLong("taskid"));
        taskDetail.setSubTaskId(taskDetailDyn.getLong("subtaskid"));
        taskDetail.setAttFileBoId(taskDetailDyn.getLong("attfileboid"));
        taskDetail.setAttFileId(taskDetailDyn.getLong("attfileid"));
        taskDetail.setAttPersonId(taskDetailDyn.getLong("attpersonid"));
        for (WTCTaskDetailStatus status : WTCTaskDetailStatus.values()) {
            if (status.code.equals(taskDetailDyn.getString("state"))) {
                taskDetail.setTaskDetailState(status);
            }
        }
        taskDetail.setExInfo(taskDetailDyn.getString("exinfo"));
        taskDetail.setRealCalStartDate(taskDetailDyn.getDate("realcalstartdate"));
        taskDetail.setRealCalEndDate(taskDetailDyn.getDate("realcalenddate"));
        afterConvert2TaskDetail(taskDetailDyn, taskDetail);
        return taskDetail;
    }

    public void afterTransferTaskDetailDynAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {
    }

    public void afterTransferTaskDetailDynInfoAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {
    }

    public void afterConvert2TaskDetailDyn(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {
    }

    public void afterConvert2TaskDetail(DynamicObject taskDetailDyn, WTCCalTaskDetailEntity taskDetail) {
    }
}
