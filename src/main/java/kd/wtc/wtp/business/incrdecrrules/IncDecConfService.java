/*
 * Drives the increment/decrement rule configuration form. It opens the condition dialog and writes
 * what the dialog returns back into the "entryentity" rows, and it manages lists of sub pages
 * embedded in dynamically created flex panels for the regular-time and not-condition cases. Each
 * such list keeps a page cache map from action id (a prefix plus a position index) to sub page id.
 * The open and load methods add entries, moveData renumbers them after a copy,
 * clearRegularTimeCache drops them, and checkAndSave validates the sub pages and then rebuilds
 * entryentity from them. It also validates rule condition JSON and queries stored configurations
 * that have serial-limit rows.
 */
package kd.wtc.wtp.business.incrdecrrules;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.wtp.constants.incdec.IncDecConfigConstants;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.utils.WTCSheetUtil;

/**
 * description: 增减规则配置业务服务层
 */
public class IncDecConfService implements IncDecConfigConstants {

    /**
     * Close callback target for dialogs opened without a plugin instance. The action id passed
     * with it tells the callback which dialog or row has just closed.
     */
    private static final String CALLBACK_CLASSNAME = "kd.wtc.wtp.formplugin.web.incrdecrrules.IncDecConfEdit";

    /**
     * Lazy holder singleton: INSTANCE is created when the nested Instance class is first loaded,
     * which happens on the first call here.
     */
    public static IncDecConfService getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * 保存单例
     */
    private static class Instance {
        private static IncDecConfService INSTANCE = new IncDecConfService();
    }

    /**
     * Builds the condition and result display texts that checkAndSave writes into each rebuilt
     * row.
     */
    private final IncDecConfCondService COND_SERVICE = IncDecConfCondService.getInstance();

    /**
     * The lock state chooses exactly one of the two operation columns: the view-button column when
     * locked, the delete column otherwise. A null view does nothing.
     */
    public void setOpColumnShow(IFormView view) {
        if (view == null) {
            return;
        }
        //根据单据状态显示操作列——查看态需要显示查看按钮的一列，而不是删除按钮的一列
        boolean lock = WTCHisService.isLock(view);
        view.setVisible(lock, "operationcolumnapsee");
        view.setVisible(!lock, "operationcolumnap");
    }

