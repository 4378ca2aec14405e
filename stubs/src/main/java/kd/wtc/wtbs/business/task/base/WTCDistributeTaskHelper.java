// Stand-in for the sibling module's WTCDistributeTaskHelper, written from this project's calls: the
// distributed task framework, run synchronously in this process. A category's classes and entities come
// from the registry src/main/resources/taskcategory.properties. runTaskBackground has the category's form
// processor generate the task form (which saves the task, its details and sub-tasks through
// shardingSaveAndSlimReqStd), boots the main task, runs each sub-task through the category's
// WTCShardingAbleTask and ends the main task with the status its details give, calling the category's
// life-cycle call-backs.
package kd.wtc.wtbs.business.task.base;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.TaskFormProcessorService;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.WTCTaskObjectFactory;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;
import standin.Values;

public final class WTCDistributeTaskHelper {

    private static final Log LOG = LogFactory.getLog(WTCDistributeTaskHelper.class);

    /** Details per sub-task. */
    private static final int SHARDING_SIZE = 100;

    private WTCDistributeTaskHelper() {
    }

    public static void runTaskBackground(String category, WTCTaskForm form) {
        WTCTaskObjectFactory factory = WTCTaskInstanceHelper.getObjectFactory(category);
        TaskFormProcessorService processor = factory.newInstance("processor");
        processor.beforeGenTaskForm(form);
        WTCTaskForm taskForm = processor.genTaskForm(form);
        processor.afterGenTaskForm(taskForm);
        Long taskId = taskForm.getTaskRequest().getTaskId();
        MainTaskLifeCycleCallBack callBack = factory.newInstance("callback");
        callBack.onMainTaskBootSuccess(new MainTask(taskId, category));
        for (WTCTaskDispatchRequest subTask : taskForm.getSubTaskDispatchRequestList()) {
            Map<String, Object> params = new HashMap<>();
            params.put("mainTaskId", subTask.getMainTaskId());
            params.put("subTaskId", subTask.getSubTaskId());
            params.put("category", category);
            try {
                WTCShardingAbleTask consumer = factory.newInstance("consumer");
                consumer.execute(RequestContext.get(), params);
            } catch (RuntimeException e) {
                LOG.warn("sub-task {} of task {} failed: {}", subTask.getSubTaskId(), taskId, e.getMessage());
            }
        }
        callBack.onMainTaskEnd(taskId, category, endStatus(factory.getRepository(), taskId), new ArrayList<>());
    }

    /** Terminated when stopping; otherwise all finished, all in error, or partly finished, by the detail states. */
    private static WTCTaskStatus endStatus(WTCCalTaskRepository repository, long taskId) {
        String status = repository.loadTaskRow(taskId).getString("taskstatus");
        if (WTCTaskStatus.TERMINATING.code.equals(status)) {
            return WTCTaskStatus.TERMINATED;
        }
        List<WTCCalTaskDetailEntity> details = repository.batchLoadTaskDetailByTaskIdAndSubTaskId(taskId, 0L, null);
        long succeeded = details.stream().filter(d -> d.getTaskDetailState() == WTCTaskDetailStatus.SUCCESS).count();
        if (succeeded == details.size()) {
            return WTCTaskStatus.ALL_FINISHED;
        }
        return succeeded == 0 ? WTCTaskStatus.ALL_ERROR : WTCTaskStatus.PARTIALLY_FINISHED;
    }

    /**
     * Saves the task row, its details (one per file of the request, made by the category's converter) in
     * sub-tasks of up to SHARDING_SIZE details, drops the details from the request and gives one dispatch
     * request per sub-task.
     */
    public static List<WTCTaskDispatchRequest> shardingSaveAndSlimReqStd(WTCTaskRequestStd request) {
        String category = request.getCategory();
        WTCTaskObjectFactory factory = WTCTaskInstanceHelper.getObjectFactory(category);
        WTCCalTaskRepository repository = factory.getRepository();
        Long taskId = request.getTaskId();
        DynamicObject task = new DynamicObject(new DynamicObjectType(null));
        task.set("id", taskId);
        task.set("number", request.getVersion());
        task.set("category", category);
        task.set("taskstatus", WTCTaskStatus.NEW.code);
        task.set("creator", request.getCreatorId());
        task.set("source", request.getSource());
        task.set("trial", request.isTrial());
        task.set("startdate", request.getStartDate());
        task.set("enddate", request.getEndDate());
        task.set("appid", request.getAppId());
        task.set("description", request.getDesc());
        task.set("createtime", new Date());
        repository.saveTaskRow(task);
        List<Map<String, Object>> details = request.getDetail() == null ? new ArrayList<>() : request.getDetail();
        List<WTCTaskDispatchRequest> dispatchRequests = new ArrayList<>();
        for (int from = 0; from < details.size(); from += SHARDING_SIZE) {
            long subTaskId = ID.genLongId();
            List<WTCCalTaskDetailEntity> shard = new ArrayList<>();
            for (Map<String, Object> one : details.subList(from, Math.min(details.size(), from + SHARDING_SIZE))) {
                WTCCalTaskDetailEntity detail = factory.getConverter().generateTaskDetail();
                detail.setTaskId(taskId);
                detail.setSubTaskId(subTaskId);
                detail.setAttFileBoId(Values.toLong(one.get("attfileboid")));
                detail.setAttFileId(Values.toLong(one.get("attfileid")));
                detail.setAttPersonId(Values.toLong(one.get("attpersonid")));
                detail.setTaskDetailState(WTCTaskDetailStatus.WAIT);
                shard.add(detail);
            }
            repository.saveDetails(shard);
            WTCCalSubTaskEntity subTask = new WTCCalSubTaskEntity();
            subTask.setId(subTaskId);
            subTask.setTaskId(taskId);
            subTask.setSubTaskStatus(WTCSubTaskStatus.NEW);
            WTCTaskServiceHelper.sumAttPersonCalSubTask(shard, subTask);
            repository.saveSubTask(subTask);
            dispatchRequests.add(new WTCTaskDispatchRequest(taskId, subTaskId, category));
        }
        request.setDetail(null);
        return dispatchRequests;
    }
}
