/*
 * Helper methods for the overtime rule form. They fill the four attendance-item fields with preset
 * defaults by overtime type, limit F7 attendance-item pickers to items that start no later than
 * the rule's "bsed" date, and check required fields with localized messages. They also copy the
 * compensation, duration, deduction and rounding fields between the form model and a ChildInfo
 * object, which holds base data as long ids. The mapping tables are built once in the static
 * initializer and only read afterwards.
 */
package kd.wtc.wtp.business.overtime;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtbs.common.predata.wtbd.PreDataOtType;
import kd.wtc.wtp.common.ot.ChildInfo;

/**
 * 加班规则工具类
 */
public class OverworkRuleUtil {

    private static final Log LOG = LogFactory.getLog(OverworkRuleUtil.class);

    /**
     * 规则预设 --  处理加班类型，返回加班类型映射集合
     */
    private static Map<Long, Map<String, Long>> otTypeMapping = Maps.newHashMapWithExpectedSize(3);

    /**
     * 必填考勤项目
     */
    private static Set<String> mustInputAttItem = Sets.newHashSet("originalprj", "originalcalprj", "subprj", "resultprj");


    static {
        // Each map links the four attendance-item field keys to preset item ids for one overtime
        // type. The three maps are registered under the three preset overtime type ids.
        Map<String, Long> workDay = new HashMap<>(16);
        workDay.put("originalprj", PreDataAttItem.PD_OT_1010_S);
        workDay.put("originalcalprj", PreDataAttItem.PD_OT_1020_S);
        workDay.put("subprj", PreDataAttItem.PD_OT_1030_S);
        workDay.put("resultprj", PreDataAttItem.PD_OT_1100_S);
        Map<String, Long> restDay = new HashMap<>(16);
        restDay.put("originalprj", PreDataAttItem.PD_OT_1040_S);
        restDay.put("originalcalprj", PreDataAttItem.PD_OT_1050_S);
        restDay.put("subprj", PreDataAttItem.PD_OT_1060_S);
        restDay.put("resultprj", PreDataAttItem.PD_OT_1110_S);
        Map<String, Long> offDay = new HashMap<>(16);
        offDay.put("originalprj", PreDataAttItem.PD_OT_1070_S);
        offDay.put("originalcalprj", PreDataAttItem.PD_OT_1080_S);
        offDay.put("subprj", PreDataAttItem.PD_OT_1090_S);
        offDay.put("resultprj", PreDataAttItem.PD_OT_1150_S);
        otTypeMapping.put(PreDataOtType.PD_1010_S, workDay);
        otTypeMapping.put(PreDataOtType.PD_1020_S, restDay);
        otTypeMapping.put(PreDataOtType.PD_1030_S, offDay);
    }

    /**
     * 监听 F7事件接口
     *
     * @param propertySet 字段名称
     * @param iFormView View
     * @param beforeF7SelectListener 监听器
     */
    public static void listenF7(Set<String> propertySet, IFormView iFormView, BeforeF7SelectListener beforeF7SelectListener) {
        // Each key must name a BasedataEdit control on the view, and the same listener is attached
        // to every such control.
        propertySet.forEach(object -> {
            BasedataEdit fieldEdit = iFormView.getControl(object);
            fieldEdit.addBeforeF7SelectListener(beforeF7SelectListener);
        });
    }

