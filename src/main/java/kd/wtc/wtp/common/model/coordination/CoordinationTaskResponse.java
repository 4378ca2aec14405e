package kd.wtc.wtp.common.model.coordination;

import kd.bos.id.ID;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

/**
 * 协同任务响应: the task a coordination log runs as. A new response holds a fresh task id and task number;
 * a rerun takes the id of the task that exists. The execution status and message are those of the last run.
 */
public class CoordinationTaskResponse {

    /**
     * 任务id
     */
    private long taskId = ID.genLongId();

    /**
     * 任务编码
     */
    private String number = CodeRuleServiceHelper.getNumber("wtp_coordinationtask", null, null);

    /**
     * 执行方式
     */
    private String executionMode;

    /**
     * 执行状态
     */
    private String executionStatus;

    /**
     * 执行信息
     */
    private String taskMsg;

    /**
     * Every construction draws a new id and a new code-rule number, even when setTaskId then
     * overwrites the id for a rerun.
     */
    public long getTaskId() {
        return taskId;
    }

    /**
     * Only the id can be replaced. The number made at construction stays with the response, since
     * no setter for it exists here.
     */
    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getNumber() {
        return number;
    }

    public String getExecutionMode() {
        return executionMode;
    }

    public String getExecutionStatus() {
        return executionStatus;
    }

    public void setExecutionStatus(String executionStatus) {
        this.executionStatus = executionStatus;
    }

    public String getTaskMsg() {
        return taskMsg;
    }

    public void setTaskMsg(String taskMsg) {
        this.taskMsg = taskMsg;
    }
}