    /**
     * For each cached sub page that is still open, this takes a snapshot of its current item id,
     * relation and value (plus the regular time when isTime is true). It passes the snapshot as
     * the "refreshdata" custom parameter, invokes refresh so the sub page rebuilds from those
     * values, and then sends the sub view's actions to the client. A missing cache, an empty page
     * id or a closed view is skipped.
     */
    public void refreshSubView(IFormView view, String cacheKey, boolean isTime) {
        //查询获取所有的子界面ID，逐一获取界面数据 设置数据后刷新
        WTCPageCache pageCache = new WTCPageCache(view);
        Map<String, String> regularTimeCache = pageCache.get(cacheKey, Map.class);
        if (regularTimeCache == null) {
            return;
        }

        Set<Map.Entry<String, String>> entries = regularTimeCache.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            String pageId = next.getValue();
            if (HRStringUtils.isEmpty(pageId)) {
                continue;
            }
            IFormView subView = view.getView(pageId);
            if (subView == null) {
                continue;
            }
            HashMap<String, Object> oldData = new HashMap<>(4);
            DynamicObject subDy = subView.getModel().getDataEntity(true);
            DynamicObject item = subDy.getDynamicObject("curattitem");
            if (!HRObjectUtils.isEmpty(item)) {
                // Only the item's id is stored, so the parameter carries a plain long rather than
                // the whole object.
                oldData.put("curattitem", item.getLong("id"));
            }
            oldData.put("indecrvalue", subDy.get("indecrvalue"));
            oldData.put("indecrrel", subDy.get("indecrrel"));
            if (isTime) {
                oldData.put("regulartime", subDy.get("regulartime"));
            }
            // The parameter must be set before refresh runs, because the refresh reads it.
            subView.getFormShowParameter().setCustomParam("refreshdata", oldData);
            subView.invokeOperation("refresh");
            view.sendFormAction(subView);
        }
    }

    /**
     * Only switches the condition control to VIEW when the form is locked. When unlocked it leaves
     * the control's state as it was; setFormStatusOfEdit covers that direction.
     */
    public void setFormStatus(IFormView view) {
        TargetCondition control = view.getControl("targetconditionap");
        if (control == null) {
            return;
        }
        //判断如果是查看态，需要将控件也设置为查看态状态
        boolean isView = WTCHisService.isLock(view);
        if (isView) {
            control.setPageState("VIEW");
        }
    }

    /**
     * Mirror of setFormStatus: it only forces EDIT when the form is not locked and never sets
     * VIEW.
     */
    public void setFormStatusOfEdit(IFormView view) {
        TargetCondition control = view.getControl("targetconditionap");
        if (control == null) {
            return;
        }
        //判断如果不是查看态，需要将控件设置为编辑态状态
        boolean isView = WTCHisService.isLock(view);
        if (!isView) {
            control.setPageState("EDIT");
        }
    }

    /**
     * Opens the modal condition dialog. It stops with an error when no creating organisation is
     * chosen. For an edit, the current row index is appended to the action id, for example row 3
     * gives "wtp_incdeccond3", so that closedCallBackOfEdit can parse the row back out. An add
     * uses the bare id.
     */
    public void openItemPage(IFormView view, boolean isAdd, String opKey) {
        //必须已经选择了创建组织
        DynamicObject dataEntity = view.getModel().getDataEntity();
        DynamicObject createOrg = dataEntity.getDynamicObject("createorg");
        if (HRObjectUtils.isEmpty(createOrg)) {
            view.showErrorNotification(IncDecConfKDStringHelper.createOrg());
            return;
        }

        HashMap<String, Object> map = new HashMap<>(16);
        map.put("createorg", String.valueOf(createOrg.getLong("id")));

        //获取触发类型 适用类型为2时为D触发 否则为A触发
        String suitType = dataEntity.getString("suittype");
        // Only suittype "2" gives trigger type "D". Any other value, including null, gives "A".
        String triggerType = HRStringUtils.equals("2", suitType) ? "D" : "A";
        map.put("triggertype", triggerType);
        map.put("isAdd", isAdd);

        String actionId = "wtp_incdeccond";
        // Edit mode preloads the dialog from the clicked row. Conditions are always sent. For "D"
        // the result subentries are sent. For "A" either the whole row or the result subentries
        // are sent, depending on the row's serial-limit flag.
        if (!isAdd) {
            //编辑情况需要获取当前点击行的DY
            int row = view.getModel().getEntryCurrentRowIndex("entryentity");
            actionId = "wtp_incdeccond" + row;
            DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
            DynamicObject parentDy = entryEntity.get(row);
            //逻辑触发类型 逻辑表达式
            map.put("logictype", parentDy.get("logictype"));
            map.put("logicstr", parentDy.get("logicstr"));
            //limit DY
            DynamicObjectCollection condCollect = parentDy.getDynamicObjectCollection("condsubentryentity");
            map.put("load_cond_sub_view", condCollect);
            //查询结果数据
            if (HRStringUtils.equals("D", triggerType)) {
                DynamicObjectCollection resultCollect = parentDy.getDynamicObjectCollection("resultsubentryentity");
                map.put("load_result_sub_view", resultCollect);
            } else {
                //如果是连续N次限制 查询item数据
                boolean serialLimit = parentDy.getBoolean("seriallimit");
                map.put("seriallimit", parentDy.get("seriallimit"));
                if (serialLimit) {
                    // The whole parent row is passed because the serial-limit fields live on the
                    // row itself, not in a subentry; see setEntryValue.
                    map.put("load_item_sub_view", parentDy);
                } else {
                    DynamicObjectCollection resultCollect = parentDy.getDynamicObjectCollection("resultsubentryentity");
                    map.put("load_result_sub_view", resultCollect);
                }
            }
        }
        OperationStatus status;
        // Only opKey "condsee" opens the dialog read-only; every other key opens it editable.
        if (HRStringUtils.equals("condsee", opKey)) {
            status = OperationStatus.VIEW;
        } else {
            status = OperationStatus.EDIT;
        }
        FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.Modal, null, "wtp_incdeccond", new CloseCallBack(CALLBACK_CLASSNAME, actionId), map, status);
        view.showForm(parameter);
    }

    /**
     * Replaces the row's condition subentries with the "conddata" collection, numbering seq from
     * 0. For example, three returned conditions get seq 0, 1 and 2. A null "conddata" leaves the
     * subentry empty.
     */
    private void setConEntry(Map<String, Object> resultMap, DynamicObject entryDyn) {
        //条件限制数据 清空 从0开始编号加
        DynamicObjectCollection limitSubColl = entryDyn.getDynamicObjectCollection("condsubentryentity");
        limitSubColl.clear();
        DynamicObjectCollection condCollect = (DynamicObjectCollection) resultMap.get("conddata");
        if (condCollect != null) {
            int seq = 0;
            for (DynamicObject dy : condCollect) {
                DynamicObject limitSubDy = limitSubColl.addNew();
                limitSubDy.set("seq", seq++);
                limitSubDy.set("limitno", dy.get("limitno"));
                limitSubDy.set("condattitem", dy.getDynamicObjectCollection("condattitem"));
                limitSubDy.set("condrel", dy.get("condrel"));
                limitSubDy.set("condvalue", dy.get("condvalue"));
            }
        }
    }

    /**
     * Same rebuild for result subentries from the "resultdata" list. Existing results are cleared
     * even when the list is null.
     */
    private void setResultEntry(Map<String, Object> resultMap, DynamicObject entryDyn) {
        //结果数据 清空 从0开始编号加
        DynamicObjectCollection resultSubColl = entryDyn.getDynamicObjectCollection("resultsubentryentity");
        resultSubColl.clear();
        List<DynamicObject> resultList = (List<DynamicObject>) resultMap.get("resultdata");
        if (resultList != null) {
            int seq = 0;
            for (DynamicObject dy : resultList) {
                DynamicObject resultSubDy = resultSubColl.addNew();
                resultSubDy.set("seq", seq++);
                resultSubDy.set("resultitem", dy.getDynamicObject("resultitem"));
                resultSubDy.set("resultrel", dy.get("resultrel"));
                resultSubDy.set("resultvalue", dy.get("resultvalue"));
            }
        }
    }

    /**
     * Appends a new row at index equal to the current row count, so two existing rows give index
     * 2, or index 0 when there is no entry collection. It marks that index as the current row
     * before adding the row, then fills it.
     */
    public void closedCallBackOfAdd(Map<String, Object> resultMap, IDataModel model, IFormView view) {
        //新增情况
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        //直接插入至最后一行
        int parentRow = 0;
        if (entryEntity != null) {
            parentRow = entryEntity.size();
        }
        IEntryOperate entryOperate = view.getModel();
        entryOperate.setEntryCurrentRowIndex("entryentity", parentRow);
        //先将父实体新增
        DynamicObject entryDyn = model.getDataEntity(true).getDynamicObjectCollection("entryentity").addNew();
        setEntryValue(resultMap, model, view, entryDyn, parentRow);
    }

    /**
     * Recovers the row from the action id built in openItemPage: "wtp_incdeccond5" gives "5",
     * which gives row 5. A bare add id leaves an empty string, and Integer.parseInt throws on it.
     */
    public void closedCallBackOfEdit(Map<String, Object> resultMap, IDataModel model, IFormView view, String actionId) {
        //编辑情况
        String substring = actionId.substring("wtp_incdeccond".length());
        int parentRow = Integer.parseInt(substring);
        //获取父实体数据 直接设置回去
        DynamicObject entryDyn = model.getDataEntity(true).getDynamicObjectCollection("entryentity").get(parentRow);
        setEntryValue(resultMap, model, view, entryDyn, parentRow);
    }

    /**
     * Writes the dialog result into one row. The writes sit between beginInit and endInit so that
     * field-change events do not fire, and the three grids are refreshed afterwards. Conditions
     * are always rewritten. For "D", or "A" without a serial limit, indecrvalue is reset to zero
     * and the result subentries are rebuilt. For "A" with a serial limit, the row fields are set
     * and the result subentries are left untouched.
     */
    private void setEntryValue(Map<String, Object> resultMap, IDataModel model, IFormView view, DynamicObject entryDyn, int parentRow) {
        String triggerType = (String) resultMap.get("triggertype");
        model.beginInit();
        //条件显示 结果显示
        entryDyn.set("conditionstr", resultMap.get("conditionstr"));
        entryDyn.set("resultstr", resultMap.get("resultstr"));
        //逻辑触发类型
        entryDyn.set("logictype", resultMap.get("logictype"));
        //逻辑表达式
        entryDyn.set("logicstr", resultMap.get("logicstr"));
        //如果是结果数据——取结果数据
        if (HRStringUtils.equals("D", triggerType)) {
            entryDyn.set("indecrvalue", BigDecimal.ZERO);
            //设置子实体结果数据
            setResultEntry(resultMap, entryDyn);
        } else {
            // The unboxing cast throws when an "A" result carries no "seriallimit" value.
            boolean serialLimit = (boolean) resultMap.get("seriallimit");
            // The flag is set through the model with the explicit row index rather than on
            // entryDyn directly, unlike the other fields.
            model.setValue("seriallimit", resultMap.get("seriallimit"), parentRow);
            if (serialLimit) {
                //设置本体实体连续N次限制数据
                entryDyn.set("serialperiod", resultMap.get("serialperiod"));
                entryDyn.set("shifttype", resultMap.get("shifttype"));
                entryDyn.set("curattitem", resultMap.get("curattitem"));
                entryDyn.set("daytype", resultMap.get("daytype"));
                entryDyn.set("battitem", resultMap.get("battitem"));
                entryDyn.set("indecrrel", resultMap.get("indecrrel"));
                entryDyn.set("indecrvalue", resultMap.get("indecrvalue"));
            } else {
                entryDyn.set("indecrvalue", BigDecimal.ZERO);
                //设置子实体结果数据
                setResultEntry(resultMap, entryDyn);
            }
        }
        //设置子实体条件数据
        setConEntry(resultMap, entryDyn);
        model.endInit();
        view.updateView("entryentity");
        view.updateView("condsubentryentity");
        view.updateView("resultsubentryentity");
    }

    /**
     * Adds one regular-time sub page at the end of the list. The new index equals the cache size,
     * so three entries give "regulartimeactionid3" at flex position 3. It refuses once ten entries
     * exist.
     */
    public void openRegularTimePage(IFormView view, boolean isFirst) {
        HashMap<String, Object> map = Maps.newHashMapWithExpectedSize(4);
        //必须已经选择了创建组织
        DynamicObject dataEntity = view.getModel().getDataEntity();
        DynamicObject createOrg = dataEntity.getDynamicObject("createorg");
        if (HRObjectUtils.isEmpty(createOrg)) {
            view.showErrorNotification(IncDecConfKDStringHelper.createOrg());
            return;
        }
        WTCPageCache pageCache = new WTCPageCache(view);
        Map<String, String> regularTimeCache = pageCache.get("regulartimecache", Map.class);
        if (regularTimeCache == null) {
            regularTimeCache = Maps.newHashMapWithExpectedSize(1);
        }
        if (regularTimeCache.size() > 9) {
            view.showTipNotification(IncDecConfKDStringHelper.resultMax());
            return;
        }

        //将ActionId传入参数进行回调
        String actionId = "regulartimeactionid" + regularTimeCache.size();
        map.put("actionid", actionId);
        if (isFirst) {
            map.put("new", "new");
        }
        // The empty flex panel keyed by the action id must exist before showForm, because the
        // in-container sub page is placed into the control with that key.
        dynamicFlex(actionId, view, regularTimeCache.size(), "regulartimeaddflex");
        map.put("createorg", String.valueOf(createOrg.getLong("id")));
        FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, actionId, "wtp_incdecconftime", new CloseCallBack(CALLBACK_CLASSNAME, actionId), map, view.getFormShowParameter().getStatus());
        view.showForm(parameter);
        view.updateView("regulartimeflex");

        // The cache is written only after showForm, because the page id comes from the shown
        // parameter.
        regularTimeCache.put(actionId, parameter.getPageId());
        pageCache.put("regulartimecache", regularTimeCache);
    }

    /**
     * Rebuilds a sub page list after a copy so that action ids stay contiguous and match the flex
     * positions. The old panels are deleted while the data is collected, the cache is nulled, and
     * then every entry is reshown from index 0. For example, ids 0, 1 and 2 with a copy of 1
     * become four pages, 0 to 3, with the copy's data at positions 1 and 2.
     */
    public void moveData(IFormView view, String copyActionId, IFormPlugin plugin, String preAction,
                         String cacheKey, String sourceKey, String sourcePage, boolean isTime) {
        //先查询赋值
        WTCPageCache pageCache = new WTCPageCache(view);
        Map<String, String> regularTimeCache = pageCache.get(cacheKey, Map.class);
        if (regularTimeCache == null) {
            return;
        }
        //先收集数据
        List<HashMap<String, Object>> list = getListAndDeleteOldFlex(view, copyActionId, regularTimeCache, preAction, sourceKey, isTime);
        //设置现在的上下文缓存为null
        pageCache.put(cacheKey, null);
        //重新插入数据插入新的缓存
        regularTimeCache = Maps.newHashMapWithExpectedSize(1);
        int index = 0;
        for (HashMap<String, Object> map : list) {
            String actionId = preAction + index;
            // Only the first page of the list is flagged "new", the same as in the load methods.
            if (index == 0) {
                map.put("new", "new");
            }
            //旧控件已在收集数据时删除，这里直接插入即可
            dynamicFlex(actionId, view, index, sourceKey);
            FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, actionId, sourcePage, new CloseCallBack(plugin, actionId), map, view.getFormShowParameter().getStatus());
            view.showForm(parameter);
            view.updateView(sourceKey);
            //将该值缓存插入缓存中
            regularTimeCache.put(actionId, parameter.getPageId());
            index++;
        }
        //将其插入至缓存中
        pageCache.put(cacheKey, regularTimeCache);
    }

    /**
     * Walks indices 0 to size-1 and assumes the keys are preAction plus a contiguous index. Each
     * entry gets a map with createorg and, when its page is open, a "data" snapshot. A closed or
     * missing page still contributes a map without data. The copied index is added twice, copy
     * first.
     */
    private List<HashMap<String, Object>> getListAndDeleteOldFlex(IFormView view, String copyActionId,
                                                                  Map<String, String> regularTimeCache, String preAction,
                                                                  String sourceKey, boolean isTime) {
        DynamicObject dataEntity = view.getModel().getDataEntity();
        DynamicObject createOrg = dataEntity.getDynamicObject("createorg");
        //获取index复制索引值
        String copyIndexStr = copyActionId.substring(preAction.length());
        List<HashMap<String, Object>> list = Lists.newArrayListWithExpectedSize(regularTimeCache.size() + 1);
        // copyIndex is an Integer, and index == copyIndex unboxes it, so the comparison is numeric
        // rather than by reference.
        Integer copyIndex = Integer.valueOf(copyIndexStr);
        for (int index = 0; index < regularTimeCache.size(); index++) {
            String actionId = preAction + index;
            String pageId = regularTimeCache.get(actionId);
            HashMap<String, Object> map = Maps.newHashMapWithExpectedSize(4);
            map.put("createorg", String.valueOf(createOrg.getLong("id")));
            if (HRStringUtils.isNotEmpty(pageId)) {
                IFormView subView = view.getView(pageId);
                if (subView != null) {
                    HashMap<String, Object> oldData = new HashMap<>(4);
                    DynamicObject subDy = subView.getModel().getDataEntity(true);
                    DynamicObject item = subDy.getDynamicObject("curattitem");
                    if (!HRObjectUtils.isEmpty(item)) {
                        oldData.put("curattitem", item.getLong("id"));
                    }
                    oldData.put("indecrrel", subDy.get("indecrrel"));
                    oldData.put("indecrvalue", subDy.get("indecrvalue"));
                    if (isTime) {
                        oldData.put("regulartime", subDy.get("regulartime"));
                    }
                    map.put("data", oldData);
                    if (index == copyIndex) {
                        // putAll copies only the top-level keys, so the copy and the original
                        // share the same "data" map.
                        HashMap<String, Object> copyMap = Maps.newHashMapWithExpectedSize(4);
                        copyMap.putAll(map);
                        list.add(copyMap);
                    }
                }
            }
            list.add(map);
            // Each panel is deleted as soon as it has been read, so the caller can insert fresh
            // panels starting from index 0.
            Container flexPanel = view.getControl(sourceKey);
            flexPanel.deleteControls(actionId);
        }
        return list;
    }

    /**
     * Deletes the flex panel of every entry that has a page id, then nulls the cache. A null cache
     * is what lets loadTimeSub and loadNotCondSub rebuild later.
     */
    public void clearRegularTimeCache(IFormView view, String cacheKey, String flexKey) {
        //根据需要清除的界面ID删除界面 同时将缓存置空
        WTCPageCache pageCache = new WTCPageCache(view);
        Map<String, String> regularTimeCache = pageCache.get(cacheKey, Map.class);
        if (regularTimeCache == null) {
            return;
        }
        Set<Map.Entry<String, String>> entries = regularTimeCache.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            String pageId = next.getValue();
            if (HRStringUtils.isNotEmpty(pageId)) {
                //删除Flex界面即可
                Container flexPanel = view.getControl(flexKey);
                flexPanel.deleteControls(next.getKey());
            }
        }
        pageCache.put(cacheKey, null);
    }

    /**
     * Returns false when there is no cache or validation fails, and in that case the rows are
     * untouched. Otherwise it deletes every entryentity row, creates one blank row per cache entry
     * and fills them in order from the sub pages, skipping any page that is no longer open.
     */
    public boolean checkAndSave(IFormView view, String cacheKey, boolean isTime) {
        WTCPageCache pageCache = new WTCPageCache(view);
        Map<String, String> regularTimeCache = pageCache.get(cacheKey, Map.class);
        if (regularTimeCache == null) {
            return false;
        }
        //保存前的校验 考勤项目生效日期不能晚于规则版本生效日期 当前字段不能为空等
        boolean check = check(view, regularTimeCache, isTime);
        if (!check) {
            return false;
        }
        //逻辑都判断完成后开始组装数据 并放在父实体中进行保存
        IDataModel model = view.getModel();
        //初始化期间不触发事件
        model.beginInit();
        //删除父实体所有数据
        model.deleteEntryData("entryentity");
        //生成空白行
        model.batchCreateNewEntryRow("entryentity", regularTimeCache.size());
        int index = 0;
        // Rows follow the sub pages' visual order, the number that ends each action id, not the
        // cache's hash order.
        List<Map.Entry<String, String>> entries = Lists.newArrayList(regularTimeCache.entrySet());
        // Every non-digit is stripped before parsing, so "regulartimeactionid10" gives 10 and
        // sorts after 9, where a string sort would place it after 1.
        entries.sort(Comparator.comparingInt(entry -> Integer.parseInt(entry.getKey().replaceAll("\\D", ""))));
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
        //先赋值条件和提示这些
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            String pageId = next.getValue();
            if (HRStringUtils.isNotEmpty(pageId)) {
                IFormView subView = view.getView(pageId);
                if (subView == null) {
                    continue;
                }
                DynamicObject dataEntity = subView.getModel().getDataEntity();
                //开始设置
                if (isTime) {
                    model.setValue("regulartime", dataEntity.getInt("regulartime"), index);
                    // Time rows get a condition text derived from the hour value; non-time rows
                    // get a fixed empty-condition text.
                    model.setValue("conditionstr", COND_SERVICE.condShow(dataEntity.getInt("regulartime")), index);
                } else {
                    model.setValue("conditionstr", IncDecConfKDStringHelper.empty(), index);
                }
                model.setValue("resultstr", COND_SERVICE.resultShowOfTime(dataEntity.getDynamicObject("curattitem"), dataEntity.getString("indecrrel"), dataEntity.getBigDecimal("indecrvalue")), index);
                model.setValue("curattitem", dataEntity.get("curattitem"), index);
                model.setValue("indecrrel", dataEntity.get("indecrrel"), index);
                model.setValue("indecrvalue", dataEntity.get("indecrvalue"), index);
                index++;
            }
        }
        model.endInit();
        view.updateView("entryentity");
        return true;
    }

    /**
     * Stops at the first failing sub page and shows that page's error. The checks run in this
     * order: regular time not negative (time rows only), item chosen, item effective date not
     * after the rule's bsed, relation set, and value present and within range. Pages are visited
     * in the cache's hash order.
     */
    private boolean check(IFormView view, Map<String, String> regularTimeCache, boolean isTime) {
        Date beSd = view.getModel().getDataEntity(true).getDate("bsed");
        Set<Map.Entry<String, String>> entries = regularTimeCache.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            String pageId = next.getValue();
            if (HRStringUtils.isNotEmpty(pageId)) {
                IFormView subView = view.getView(pageId);
                if (subView == null) {
                    continue;
                }
                //开始校验
                DynamicObject dataEntity = subView.getModel().getDataEntity();
                if (isTime) {
                    int regularTime = dataEntity.getInt("regulartime");
                    if (regularTime < 0) {
                        view.showErrorNotification(IncDecConfKDStringHelper.regularTime());
                        return false;
                    }
                }
                DynamicObject attItem = dataEntity.getDynamicObject("curattitem");
                if (HRObjectUtils.isEmpty(attItem)) {
                    view.showErrorNotification(IncDecConfKDStringHelper.item());
                    return false;
                }
                //考勤项目的生效日期不能晚于规则版本生效日期
                Date beSdDate = attItem.containsProperty("firstbsed") ? attItem.getDate("firstbsed") : attItem.getDate("bsed");
                if (beSdDate.after(beSd)) {
                    view.showErrorNotification(IncDecConfKDStringHelper.itemBsEd(attItem.getString("name")));
                    return false;
                }
                String rel = dataEntity.getString("indecrrel");
                if (HRStringUtils.isEmpty(rel)) {
                    view.showErrorNotification(IncDecConfKDStringHelper.rel());
                    return false;
                }

                BigDecimal inDeCrValue = dataEntity.getBigDecimal("indecrvalue");
                if (inDeCrValue == null) {
                    view.showErrorNotification(IncDecConfKDStringHelper.value());
                    return false;
                }
                //取值范围 0 至 9999999999.99（十位整数位 两位小数位）
                if (inDeCrValue.compareTo(BigDecimal.ZERO) < 0 || inDeCrValue.compareTo(new BigDecimal("9999999999.99")) > 0) {
                    view.showErrorNotification(IncDecConfKDStringHelper.incValue());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds one sub page per stored row, passing the row as "load_time_sub_view". It runs only
     * while no cache exists, so a repeated call within the same page cache does nothing. Unlike
     * openRegularTimePage it has no ten-entry limit, and callbacks go to the supplied plugin.
     */
    public void loadTimeSub(IFormPlugin plugin, IFormView view) {
        WTCPageCache pageCache = new WTCPageCache(view);
        Map maps = pageCache.get("regulartimecache", Map.class);
        if (maps != null) {
            //本身缓存上有就不需要在加载了
            return;
        }
        DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
        DynamicObject createOrg = view.getModel().getDataEntity().getDynamicObject("createorg");
        int idx = 0;
        Map<String, String> regularTimeCache = Maps.newHashMapWithExpectedSize(entryEntity.size());
        for (DynamicObject dy : entryEntity) {
            HashMap<String, Object> map = new HashMap<>(16);
            if (idx == 0) {
                map.put("new", "new");
            }
            map.put("load_time_sub_view", dy);
            String actionId = "regulartimeactionid" + idx;
            map.put("actionid", actionId);
            map.put("createorg", String.valueOf(createOrg.getLong("id")));
            dynamicFlex(actionId, view, idx, "regulartimeaddflex");
            FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, actionId, "wtp_incdecconftime", new CloseCallBack(plugin, actionId), map, view.getFormShowParameter().getStatus());
            view.showForm(parameter);
            view.updateView("regulartimeflex");
            regularTimeCache.put(actionId, parameter.getPageId());
            idx++;
        }
        pageCache.put("regulartimecache", regularTimeCache);
    }

    /**
     * Not-condition counterpart of openRegularTimePage. It uses the "notcondcache" cache and the
     * "notaddflex" container, with the same ten-entry limit and the same index-based action ids.
     */
    public void openNotCondPage(IFormView view, boolean isFirst) {
        //必须已经选择了创建组织
        DynamicObject dataEntity = view.getModel().getDataEntity();
        DynamicObject createOrg = dataEntity.getDynamicObject("createorg");
        if (HRObjectUtils.isEmpty(createOrg)) {
            view.showErrorNotification(IncDecConfKDStringHelper.createOrg());
            return;
        }

        HashMap<String, Object> map = Maps.newHashMapWithExpectedSize(4);

        WTCPageCache pageCache = new WTCPageCache(view);
        Map<String, String> notCondCache = pageCache.get("notcondcache", Map.class);
        if (notCondCache == null) {
            notCondCache = Maps.newHashMapWithExpectedSize(1);
        }
        if (notCondCache.size() > 9) {
            view.showTipNotification(IncDecConfKDStringHelper.resultMax());
            return;
        }

        //将ActionId传入参数进行回调
        String actionId = "notcondactionid" + notCondCache.size();
        map.put("actionid", actionId);
        dynamicFlex(actionId, view, notCondCache.size(), "notaddflex");
        if (isFirst) {
            map.put("new", "new");
        }
        map.put("createorg", String.valueOf(createOrg.getLong("id")));

        FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, actionId, "wtp_incdecconfno", new CloseCallBack(CALLBACK_CLASSNAME, actionId), map, view.getFormShowParameter().getStatus());
        view.showForm(parameter);
        view.updateView("notflex");

        notCondCache.put(actionId, parameter.getPageId());
        pageCache.put("notcondcache", notCondCache);
    }

    /**
     * Not-condition counterpart of loadTimeSub, passing each row as "load_notcond_sub_view". It is
     * skipped when "notcondcache" already exists.
     */
    public void loadNotCondSub(IFormPlugin plugin, IFormView view) {
        WTCPageCache pageCache = new WTCPageCache(view);
        Map maps = pageCache.get("notcondcache", Map.class);
        if (maps != null) {
            //本身缓存上有就不需要在加载了
            return;
        }
        DynamicObject createOrg = view.getModel().getDataEntity().getDynamicObject("createorg");
        int idx = 0;
        DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
        Map<String, String> regularTimeCache = Maps.newHashMapWithExpectedSize(entryEntity.size());
        for (DynamicObject dy : entryEntity) {
            HashMap<String, Object> map = new HashMap<>(16);
            if (idx == 0) {
                map.put("new", "new");
            }
            map.put("load_notcond_sub_view", dy);
            String actionId = "notcondactionid" + idx;
            map.put("createorg", String.valueOf(createOrg.getLong("id")));
            map.put("actionid", actionId);
            dynamicFlex(actionId, view, idx, "notaddflex");
            FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, actionId, "wtp_incdecconfno", new CloseCallBack(plugin, actionId), map, view.getFormShowParameter().getStatus());
            view.showForm(parameter);
            view.updateView("notflex");
            regularTimeCache.put(actionId, parameter.getPageId());
            idx++;
        }
        pageCache.put("notcondcache", regularTimeCache);
    }

    /**
     * Creates an empty flex panel keyed by the given key, with zero top and bottom margins, and
     * inserts it at the index within the source container. The sub page shown in-container with
     * that key then lands inside it. Returns the key unchanged.
     */
    private String dynamicFlex(String key, IFormView view, int index, String sourceFlex) {
        Container flexPanel = view.getControl(sourceFlex);
        FlexPanelAp childFlex = new FlexPanelAp();
        childFlex.setKey(key);
        Margin margin = new Margin();
        margin.setBottom("0px");
        margin.setTop("0px");
        Style style = new Style();
        style.setMargin(margin);
        childFlex.setStyle(style);
        flexPanel.insertControls(index, Collections.singletonList(childFlex.createControl()));
        return key;
    }

    /**
     * An empty condition string passes. Text containing "is_or_isSub" is rejected before any
     * parsing. JSON that parses to null passes. More than ten conditions are rejected, so exactly
     * ten is allowed. The rule engine validator then runs, and its messages are joined with commas
     * into the tip.
     */
    public boolean checkDataTime(IFormView view, String conditions) {
        if (HRStringUtils.isEmpty(conditions)) {
            return true;
        }
        if (conditions.contains("is_or_isSub")) {
            view.showTipNotification(ExKDStringHelper.gradeError());
            return false;
        }
        RuleConditionInfo conditionInfo = WTCSerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
        if (conditionInfo == null) {
            return true;
        }
        List<ConditionInfo> conditionList = conditionInfo.getConditionList();
        if (conditionList != null && conditionList.size() > 10) {
            view.showTipNotification(IncDecConfKDStringHelper.condMax());
            return false;
        }
        RuleValidateInfo info = RuleValidateUtil.validCondition(conditions, true);
        if (!info.isSuccess()) {
            view.showTipNotification(IncDecConfKDStringHelper.rangeDateError() + String.join(",", info.getMsgList()));
            return false;
        }
        return true;
    }

    /**
     * True only when the JSON parses and holds at least one condition; an empty string, an
     * unparsable string or an empty list all give false.
     */
    public boolean haveDataTime(String conditions) {
        if (HRStringUtils.isEmpty(conditions)) {
            return false;
        }
        RuleConditionInfo conditionInfo = WTCSerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
        if (conditionInfo == null) {
            return false;
        }
        List<ConditionInfo> conditionList = conditionInfo.getConditionList();
        if (conditionList == null || conditionList.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * True when at least one stored configuration with this boid and a data status of 0, 1 or 2
     * has an entry row whose seriallimit is "1". Full objects are loaded only to test whether any
     * exist.
     */
    public boolean serialLimit(long boId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_incdecconf");
        QFilter boIdQFilter = new QFilter("boid", "=", boId);
        boIdQFilter.and(getDataStatus());
        boIdQFilter.and(new QFilter("entryentity.seriallimit", "=", "1"));
        DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(new QFilter[]{boIdQFilter});
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Filter restricting datastatus to the three codes "0", "1" and "2".
     */
    private QFilter getDataStatus() {
        List<String> dataStatusList = Lists.newArrayListWithExpectedSize(3);
        dataStatusList.add("0");
        dataStatusList.add("1");
        dataStatusList.add("2");
        return new QFilter("datastatus", "in", dataStatusList);
    }

}
