/*
 * Keeps one coordination task record per business event log in the wtp_coordinationtask entity and
 * drives its run. createTask either resets the existing record for a log or builds and saves a new
 * one. execute then runs the coordination service through CoordinationHelper and passes its status
 * to afterExecute, which writes the outcome to both the record and the shared
 * CoordinationTaskResponse. discardTask marks tasks discarded and, through the wtis
 * ICoordinationService, resets their logs to wait for task generation again. createTask has to
 * come before execute, because afterExecute reloads the record by the response's task id.
 */
package kd.wtc.wtp.business.coordination;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.monitor.log.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.DataBaseEditService;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtp.business.coordination.helper.CoordinationHelper;
import kd.wtc.wtp.common.kdstring.CoordinationKDString;
import kd.wtc.wtp.common.model.ResultMap;
import kd.wtc.wtp.common.model.coordination.CoordinationTaskResponse;
import kd.wtc.wtp.enums.coordination.CoordinationExecutionModeEnum;
import kd.wtc.wtp.enums.coordination.CoordinationExecutionStatusEnum;
import kd.wtc.wtp.enums.coordination.CoordinationTaskStatusEnum;
import kd.wtc.wtp.enums.coordination.TaskCreateStatusEnum;

public class CoordinationTask implements ICoordinationTask {

    private static final Log log = LogFactory.getLog(CoordinationTask.class);

    /**
     * Looks the instance up through WTCAppContextHelper instead of constructing one, so callers
     * get the bean the context holds.
     */
    public static CoordinationTask getInstance() {
        return WTCAppContextHelper.getBean(CoordinationTask.class);
    }


