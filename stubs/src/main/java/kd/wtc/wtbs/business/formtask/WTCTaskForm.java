// Stand-in for the sibling module's WTCTaskForm, written from this project's calls: the form that starts a
// distributed task (category type, caption, options, custom params) and, once processed, its task request
// and sub-task dispatch requests.
package kd.wtc.wtbs.business.formtask;

import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBack;

import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;

public class WTCTaskForm {

    private String type;

    private String caption;

    private boolean canStop;

    private boolean canBackground;

    private CloseCallBack closeCallBack;

    private String clickClassName;

    private Map<String, Object> customParams;

    private WTCTaskRequestStd taskRequest;

    private List<WTCTaskDispatchRequest> subTaskDispatchRequestList;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCanStop(boolean canStop) {
        this.canStop = canStop;
    }

    public void setCanBackground(boolean canBackground) {
        this.canBackground = canBackground;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public void setClickClassName(String clickClassName) {
        this.clickClassName = clickClassName;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public WTCTaskRequestStd getTaskRequest() {
        return taskRequest;
    }

    public void setTaskRequest(WTCTaskRequestStd taskRequest) {
        this.taskRequest = taskRequest;
    }

    public List<WTCTaskDispatchRequest> getSubTaskDispatchRequestList() {
        return subTaskDispatchRequestList;
    }

    public void setSubTaskDispatchRequestList(List<WTCTaskDispatchRequest> subTaskDispatchRequestList) {
        this.subTaskDispatchRequestList = subTaskDispatchRequestList;
    }
}
