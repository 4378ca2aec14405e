/*
 * Drives the attendance-file schedule pages. It embeds a schedule list and a schedule card for
 * each schedule type into a file detail view. It opens modal bill forms for adding, editing and
 * changing rules, opens a history list filtered by boid, and builds date-overlap filters. addOp,
 * modifyOp and showHisVersion cast the view to ListView and read its bill form id, so they need a
 * list view. Values pass between pages as custom parameters, chiefly "boid" and "attfileid",
 * copied from the current view's show parameter onto the form being opened.
 */
package kd.wtc.wtp.business.attfile.schedule;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.relate.WTCLeftRelateService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.file.FileTypeEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * @Description 考勤档案排班相关操作
 */
public class AttFileSchedulePageService {

    /**
     * 根据当前考勤档案Id和指派时间查询对应的考勤档案版本ID
     * @param attFileBoId
     * @param date
     * @return
     */
    public static long getAttFileVid(long attFileBoId ,Date date) {
        // Queries every version of the single file boid, with current-only switched off, so the
        // filter below can pick the version valid on the given day.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        Set<Long> set = new HashSet<Long>(2);
        set.add(attFileBoId);
        attFileQueryParam.setSetBoIds(set);
        attFileQueryParam.setBeCurrent(false);
        attFileQueryParam.setProperties(AttFileQueryParam.baseProperties);
        // Truncating to the day start makes the time of day on the date irrelevant. The result is
        // compared against each version's bsed and bsled.
        Date endTime = WTCDateUtils.getDayStartTime(date);
        List<DynamicObject> attFileDyList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        List<DynamicObject> dynamicObjects = attFileDyList.stream().filter(item -> {
            // Keeps a version when bsed <= day start <= bsled, with both ends inclusive. For
            // example, day 15 against a version spanning day 10 to day 15 is kept, and against one
            // spanning day 16 to day 30 is dropped.
            return !(endTime.compareTo(item.getDate("bsed")) < 0 || endTime.compareTo(item.getDate("bsled")) > 0);
        }).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(dynamicObjects)) {
            // When several versions match, the first one returned by the query wins; 0 is returned
            // when no version covers the day.
            return dynamicObjects.get(0).getLong("id");
        }
        return 0L;
    }

    /**
     * <h1>展示排班信息</h1>
     *
     * @param view                   表单视图
     * @param attFileScheduleEnumArr 待处理的轨迹排班轨迹类型
     */
    public static void genShowScheduleDetails(IFormView view, AttFileScheduleEnum[] attFileScheduleEnumArr) {

        // Records in the page cache, keyed by the JSON text of the whole array, that these
        // schedule types have been rendered.
        view.getPageCache().put(JSON.toJSONString(attFileScheduleEnumArr), "true");

        for (AttFileScheduleEnum attFileScheduleEnum : attFileScheduleEnumArr) {


            // 排班类型既非考勤档案通用、也与当前档案类型不符时，隐藏对应区域
            Object fileType = view.getFormShowParameter().getCustomParam("filetype");
            if (!FileTypeEnum.ATTFILE.getFileType().equals(attFileScheduleEnum.getFileType()) && !attFileScheduleEnum.getFileType().equals(fileType)) {
                view.setVisible(Boolean.FALSE, new String[]{attFileScheduleEnum.getOutFlexKey()});
                view.setVisible(Boolean.FALSE, new String[]{attFileScheduleEnum.getCardFlexKey()});
                // A type skipped here also skips the permission check and gets neither a list nor
                // a card.
                continue;
            }
            // 判断权限
            String pageId = attFileScheduleEnum.getPageId();
            // 获取当前用户ID
            long userId = RequestContext.get().getCurrUserId();
            // 检查查看权限
            boolean hasViewPermission = PermissionServiceHelper.checkPermission(userId, view.getFormShowParameter().getAppId(), pageId, "47150e89000000ac");
            if (!hasViewPermission) {
                // Without view permission, both the outer area and the card area are hidden, just
                // as for a type that does not apply.
                view.setVisible(Boolean.FALSE, new String[]{attFileScheduleEnum.getOutFlexKey()});
                view.setVisible(Boolean.FALSE, new String[]{attFileScheduleEnum.getCardFlexKey()});
            } else {
                // The list opens into the type's inner flex and the card into its card flex, so
                // both containers must exist on the form.
                genDetailsScheduleList(view, attFileScheduleEnum, pageId);
                genDetailsScheduleCard(view, attFileScheduleEnum);
            }
        }
    }

    /**
     * 渲染排班卡片页面
     *
     * @param view               视图
     * @param attFileScheduleEnum 轨迹排班轨迹类型
     */
    private static void genDetailsScheduleCard(IFormView view, AttFileScheduleEnum attFileScheduleEnum) {

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(attFileScheduleEnum.getCardFlexKey());
        formShowParameter.setFormId("wtp_commonschedulecard");
        // The card gets the same boid and attfileid the host view was opened with, plus the
        // schedule page id and the type's display name.
        formShowParameter.setCustomParam("boid", view.getFormShowParameter().getCustomParam("boid"));
        formShowParameter.setCustomParam("currentRelatePage", attFileScheduleEnum.getPageId());
        formShowParameter.setCustomParam("attfileid", view.getFormShowParameter().getCustomParam("attfileid"));
        formShowParameter.setCustomParam("name", attFileScheduleEnum.getScheduleName());
        formShowParameter.setHasRight(true);
        view.showForm(formShowParameter);
    }

    /**
     * 渲染列表页面
     *
     * @param view               视图
     * @param attFileScheduleEnum 轨迹排班轨迹类型
     */
    private static void genDetailsScheduleList(IFormView view, AttFileScheduleEnum attFileScheduleEnum, String pageId) {

        ListShowParameter parameter = new ListShowParameter();

        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(attFileScheduleEnum.getInnerFlexKey());
        // One shared list form serves every type; setBillFormId below decides which schedule
        // entity it lists.
        parameter.setFormId("wtp_schedulerimlesslist");

        parameter.setBillFormId(pageId);
        parameter.setCustomParam("currentRelatePage", pageId);

        // The boid is passed twice, inside customvariables and as a plain parameter; addOp later
        // reads customvariables.boid from this list's show parameter.
        Map<String, Object> customVariables = new HashMap<>(2);
        customVariables.put("boid", view.getFormShowParameter().getCustomParam("boid"));
        parameter.setCustomParam("customvariables", customVariables);
        parameter.setCustomParam("attfileid", view.getFormShowParameter().getCustomParam("attfileid"));
        parameter.setCustomParam("boid", view.getFormShowParameter().getCustomParam("boid"));
        parameter.setCustomParam("listsource", "details");
        parameter.setHasRight(true);
        view.showForm(parameter);
        // Stores the embedded list's page id under the schedule page id. That id exists only after
        // showForm has created the list.
        view.getPageCache().put(pageId, parameter.getPageId());
    }

    /**
     * 新增或编辑排班信息
     * @param view
     * @param boId
     * @param isBaseSche 是否是基础排班
     */
    public static void addOp(IFormView view, Object boId, String isBaseSche, Object pkValue,  Object attFileBoId) {

        BillShowParameter parameter = new BillShowParameter();
        // The bill form is the one the list displays, so view must be a ListView for this cast.
        parameter.setFormId(((ListView) view).getBillFormId());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setParentPageId(view.getPageId());
        // A non-null boId opens that record by primary key; otherwise the form is flagged as a new
        // record.
        if (boId != null) {
            parameter.setPkId(boId);
            parameter.setCustomParam("isAddNew", "false");
        } else {
            parameter.setCustomParam("isAddNew", "true");
        }

        // With the top common search shown, the passed attFileBoId is used as is. Otherwise
        // customvariables.boid wins. Without it, the first non-null of attFileBoId, the view's
        // attfileid, then its boid is used.
        if(WTCLeftRelateService.isShowTopCommonSearch(view)){
            parameter.setCustomParam("attfileid", attFileBoId);
        }else{
            Map<String, Object> customParam = (Map) view.getFormShowParameter().getCustomParam("customvariables");
            if (customParam == null || customParam.get("boid") == null) {
                attFileBoId = attFileBoId != null ? attFileBoId : view.getFormShowParameter().getCustomParam("attfileid");
                attFileBoId = attFileBoId != null ? attFileBoId : view.getFormShowParameter().getCustomParam("boid");
                parameter.setCustomParam("attfileid", attFileBoId);
            } else {
                Object attFileId = ((Map)view.getFormShowParameter().getCustomParam("customvariables"))
                        .get("boid");
                parameter.setCustomParam("attfileid", attFileId);
            }
        }
        parameter.setCustomParam("isBaseSche", isBaseSche);
        // A row primary key makes this an edit of that row. Without one, the form opens in add-new
        // mode and the host's isHavePlan parameter is passed through.
        if (pkValue != null) {
            parameter.setCustomParam("rowid",pkValue);
            parameter.setStatus(OperationStatus.EDIT);
        }else{
            parameter.setCustomParam("isHavePlan", view.getFormShowParameter().getCustomParam("isHavePlan"));
            parameter.setStatus(OperationStatus.ADDNEW);
        }
        parameter.setCustomParam("operation", "edit");
        view.showForm(parameter);
    }

    /**
     * 修改排班规则
     * @param view
     * @param pkId
     */
    public static void modifyOp(IFormView view, Object pkId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(((ListView) view).getBillFormId());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        view.getFormShowParameter().getFormName().replace(ResManager.loadKDString("列表", "AttFileSchedulePageService_1", "wtc-wtp-business", new Object[0]), "");
        parameter.setParentPageId(view.getPageId());
        parameter.setStatus(OperationStatus.EDIT);
        parameter.setPkId(pkId);

        // The attfileid comes from the stored row, not from the view's parameters, so pkId must
        // exist in the bill entity.
        Object attFileId = getAttFileBoId((ListView) view, pkId);
        parameter.setCustomParam("attfileid", attFileId);
        parameter.setCustomParam("isBaseSche", "false");

        parameter.setCustomParam("rowid", pkId);
        parameter.setCustomParam("operation", "editrule");
        // This is set only when the top common search is shown, so the opened form can tell which
        // entry path it came from.
        if(WTCLeftRelateService.isShowTopCommonSearch(view)){
            parameter.setCustomParam("is_show_top_common_search", Boolean.TRUE);
        }
        view.showForm(parameter);
    }


    /**
     * Loads the row by primary key and returns the id of its attfileid reference.
     */
    private static Object getAttFileBoId(ListView view, Object pkId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(view.getBillFormId());
        DynamicObject dynamicObject = helper.queryOne("boid,attfileid", pkId);
        return dynamicObject.get("attfileid.id");
    }

    public static void showHisVersion(IFormView view, Object pkId) {
        String billFormId = ((ListView) view).getBillFormId();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(billFormId);
        // Looks up the boid shared by all versions of the clicked row. If the row is not found,
        // boid stays 0 and the list filters on boid 0.
        DynamicObject boidDy = helper.queryOne("boid", new QFilter("id", "=", pkId));
        long boid = 0L;
        if (boidDy != null) {
            boid = boidDy.getLong("boid");
        }
        ListShowParameter parameter = new ListShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setBillFormId(billFormId);

        List<QFilter> qFilters = new ArrayList<QFilter>(1);
        qFilters.add(new QFilter("boid", "=", boid));
        parameter.getListFilterParameter().setQFilters(qFilters);
        // Removes the localized word for list from the current form name, so the caption reads as
        // the entity name followed by the change-record suffix.
        String formName = view.getFormShowParameter().
                getFormName().replace(ResManager.loadKDString("列表", "AttFileSchedulePageService_1", "wtc-wtp-business", new Object[0]), "");

        String caption = ResManager.loadKDString("%s变更记录", "AttFileSchedulePageService_6", "wtc-wtp-business", new Object[]{formName});
        parameter.setCaption(caption);
        parameter.setCustomParam("isShowHisVersion", Boolean.TRUE);
        parameter.setCustomParam("fromPage", "fromHisAction");
        // The history list receives the clicked row's attfileid as its boid parameter.
        parameter.setCustomParam("boid", getAttFileBoId((ListView) view, pkId));
        view.showForm(parameter);
    }

    public static void refreshList(IFormView view) {
        IFormView parentView = view.getParentView();
        // With no parent view nothing happens. Otherwise the parent runs its refresh operation,
        // and the resulting action is sent to the parent through this view.
        if (parentView != null) {
            parentView.invokeOperation("refresh");
            view.sendFormAction(parentView);
        }
    }

    /**
     * 构建开始结束时间过滤信息
     *
     * @param beginDate
     * @param endDate
     * @return
     */
    public static QFilter getScheduleDateFileters(Object beginDate, Object endDate, boolean isHisTime) {
        String startDateStr;
        String endDateStr;
        // History versions are bounded by bsed and bsled; other rows by startdate and enddate.
        if (isHisTime) {
            startDateStr = "bsed";
            endDateStr = "bsled";
        } else {
            startDateStr = "startdate";
            endDateStr = "enddate";
        }
        // Three cases are ORed: the row covers endDate, the row lies inside the range, or the row
        // covers beginDate. With begin day 10 and end day 20, a row from day 15 to 25 matches the
        // first, day 12 to 18 the second, day 5 to 15 the third, and day 1 to 5 none.
        QFilter qFilters = new QFilter(startDateStr, "<=", endDate).and(new QFilter(endDateStr, ">=", endDate));
        qFilters.or(new QFilter(startDateStr, ">=", beginDate).and(new QFilter(endDateStr, "<=", endDate)));
        qFilters.or(new QFilter(startDateStr, "<=", beginDate).and(new QFilter(endDateStr, ">=", beginDate)));
        return qFilters;
    }

    /**
     * Filters the wtp_attfilebase records with this boid down to the one flagged as the current
     * version.
     */
    public static DynamicObject queryAttFileDyByBoid(Long boid){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attfilebase");
        QFilter qFilter = new QFilter("boid", "=", boid);
        qFilter.and(new QFilter("iscurrentversion", "=", Boolean.TRUE));
        return helper.loadDynamicObject(qFilter);
    }
}
