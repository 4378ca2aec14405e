/*
 * Supports the page that edits a plan's rule-engine policy. It generates day-based sequence names,
 * opens the rule-engine sub-page inside the plan page, fills that page's rule grid from a saved
 * policy, and validates condition and result JSON, with notifications that can cancel an
 * operation. It also converts DynamicObjects to and from JSON and checks result plans' first
 * effective dates against a given date. genShowRuleEngingPage passes "ruleset" and "policy" as
 * custom parameters, and initViewAndEidtData later reads them on the child page. Shared state is
 * the "wtp" app cache, which holds per-prefix counters, and the child page id kept in the parent's
 * page cache.
 */
package kd.wtc.wtp.business.ruleenging;

import com.google.common.collect.Maps;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.ext.hr.ruleengine.controls.DefaultResult;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.DateUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.toolkit.utils.SerializationUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.cache.IWTCAppCache;
import kd.wtc.wtbs.common.cache.WTCCache;
import kd.wtc.wtp.common.constants.RuleEngingConstants;

/**
 * description: 规则引擎相关的通用类
 */
public class RuleEngingService implements RuleEngingConstants {

    private static final Log log = LogFactory.getLog(RuleEngingService.class);

    /**
     * Prefix of the cache key for sequence counters; the full key is this prefix followed by the
     * prefix passed to getCountStr.
     */
    private static final String RULEENGING = "ruleenging";

    /**
     * 规则基本层面相关编码获取
     * @param planName 方案名称
     * @return 策略名称
     */
    public static String getPolicyName(String planName){
        // The counter key here is "ruleenging" plus the bare day, while getRuleName uses
        // "ruleenging" plus "WTC_RULE_" plus the day, so the two sequences count separately.
        // Example: plan "Shift" gives "Shift_0001" on the first call of a day and "Shift_0002" on
        // the second.
        String dateStr = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
        String code = getCountStr(dateStr);
        return planName + '_' + code;
    }

    /**
     * 获取编码规则的编码
     */
    public static String getCodeRuleNumber(){
        ICodeRuleService coderule = ServiceFactory.getService(ICodeRuleService.class);
        // An empty wtp_ruleenging object is built only so the coding-rule service has an entity to
        // number; no organisation argument is passed.
        MainEntityType wttePairTimeType = MetadataServiceHelper.getDataEntityType("wtp_ruleenging");
        DynamicObject pairTimeDynamicObject = new DynamicObject(wttePairTimeType);
        return coderule.getNumber("wtp_ruleenging", pairTimeDynamicObject, null);
    }

    /**
     * 获取方案的规则名称
     * @return 规则名称
     */
    public static String getRuleName(){
        // The result is "WTC_RULE_", then the formatted day, then the four-digit counter with no
        // separator; for example, the third call on a day ends in "0003".
        String dateStr = "WTC_RULE_" + DateUtils.formatDate(new Date(), "yyyy-MM-dd");
        String code = getCountStr(dateStr);
        return dateStr + code;
    }

    /**
     * 获取流水号
     * @param dateStr 前缀
     * @return 最新的流水号
     */
    private static String getCountStr(String dateStr){
        // A read, increment and write of a four-digit string counter kept in the app cache under
        // "ruleenging" plus the prefix. The counter persists only as long as the cache entry does.
        String code;
        IWTCAppCache wtcCache;
        try {
            wtcCache = WTCCache.get("wtp");
            code = wtcCache.get(RULEENGING + dateStr, String.class);
        } catch (Exception e){
            // 缓存不可用时取全局id的前4位作为流水号
            return String.valueOf(DB.genGlobalLongId()).substring(0,4);
        }
        // The pattern "0000" pads to at least four digits. Above 9999 the output simply grows,
        // e.g. 10000 stays "10000".
        DecimalFormat dft = new DecimalFormat("0000");
        int count;
        if (HRStringUtils.isEmpty(code)){
            count = 1;
        } else {
            // Example: a cached "0009" parses to 9 and becomes 10, which is formatted as "0010".
            count = Integer.parseInt(code) + 1;
        }
        code = dft.format(count);
        // Written back so the next call with the same prefix continues the sequence.
        wtcCache.put(RULEENGING + dateStr, code);
        return code;
    }

