/*
 * Turns a submitted period-sync task form into a dispatchable task. genTaskForm unpacks the
 * PeriodTaskRepVo from the form's custom params and saves a wtp_periodsynresult record in running
 * state. It then builds the standard request, puts the custom params back on it, and shards it
 * into sub-task dispatch requests stored on the form. The before and after hooks do nothing.
 */
package kd.wtc.wtp.business.attperiod.task;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.TaskFormProcessorService;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtp.business.attperiod.task.model.PeriodTaskRepVo;

/**
 * description: 考勤期间同步任务表单提交
 *
 */
public class PeriodTaskFormProcessorServiceImpl implements TaskFormProcessorService {

    @Override
    public void beforeGenTaskForm(Object param) {
    }

    @Override
    public WTCTaskForm genTaskForm(Object param) {
        WTCTaskForm taskForm = (WTCTaskForm) param;
        // The custom params are kept so they can replace the empty params that
        // genPeriodTaskRequest sets.
        Map<String, Object> customParams = taskForm.getCustomParams();
        PeriodSyncTaskParamService settleTaskParamService = PeriodSyncTaskParamService.getInstance();
        PeriodTaskRepVo settleTaskReqVo = settleTaskParamService.getPeriodSyncTaskReqVo(taskForm.getCustomParams());
        // The result record is saved before the request is built and sharded.
        savePeriodSynTaskResult(settleTaskReqVo);
        WTCTaskRequestStd wtcTaskRequest = settleTaskParamService.genPeriodTaskRequest(settleTaskReqVo);
        // 再重新赋值
        wtcTaskRequest.setParams(customParams);
        // The creator id is set again from UserServiceHelper, overwriting the RequestContext user
        // id that genPeriodTaskRequest set.
        wtcTaskRequest.setCreatorId(UserServiceHelper.getCurrentUserId());
        taskForm.setTaskRequest(wtcTaskRequest);
        // The request is split into sub-task dispatch requests here; this call is what lets the
        // form start the sharded run.
        List<WTCTaskDispatchRequest> subTaskDispatchRequestList = WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(wtcTaskRequest);
        taskForm.setSubTaskDispatchRequestList(subTaskDispatchRequestList);
        return taskForm;
    }

    /**
     * 保存期间同步任务结果数据
     * @param settleTaskReqVo 期间同步任务信息
     */
    private void savePeriodSynTaskResult(PeriodTaskRepVo settleTaskReqVo) {
        HRBaseServiceHelper wtcCalTaskBaseServiceHelper = new HRBaseServiceHelper("wtp_periodsynresult");
        DynamicObject dy = wtcCalTaskBaseServiceHelper.generateEmptyDynamicObject();
        // The record is keyed by the task version and linked to the task id. The end callback in
        // PeriodSynMainTaskLifeCycleCallBackImpl calls updatePeriodSynStatus with that same task
        // id.
        dy.set("number", settleTaskReqVo.getVersion());
        dy.set("org", settleTaskReqVo.getOrgId());
        dy.set("periodsyntask", settleTaskReqVo.getTaskId());
        dy.set("synstatus", WTCTaskBusinessStatusEnum.RUNNING.getSign());
        dy.set("startdate", settleTaskReqVo.getStartDate());
        dy.set("enddate", settleTaskReqVo.getEndDate());
        wtcCalTaskBaseServiceHelper.saveOne(dy);
    }

    @Override
    public void afterGenTaskForm(Object param) {
    }
}
