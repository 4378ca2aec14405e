/*
 * Builds and unpacks the parameters of a period-sync batch task. genWTCTaskForm creates a
 * PeriodTaskRepVo with a fresh global task id and a version, and serializes it to Base64. The
 * result is stored in the form's custom params under the key PerPeriodTaskRepVo.
 * getPeriodSyncTaskReqVo reads that same key back, so the key must stay the same in both places.
 * genPeriodTaskRequest then turns the value object into a WTCTaskRequestStd of category
 * wtp_period. Its detail is filled from the attendance files whose ids are in the selected set.
 */
package kd.wtc.wtp.business.attperiod.task;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.wtc.wtbs.business.auth.HRAuthUtil;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.helper.WTCValidatorHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attperiod.task.model.PeriodTaskRepVo;

/**
 * @description: 考勤期间同步档案数据参数映射
 *
 */
public class PeriodSyncTaskParamService {

    public static PeriodSyncTaskParamService getInstance() {
        // The instance comes from the application context, not from a constructor.
        return WTCAppContextHelper.getBean(PeriodSyncTaskParamService.class);
    }

    /**
     * 获取 期间同步批量任务请求 额外参数
     *
     * @param customParams 界面设置的额外参数
     */
    public PeriodTaskRepVo getPeriodSyncTaskReqVo(Map<String, Object> customParams) {
        // A null map or a missing key ends in KDBizException. A value that is not a Base64 String
        // would fail at the cast instead.
        if (customParams != null && customParams.get("PerPeriodTaskRepVo") != null) {
            Object settleTaskReqVoData = customParams.get("PerPeriodTaskRepVo");
            return (PeriodTaskRepVo) SerializationUtils.deSerializeFromBase64((String) settleTaskReqVoData);
        } else {
            throw new KDBizException(ResManager.loadKDString("参数数据异常，无法执行考勤期间同步任务。", "PeriodSyncTaskParamService_0", "wtc-wtp-business", new Object[0]));
        }
    }

    /**
     * 表单参数映射
     *
     * @param periodTaskRepVo 参数实体
     */
    public WTCTaskRequestStd genPeriodTaskRequest(PeriodTaskRepVo periodTaskRepVo) {
        // Validation runs before any field of the value object is read.
        WTCValidatorHelper.verify(periodTaskRepVo);
        WTCTaskRequestStd request = new WTCTaskRequestStd();
        request.setTaskId(periodTaskRepVo.getTaskId());
        request.setVersion(periodTaskRepVo.getVersion());
        request.setCategory("wtp_period");
        request.setCreatorId(RequestContext.get().getCurrUserId());
        request.setSource(WTCSource.MANUAL.code);
        request.setTrial(false);
        request.setStartDate(periodTaskRepVo.getStartDate());
        request.setEndDate(periodTaskRepVo.getEndDate());
        request.setAppId("wtp");
        // The params are left empty here; PeriodTaskFormProcessorServiceImpl.genTaskForm later
        // replaces them with the form's custom params.
        request.setParams(Collections.emptyMap());
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        // The selected vids are matched against the id field of the attendance files. A vid with
        // no matching file adds nothing to the detail.
        attFileQueryParam.setqFilter(new QFilter("id", "in", periodTaskRepVo.getAttFileVidSet()));
        List<DynamicObject> dyList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        request.setDetail(HRAuthUtil.getAuthFieldByAttFileDynBatch(dyList));
        request.setDesc(periodTaskRepVo.getDescription());
        return request;
    }

    /**
     * 生成考勤期间同步任务表单
     *
     * @param attFileVidSet       选中的档案vid
     * @param startDate           起始日期
     * @param endDate             截至日期
     * @param description         描述
     * @param orgId               选中的归属组织
     * @param plugin              表单插件
     * @return 返回任务表单
     */
    public WTCTaskForm genWTCTaskForm(Set<Long> attFileVidSet, Date startDate, Date endDate, String description, Long orgId, IFormPlugin plugin) {
       // Passing a null version makes getPerPeriodTaskRepVo generate a number from the code rule.
       return genWTCTaskForm(attFileVidSet, startDate, endDate, description,orgId,plugin, null);
    }

    /**
     * 生成考勤期间同步任务表单
     *
     * @param attFileVidSet       选中的档案vid
     * @param startDate           起始日期
     * @param endDate             截至日期
     * @param description         描述
     * @param orgId               选中的归属组织
     * @param plugin              表单插件
     * @param version             版本号
     * @return 返回任务表单
     */
    public WTCTaskForm genWTCTaskForm(Set<Long> attFileVidSet, Date startDate, Date endDate, String description, Long orgId, IFormPlugin plugin, String version) {
        // A null or empty set is rejected before any task id or number is used up.
        if (attFileVidSet == null || attFileVidSet.size() == 0) {
            throw new KDBizException(ResManager.loadKDString("同步的考勤档案不允许为空。", "", "", new Object[0]));
        }
        PeriodTaskRepVo periodTaskRepVo = getPerPeriodTaskRepVo(attFileVidSet, startDate, endDate, description,orgId,version);

        WTCTaskForm taskForm = new WTCTaskForm();
        taskForm.setType("wtp_period");
        // The caption is the localized label joined to the version with a hyphen, for example
        // label-version.
        taskForm.setCaption(WTCStringUtils.joinStr(ResManager.loadKDString("人员考勤期间", "", "", new Object[0]), "-", periodTaskRepVo.getVersion()));
        taskForm.setCanStop(true);
        taskForm.setCanBackground(true);
        // The close callback, with action id task, is only attached when a plugin is given.
        if (plugin != null) {
            CloseCallBack closeCallBack = new CloseCallBack(plugin, "task");
            taskForm.setCloseCallBack(closeCallBack);
        }
        taskForm.setClickClassName("kd.wtc.wtp.formplugin.web.attperiod.PeriodTaskClick");
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(10);
        // The whole value object travels inside the form as one Base64 string under the key that
        // getPeriodSyncTaskReqVo reads.
        params.put("PerPeriodTaskRepVo", SerializationUtils.serializeToBase64(periodTaskRepVo));
        taskForm.setCustomParams(params);
        return taskForm;
    }

    /**
     * 构建同步任务参数对象
     *
     * @param attFileVidSet 选中的档案vid
     * @param startDate 起始日期
     * @param endDate 截至日期
     * @param description 描述
     * @param orgId 选中的归属组织
     * @param version 版本号
     */
    private PeriodTaskRepVo getPerPeriodTaskRepVo(Set<Long> attFileVidSet, Date startDate, Date endDate,
                                                   String description, Long orgId, String version) {
        PeriodTaskRepVo periodTaskRepVo = new PeriodTaskRepVo();
        periodTaskRepVo.setAttFileVidSet(attFileVidSet);
        periodTaskRepVo.setStartDate(startDate);
        periodTaskRepVo.setEndDate(endDate);
        periodTaskRepVo.setDescription(description);
        periodTaskRepVo.setOrgId(orgId);
        // 获取编号
        String number = version;
        // Only a null version triggers code-rule numbering for wtp_periodtask, using a new empty
        // object. Any non-null version, even an empty one, is kept.
        if (version == null) {
            number = CodeRuleServiceHelper.getNumber("wtp_periodtask",
                    BusinessDataServiceHelper.newDynamicObject("wtp_periodtask"),
                    null);
        }
        periodTaskRepVo.setVersion(number);
        // Each call gets a new global id, so two forms built from the same inputs still get
        // different task ids.
        long taskId = DB.genGlobalLongId();
        periodTaskRepVo.setTaskId(taskId);
        return periodTaskRepVo;
    }
}