    /**
     * 加载规则引擎的界面
     * @param view ui展示
     */
    public static void genShowRuleEngingPage(IFormView view){
        DynamicObject pageDy = view.getModel().getDataEntity();
        // planFlag is derived from the opening form's id and is passed to the child page as is.
        String planFlag = Plan.getPlanFlagByFormId(view.getFormShowParameter().getFormId());
        FormShowParameter parameters = new FormShowParameter();
        parameters.setFormId("wtp_ruleenging");
        // The child page is embedded in the container "flexpanelap1" of the current page instead
        // of opening as a separate window.
        parameters.getOpenStyle().setTargetKey("flexpanelap1");
        parameters.getOpenStyle().setShowType(ShowType.InContainer);
        parameters.setShowTitle(false);
        parameters.setCustomParam("planFlag", planFlag);
        // The plan's setruleway becomes the "ruleset" parameter; initViewAndEidtData loads policy
        // data only when this is "2".
        parameters.setCustomParam("ruleset", pageDy.getString("setruleway"));
        parameters.setCustomParam("policy", pageDy.get("policyid")); //策略id
        parameters.setCustomParam("iscopy", view.getFormShowParameter().getCustomParam("iscopy"));
        // Status is computed with isAfterDo false, so a page opened from "revise" starts in EDIT.
        parameters.setStatus(getFormStatus(view, false));
        parameters.setParentPageId(view.getPageId());
        view.showForm(parameters);
        // The child page id exists only after showForm, and it is kept under "childpageid" so code
        // on the parent page can reach the embedded view later.
        view.getPageCache().put("childpageid", parameters.getPageId());
    }

    /**
     * 规则引擎设置策略
     * @param model 数据模型
     */
    public static void setPolicyNumberAndName(IDataModel model){
        // A fresh global id is used as the policy id. Rows without data are cleared between
        // beginInit and endInit.
        long policyId = DB.genGlobalLongId();
        model.setValue("policyid", policyId);
        AbstractFormDataModel dataModel = (AbstractFormDataModel) model;
        dataModel.beginInit();
        dataModel.clearNoDataRow();
        dataModel.endInit();
    }

    /**
     * ui展示，界面编辑数据初始化
     * @param view ui界面
     * @param defaultResult 默认结果
     */
    public static void initViewAndEidtData(IFormView view, DefaultResult defaultResult){
        FormShowParameter parameter = view.getFormShowParameter();
        // Set by genShowRuleEngingPage from the plan's setruleway.
        String association = (String) parameter.getCustomParam("ruleset");

        // 只有在勾选使用规则引擎并且设置为这个规则集时进行下面的数据获取，否则不进行数据赋值
        if (!"2".equals(association)){
            return;
        }

        // 根据策略id查询策略
        DynamicObject policyDy = RuleEngingHelper.queryRuleEngingByPlanId(parameter.getCustomParam("policy"));
        if (policyDy == null){
            return;
        }

        // 设置ui界面的赋值，返回默认结果集
        setViewAndEidtInitData(policyDy, view, defaultResult);
    }

    /**
     * 设置ui界面的赋值，返回默认结果集
     * @param policyDy 策略数据
     * @param view ui界面
     * @param defaultResult 默认结果集
     */
    private static void setViewAndEidtInitData(DynamicObject policyDy, IFormView view, DefaultResult defaultResult) {
        DynamicObject pageDy = view.getModel().getDataEntity();
        // The page field "policy" receives the policy's name, not its id.
        pageDy.set("policy", policyDy.getString("name"));
        boolean isRetrunDefault = policyDy.getBoolean("retrundefault");
        pageDy.set("retrundefault", isRetrunDefault);
        String defaultResultStr = policyDy.getString("results");
        // The default result is pushed only when the return-default flag is on, the stored string
        // is non-empty and a control was passed.
        if (isRetrunDefault && HRStringUtils.isNotEmpty(defaultResultStr) && defaultResult != null){
            defaultResult.setValue(defaultResultStr);
        }

        // 清空规则列表内容
        view.getModel().deleteEntryData("entryrulelist");
        // 添加规则列表内容
        DynamicObjectCollection entryDys = policyDy.getDynamicObjectCollection("entryrulelist");
        // One setter collects every row; each set call passes the row index i, so grid rows follow
        // the stored entry order. Preview columns are derived from the stored condition and result
        // JSON on each load.
        TableValueSetter vs = new TableValueSetter();
        AbstractFormDataModel abstractFormDataModel = (AbstractFormDataModel)view.getModel();
        abstractFormDataModel.beginInit();
        for (int i = 0; i < entryDys.size(); i++){
            DynamicObject entryDy = entryDys.get(i);
            TableValueSetter tableValueSetter = vs.addRow();
            tableValueSetter.set("rulenumber",  entryDy.getString("rulenumber"), i);
            tableValueSetter.set("rulename", entryDy.getString("rulename"), i);
            tableValueSetter.set("ruledescript", entryDy.getString("ruledescription"), i);
            tableValueSetter.set("ruleenable", entryDy.getBoolean("ruleenable"), i);
            tableValueSetter.set("ruleorder", entryDy.getInt("ruleorder"), i);
            tableValueSetter.set("filtercondition", entryDy.getString("filtercondition"), i);
            tableValueSetter.set("filterresult", entryDy.getString("filterresult"), i);
            tableValueSetter.set("filterconditionpreview",
                    RulePreviewUtil.getConditionPreviewStr(entryDy.getString("filtercondition")), i);
            tableValueSetter.set("filterresultpreview",
                    RulePreviewUtil.getResultPreviewStr(entryDy.getString("filterresult")), i);
        }
        // Rows are created in one batch inside the init bracket. updateView then refreshes the
        // grid so the new rows appear.
        abstractFormDataModel.clearNoDataRow();
        abstractFormDataModel.batchCreateNewEntryRow("entryrulelist", vs);
        abstractFormDataModel.endInit();
        view.updateView("entryrulelist");
    }

