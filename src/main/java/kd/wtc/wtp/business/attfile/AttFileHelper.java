/*
 * Static helpers for attendance file forms and their schedules: UI adjustments such as trimming
 * employee group filters, limiting F7 lists to the chosen organization and toggling the card
 * field, plus validations run before a file version is saved. checkModifyFile chains its checks in
 * a fixed order: the date rules in checkFileStartDate, then version authority through
 * checkAttFileVersionAuth, which sorts and merges each file's version ranges and tests
 * containment, then lock and freeze state. Card duplication is checked first within a batch by
 * checkCardHelper and then against stored card schedules and the current versions of their owning
 * files. Query helpers build file queries and list or permission filters from the current user's
 * rights. The only shared state is the lazily filled static set of authorized employee group
 * types.
 */
package kd.wtc.wtp.business.attfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.util.WTCPermUtils;
import kd.wtc.wtbs.business.web.DataBaseValidatorService;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HAOSMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.business.web.wtte.sysparam.AttRecordParamService;
import kd.wtc.wtbs.common.enums.AttFilePlanEnum;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.enums.file.FileTypeEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.predata.hbss.PreDataBizType;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.wtte.common.model.AttRecordParam;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.constants.AttFileConstants;
import kd.wtc.wtp.common.constants.MuTableTuple;
import kd.wtc.wtp.common.enums.FileGroupEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * 人员档案帮助类
 */
public class AttFileHelper implements AttFileConstants {

    /**
     * Only static members are used, so the private constructor keeps the class from being
     * instantiated.
     */
    private AttFileHelper() {

    }

    /**
     * Used only by getEmpStartDate, which logs the entity when it carries no position-organization
     * relation id.
     */
    private static final Log LOGGER = LogFactory.getLog(AttFileHelper.class);

    /**
     * 授权的人员组类型id集合
     */
    private final static Set<Long> AUTH_EMP_GROUP_TYPE_IDS = Sets.newHashSetWithExpectedSize(16);

    /**
     * 获取授权的人员组类型id集合
     *
     * @return
     */
    public static Set<Long> getAuthEmpGroupType() {
        // The shared set is filled on the first call with one preset business type id and never
        // emptied, so later calls return the same filled instance. Callers receive the mutable
        // static set itself, so adding to it changes the authorized types for every caller.
        if (AUTH_EMP_GROUP_TYPE_IDS.isEmpty()) {
            AUTH_EMP_GROUP_TYPE_IDS.add(PreDataBizType.PD_104010L);
        }
        return AUTH_EMP_GROUP_TYPE_IDS;
    }


