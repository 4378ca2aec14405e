// Stand-in for the sibling module's WTCTaskServiceHelper, written from this project's calls: reads and
// writes the sub-task and detail rows of a task category and counts a sub-task's files and persons.
package kd.wtc.wtbs.business.helper;

import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

public final class WTCTaskServiceHelper {

    private WTCTaskServiceHelper() {
    }

    public static List<WTCCalTaskDetailEntity> batchLoadTaskDetailByTaskIdAndSubTaskId(String category, long taskId, long subTaskId, Set<Long> attFileBoIds) {
        return WTCTaskInstanceHelper.getRepository(category).batchLoadTaskDetailByTaskIdAndSubTaskId(taskId, subTaskId, attFileBoIds);
    }

    public static void batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(List<WTCCalTaskDetailEntity> details, String category) {
        WTCTaskInstanceHelper.getRepository(category).updateDetailInfo(details);
    }

    public static WTCCalSubTaskEntity loadSubTaskById(String category, long subTaskId) {
        return WTCTaskInstanceHelper.getRepository(category).loadSubTask(subTaskId);
    }

    public static void updateTaskSub(String category, WTCCalSubTaskEntity subTask) {
        WTCTaskInstanceHelper.getRepository(category).saveSubTask(subTask);
    }

    /** The business status of a task from the status on its task row. */
    public static WTCTaskBusinessStatusEnum getWTCTaskBusinessStatusEnumByTaskId(String category, Long taskId) {
        String code = WTCTaskInstanceHelper.getRepository(category).loadTaskRow(taskId).getString("taskstatus");
        for (WTCTaskStatus status : WTCTaskStatus.values()) {
            if (status.code.equals(code)) {
                return WTCTaskBusinessStatusEnum.of(status);
            }
        }
        return WTCTaskBusinessStatusEnum.RUNNING;
    }

    /**
     * Counts the distinct files and persons of the details: in all, succeeded, failed, and not run
     * (waiting or not accounted); none is left running once a sub-task has run.
     */
    public static void sumAttPersonCalSubTask(List<? extends WTCCalTaskDetailEntity> details, WTCCalSubTaskEntity subTask) {
        Predicate<WTCCalTaskDetailEntity> all = d -> true;
        Predicate<WTCCalTaskDetailEntity> succeeded = d -> d.getTaskDetailState() == WTCTaskDetailStatus.SUCCESS;
        Predicate<WTCCalTaskDetailEntity> failed = d -> d.getTaskDetailState() == WTCTaskDetailStatus.FAIL;
        Predicate<WTCCalTaskDetailEntity> notRun = succeeded.or(failed).negate();
        subTask.setTotalAttFile(count(details, all, WTCCalTaskDetailEntity::getAttFileId));
        subTask.setSucceedAttFile(count(details, succeeded, WTCCalTaskDetailEntity::getAttFileId));
        subTask.setFailedAttFile(count(details, failed, WTCCalTaskDetailEntity::getAttFileId));
        subTask.setNotRunAttFile(count(details, notRun, WTCCalTaskDetailEntity::getAttFileId));
        subTask.setRunAttFile(0);
        subTask.setTotalAttPerson(count(details, all, WTCCalTaskDetailEntity::getAttPersonId));
        subTask.setSucceedAttPerson(count(details, succeeded, WTCCalTaskDetailEntity::getAttPersonId));
        subTask.setFailedAttPerson(count(details, failed, WTCCalTaskDetailEntity::getAttPersonId));
        subTask.setNotRunAttPerson(count(details, notRun, WTCCalTaskDetailEntity::getAttPersonId));
        subTask.setRunAttPerson(0);
    }

    private static int count(List<? extends WTCCalTaskDetailEntity> details, Predicate<WTCCalTaskDetailEntity> which,
                             Function<WTCCalTaskDetailEntity, Long> key) {
        return (int) details.stream().filter(which).map(key).distinct().count();
    }
}