    /**
     * The same "wtp" cache that getCountStr uses for its counters.
     */
    public static IWTCAppCache getCache() {
        return WTCCache.get("wtp");
    }

    /**
     * 是否勾选规则引擎规则集
     * @return 固定返回false
     */
    public static boolean checkRuleEngingEnableSet(){
        // Returns false on every call and reads no data.
        return false;
    }

    /**
     * 是否设置了使用规则引擎
     * @param id 方案id
     * @return 是否使用规则引擎
     */
    public static boolean checkRuleEngingAssociation(long id){
        // A zero id is answered false without querying.
        if (id == 0){
            return false;
        }
        DynamicObject dy = RuleEngingHelper.queryPolicyDataByPlanId(id);
        // True only when a link row exists for the plan and its ruleset is "2".
        return dy != null && "2".equals(dy.getString("ruleset"));
    }

    /**
     * 动态对象jsonStr转换为DynamicObject
     * @param data json串
     * @param formId 表单id
     * @return 动态对象实例
     */
    public static DynamicObject parseDynamicObjectJson(String data, String formId){
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(formId);
        DynamicObject dataEntity = (DynamicObject) entityType.createInstance();
        // Blank data returns a new, unfilled instance of the form's type; otherwise the JSON is
        // deserialized into that instance.
        if (StringUtils.isNotBlank(data)) {
            DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(entityType);
            DcJsonSerializer jser = new DcJsonSerializer(binder);
            dataEntity = (DynamicObject)jser.deserializeFromString(data, dataEntity);
        }
        return dataEntity;
    }

    /**
     * 动态对象转换为jsonStr
     * @param dataEntity 动态对象
     * @return jsonstr
     */
    public static String convertDynamicObjectToJson(DynamicObject dataEntity) {
        DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(dataEntity.getDynamicObjectType());
        // Non-database properties and fields still at their default values are both written, so
        // the JSON carries the full object.
        binder.setOnlyDbProperty(false);
        binder.setSerializeDefaultValue(true);
        DcJsonSerializer jser = new DcJsonSerializer(binder);
        return jser.serializeToString(dataEntity, null);
    }

    /**
     * 判断返回结果是否为空
     * @param view 页面
     * @param args 按钮事件
     * @param resultJson 结果Json
     * @return 是否验证成功
     */
    public static boolean validRuleResult(IFormView view, BeforeDoOperationEventArgs args, String resultJson){
        // validRuleResult, validDefaultResult and validCondition differ only in which
        // RuleValidateUtil check they run; they share the failure handling below.
        RuleValidateInfo info = RuleValidateUtil.validRuleResult(resultJson);
        return showErrorNotification(view, args, info);
    }

    /**
     * 自定义默认结果的非空校验
     * @param view 页面
     * @param args 按钮事件
     * @param resultJson 结果Json
     * @return 是否成功
     */
    public static boolean validDefaultResult(IFormView view, BeforeDoOperationEventArgs args, String resultJson){
        RuleValidateInfo info = RuleValidateUtil.validDefaultResult(resultJson);
        return showErrorNotification(view, args, info);
    }

    /**
     * 判断条件设置是否为空
     * @param view 页面
     * @param args 按钮事件
     * @param conditionJson 条件
     * @return 验证是否成功
     */
    public static boolean validCondition(IFormView view, BeforeDoOperationEventArgs args, String conditionJson){
        RuleValidateInfo info = RuleValidateUtil.validCondition(conditionJson);
        return showErrorNotification(view, args, info);
    }

    /**
     * 非空验证后处理，条件、默认结果、返回结果的校验有一样的逻辑，抽处理
     * @param view 界面
     * @param args 按钮事件
     * @param info 返回的工具类
     * @return 返回是否验证成功
     */
    private static boolean showErrorNotification(IFormView view, BeforeDoOperationEventArgs args, RuleValidateInfo info){
        // On failure the operation is cancelled only when args is given, but the notification is
        // shown either way, so this also works outside an operation event.
        if (!info.isSuccess()) {
            if (args != null) {
                args.setCancel(true);
                // The message is the list's toString, e.g. "[msg1, msg2]".
                args.setCancelMessage(info.getMsgList().toString());
            }
            view.showErrorNotification(info.getMsgList().toString());
        }
        return info.isSuccess();
    }

