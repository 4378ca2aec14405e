/*
 * Runs one shard (sub-task) of the period-sync batch task. Execution is handed to
 * PeriodTaskHandleService. The shard's details are loaded from the task repository for the
 * category and copied into PeriodTaskDetail objects. If execution throws, or the sub-task was
 * terminated before it ran, the sub-task is given that status and its run counters are reset. All
 * of its details are then marked NOT_ACCOUNT.
 */
package kd.wtc.wtp.business.attperiod.task;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.monitor.log.KDException;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.WTCTaskObjectFactory;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtp.business.attperiod.task.model.PeriodTaskDetail;

/**
 * description: 考勤期间批量操作 - 任务消费者
 *
 */
public class PeriodTaskConsumer extends WTCShardingAbleTask {

    private static final Log LOG = WTCLogFactory.getLog(PeriodTaskConsumer.class);

    @Override
    protected void execute(RequestContext requestContext, WTCTaskParam taskParams) {
        try {
            PeriodTaskHandleService.getInstance().executePerPeriodTask(requestContext, taskParams);
        } catch (Exception ex) {
            LOG.error("PerPeriodTaskConsumer.execute error:", ex);
            // The sub-task and its details are reset before the exception is rethrown, so the
            // stored state reflects the failure.
            subTaskExceptionOrTerminated(taskParams, WTCSubTaskStatus.ERROR);
            throw new KDException(ex);
        }
    }

    @Override
    protected boolean onSubTaskTerminatedBeforeExecute(WTCTaskParam taskParam) {
        subTaskExceptionOrTerminated(taskParam, WTCSubTaskStatus.TERMINATED);
        // The sub-task is reset with TERMINATED status instead of ERROR.
        return false;
    }

    @Override
    protected List<Object> doGetShardingDetailList(final long mainTaskId, final long subTaskId, final String category) {
        WTCTaskObjectFactory objectFactory = WTCTaskInstanceHelper.getObjectFactory(category);
        WTCCalTaskRepository repository = (WTCCalTaskRepository) objectFactory.getRepository();
        List<WTCCalTaskDetailEntity> detailList = repository.batchLoadTaskDetailByTaskIdAndSubTaskId(mainTaskId, subTaskId, null);
        // Null details are dropped before conversion.
        return detailList.stream().filter(Objects::nonNull).map(this::genPeriodTaskDetail)
                .collect(Collectors.toList());
    }

    private PeriodTaskDetail genPeriodTaskDetail(WTCCalTaskDetailEntity wtcCalTaskDetailEntity) {
        // Fastjson turns the entity into JSON and parses it back as PeriodTaskDetail, so only
        // properties that fastjson writes and matches by name are carried over.
        return JSON.parseObject(JSON.toJSONString(wtcCalTaskDetailEntity), PeriodTaskDetail.class);
    }

    /**
     * 子任务异常或终止
     */
    private void subTaskExceptionOrTerminated(WTCTaskParam taskParams, WTCSubTaskStatus wtcSubTaskStatus) {
        long taskId = taskParams.getTaskId();
        // Here getTaskId is used as the sub-task id: it loads the sub-task, and the detail query
        // below passes it alongside getMainTaskId.
        WTCCalSubTaskEntity wtcCalSubTaskEntity = WTCTaskServiceHelper.loadSubTaskById("wtp_period", taskId);
        wtcCalSubTaskEntity.setSubTaskStatus(wtcSubTaskStatus);
        // Every file and person counts as not run, and the run, failed and succeeded counts are
        // set to zero. For example, 50 total files gives 50 not run and 0 run.
        wtcCalSubTaskEntity.setNotRunAttFile(wtcCalSubTaskEntity.getTotalAttFile());
        wtcCalSubTaskEntity.setNotRunAttPerson(wtcCalSubTaskEntity.getTotalAttPerson());
        wtcCalSubTaskEntity.setRunAttFile(0);
        wtcCalSubTaskEntity.setFailedAttFile(0);
        wtcCalSubTaskEntity.setSucceedAttFile(0);
        wtcCalSubTaskEntity.setRunAttPerson(0);
        wtcCalSubTaskEntity.setFailedAttPerson(0);
        wtcCalSubTaskEntity.setSucceedAttPerson(0);
        WTCTaskServiceHelper.updateTaskSub("wtp_period", wtcCalSubTaskEntity);
        List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntities = WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId(
                "wtp_period", taskParams.getMainTaskId(), taskParams.getTaskId(), null);
        // Every detail of this sub-task gets NOT_ACCOUNT, whatever state it was in before.
        wtcCalTaskDetailEntities.forEach(d -> d.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT));
        WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(wtcCalTaskDetailEntities, "wtp_period");
    }
}
