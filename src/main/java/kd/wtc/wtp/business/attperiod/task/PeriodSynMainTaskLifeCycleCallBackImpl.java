/*
 * Callbacks for the period-sync main task, each of which writes a task state. When the task boots
 * it is marked RUNNING, and when a stop is accepted it is marked TERMINATING. When the task ends,
 * the final status from the framework is written and the period sync status for the task is
 * updated. After that, the attendance file ids of the task's details are cleared from Redis. That
 * clearing sits in a finally block, so it runs even when the status updates fail, whose errors are
 * logged and rethrown as KDException.
 */
package kd.wtc.wtp.business.attperiod.task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.monitor.log.KDException;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.base.MainTask;
import kd.wtc.wtbs.business.task.base.MainTaskLifeCycleCallBack;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtp.business.attperiod.PeriodServiceHelper;
import kd.wtc.wtp.business.attperiod.PeriodSyncFormService;

/**
 * description: 考勤期间同步回调事件
 *
 */
public class PeriodSynMainTaskLifeCycleCallBackImpl implements MainTaskLifeCycleCallBack {

    private static final Log LOG = LogFactory.getLog(PeriodSynMainTaskLifeCycleCallBackImpl.class);

    /**
     * 主任务结束 回调
     */
    @Override
    public Map<String, Object> onMainTaskEnd(Long bizTaskId, String category, WTCTaskStatus wtcTaskStatus,
                                             List<String> shardingCustomDataList) {

        try {
            // The framework's final status is stored before updatePeriodSynStatus runs for the
            // same category and task id.
            WTCTaskStateTransfer.transferToSpecialState(bizTaskId, wtcTaskStatus, category);
            PeriodServiceHelper.getInstance().updatePeriodSynStatus(category, bizTaskId);
        } catch (Exception ex) {
            LOG.error("PeriodSynMainTaskLifeCycleCallBackImpl.onMainTaskEnd error：", ex);
            throw new KDException(ex);
        } finally {
            // 主任务结束时，清除redis的同步档案主键
            List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntities = WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId(
                    category, bizTaskId, 0L, null);
            // The file ids are passed on exactly as read from the details, with no filtering or
            // de-duplication.
            List<Long> fileBoIdList = wtcCalTaskDetailEntities.stream()
                    .map(WTCCalTaskDetailEntity::getAttFileBoId)
                    .collect(Collectors.toList());
            PeriodSyncFormService.getInstance().removeFileBoIdInRedis(fileBoIdList);
        }
        // Nothing extra is handed back to the framework, so an empty map with initial capacity 0
        // is enough.
        return new HashMap<>(0);
    }

    /**
     * 主任务开始运行 回调
     *
     * @param mainTask 主任务
     */
    @Override
    public void onMainTaskBootSuccess(MainTask mainTask) {
        WTCTaskStateTransfer.transferToSpecialState(mainTask.getBizTaskId(), WTCTaskStatus.RUNNING, mainTask.getCategory());
    }

    /**
     * 响应终止事件 回调
     */
    @Override
    public void onAcceptTerminating(Long bizTaskId, String category) {
        WTCTaskStateTransfer.transferToSpecialState(bizTaskId, WTCTaskStatus.TERMINATING, category);
    }
}