    /**
     * 从人员组过滤列中移除非授权类型的人员组
     *
     * @param args
     * @param empGroupFieldName
     */
    public static void empGroupFilterContainer(FilterContainerInitArgs args, String empGroupFieldName) {
        // 获取到filtercontainer下的filtercolumn
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        // Only the filter column whose field name equals empGroupFieldName is trimmed; other
        // columns are left untouched, and if no column matches, nothing is queried.
        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            String fieldName = commonFilterColumn.getFieldName();
            if (empGroupFieldName.equals(fieldName)) {
                // The matching column is cast to CommonBaseDataFilterColumn, so the employee group
                // field is expected to be a base-data filter column.
                List<ComboItem> comboItems = ((CommonBaseDataFilterColumn) commonFilterColumn).getComboItems();
                HRBaseServiceHelper empGroupServiceHelper = new HRBaseServiceHelper("hbss_empgroup");
                // Loads the ids of employee groups whose business field is outside the types from
                // getAuthEmpGroupType; these are the groups to hide from the combo list.
                DynamicObject[] empGroupDys = empGroupServiceHelper.queryOriginalArray("id", new QFilter[]{new QFilter("bussinessfield", "not in", getAuthEmpGroupType())});
                if (empGroupDys != null && empGroupDys.length > 0) {
                    // Ids are turned into strings so they can be matched against combo item
                    // values, which are compared here as strings.
                    Set<String> empGroupIds = Arrays.stream(empGroupDys).map((emp) -> String.valueOf(emp.getLong("id"))).collect(Collectors.toSet());
                    comboItems.removeIf(next -> empGroupIds.contains(next.getValue()));
                }
            }
        }

    }

    /**
     * Thin delegate: direct superiors are looked up by the HRPIM service and returned keyed by the
     * ids passed in.
     */
    public static Map<Long, List<Map<String, Object>>> getDirectSuperiorByDepempId(List<Long> depId) {
        return HRPIMServiceImpl.getInstance().getDirectSuperiorByDepempId(depId);
    }

    /**
     * 根据组织获取其主管
     *
     * @param adminOrgId
     * @return
     */
    public static List<Map<String, Object>> getMainChargeByOrg(List<Long> adminOrgId) {
        // Thin delegate to the HRPIM service; the result is one flat list of maps for all the
        // given administrative organizations.
        return HRPIMServiceImpl.getInstance().getMainChargeByOrg(adminOrgId);
    }


    /**
     * 设置是否行政管理字段的值
     *
     * @param name
     * @param model
     */
    public static void setIsManaged(String name, IDataModel model) {
        // Reacts only to changes of the two organization fields; any other field name leaves
        // ismanaged as it is.
        if ("adminorg".equals(name) || "affiliateadminorg".equals(name)) {
            DynamicObject entity = model.getDataEntity();
            Long adminOrgId = entity.getLong("adminorg.id");
            Long affiliateAdminOrgId = entity.getLong("affiliateadminorg.id");
            // ismanaged becomes true when the affiliate organization differs from the
            // administrative organization: ids 10 and 10 give false, 10 and 20 give true. Boxed
            // Longs are compared with equals, so value equality decides.
            model.setValue("ismanaged", !affiliateAdminOrgId.equals(adminOrgId));
        }
    }

    /**
     * 设置考勤卡号是否必录
     *
     * @param view
     */
    public static void setCardIsMustInput(IDataModel model, IFormView view) {
        // Nothing happens on forms without a mode control, so the card field is only adjusted
        // where the attendance mode is shown.
        Control control = view.getControl("mode");
        if (control != null) {
            String mode = model.getDataEntity().getString("mode");
            TextEdit card = view.getControl("card");
            if (card != null) {
                // The card is required for every mode except the no-card code; an empty or null
                // mode also makes it required here, unlike getCardIsMustInput, which returns false
                // for an empty mode.
                card.setMustInput(!AttModeEnum.NO_CARD.getCode().equals(mode));
            }
            // The card field is refreshed even when the card control itself is not on the view.
            view.updateView("card");
        }
    }

    /**
     * 获取考勤卡号是否必录
     */
    public static boolean getCardIsMustInput(String mode) {
        // 若选择的是无卡考勤，则取消考勤卡号的必录属性，当用自然人修改的时候，会出现读取attfilecache没有这个属性的值的情况
        if (HRStringUtils.isEmpty(mode)) {
            // An empty or null mode is treated as not requiring a card.
            return false;
        }
        // Same rule as setCardIsMustInput for a non-empty mode: required unless the mode equals
        // the no-card code.
        return !AttModeEnum.NO_CARD.getCode().equals(mode);
    }

    /**
     * 选择工作日历后设置时区，若无时区
     *
     * @param name
     * @param model
     */
    public static void setTimeZoneByWs(String name, IDataModel model) {
        // Only a change of the ws field triggers this. The time zone is copied from the schedule's
        // timezoneid only while tz is still empty, so a time zone already chosen is never
        // overwritten.
        if ("ws".equals(name)) {
            DynamicObject worksch = model.getDataEntity().getDynamicObject("ws");
            DynamicObject timeZone = model.getDataEntity().getDynamicObject("tz");
            if (!HRObjectUtils.isEmpty(worksch) && HRObjectUtils.isEmpty(timeZone)) {
                model.setValue("tz", worksch.getDynamicObject("timezoneid"));
            }
        }
    }

    /**
     * 给所有新增的档案信息页签基础资料字段设置监听事件
     *
     * @param view
     * @param selectListener
     */
    public static void addFileEntrySelectListener(IFormView view, BeforeF7SelectListener selectListener) {
        // Every plan type in AttFilePlanEnum gets the listener when its control is on the form;
        // missing plan controls are skipped.
        for (AttFilePlanEnum value : AttFilePlanEnum.values()) {
            String sign = value.getSign();
            BasedataEdit planBaseDataEdit = view.getControl(sign);
            if (planBaseDataEdit != null) {
                planBaseDataEdit.addBeforeF7SelectListener(selectListener);
            }
        }
        // Unlike the plan controls, the period and ws controls are not null-checked, so both are
        // expected to exist on the view.
        BasedataEdit periodBaseDataEdit = view.getControl("period");
        periodBaseDataEdit.addBeforeF7SelectListener(selectListener);
        BasedataEdit wsBaseDataEdit = view.getControl("ws");
        wsBaseDataEdit.addBeforeF7SelectListener(selectListener);
    }

    /**
     * 基础资料F7选择事件
     *
     * @param event BeforeF7SelectEvent
     * @param key   基础资料字段key
     */
    public static void setEntryF7QFilter(BeforeF7SelectEvent event, String key, IFormView view, DynamicObject entity) {

        // All listed keys share the same organization rule; any other key leaves the F7 event
        // unchanged.
        switch (key) {
            case "vp":
            case "tp":
            case "otp":
            case "ex":
            case "ad":
            case "idp":
            case "mhs":
            case "att":
            case "cp":
            case "fm":
            case "period":
            case "ws":
            case "atttag":
                // 1 校验组织是否录入，若无录入提示：请先选择“考勤组织”。
                DynamicObject org = entity.getDynamicObject("org");
                // Without an attendance organization the F7 is cancelled and an error notification
                // is shown, so nothing can be picked before the organization is set.
                if (HRObjectUtils.isEmpty(org)) {
                    view.showErrorNotification(ResManager.loadKDString("请先选择“考勤组织”。",
                            "AttFileHelper_0", "wtc-wtp-business", new Object[0]));
                    event.setCancel(true);
                    return;
                }
                // 只能选择当前考勤组织下该单据配置的规则
                ListShowParameter showParameter = (ListShowParameter)event.getFormShowParameter();
                showParameter.setUseOrgId(org.getLong("id"));
                break;
            default:
                // 默认不做处理
                break;
        }
    }

    /**
     * 设置实体对象属性 主要是因为执行校验里面不能直接设置
     *
     * @param fileDataEntity
     * @param key
     * @param value
     */
    private static void setDataEntity(IDataModel model, DynamicObject fileDataEntity, String key, Object value) {
        // With a model the value goes through setValue, so form change handling applies; without
        // one, as during validation, it is written straight into the entity.
        if (model != null) {
            model.setValue(key, value);
        } else {
            fileDataEntity.set(key, value);
        }
    }


    /**
     * 根据用工人员获取用工关系，判断是否停止用工操作
     *
     * @param employeeId 用工id
     * @return
     */
    public static Map<String, Object> checkEmployee(Long employeeId) {
        // Reads the employment relation of the employee from the HRPIM service.
        Map<String, Object> hrPiEmpEntrElMap = HRPIMServiceImpl.getInstance().getEmpentrel(employeeId);
        // The result always holds labrelstatusprd_stop; enddate is added only when the relation
        // status equals LABRELSTATUSPRD_STOP_ID. A null relation map yields the false flag alone,
        // so callers must treat a missing enddate as not stopped.
        Map<String, Object> res = Maps.newHashMapWithExpectedSize(2);
        res.put("labrelstatusprd_stop", Boolean.FALSE);
        if (hrPiEmpEntrElMap != null && AttFileHelper.LABRELSTATUSPRD_STOP_ID.equals(hrPiEmpEntrElMap.get("labrelstatusprd_id"))) {
            res.put("labrelstatusprd_stop", Boolean.TRUE);
            res.put("enddate", hrPiEmpEntrElMap.get("enddate"));
        }
        return res;
    }

    /**
     * 检查档案版本权限;
     *
     * @param dataEntities 档案dataEntities
     * @param attFileList  档案全部版本list
     * @param type         0增删改 1排班导入
     * @param ifSchImport  是否排班导入
     * @return
     */
    public static Map<Long, String> checkAttFileVersionAuth(DynamicObject[] dataEntities, List<DynamicObject> attFileList, int type, boolean ifSchImport) {
        // Maps each file boid to an error message; boids without an entry passed, so an empty map
        // means every entity is covered by an authorized version range.
        Map<Long, String> fileBoIdCheckAuthMsg = Maps.newHashMapWithExpectedSize(16);
        if (dataEntities != null && dataEntities.length > 0) {
            Set<Long> fileBoIdSet;
            // For type 0 the attFileList argument is replaced by all versions of the entities'
            // boids, queried with permission checking. Otherwise the caller's list is kept after
            // dropping rows flagged as current version, and boids come from each entity's
            // attfileid.
            if (type == 0) {
                // 1 查询档案全部版本
                fileBoIdSet = Arrays.stream(dataEntities).map(dy -> dy.getLong("boid")).collect(Collectors.toSet());
                attFileList = AttFileHelper.getAttFileByFileBoId(fileBoIdSet, true);
            } else {
                // 1 校验排班档案
                attFileList = attFileList.stream().filter(dy -> !dy.getBoolean("iscurrentversion")).collect(Collectors.toList());
                fileBoIdSet = Arrays.stream(dataEntities).map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid")).collect(Collectors.toSet());
            }
            // Versions are grouped per boid once; getFileBoIdDateRange also reads this map to find
            // a file's first version.
            Map<Long, List<DynamicObject>> boIdFileListMap = attFileList.stream().collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
            fileBoIdSet.forEach(fileBoId -> {
                List<DynamicObject> fileList = boIdFileListMap.get(fileBoId);
                // When no versions exist for a boid, the else branch records the message that no
                // version range is authorized, with no dates in it.
                if (WTCCollections.isNotEmpty(fileList)) {
                    // Sorting by bsed ascending, in place, matters because mergeDateRangeList only
                    // joins neighbouring ranges. Example: versions D11–D20 and D1–D10 sort to
                    // D1–D10, D11–D20 and then merge into D1–D20.
                    sortAttFileList(fileList, "bsed", false);
                    List<MuTableTuple<Date, Date>> dateRangeList = fileList.stream().map(dy -> new MuTableTuple<>(dy.getDate("bsed"), dy.getDate("bsled"))).collect(Collectors.toList());
                    // 合并首尾相接的日期范围
                    mergeDateRangeList(dateRangeList);
                    Map<Long, List<MuTableTuple<Date, Date>>> fileBoIdDateRangeListMap = Maps.newHashMapWithExpectedSize(boIdFileListMap.size());
                    fileBoIdDateRangeListMap.put(fileBoId, dateRangeList);

                    // 2 校验档案版本日期范围
                    if (WTCCollections.isNotEmpty(fileBoIdDateRangeListMap)) {
                        // Every entity is scanned again for each boid, and only those whose own
                        // boid matches are checked. Continuing the example, an entity spanning
                        // D5–D15 lies inside D1–D20 and passes, while D5–D25 fails with a message
                        // naming D5 and D25; a later failure for the same boid overwrites the
                        // earlier message.
                        Arrays.stream(dataEntities).forEach(dy -> {
                            Tuple<Long, Tuple<Date, Date>> fileBoIdDateRange = getFileBoIdDateRange(type, dy, ifSchImport, boIdFileListMap);
                            // 只校验属于当前档案的数据
                            if (fileBoIdDateRange != null && fileBoId.equals(fileBoIdDateRange.getKey())) {
                                if (!checkIfHaveAuth(fileBoIdDateRangeListMap.get(fileBoIdDateRange.getKey()), fileBoIdDateRange.getValue().getKey(), fileBoIdDateRange.getValue().getValue())) {
                                    // 设置错误信息
                                    AttFileHelper.setFileVersionCheckErrMsg(fileBoIdCheckAuthMsg, fileBoIdDateRange.getKey(), fileBoIdDateRange.getValue().getKey(), fileBoIdDateRange.getValue().getValue());
                                }
                            }
                        });
                    }
                } else {
                    // 设置错误信息
                    AttFileHelper.setFileCheckErrMsg(fileBoIdCheckAuthMsg, fileBoId);
                }
            });
        }
        return fileBoIdCheckAuthMsg;
    }

    /**
     * 设置档案权限校验异常信息
     *
     * @param fileBoIdCheckAuthMsg
     * @param fileBoId
     * @param startDate
     * @param endDate
     */
    private static void setFileVersionCheckErrMsg(Map<Long, String> fileBoIdCheckAuthMsg, Long fileBoId, Date startDate, Date endDate) {
        // Dates are formatted as yyyy-MM-dd and inserted into the localized message in start, end
        // order.
        fileBoIdCheckAuthMsg.put(fileBoId, AttFileKDString.getNonAttFileVersionDateRangeAuth(new Object[]{
                WTCDateUtils.date2Str(startDate, "yyyy-MM-dd"),
                WTCDateUtils.date2Str(endDate, "yyyy-MM-dd")}));
    }

    /**
     * 设置档案权限校验异常信息
     *
     * @param fileBoIdCheckAuthMsg
     * @param fileBoId
     */
    private static void setFileCheckErrMsg(Map<Long, String> fileBoIdCheckAuthMsg, Long fileBoId) {
        // Used when a boid has no version list at all, so the message carries no dates.
        fileBoIdCheckAuthMsg.put(fileBoId, AttFileKDString.getNonAttFileAnyVersionDateRangeAuth());
    }


    /**
     * 从数据源中获取档案boid,开始日期，结束日期
     *
     * @param type         0增删改 1排班导入
     * @param dy
     * @param ifSchImport  是否排班导入
     * @param boIdFileListMap 档案全部版本boId对象映射
     * @return
     */
    private static Tuple<Long, Tuple<Date, Date>> getFileBoIdDateRange(int type, DynamicObject dy, boolean ifSchImport, Map<Long, List<DynamicObject>> boIdFileListMap) {
        // Type 0 entities are file versions themselves: boid, bsed and bsled, with an open bsled
        // replaced by the history maximum end date so open-ended versions can still be compared.
        if (type == 0) {
            return new Tuple<>(dy.getLong("boid"), new Tuple<>(dy.getDate("bsed"), dy.getDate("bsled") == null ? WTCHisServiceHelper.getMaxEndDate() : dy.getDate("bsled")));
        } else {
            // Schedule entities are identified by their entity name with "_dg" removed; a name
            // that matches no AttFileScheduleEnum yields null, and the caller then skips that
            // entity.
            AttFileScheduleEnum attFileScheduleEnum = AttFileScheduleEnum.getAttFileScheduleEnumByPageId((dy.getDataEntityType().getName()).replace("_dg", ""));
            if (attFileScheduleEnum != null) {
                long fileBoId = WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid");
                // Time-line schedules use bsed and bsled; others use startdate and enddate, again
                // with a missing end replaced by the maximum end date.
                if (attFileScheduleEnum.isTimeHis()) {
                    // With ifSchImport, the start is the first element's startdate. That list is
                    // in bsed order only because checkAttFileVersionAuth sorts it first. A boid
                    // missing from the map returns null, and its file is reported by the caller.
                    List<DynamicObject> fileVersionList = boIdFileListMap.get(fileBoId);
                    if (fileVersionList == null) {
                        return null;
                    }
                    Date fileStartDate = fileVersionList.get(0).getDate("startdate");
                    // Example with ifSchImport: a schedule row with bsed D8 for a file whose
                    // earliest version starts D1 is checked from D1, so the span from the file's
                    // start onward must be covered.
                    return new Tuple<>(fileBoId, new Tuple<>(ifSchImport ? fileStartDate : dy.getDate("bsed"), dy.getDate("bsled") == null ? WTCHisServiceHelper.getMaxEndDate() : dy.getDate("bsled")));
                } else {
                    return new Tuple<>(fileBoId, new Tuple<>(dy.getDate("startdate"), dy.getDate("enddate") == null ? WTCHisServiceHelper.getMaxEndDate() : dy.getDate("enddate")));
                }
            }
            return null;
        }
    }


    /**
     * 判断日期范围是否被档案版本的某个日期范围覆盖
     *
     * @param dateRangeList
     * @param beginDate
     * @param endDate
     * @return
     */
    private static boolean checkIfHaveAuth(List<MuTableTuple<Date, Date>> dateRangeList, Date beginDate, Date endDate) {
        // Returns true as soon as one merged range contains beginDate through endDate inclusively;
        // spanning two separate ranges is not enough. With ranges D1–D10 and D15–D20, D2–D9 passes
        // but D8–D16 fails. An empty list returns false.
        for (MuTableTuple<Date, Date> dateRange : dateRangeList) {
            if (beginDate.getTime() >= dateRange.getKey().getTime() && endDate.getTime() <= dateRange.getValue().getTime()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 合并日期范围，若前一个日期范围结束日期是后一个日期范围的前一天，那么合并日期范围；（处理没有断点的数据）
     *
     * @param dateRangeList
     */
    private static void mergeDateRangeList(List<MuTableTuple<Date, Date>> dateRangeList) {
        // The list is changed in place and must already be sorted by start. Walking backwards
        // folds a merge at i+1 in before position i is looked at, so a chain collapses in one
        // pass: D1–D10, D11–D20, D21–D30 becomes D11–D30 at i=1 and D1–D30 at i=0.
        if (WTCCollections.isNotEmpty(dateRangeList)) {
            for (int i = dateRangeList.size() - 1; i >= 0; i--) {
                MuTableTuple<Date, Date> dateRange = dateRangeList.get(i);
                if (i < dateRangeList.size() - 1) {
                    MuTableTuple<Date, Date> afterDateRange = dateRangeList.get(i + 1);
                    // Neighbours merge only when the next range starts exactly one day after this
                    // one ends, compared in milliseconds; overlapping ranges or ranges with
                    // different times of day stay separate.
                    if (WTCDateUtils.addDays(dateRange.getValue(), 1).getTime() == afterDateRange.getKey().getTime()) {
                        dateRangeList.remove(afterDateRange);
                        dateRange.setValue(afterDateRange.getValue());
                    }
                }
            }
        }
    }

    /**
     * 检查修改档案是否满足条件；
     *
     * @param dataEntity
     * @return
     */
    public static String checkModifyFile(DynamicObject dataEntity) {
        // Checks run in a fixed order and the first non-empty message is returned; an empty string
        // means the modification is allowed.
        String msg;
        // 0 检验生效日期是否合理；
        msg = checkFileStartDate(dataEntity);
        if (HRStringUtils.isNotEmpty(msg)) {
            return msg;
        }
        // 1 校验档案版本权限
        Map<Long, String> fileBoIdMsgMap = AttFileHelper.checkAttFileVersionAuth(new DynamicObject[]{dataEntity}, null, 0, false);
        msg = fileBoIdMsgMap.get(dataEntity.getLong("boid"));
        if (HRStringUtils.isNotEmpty(msg)) {
            return msg;
        }
        Long fileBoid = dataEntity.getLong("boid");

        // 2 校验冻结锁定信息
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(Lists.newArrayList(fileBoid));
        //锁定
        Map<Long, Date> storageMap = attStateInfoBOS.stream().filter(arg -> arg.getLockTo() != null).collect(Collectors.toMap(AttStateInfoBO::getFileBoid, AttStateInfoBO::getLockTo, (oldValue, newValue) -> oldValue));
        Date storageDate = storageMap.get(fileBoid);
        //停止
        if (AttStatusEnum.ATT_STOP.getCode().equals(dataEntity.getString("atttag.attendstatus"))) {
            PerAttPeriodQueryParam perAttPeriodQueryParam = new PerAttPeriodQueryParam();
            perAttPeriodQueryParam.setAttFileBoIdSet(Sets.newHashSet(fileBoid));
            perAttPeriodQueryParam.setStartDate(storageDate);
            perAttPeriodQueryParam.setEndDate(storageDate);
            List<PerAttPeriod> perAttPeriodList = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(perAttPeriodQueryParam);
            if (!CollectionUtils.isEmpty(perAttPeriodList)) {
                PerAttPeriod perAttPeriod = perAttPeriodList.get(0);
                Date fileBseDate = WTCDateUtils.addDays(dataEntity.getDate("bsed"), -1);
                if (fileBseDate.after(perAttPeriod.getPerAttBeginDate()) && fileBseDate.before(perAttPeriod.getPerAttEndDate())) {
                    return ResManager.loadKDString("停止考勤日期所在人员考勤期间存在锁定状态，请先解锁后操作。", "AttFileHelper_23", "wtc-wtp-business", new Object[0]);
                }
            }
        }
        // 生效日期只能晚于已锁定至日期
        if (storageDate != null && !dataEntity.getDate("bsed").after(storageDate)) {
            return String.format(Locale.ROOT, ResManager.loadKDString("生效日期只能晚于该人员的已锁定至%s。"
                    , "AttFileHelper_2", "wtc-wtp-business", new Object[0]), HRDateTimeUtils.format(storageDate, "yyyy-MM-dd"));
        }
        // 3 校验冻结信息
        AttRecordParam attRecordParam = AttRecordParamService.getAttRecordParam(WTCDynamicObjectUtils.getBaseDataId(dataEntity, "org"));
        if (attRecordParam != null && attRecordParam.isAttefile()) {
            // Only the first state record per boid is kept, and a file with no state record
            // passes.
            Map<Long, AttStateInfoBO> frozeAllInfoMap = attStateInfoBOS.stream().collect(Collectors.toMap(AttStateInfoBO::getFileBoid, Function.identity(), (oldValue, newValue) -> oldValue));
            AttStateInfoBO attStateInfoBO = frozeAllInfoMap.get(fileBoid);
            if (attStateInfoBO == null) {
                return "";
            }
            Date frozenStartDate = attStateInfoBO.getFrozenStartDate();
            Date frozenEndDate = attStateInfoBO.getFronzenEnDate();
            // 若已冻结的日期范围存在交集，则不允许编辑档案信息
            if (checkFrozenDate(frozenStartDate, frozenEndDate, dataEntity)) {
                return String.format(ResManager.loadKDString("已冻结的日期范围内不允许编辑档案信息，已冻结范围：%1$s至%2$S。",
                        "AttFileHelper_19", "wtc-wtp-business", new Object[0]), HRDateTimeUtils.format(frozenStartDate, "yyyy-MM-dd"), HRDateTimeUtils.format(frozenEndDate, "yyyy-MM-dd"));
            }
        } else {
            return "";
        }
        return "";
    }

    /**
     * Returns true when the version overlaps the frozen range in any of three ways, and false when
     * either frozen bound is missing. With frozen D10–D20: version from D15 matches case 1, D5–D25
     * or D5 open-ended matches case 2, D1–D12 matches case 3, while D1–D9 or D25 open-ended match
     * none.
     */
    private static boolean checkFrozenDate(Date frozenStartDate, Date frozenEndDate, DynamicObject dataEntity) {
        if (frozenStartDate != null && frozenEndDate != null) {
            // 修改档案的时间范围
            Date modifyTime = dataEntity.getDate("bsed");

            Date endDate = dataEntity.getDate("bsled");
            // 情况1: 已冻结时间范围包括档案生效时间
            if (frozenStartDate.compareTo(modifyTime) <= 0 &&
                    frozenEndDate.compareTo(modifyTime) >= 0) {
                return true;

            }

            // 情况2: 档案时间范围包括已冻结时间范围
            boolean check = (endDate == null || endDate.compareTo(frozenEndDate) >= 0) &&
                    modifyTime.compareTo(frozenStartDate) <= 0;
            if (check) {
                return true;
            }

            // 情况3：档案结束时间在已冻结开始与结束范围内
            return endDate != null && frozenStartDate.compareTo(endDate) <= 0 &&
                    frozenEndDate.compareTo(endDate) >= 0;
        }
        return false;
    }

    private static Date getEmpStartDate(DynamicObject dataEntity) {
        // The relation field may hold a raw id or a base-data object, so its runtime type decides
        // whether the id is read directly or through .id.
        Long empPosOrgRel = dataEntity.get("hrpiempposorgrel") instanceof Long ? dataEntity.getLong("hrpiempposorgrel") : dataEntity.getLong("hrpiempposorgrel.id");
        // A zero id means the hrpiempposorgrel field is empty, so the empposorgrel field is tried
        // instead; if that is zero as well, the entity is logged before the load.
        if (empPosOrgRel == 0) {
            empPosOrgRel = dataEntity.get("empposorgrel") instanceof Long ? dataEntity.getLong("empposorgrel") : dataEntity.getLong("empposorgrel.id");
        }
        if(empPosOrgRel == 0){
            LOGGER.info("fileEntity{}", dataEntity.toString());
        }
        HRBaseServiceHelper empPosOrgRelService = new HRBaseServiceHelper("hrpi_empposorgrel");
        // Loads the position-organization relation and returns its startdate, which
        // checkFileStartDate uses as the earliest allowed bsed.
        DynamicObject empPosOrgRelDy = empPosOrgRelService.loadSingle(empPosOrgRel);
        return empPosOrgRelDy.getDate("startdate");
    }

    /**
     * Returns an empty string when either argument is null or the check passes, otherwise a
     * localized tip.
     */
    private static String checkOrgStartDate(Long affiliateAdminOrgId, Date bsedDate) {
        String errMsg = "";
        if (affiliateAdminOrgId != null && bsedDate != null) {
            // Organization versions are requested from bsedDate to the maximum end date; sorting
            // them by bsed puts the earliest first.
            Map<Long, List<Map<String, Object>>> orgMap = HAOSMServiceImpl.getInstance().batchGetOrgInfo(bsedDate, WTCHisServiceHelper.getMaxEndDate(), Collections.singletonList(affiliateAdminOrgId));
            if (!HRMapUtils.isEmpty(orgMap)) {
                List<Map<String, Object>> orgVersionList = orgMap.get(affiliateAdminOrgId);
                if (HRCollUtil.isNotEmpty(orgVersionList)) {
                    orgVersionList.sort(Comparator.comparing(map -> (Date) map.get("bsed")));
                    Date orgDate = (Date) orgVersionList.get(0).get("bsed");
                    String bsedDateStr = HRDateTimeUtils.format(bsedDate, "yyyy-MM-dd");
                    String orgDateStr = HRDateTimeUtils.format(orgDate, "yyyy-MM-dd");
                    // Error when the file starts before the earliest returned organization
                    // version: an organization version starting D5 and bsed D3 gives a tip naming
                    // D3 and D5. No data for the organization gives the not-exists tip.
                    if (bsedDate.before(orgDate)) {
                        errMsg = AttFileKDString.getAttFileAndOrgBsedDateTips(new Object[]{bsedDateStr, orgDateStr});
                    }
                } else {
                    errMsg = AttFileKDString.getAttFileAndOrgBsedDateNotExistTips();
                }
            } else {
                errMsg = AttFileKDString.getAttFileAndOrgBsedDateNotExistTips();
            }
        }
        return errMsg;
    }

    /**
     * 检测生效日期;
     *
     * @param dataEntity
     * @return java.lang.String
     */
    public static String checkFileStartDate(DynamicObject dataEntity) {
        // Each check returns its own localized message and stops: range order first, then
        // organization start, employment start, file start and end, then status-specific rules.
        String msg = "";
        Date bsed = dataEntity.getDate("bsed");
        Date bsled = dataEntity.getDate("bsled");
        // startdate and enddate bound the whole file, while bsed and bsled bound this version,
        // which must sit inside them.
        Date startDate = dataEntity.getDate("startdate");
        Date endDate = dataEntity.getDate("enddate");
        String endDateStr = HRDateTimeUtils.format(endDate, "yyyy-MM-dd");
        String startDateStr = HRDateTimeUtils.format(startDate, "yyyy-MM-dd");
        // The employment start is loaded before any check, so every call performs this lookup and
        // needs a resolvable relation id.
        Date empStartDate = getEmpStartDate(dataEntity);
        String empStartDateStr = HRDateTimeUtils.format(empStartDate, "yyyy-MM-dd");
        // An open-ended version is compared as if it ended on the history maximum end date.
        if (bsled == null) {
            bsled = WTCHisServiceHelper.getMaxEndDate();
        }
        // 失效日期不允许早于生效日期
        if (bsled.before(bsed)) {
            return ResManager.loadKDString("失效日期不允许早于生效日期。",
                    "AttFileHelper_4", "wtc-wtp-business", new Object[0]);
        }
        // 2 校验生效日期是否 小于 所属行政组织的起始日期
        Long attFileAdminOrgId = dataEntity.getLong("affiliateadminorg.id");
        String checkOrgStartDateMsg = checkOrgStartDate(attFileAdminOrgId, bsed);
        if (!"".equals(checkOrgStartDateMsg)) {
            return checkOrgStartDateMsg;
        }
        // 生效日期不能早于任职开始日期
        if (bsed.before(empStartDate)) {
            return ResManager.loadKDString("生效日期不能早于所在行政组织的任职开始日期{0}", "AttFileHelper_5", "wtc-wtp-business", new Object[]{empStartDateStr});
        }
        // 生效时间不能小于考勤档案 开始时间
        if (dataEntity.getDate("bsed").compareTo(startDate) < 0) {
            return ResManager.loadKDString("生效日期不能早于档案开始日期{0}。", "AttFileHelper_6", "wtc-wtp-business", new Object[]{startDateStr});
        }
        // 生效时间不能大于考勤档案 结束时间
        if (bsed.after(endDate)) {
            return ResManager.loadKDString("生效日期不允许晚于档案结束日期{0}。", "AttFileHelper_7", "wtc-wtp-business", new Object[]{endDateStr});
        }
        // For normal status the version must also end by the file end date. For stop status the
        // end is not compared; instead the employment must be terminated and bsed must be strictly
        // after the employment end date.
        if (AttStatusEnum.ATT_NORMAL.getCode().equals(dataEntity.getString("atttag.attendstatus"))) {
            if (bsled.after(endDate)) {
                return ResManager.loadKDString("失效日期不允许晚于档案结束日期{0}。", "AttFileHelper_8", "wtc-wtp-business", new Object[]{endDateStr});
            }
        } else if (AttStatusEnum.ATT_STOP.getCode().equals(dataEntity.getString("atttag.attendstatus"))) {
            // 停止考勤生效日期校验
            // 该人员没有用工 不允许停止考勤
            Long employeeId = dataEntity.getLong("employee.id");
            Map<String, Object> checkEmp = AttFileHelper.checkEmployee(employeeId);
            Object empEndDateObj = checkEmp.get("enddate");
            // The stop is refused when the relation is not in the stopped status or has no end
            // date. Example: employment ended D10, so bsed D10 is rejected and D11 passes this
            // step.
            if (Boolean.FALSE.equals(checkEmp.get("labrelstatusprd_stop")) || empEndDateObj == null) {
                return ResManager.loadKDString("该人员没有用工终止，不允许停止考勤。", "AttFileHelper_9", "wtc-wtp-business", new Object[0]);
            }
            Date empEndDate = (Date) empEndDateObj;
            String empEndDateStr = HRDateTimeUtils.format(empEndDate, "yyyy-MM-dd");
            if (!bsed.after(empEndDate)) {
                return ResManager.loadKDString("停止考勤的生效日期只能晚于用工结束日期{0}。",
                        "AttFileHelper_10", "wtc-wtp-business", new Object[]{empEndDateStr});
            }
            // 检查停止考勤生效日期的合理性，例如该日期后有打卡，审批单存在，相关提示给用户
            msg = callIfHasBusinessData(dataEntity, bsed);
            if (WTCStringUtils.isNotEmpty(msg)) {
                return msg;
            }
        }
        return "";
    }

    /**
     * 判断当前停止考勤档案的生效日期后是否存在业务数据
     *
     * @param dataEntity
     * @param bsed
     * @return
     */
    public static String callIfHasBusinessData(DynamicObject dataEntity, Date bsed) {
        // Queries four services by boid from bsed onward and joins the labels of the kinds found,
        // in the order effective cards, leave, business trip, overtime, with the localized
        // separator.
        Long boId = (Long) dataEntity.getLong("boid");

        // 判断是否存在有效卡
        Map<Long, Map<String, Date>> request = new HashMap<>();
        Map<String, Date> map = new HashMap<>();
        map.put("startdate", bsed);
        map.put("enddate", WTCHisServiceHelper.getMaxEndDate());
        request.put(boId, map);
        Map<Long, Boolean> responseMap = (Map<Long, Boolean>) WTCServiceHelper.invokeWtcWtpmBizService("ISignCardService", "getStopAttendanceEffectiveCards",
                new Object[]{request});

        String businessData = null;
        String punctuation = ResManager.loadKDString("、", "AttFileHelper_17", "wtc-wtp-business", new Object[0]);
        Boolean ifHadEffectiveCard = responseMap.get(boId);
        // A missing or false entry means none was found; only TRUE adds the label.
        if (ifHadEffectiveCard != null && ifHadEffectiveCard) {
            businessData = ResManager.loadKDString("有效卡", "AttFileHelper_13", "wtc-wtp-business", new Object[0]);
        }

        // 判断是否存在休假业务
        Map<Long, Boolean> hasVaBillMap = (Map<Long, Boolean>) WTCServiceHelper.invokeWtcWtabmBizService("IVaApplyBillService",
                "hasVaBill", new Object[]{Collections.singletonList(boId), bsed});
        Boolean hasVaBill = hasVaBillMap.get(boId);
        if (hasVaBill != null && hasVaBill) {
            String vaStr = ResManager.loadKDString("休假单", "AttFileHelper_14", "wtc-wtp-business", new Object[0]);
            // A label is appended after the separator once something was already found, so
            // effective cards plus overtime give card label, separator, overtime label.
            if (WTCStringUtils.isNotEmpty(businessData)) {
                businessData = businessData + punctuation + vaStr;
            } else {
                businessData = vaStr;
            }
        }

        // 判断是否存在出差业务
        Map<Long, Boolean> hasBtBillMap = (Map<Long, Boolean>) WTCServiceHelper.invokeWtcWtamBizService("IBusitripBillService",
                "hasBtBill", new Object[]{Collections.singletonList(boId), bsed});
        Boolean hasBtBill = hasBtBillMap.get(boId);
        if (hasBtBill != null && hasBtBill) {
            String btStr = ResManager.loadKDString("出差单", "AttFileHelper_15", "wtc-wtp-business", new Object[0]);
            if (WTCStringUtils.isNotEmpty(businessData)) {
                businessData = businessData + punctuation + btStr;
            } else {
                businessData = btStr;
            }
        }

        // 判断是否存在加班业务
        Map<Long, Boolean> hasOtBillMap = (Map<Long, Boolean>) WTCServiceHelper.invokeWtcWtomBizService("IOverTimeApplyBillService",
                "hasOtBill", new Object[]{Collections.singletonList(boId), bsed});
        Boolean hasOtBill = hasOtBillMap.get(boId);
        if (hasOtBill != null && hasOtBill) {
            String otStr = ResManager.loadKDString("加班单", "AttFileHelper_16", "wtc-wtp-business", new Object[0]);
            if (WTCStringUtils.isNotEmpty(businessData)) {
                businessData = businessData + punctuation + otStr;
            } else {
                businessData = otStr;
            }
        }

        // 若存在上面任何一种类型，则要提示告知用户
        if (WTCStringUtils.isNotEmpty(businessData)) {
            String bsedStr = HRDateTimeUtils.format(bsed, "yyyy-MM-dd");
            return ResManager.loadKDString("该员工自{0}停止考勤后仍存在{1}，导致信息异常，请处理。",
                    "AttFileHelper_12", "wtc-wtp-business", new Object[]{bsedStr, businessData});
        }

        return "";
    }

    /**
     * 校验表单加载时人员档案编码
     *
     * @param number
     * @return
     */
    public static String validatorAttFileNumber(String number) {
        // Returns a message asking to configure and enable the coding rule when number is empty,
        // and null otherwise, so callers test for null rather than an empty string.
        if (HRStringUtils.isEmpty(number)) {
            return ResManager.loadKDString("请配置档案编码规则，并启用。",
                    "AttFileHelper_11", "wtc-wtp-business", new Object[0]);
        }
        return null;
    }


    /**
     * Pulls up to two bsed dates out of qFilter and its nests, neutralizes those conditions, and
     * returns a date-range filter built from them.
     */
    public static QFilter resetDateQFilter(String startDateStr, String endDateStr, Iterator<QFilter> iterator, QFilter dateQFilter, QFilter qFilter) {
        // 从qFilter提取日期交集部分
        Date startTime = null;
        Date endTime = null;
        // 时间交集部分为："bsed" <= ? and  ? <= "bsled"
        List<QFilter> qFilterList = qFilter.getNests(true).stream().map(QFilter.QFilterNest::getFilter).collect(Collectors.toList());
        qFilterList.add(qFilter);
        for (QFilter filter : qFilterList) {
            if ("bsed".equals(filter.getProperty())) {
                Object value1 = filter.getValue();
                if (value1 instanceof Date) {
                    Date date = (Date) value1;
                    // The first Date becomes startTime; the second is ordered against it, so bsed
                    // conditions on D20 and D5 give start D5 and end D20.
                    if (startTime == null) {
                        startTime = (Date) value1;
                    } else {
                        if (startTime.compareTo(date) > 0) {
                            endTime = startTime;
                            startTime = date;
                        } else {
                            endTime = date;
                        }
                    }
                }
                // 设置为id字段id >= 0 变相为true
                filter.__setProperty("id");
                filter.__setCP(">=");
                filter.__setValue(0);
            }
        }

        // Both bounds are needed; with fewer than two Date values null is returned, although the
        // bsed conditions have already been neutralized.
        if (startTime != null && endTime != null) {
            return WTCHisServiceHelper.getDateQFilter(startTime, endTime, startDateStr, endDateStr);
        }
        return null;
    }

    /**
     * 复制所有非时间线属性字段
     * 档案更新，存在值赋值为null的情况，所以此处将值为null的字段也复制过去，在表单保存数据前清空
     *
     * @param formObject
     * @param toObject
     * @param isAddNew
     */
    public static void copySaveNotTimeHisModelData(DynamicObject formObject, DynamicObject toObject, String isAddNew) {
        // Copies all properties except the history ignore keys, null values included.
        HRDynamicObjectUtils.copy(formObject, toObject, WTCHisServiceHelper.getHisIgnoreKeysSet());
        // isAddNew is compared with the string "true"; any other value, null included, treats the
        // target as an existing record, clearing datastatus and marking it current.
        if (!"true".equals(isAddNew)) {
            toObject.set("datastatus", null);
            toObject.set("iscurrentversion", Boolean.TRUE);
        }
    }


    /**
     * For every file version, each schedule of the same boid whose end date falls inside the
     * version's bsed–bsled range is passed to check, which decides whether it needs saving.
     */
    private static void addUpdateScheduleData(List<DynamicObject> saveScheduleDyList, Map<Long, List<DynamicObject>> scheduleBoMap, AttFileScheduleEnum key, List<DynamicObject> fileDys, Long fileBoId) {
        // 获取档案boId对应所有版本
        for (DynamicObject fileDy : fileDys) {
            // 排除不满足条件的数据
            Date fileStartDate = fileDy.getDate("bsed");
            Date fileEndDate = fileDy.getDate("bsled");
            List<DynamicObject> scheduleDys = scheduleBoMap.get(fileBoId);
            if (WTCCollections.isNotEmpty(scheduleDys)) {
                for (DynamicObject scheduleDy : scheduleDys) {
                    // Time-line schedules end at bsled, others at enddate; a null end never
                    // matches.
                    Date scheduleEndDate;
                    if (key.isTimeHis()) {
                        scheduleEndDate = scheduleDy.getDate("bsled");
                    } else {
                        scheduleEndDate = scheduleDy.getDate("enddate");
                    }
                    // Inclusive bounds: version D1–D10 matches a schedule ending D1 or D10 but not
                    // D11.
                    boolean checkFlag = scheduleEndDate != null && scheduleEndDate.getTime() >= fileStartDate.getTime() && scheduleEndDate.getTime() <= fileEndDate.getTime();
                    check(checkFlag, scheduleDy, fileDy, key, saveScheduleDyList);
                }
            }
        }
    }

    private static void check(boolean checkFlag, DynamicObject scheduleDy, DynamicObject fileDy, AttFileScheduleEnum key, List<DynamicObject> saveScheduleDyList) {
        // A schedule already pointing at this version with the same non-empty status is skipped,
        // so unchanged rows are not saved again.
        if (checkFlag) {
            // 档案版本及考勤状态一样跳过更新
            long attFileVid = scheduleDy.getLong("attfilevid.id");
            String attendStatus = scheduleDy.getString("attendstatus");
            if (attFileVid != 0L && attFileVid == fileDy.getLong("id") && !HRStringUtils.isEmpty(attendStatus) && HRStringUtils.equals(attendStatus, fileDy.getString("atttag.attendstatus"))) {
                return;
            }
            // 设置档案版本
            scheduleDy.set("attfilevid", fileDy.getLong("id"));
            scheduleDy.set("attendstatus", fileDy.getString("atttag.attendstatus"));
            // Rows that already have an id are marked with datastatus "-3", and non-time-line rows
            // are also flagged as current version; rows without an id are just collected.
            if (scheduleDy.get("id") != null) {
                scheduleDy.set("datastatus", "-3");
                if (!key.isTimeHis()) {
                    scheduleDy.set("iscurrentversion", Boolean.TRUE);
                }

            }
            saveScheduleDyList.add(scheduleDy);
        }
    }


    /**
     * 获取人员档案关联的信息Map,组装成一个Map
     *
     * @param fileBoIds
     * @param attFileScheduleEnums
     * @return
     */
    public static Map<AttFileScheduleEnum, Map<Long, List<DynamicObject>>>
    getAttFileScheduleEnumMap(Set<Long> fileBoIds, AttFileScheduleEnum[] attFileScheduleEnums) {
        // Queries schedules per requested kind; kinds with no data are left out, so a missing key
        // means no schedules rather than an error.
        Map<AttFileScheduleEnum, Map<Long, List<DynamicObject>>> attFileScheduleMap = Maps.newEnumMap(AttFileScheduleEnum.class);
        // 读取所有的动态表单的数据
        for (AttFileScheduleEnum value : attFileScheduleEnums) {
            Map<Long, List<DynamicObject>> scheduleBoMap = AttFileScheduleServiceImpl.getInstance().
                    queryAttFileSchedule(fileBoIds, value, true);
            if (!scheduleBoMap.isEmpty()) {
                attFileScheduleMap.put(value, scheduleBoMap);
            }
        }
        return attFileScheduleMap;
    }


    /**
     * 根据档案boId获取档案
     *
     * @param fileBoIds 档案boId
     * @param authCheck 是否进行权限校验
     * @return
     */
    public static List<DynamicObject> getAttFileByFileBoId(Set<Long> fileBoIds, boolean authCheck) {
        // Delegates with a null beCurrent and null properties, so the defaults of the full
        // overload apply.
        return getAttFileByFileBoId(fileBoIds, authCheck, null, null);
    }

    /**
     * 根据档案boId、属性字段、是否获取最新版本获取档案
     *
     * @param fileBoIds
     * @param authCheck
     * @param baseProperties
     * @param beCurrent
     * @return
     */
    public static List<DynamicObject> getAttFileByFileBoId(Set<Long> fileBoIds, boolean authCheck, String baseProperties, Boolean beCurrent) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setSetBoIds(fileBoIds);
        // A null beCurrent is sent as FALSE, and an empty property string falls back to
        // AttFileQueryParam.baseProperties.
        if (beCurrent == null) {
            attFileQueryParam.setBeCurrent(Boolean.FALSE);
        } else {
            attFileQueryParam.setBeCurrent(beCurrent);
        }
        if (WTCStringUtils.isEmpty(baseProperties)) {
            attFileQueryParam.setProperties(AttFileQueryParam.baseProperties);
        } else {
            attFileQueryParam.setProperties(baseProperties);
        }
        attFileQueryParam.setAuthCheck(authCheck);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    /**
     * 批量获取人员的档案
     *
     * @param personIdSet
     * @return
     */
    public static List<DynamicObject> queryAttListByPersonIdSet(Set<Long> personIdSet) {
        // Copies the id set and sends a null beCurrent flag, unlike getAttFileByFileBoId, which
        // sends FALSE by default.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setPersonSetIds(new HashSet<>(personIdSet));
        attFileQueryParam.setBeCurrent(null);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    /**
     * 排序 档案版本
     * @param attFileList
     * @param sortBy
     * @param reverse
     */
    public static void sortAttFileList(List<DynamicObject> attFileList, String sortBy, boolean reverse) {
        // Sorts in place by the named date property, ascending, or descending when reverse is set.
        if (reverse) {
            attFileList.sort(Comparator.comparing((DynamicObject dynamicObject) -> dynamicObject.getDate(sortBy)).reversed());
        } else {
            attFileList.sort(Comparator.comparing((dynamicObject) -> dynamicObject.getDate(sortBy)));
        }
    }

    /**
     * Same as getScheduleListFilter with the details-page flag set, so non-time-line schedules are
     * also limited to busistatus 1.
     */
    public static List<QFilter> getScheduleCommonQFilter(boolean isTimeHis, Object isShowHisVersion, Object listSource, String pageId, String appId) {
        return getScheduleListFilter(true, isTimeHis, isShowHisVersion, listSource, pageId, appId);
    }


    /**
     * 获取台账和排班列表的过滤条件；显示历史版本时只过滤版本，否则按版本、状态过滤并加数据权限
     *
     * @param isDetailsPage    是否是明细界面入口
     * @param isTimeHis        是否属于时间线类型的班表
     * @param isShowHisVersion 是否显示历史版本
     * @param listSource       来源
     * @param fromId           表单id
     * @param appId            模块id
     * @return 过滤条件
     */
    public static List<QFilter> getScheduleListFilter(boolean isDetailsPage, boolean isTimeHis, Object isShowHisVersion, Object listSource, String fromId, String appId) {
        List<QFilter> dateFileters = Lists.newArrayListWithExpectedSize(2);
        // Identity comparison with Boolean.TRUE, which an autoboxed true satisfies; in history
        // mode only the version flag filter is returned and no data rule is added.
        if (Boolean.TRUE == isShowHisVersion) {
            dateFileters.add(new QFilter("iscurrentversion", "=", "0"));
        } else {
            // Time-line schedules are listed by their non-current rows, with a valid data status
            // filter added when the source is details; other schedules use current rows.
            if (isTimeHis) {
                dateFileters.add(new QFilter("iscurrentversion", "=", Boolean.FALSE));
                if ("details".equals(listSource)) {
                    dateFileters.add(WTCHisServiceHelper.dataStatusValidQFilter());
                }
            } else {
                dateFileters.add(new QFilter("iscurrentversion", "=", Boolean.TRUE));
                // 明细页面只显示业务状态为1的数据
                if (isDetailsPage) {
                    dateFileters.add(new QFilter("busistatus", "=", "1"));
                }
            }
            // The user's data rule for the app and form is appended when one exists.
            QFilter dataPermisQFilter = HRAuthService.getInstance().getDataRule(RequestContext.get().getCurrUserId(), appId, fromId, "47150e89000000ac", Collections.emptyMap());
            if (dataPermisQFilter != null) {
                dateFileters.add(dataPermisQFilter);
            }
        }
        return dateFileters;
    }

    /**
     * 校验考勤卡是否重复
     *
     * @param entityDyList 排班档案或档案数据
     * @param cardCheckErrMap 校验错误信息，key为数据行索引
     * @param entityIsFile entityDyList为档案数据则为true，排班档案为false
     */
    public static void checkCard(List<DynamicObject> entityDyList, Map<String, String> cardCheckErrMap, boolean entityIsFile, boolean isAdd) {
        // Null or empty input leaves the error map untouched.
        if (CollectionUtils.isEmpty(entityDyList)) {
            return;
        }
        int size = entityDyList.size();
        Set<String> cardSet = Sets.newHashSetWithExpectedSize(size);
        Map<String, Long> paramCard = Maps.newHashMapWithExpectedSize(size);
        Map<String, Boolean> cardMustInput = Maps.newHashMapWithExpectedSize(size);
        Map<String, String> cardIndexMap = Maps.newHashMapWithExpectedSize(size);
        Map<String, Long> cardPersonIndexIdMap = Maps.newHashMapWithExpectedSize(size);
        // 实体中可能没有人员字段
        Object person = entityDyList.get(0).getDataEntityType().getProperties().get("person");
        if (person != null) {
            cardPersonIndexIdMap = entityDyList.stream().filter(dy -> WTCStringUtils.isNotEmpty(dy.getString("card"))).collect(Collectors.toMap(info -> info.getString("card"), info -> info.getLong("person.personindexid"), (n1, n2) -> n1));
        }
        // In-batch duplicates and per-card data are collected first, then compared with stored
        // schedules; both steps write errors keyed by row index.
        checkCardHelper(entityDyList, cardSet, entityIsFile, paramCard, cardMustInput, cardIndexMap, cardCheckErrMap);
        // 整体校验重复考勤卡
        checkCard(cardPersonIndexIdMap, paramCard, cardMustInput, isAdd, cardIndexMap, cardCheckErrMap);
    }

    private static void checkCardHelper(List<DynamicObject> entityDyList, Set<String> cardSet, boolean entityIsFile, Map<String,
            Long> paramCard, Map<String, Boolean> cardMustInput, Map<String, String> cardIndexMap, Map<String, String> cardCheckErrMap) {
        // The loop index i is the row index used as the error key.
        for (int i = 0; i < entityDyList.size(); i++) {
            DynamicObject entityDy = entityDyList.get(i);
            // 跳过VCFILE类型的档案
            if (entityDy.getDataEntityType().getProperties().containsKey("type")) {
                // Entities of the VCFILE type are skipped entirely and take part in no card check.
                if (FileTypeEnum.VCFILE.getFileType().equals(entityDy.getString("type"))) {
                    continue;
                }
            }
            // 考勤卡号
            String card = entityDy.getString("card");
            if (HRStringUtils.isNotEmpty(card)) {
                // For a duplicate in the batch, the error goes to the row of the earlier
                // occurrence, because cardIndexMap still holds that index here; the index then
                // moves to the current row. Example: rows 0 and 2 share a card, so row 0 is marked
                // and the map ends at 2.
                if (cardSet.contains(card)) {
                    // 在本次批量的数据中"card" 存在重复的情况
                    cardCheckErrMap.put(cardIndexMap.get(card), ResManager.loadKDString("您填写的“考勤卡号”与其他考勤人员存在数据重复，请仔细核对。",
                            "AttFileHelper_18", "wtc-wtp-business", new Object[0]));
                }
                cardIndexMap.put(card, String.valueOf(i));
                cardSet.add(card);

                long value;
                // Files contribute their boid, schedules their attfileid.id; for a repeated card
                // the last row's value is kept.
                if(entityIsFile) {
                    value = entityDy.getLong("boid");
                }else {
                    value = entityDy.getLong("attfileid.id");
                }
                paramCard.put(card, value);
                List<String> propertiesList = entityDy.getDataEntityType().getProperties().stream().map(IMetadata::getName)
                        .collect(Collectors.toList());
                // Entity types without a mode property store null, leaving the must-input decision
                // to DataBaseValidatorService.
                if(propertiesList.contains("mode")) {
                    cardMustInput.put(card, getCardIsMustInput(entityDy.getString("mode")));
                }else {
                    cardMustInput.put(card, null);
                }
            }
        }
    }

    /**
     * 校验考勤卡是否重复 （错误直接提示 不做缓存校验，仅用于表单界面）
     *
     * @param paramCard
     * @return
     */
    public static String checkCardPage(Map<String, Long> cardPersonIndexIdMap, Map<String, Long> paramCard, Map<String, Boolean> cardMustInput, boolean isAdd) {
        // Passes no index or error maps, so the first problem found is returned as the message.
        return checkCard(cardPersonIndexIdMap,paramCard, cardMustInput, isAdd, null, null);
    }

    /**
     * 校验考勤卡是否重复
     *
     * @param paramCard
     * @return
     */
    public static String checkCard(Map<String, Long> cardPersonIndexIdMap,
                                   Map<String, Long> paramCard, Map<String,
            Boolean> cardMustInput, boolean isAdd, Map<String, String> cardIndexMap, Map<String, String> cardCheckErrMap) {
        // Each card is first validated on its own; in batch mode errors go to the card's row and
        // checking continues, in page mode the first message is returned at once.
        for (String cardStr : paramCard.keySet()) {
            String msg = DataBaseValidatorService.checkCard(cardStr, cardMustInput.get(cardStr));
            if (HRStringUtils.isNotEmpty(msg)) {
                 if (cardIndexMap != null && cardCheckErrMap != null) {
                    cardCheckErrMap.put(cardIndexMap.get(cardStr), msg);
                    continue;
                }
                return msg;
            }
        }
        String errMsg = ResManager.loadKDString("您填写的“考勤卡号”与其他考勤人员存在数据重复，请仔细核对。", "AttFileHelper_18", "wtc-wtp-business", new Object[0]);
        AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
        attFileScheduleQueryParam.setLoad(Boolean.FALSE);
        // Loads card schedules holding any of the given card numbers; if there are none, no card
        // is taken and an empty string is returned.
        attFileScheduleQueryParam.setqFilter(new QFilter("card", "in", paramCard.keySet()));
        Map<Long, List<DynamicObject>> longListMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.CARD, attFileScheduleQueryParam);
        if (CollectionUtils.isEmpty(longListMap)) {
            return "";
        }
        // Files to compare are those owning the stored schedules plus the non-zero ids from
        // paramCard; zero means the row carried no id.
        Set<Long> fileBoIdList = longListMap.values().stream().flatMap(dy -> dy.stream().map(dy2 -> dy2.getLong("attfileid"))).collect(Collectors.toSet());
        Set<Long> currentSet = paramCard.values().stream().filter(dy -> dy != 0).collect(Collectors.toSet());
        if (!CollectionUtils.isEmpty(currentSet)) {
            fileBoIdList.addAll(currentSet);
        }
        // Stored schedules are grouped by card so each requested card can be compared with every
        // schedule holding it.
        Map<String, List<DynamicObject>> cardAndScheduleDyMap = longListMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList()).
                stream().collect(Collectors.groupingBy(file -> file.getString("CARD")));
        // 使用档案boid批量查询当前版本档案，进行考勤卡号校验
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setSetBoIds(fileBoIdList);
        attFileQueryParam.setProperties(WTCStringUtils.joinStr(new String[]{"attperson.id", ",", "id", ",", "person.personindexid"}));
        List<DynamicObject> files = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        if (CollectionUtils.isEmpty(files)) {
            return "";
        }
        // When a clash is found in batch mode, every row whose card appears in a stored schedule
        // gets the duplicate message, not only the clashing one.
        if (checkIfRepeat(cardPersonIndexIdMap, files, paramCard, cardAndScheduleDyMap)) {
            if (cardIndexMap != null && cardCheckErrMap != null) {
                longListMap.forEach((key, value) -> {
                    value.forEach(dy -> {
                        if (dy != null) {
                            String indexStr = cardIndexMap.get(dy.get("card"));
                            if (WTCStringUtils.isNotEmpty(indexStr)) {
                                cardCheckErrMap.put(indexStr, errMsg);
                            }
                        }
                    });
                });
            }
            return errMsg;
        }
        return "";
    }

    private static boolean checkIfRepeat(Map<String, Long> cardPersonIndexIdMap, List<DynamicObject> files, Map<String, Long> paramCard,
                                         Map<String, List<DynamicObject>> cardAndScheduleDyMap) {
        // Maps each returned file's id to its person index id.
        Map<Long, Long> fileBoIdAndPersonIndexIdMap = files.stream().collect(Collectors.toMap(dy -> dy.getLong("id"),
                dy -> dy.getLong("person.personindexid")));
        for (Map.Entry<String, Long> entries : paramCard.entrySet()) {
            Long fileBoId = entries.getValue();
            String cardStr = entries.getKey();
            List<DynamicObject> scheduleDyList = cardAndScheduleDyMap.get(cardStr);
            // A requested card's person comes from its own file when found, otherwise from the
            // batch entity's person; with neither it stays null.
            Long currentDataBasePersonIndexId = fileBoIdAndPersonIndexIdMap.get(fileBoId);
            if (currentDataBasePersonIndexId == null) {
                currentDataBasePersonIndexId = cardPersonIndexIdMap.get(cardStr);
            }
            // 卡号为空或数据库中没有该卡号的排班数据时跳过
            boolean checkFlag = (HRStringUtils.isEmpty(cardStr) || CollectionUtils.isEmpty(scheduleDyList));
            if (checkFlag) {
                continue;
            }
            // Any stored schedule with this card whose file belongs to a different person means a
            // duplicate; the same person keeping the card is allowed. Example: card used in the
            // batch by person 5 and by a schedule of person 5 passes, a schedule of person 7
            // returns true. Schedules whose file was not returned are ignored.
            for (DynamicObject scheduleDy : scheduleDyList) {
                // 排班档案的人员 同样需要参与判断
                long attFileBoId = scheduleDy.getLong("attfileid");
                Long attPersonIndexId = fileBoIdAndPersonIndexIdMap.get(attFileBoId);
                if (attPersonIndexId != null) {
                    if (!Objects.equals(currentDataBasePersonIndexId, attPersonIndexId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取人员日期标识
     *
     * @param file 档案
     * @param date 日期
     * @return
     */
    public static String getPersonDateFileKey(DynamicObject file, Date date) {
        // The key is person_id followed directly by the yyyy-MM-dd date, with no separator in
        // between.
        String dateString = HRDateTimeUtils.format(date, "yyyy-MM-dd");
        Long personId = file.getLong("person_id");
        return personId + dateString;
    }

    /**
     * 获取两个日期之间的所有日期
     *
     * @param startDate
     * @param endDate
     * @return
     */
    public static List<Date> getDateListByDateRange(Date startDate, Date endDate) {
        // Equal dates give an immutable single-element list; an end before the start gives null.
        if (startDate.equals(endDate)) {
            return Collections.singletonList(startDate);
        }
        List<Date> dateList = Lists.newArrayListWithExpectedSize(16);
        Date date = startDate;

        if (endDate.after(startDate)) {
            // Steps one day at a time and stops after adding the first date not before endDate, so
            // D1 to D3 gives D1, D2, D3. With differing times of day the last date can pass
            // endDate.
            while (true) {
                dateList.add(date);
                if (!date.before(endDate)) {
                    break;
                }
                date = HRDateTimeUtils.addDay(date, 1L);
            }
            return dateList;
        }
        return null;
    }

    /**
     * 为档案F7添加考勤组织权限过滤
     *
     * @param qFilters
     * @param formShowParameter
     */
    public static void addOrgQFilter(List<QFilter> qFilters, FormShowParameter formShowParameter, IFormView parentView) {
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // 如果有这儿就不用再走之后的逻辑了
        if (customParams.containsKey("fileF7FormId") && customParams.containsKey("fileF7AppId")) {
            String fileF7AppId = (String) formShowParameter.getCustomParam("fileF7AppId");
            String fileF7FormId = (String) formShowParameter.getCustomParam("fileF7FormId");
            QFilter perm = getAttFileF7OrgFilter(fileF7AppId, fileF7FormId);
            qFilters.add(perm);
            return;
        }
        MainEntityType dataEntityType = null;
        if (parentView != null) {
            dataEntityType = MetadataServiceHelper.getDataEntityType(parentView.getEntityId());
        }
        // 父页面实体有主组织时按父页面添加组织权限过滤
        if (dataEntityType != null && HRStringUtils.isNotEmpty(dataEntityType.getMainOrg())) {
            QFilter perm = AttFileHelper.getAttFileF7OrgFilter(parentView.getFormShowParameter().getAppId(), parentView.getEntityId());
            qFilters.add(perm);
        }
    }

    /**
     * 根据appId 和formId 获取考勤档案的F7考勤组织过滤
     *
     * @param appId
     * @param formId
     * @return
     */
    public static QFilter getAttFileF7OrgFilter(String appId, String formId) {
        // Asks the permission service which organizations the current user may use for the given
        // app, form and permission item.
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(
                RequestContext.get().getCurrUserId(),
                appId,
                formId,
                "47150e89000000ac");

        // Null is returned when there is no result, the user holds all organizations, or the list
        // is empty, so callers can receive null.
        if (hasPermOrgResult != null && !hasPermOrgResult.hasAllOrgPerm() && !hasPermOrgResult.getHasPermOrgs().isEmpty()) {
            return new QFilter("org", "in", hasPermOrgResult.getHasPermOrgs());
        }
        return null;
    }

    public static QFilter[] getAuthQFilter(String formId) {
        // Slot 0 holds the data rule and slot 1 the organization filter; either can stay null.
        QFilter[] qFilters = new QFilter[2];
        String permItemId = "47150e89000000ac";
        long userId = RequestContext.get().getCurrUserId();
        // The leave file group and app wtabm are chosen when formId is the leave group page;
        // everything else uses the attendance group and app wtam.
        String entityNum = isVaFileGroup(formId) ? FileGroupEnum.VA.getFilePageId() : FileGroupEnum.ATT.getFilePageId();
        String appId = isVaFileGroup(formId) ? "wtabm": "wtam";

        QFilter permQFilter = WTCPermUtils.getDataRule(userId, AppMetadataCache.getAppInfo(appId).getId(), entityNum, permItemId, new HashMap<>(1));
        if (permQFilter != null) {
            // The rule is written for the file entity, so its property and every nested property
            // are prefixed with attfilevid to be evaluated from records that reference the file
            // version.
            String property = permQFilter.getProperty();
            permQFilter.__setProperty(WTCStringUtils.joinOnDot(new String[]{"attfilevid", property}));
            List<QFilter.QFilterNest> nests = permQFilter.getNests(true);
            for (QFilter.QFilterNest nest : nests) {
                nest.getFilter().__setProperty(WTCStringUtils.joinOnDot(new String[]{"attfilevid", nest.getFilter().getProperty()}));
            }
        }
        qFilters[0] = permQFilter;

        HasPermOrgResult allPermOrgs = WTCPermUtils.getAllPermOrgs(appId, entityNum);
        // Organization restriction uses the same three conditions as getAttFileF7OrgFilter,
        // applied through attfilevid.org.
        if (allPermOrgs != null && !allPermOrgs.hasAllOrgPerm() && !allPermOrgs.getHasPermOrgs().isEmpty()) {
            qFilters[1] = new QFilter("attfilevid.org", "in", allPermOrgs.getHasPermOrgs());
        }
        return qFilters;
    }

    private static boolean isVaFileGroup(String formId) {
        // True only for the leave file group page id.
        return FileGroupEnum.VA.getPageId().equals(formId);
    }
}