    /**
     * 设置F7过滤条件  -- 生效日期必须大于等于考勤项目
     *
     * @param propertySet 字段名称
     * @param iFormView View
     * @param beforeF7SelectEvent 事件
     */
    public static void setFilter(Set<String> propertySet, IFormView iFormView, BeforeF7SelectEvent beforeF7SelectEvent) {
        // Only fields in propertySet are filtered, so the same listener can be shared with other
        // F7 fields that are left untouched.
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        if (propertySet.contains(fieldKey)) {
            // Without an effective date there is nothing to compare against, so the picker is
            // cancelled and a tip is shown.
            if (iFormView.getModel().getValue("bsed") == null) {
                iFormView.showTipNotification(ResManager.loadKDString("请先填写“生效日期“。", "OverworkRuleUtil_0", "wtc-wtp-fromplugin", new Object[0]));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            // The filter keeps items whose firstbsed is on or before the rule's effective date, so
            // an item that starts later than the rule cannot be picked.
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(new QFilter("firstbsed", "<=",
                    iFormView.getModel().getValue("bsed")));
        }
    }

    /**
     * 根据加班类型获取考勤项目的映射关系
     *
     * @param otTypeId 加班类型ID
     * @return map 映射关系
     */
    public static Map<String, Long> getOtTypeMapping(Long otTypeId) {
        // Preset types get their stored map; any other type gets an immutable empty map, so
        // lookups in it return null.
        if (PreDataOtType.PRESET_ARR.contains(otTypeId)) {
            return otTypeMapping.get(otTypeId);
        } else {
            //给个空的，默认不设置值
            return Collections.emptyMap();
        }
    }

    /**
     * 设置默认值
     *
     * @param formView view
     * @param otTypeId 加班类型Id
     */
    public static void setDefaultVal(IFormView formView, Long otTypeId) {
        IDataModel model = formView.getModel();
        Map<String, Long> attendItem = getOtTypeMapping(otTypeId);
        // For a non-preset type every lookup returns null, so all four fields are cleared rather
        // than left with old values.
        model.setValue("originalprj", attendItem.get("originalprj"));
        model.setValue("originalcalprj", attendItem.get("originalcalprj"));
        model.setValue("subprj", attendItem.get("subprj"));
        model.setValue("resultprj", attendItem.get("resultprj"));
    }

    /**
     * 获取多语言提示信息
     *
     * @param name 字段名称
     * @return 多语言
     */
    public static String getMutiLangInfo(String name) {
        // Any name not listed returns null.
        String mutiLangInfo = null;
        switch (name) {
            case "originalprj":
                mutiLangInfo = ResManager.loadKDString("原始时长", "OverworkRuleUtil_1", "wtc-wtp-fromplugin", new Object[0]);
                break;
            case "originalcalprj":
                mutiLangInfo = ResManager.loadKDString("起算时长", "OverworkRuleUtil_2", "wtc-wtp-fromplugin", new Object[0]);
                break;
            case "subprj":
                mutiLangInfo = ResManager.loadKDString("扣减时长", "OverworkRuleUtil_3", "wtc-wtp-fromplugin", new Object[0]);
                break;
            case "resultprj":
                mutiLangInfo = ResManager.loadKDString("结果时长", "OverworkRuleUtil_4", "wtc-wtp-fromplugin", new Object[0]);
                break;
            case "otcompenmode":
                mutiLangInfo = ResManager.loadKDString("补偿方式", "OverworkRuleUtil_6", "wtc-wtp-fromplugin", new Object[0]);
                break;
            case "otbaseset":
                mutiLangInfo = ResManager.loadKDString("加班基础配置", "OverworkRuleUtil_7", "wtc-wtp-fromplugin", new Object[0]);
                break;
            case "overtimesub":
                mutiLangInfo = ResManager.loadKDString("扣减配置", "OverworkRuleUtil_8", "wtc-wtp-fromplugin", new Object[0]);
                break;
            case "bfroundingrule":
                mutiLangInfo = ResManager.loadKDString("舍入规则", "OverworkRuleUtil_9", "wtc-wtp-fromplugin", new Object[0]);
                break;
            default:
                break;
        }
        return mutiLangInfo;
    }

    /**
     * 验证必填考勤项目
     *
     *
     * @param fix              不为空文案的前缀
     * @param formView         View
     * @param otherMustInput   特殊的必填项目
     * @return boolean
     */
    public static boolean vailMustInputAttItem(String fix, IFormView formView, Set<String> otherMustInput) {
        // A null view cannot show a tip, so the check aborts with a business exception instead of
        // returning false.
        if (formView == null) {
            LOG.warn("OverworkRuleUtil_vailMustInputAttItem form view can not be null");
            throw new KDBizException(ResManager.loadKDString("请重新刷新页面再操作。", "OverworkRuleUtil_10", "wtc-wtp-business", new Object[0]));
        }
        IDataModel model = formView.getModel();
        // The static set is copied so that adding otherMustInput never changes the shared base
        // set.
        Set<String> validate = Sets.newHashSet(mustInputAttItem);
        if (!CollectionUtils.isEmpty(otherMustInput)) {
            validate.addAll(otherMustInput);
        }
        // The check stops at the first empty field and reports only that one. HashSet order is not
        // fixed, so which field is named first is unspecified when several are empty.
        for (String item : validate) {
            Object value = model.getValue(item);
            if (value == null) {
                String end = ResManager.loadKDString("不能为空。", "OverworkRuleUtil_5", "wtc-wtp-business", new Object[0]);

                // 校验失败，进行提示
                formView.showTipNotification(fix + OverworkRuleUtil.getMutiLangInfo(item) + end);
                return false;
            }
        }
        return true;
    }

    /**
     * 把View视图上的值 -- 同步到ChildInfo内
     *
     * @param formView  View视图
     * @param childInfo 对象
     */
    public static void synViewValToChildInfo(IFormView formView, ChildInfo childInfo) {
        // Base-data fields are stored as ids through getBaseIdByMode, so an empty field becomes 0.
        // The conversion value is copied as a BigDecimal and may be null.
        IDataModel model = formView.getModel();
        //补偿方式基础属性
        childInfo.setoTCompenMode(getBaseIdByMode(model, "otcompenmode"));
        //原始时长基础属性
        childInfo.setOriginalPrj(getBaseIdByMode(model, "originalprj"));
        //原始时长换算
        childInfo.setOriginalConf((BigDecimal) model.getValue("originalconf"));
        //起算时长基础
        childInfo.setOriginalCalPrj(getBaseIdByMode(model, "originalcalprj"));
        //扣减配置
        childInfo.setOverTimeSub(getBaseIdByMode(model, "overtimesub"));
        //扣减时长
        childInfo.setSubPrj(getBaseIdByMode(model, "subprj"));
        //舍入细则
        childInfo.setBfRoundingRule(getBaseIdByMode(model, "bfroundingrule"));
        //结果时长
        childInfo.setResultPrj(getBaseIdByMode(model, "resultprj"));
    }

    /**
     * 同步ChildInfo 到 View视图
     *
     * @param model View视图模型
     * @param childInfo 子数据 包装对象
     */
    public static void synChildInfoToView(IDataModel model, ChildInfo childInfo) {
        // This is the reverse of synViewValToChildInfo, writing the stored ids and values back to
        // the same field keys.
        model.setValue("otcompenmode", childInfo.getoTCompenMode());
        model.setValue("originalprj", childInfo.getOriginalPrj());
        // 特殊处理原始时长换算
        BigDecimal originalConf = childInfo.getOriginalConf();
        // Both null and zero in any scale (compareTo treats 0.00 as equal to 0) leave the
        // conversion field blank. A stored 0 therefore shows as empty, not as 0.
        if (originalConf == null || BigDecimal.ZERO.compareTo(originalConf) == 0) {
            model.setValue("originalconf", null);
        } else {
            model.setValue("originalconf", originalConf);
        }
        model.setValue("overtimesub", childInfo.getOverTimeSub());
        model.setValue("subprj", childInfo.getSubPrj());
        model.setValue("bfroundingrule", childInfo.getBfRoundingRule());
        model.setValue("resultprj", childInfo.getResultPrj());
        model.setValue("originalcalprj", childInfo.getOriginalCalPrj());
    }

    /**
     * 根据字段KEY 获取动态实体并返回 IDLong
     *
     * @param model   model
     * @param baseKey 字段名称
     * @return IDLong
     */
    private static long getBaseIdByMode(IDataModel model, String baseKey) {
        // An empty field gives 0L, which ChildInfo uses as "not set". Otherwise the value must be
        // a DynamicObject, and its "id" is returned.
        Object value = model.getValue(baseKey);
        if (value == null) {
            return 0L;
        } else {
            return ((DynamicObject) value).getLong("id");
        }
    }
}