    @Override
    public CoordinationTaskResponse createTask(DynamicObject coordinationDy, boolean ifManual) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_coordinationtask");
        CoordinationTaskResponse taskResponse = new CoordinationTaskResponse();
//只保留一条最新的。不保留历史
        QFilter qFilter = new QFilter("coordinationlog", "=", coordinationDy.getLong("id"));
        // Matches on the log id and yields null when no task exists yet, which selects the create
        // branch below.
        DynamicObject taskDy = helper.loadDynamicObject(qFilter);
        String executeMode = ifManual ? CoordinationExecutionModeEnum.MANUAL.getCode() : CoordinationExecutionModeEnum.AUTOMATIC.getCode();
        if (taskDy != null) {
            taskResponse.setTaskId(taskDy.getLong("id"));
            taskDy.set("executionstatus", CoordinationExecutionStatusEnum.EXECUTING.getCode());
            taskDy.set("taskstatus", CoordinationTaskStatusEnum.AVAILABLE.getCode());
            Date date = new Date();
            taskDy.set("executiondate", date);
            // Clears the previous run's message, because afterExecute only writes taskrunmsg on
            // EXEFAILED and an old failure text would otherwise survive a successful rerun.
            taskDy.set("taskrunmsg", null);
            taskDy.set("executionmode", executeMode);
            // Modifier and modify time are set by hand here, since this branch only calls
            // updateOne on an already saved record.
            taskDy.set("modifier", RequestContext.get().getCurrUserId());
            taskDy.set("modifytime", date);
            helper.updateOne(taskDy);
        } else {
//无
            taskDy = helper.generateEmptyDynamicObject();
            genCoordinationTaskDy(taskDy, coordinationDy, taskResponse);
            // Set after genCoordinationTaskDy because that method copies the response's execution
            // mode, and this line replaces it with the mode derived from ifManual.
            taskDy.set("executionmode", executeMode);
            // The new record's id is taken from taskResponse in genCoordinationTaskDy, so the
            // response and record share the id that afterExecute later loads.
            helper.saveOne(taskDy);
        }
        return taskResponse;
    }


    /**
     * Fills a new task from the event log and the response: number and id come from the response,
     * org and names from the log. A log with org id 0 throws KDException before anything is saved.
     */
    private void genCoordinationTaskDy(DynamicObject dy, DynamicObject coordinationDy, CoordinationTaskResponse taskResponse) {
        dy.set("number", taskResponse.getNumber());
        dy.set("coordinationlog", coordinationDy.getLong("id"));
        long orgId = coordinationDy.getLong("org");
        if (orgId == 0L) {
            throw new KDException(ResManager.loadKDString("业务事件日志中未获取到考勤组织，无法生成任务。", "CoordinationTask_2", "wtc-wtp-business", new Object[0]));
        }
        dy.set("org", coordinationDy.getLong("org"));
        // The name is the localized task template with the log's name in the current locale placed
        // in its %s slot.
        dy.set("name", ResManager.loadKDString("%s任务", "CoordinationTask_0", "wtc-wtp-business", new Object[]{coordinationDy.getLocaleString("name").getLocaleValue()}));
        dy.set("coordinationlogname", coordinationDy.getLocaleString("name"));
        // 消息场景名称
        String msgActionName = coordinationDy.getString("msgaction.name");
        // When the passed log was loaded without the message action name, the log is reloaded by
        // id through wtis and the first returned row is used. If that also yields nothing, the
        // empty name is stored as is.
        if (HRStringUtils.isEmpty(msgActionName)) {
            // 未取到时通过wtis服务重新加载日志获取
            DynamicObject[] logDyArray = (DynamicObject[]) DispatchServiceHelper.invokeBizService("wtc", "wtis", "ICoordinationService", "load", new Object[]{Collections.singletonList(coordinationDy.getLong("id"))});
            if (logDyArray != null && logDyArray.length > 0) {
                msgActionName = logDyArray[0].getString("msgaction.name");
            }
        }
        dy.set("msgactionname", msgActionName);
        dy.set("executionstatus", CoordinationExecutionStatusEnum.EXECUTING.getCode());
        dy.set("executionmode", taskResponse.getExecutionMode());
        dy.set("taskstatus", CoordinationTaskStatusEnum.AVAILABLE.getCode());
        Date date = new Date();
        dy.set("executiondate", date);
        // sys
        DataBaseEditService.setSysField(dy, date);
        dy.set("id", taskResponse.getTaskId());
    }

    @Override
    public void beforeExecute(CoordinationTaskResponse taskResponse,DynamicObject logDynamicObject) {

    }

    @Override
    public void execute(CoordinationTaskResponse taskResponse,DynamicObject logDynamicObject) {
        // Empty in this class, so it only does something when a subclass overrides it.
        beforeExecute(taskResponse,logDynamicObject);
        ResultMap<CoordinationExecutionStatusEnum> resultMap;
        // Any exception from the coordination call is logged and turned into EXEFAILED with a
        // generic unknown-error message, so afterExecute still runs and records a final status.
        try {
            // 查找消息场景对应的执行服务
            resultMap = CoordinationHelper.getInstance().callCoordination(taskResponse,logDynamicObject);
        } catch (Exception e) {
            CoordinationTask.log.error("CoordinationTask execute error :", e);
            resultMap = new ResultMap();
            resultMap.setData(CoordinationExecutionStatusEnum.EXEFAILED);
            resultMap.setMessage(CoordinationKDString.sysUnKnowError());
        }
        afterExecute(taskResponse, resultMap);
    }

    @Override
    public void afterExecute(CoordinationTaskResponse taskResponse, ResultMap<CoordinationExecutionStatusEnum> resultMap) {
//        设置任务执行结果
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_coordinationtask");
       // Reloads the task by the id that createTask put into the response.
       DynamicObject taskDy = helper.loadSingle(taskResponse.getTaskId());
        CoordinationExecutionStatusEnum executionStatusEnum = resultMap.getData();
        // The message is stored only on failure; for other statuses taskrunmsg keeps the null
        // value that createTask left.
        if (CoordinationExecutionStatusEnum.EXEFAILED == executionStatusEnum) {
            taskDy.set("taskrunmsg", resultMap.getMessage());
            taskResponse.setTaskMsg(resultMap.getMessage());
        }
        // The status code goes to both the record and the response, so the caller can read the
        // outcome without reloading the task.
        taskDy.set("executionstatus", executionStatusEnum.getCode());
        taskResponse.setExecutionStatus(executionStatusEnum.getCode());
        helper.updateOne(taskDy);
    }

    /**
     * 废弃任务，并将关联的业务日志重置为待生成任务
     *
     * @param taskIds
     */
    @Override
    public void discardTask(List<Object> taskIds) {
        // Tasks are set to DISCARD and saved first. Then the logs they reference are loaded
        // through wtis, reset to TOBE_CREATE with org and context object cleared, and saved
        // through the same service's update.
        HRBaseServiceHelper taskHelper = new HRBaseServiceHelper("wtp_coordinationtask");
        // 加载数据
        DynamicObject[] taskDys = taskHelper.loadDynamicObjectArray(taskIds.toArray());
        // 废弃
        Arrays.stream(taskDys).forEach(taskDy -> taskDy.set("taskstatus", CoordinationTaskStatusEnum.DISCARD.getCode()));
        taskHelper.update(taskDys);
        // 查询日志
        List<Long> logIds = Arrays.stream(taskDys).map(taskDy -> taskDy.getLong("coordinationlog")).collect(Collectors.toList());
        DynamicObject[] logDyArray = (DynamicObject[]) DispatchServiceHelper.invokeBizService("wtc", "wtis", "ICoordinationService", "load", new Object[]{logIds});
        // 日志重置为待生成，清空所属组织和上下文
        for (DynamicObject logDy : logDyArray) {
            logDy.set("taskcreatestatus", TaskCreateStatusEnum.TOBE_CREATE.getCode());
            logDy.set("org", null);
            logDy.set("contextobject", null);
        }
        DispatchServiceHelper.invokeBizService("wtc", "wtis", "ICoordinationService", "update", new Object[]{Arrays.asList(logDyArray)});
    }
}