    /**
     * (ui)默认结果集校验
     * @param conditionJson 条件
     * @return map<string, object> 是否成功和msg
     */
    public static Map<String, Object> validDefaultResult(String conditionJson) {
        RuleValidateInfo ruleValidateInfo = RuleValidateUtil.validDefaultResult(conditionJson);
        // Overload with no view: the outcome comes back as a map with keys "isSuccess" and "msg"
        // (the message list) instead of a notification.
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
        map.put("isSuccess", ruleValidateInfo.isSuccess());
        map.put("msg", ruleValidateInfo.getMsgList());
        return map;
    }

    /**
     * 新增、修改、查看时设置状态
     * @param view 页面
     * @param isAfterDo 是否为操作之后
     * @return 页面状态
     */
    public static OperationStatus getFormStatus(IFormView view, boolean isAfterDo){
        String status = view.getModel().getDataEntity().getString("status");
        String fromPage = (String) view.getFormShowParameter().getCustomParams().get("fromPage");
        OperationStatus operationStatus;
        // Status "A" maps to EDIT, "B" and "C" map to VIEW, and any other value maps to ADDNEW.
        switch (status){
            case "A":
                operationStatus = OperationStatus.EDIT;
                break;
            case "B":
                operationStatus = OperationStatus.VIEW;
                break;
            case "C":
                operationStatus = OperationStatus.VIEW;
                break;
            default:
                operationStatus = OperationStatus.ADDNEW;
                break;
        }
        // fromPage overrides the status mapping. "revise" gives EDIT before the operation and VIEW
        // after it; "openVersionPage" always gives VIEW. Example: status "B" with fromPage
        // "revise" and isAfterDo false gives EDIT.
        if (HRStringUtils.equals(fromPage, "revise")){
            if(isAfterDo){
                operationStatus = OperationStatus.VIEW;
            }else{
                operationStatus = OperationStatus.EDIT;
            }

        } else if (HRStringUtils.equals(fromPage, "openVersionPage")){
            operationStatus = OperationStatus.VIEW;
        }
        return operationStatus;
    }

    /**
     * 策略的生效日期早于方案首条数据的生效日期！
     * @param resultJson 结果集json
     * @param bsed 生效日期
     * @param ruleFormId 规则表名
     * @param planName 方案名称
     * @param tipTitle 方案一的提示标题
     * @return 首次生效日期晚于方案首次生效日期的信息提示
     */
    public static String compareBsedWithPlanFirstBsed(String resultJson, Date bsed, String ruleFormId, String planName, String tipTitle){
        // If the date, the form id or the JSON is missing, no check is done and "" is returned.
        if (bsed != null && !HRStringUtils.isEmpty(ruleFormId) && !HRStringUtils.isEmpty(resultJson)){
            RuleResultInfo ruleResultInfo = SerializationUtils.fromJsonString(resultJson, RuleResultInfo.class);
            // Only the first result entry whose param contains ruleFormId is used.
            List<ResultInfo> collect = ruleResultInfo.getResultList().stream()
                    .filter(resultInfo -> resultInfo.getParam().contains(ruleFormId)).collect(Collectors.toList());
            if (collect.isEmpty()){
                return "";
            }
            // 返回结果中的方案id，逗号分隔
            String value = collect.get(0).getValue();
            HRBaseServiceHelper helper = new HRBaseServiceHelper(ruleFormId);
            // The value is a comma-separated id list, e.g. "101,102" gives [101, 102]. A
            // non-numeric part makes Long.valueOf throw NumberFormatException.
            String[] idArrays = value.split(",");
            List<Long> idList = Arrays.stream(idArrays).map(Long::valueOf).collect(Collectors.toList());
            DynamicObject[] ruleDataDys =  helper.queryOriginalArray("firstbsed, name", new QFilter[]{new QFilter("id", "in", idList)});
            for (DynamicObject ruleDataDy : ruleDataDys) {
                Date firstBsed = ruleDataDy.getDate("firstbsed");
                // A missing firstbsed is replaced by bsed, so that plan can never be reported.
                firstBsed = firstBsed == null ? bsed : firstBsed;
                // The first plan whose first effective date is after bsed produces the message
                // with tipTitle, that plan's name and planName. Equal dates pass.
                if (bsed.compareTo(firstBsed) < 0){
                    return String.format(ResManager.loadKDString("%1$s“%2$s”的最早生效日期晚于当前%3$s的生效日期，请修改。",
                            "RuleEngingService_1", "wtc-wtp-business", new Object[0]),
                            tipTitle, ruleDataDy.getString("name"), planName);
                }
            }
        }
        // An empty string means no conflict was found.
        return "";
    }
}
