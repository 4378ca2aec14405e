/*
 * Shared helpers for the increase/decrease rule forms, where a parent form hosts entry sub-views
 * inside flex panels. A page cache under a caller-given key holds a map from each panel's control
 * key to its sub-view page id. dynamicFlex inserts a panel, closeOneSubView and clearCache remove
 * panels together with their cache entries, getCacheList collects the page ids, and beforeCopy
 * caps the map at ten entries. beforeBindData fills a sub-view model from its show parameters. The
 * F7 methods restrict attendance item selection by item type and the parent's effective date
 * "bsed".
 */
package kd.wtc.wtp.business.incrdecrrules;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.wtp.constants.incdec.IncDecConfigConstants;

public class IncDecConfCommonService implements IncDecConfigConstants {

    /**
     * 单例工厂
     */
    public static IncDecConfCommonService getInstance() {
        // The holder class is loaded only on the first call, so the instance is created lazily,
        // and the JVM's class initialisation makes that creation happen once.
        return Instance.INSTANCE;
    }

    private static class Instance {
        private static IncDecConfCommonService INSTANCE = new IncDecConfCommonService();
    }

    /**
     * 复制分录预校验
     * @param view 当前视图
     * @param pageKey 缓存是uuid
     * @return 是否通过校验
     */
    public boolean beforeCopy(IFormView view, String pageKey) {
        // The cache is read from the parent view because the entry map belongs to the hosting
        // form. The method returns true only when a parent and a cache map both exist and the map
        // has fewer than 10 entries; with 9 entries the copy passes, with 10 a tip is shown and
        // false is returned.
        IFormView parentView = view.getParentView();
        if(parentView != null) {
            WTCPageCache pageCache = new WTCPageCache(parentView);
            Map<String, String> cacheMap = pageCache.get(pageKey, Map.class);
            if(cacheMap != null){
                if(cacheMap.size()>=10) {
                    view.showTipNotification(IncDecConfKDStringHelper.resultMax());
                    return false;
                }else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 动态给父单据删除插件对应的子单据
     * @param view 当前视图
     * @param pageKey 缓存key
     * @param parentKey 父布局key
     */
    public void closeOneSubView(IFormView view, String pageKey, String actionId, String parentKey) {
        // This view is the hosting form, whose cache holds the control-key to page-id map; without
        // a cached map nothing is deleted.
        WTCPageCache pageCache = new WTCPageCache(view);
        Map<String, String> regularTimeCache = pageCache.get(pageKey, Map.class);
        if(regularTimeCache == null) {
            return;
        }
        // Removes the panel from its container, then drops the same key from the map and writes
        // the map back under pageKey, so later reads of the cache no longer see the closed entry.
        Container flexPanel = (Container) view.getControl(parentKey);
        flexPanel.deleteControls(new String[]{actionId});
        regularTimeCache.remove(actionId);
        pageCache.put(pageKey, regularTimeCache);
    }

    /**
     * 视图加载前绑定数据
     * 根据uuid给视图绑定参数
     * @param subView 子页
     * @param subModel model
     * @param cacheKey 缓存key
     */
    public void beforeBindData(IFormView subView, IDataModel subModel, String cacheKey, boolean isTime) {
        IFormView parentView = subView.getParentView();
        if(parentView != null){
            // When the parent is locked, delete and copy are hidden and the value fields are
            // disabled; "regulartime" is affected only for time-based sub-views.
            boolean lock = WTCHisService.isLock(parentView);
            //冻结状态
            subView.setVisible(!lock, new String[]{"delete", "copy"});
            subView.setEnable(!lock, new String[]{"indecrvalue", "curattitem", "indecrrel"});
            if(isTime) {
                subView.setEnable(!lock, new String[]{"regulartime"});
            }
        }
        // Only the presence of the "new" parameter matters; any non-null value hides the delete
        // button.
        String newJson = (String) subView.getFormShowParameter().getCustomParam("new");
        if(newJson != null) {
            subView.setVisible(Boolean.FALSE,new String[]{"delete"});
        }
        //父单据所属组织
        String createOrg = (String)subView.getFormShowParameter().getCustomParam("createorg");
        // The organisation arrives as a string and is parsed to a long; a non-numeric value would
        // make parseLong throw NumberFormatException.
        if(HRStringUtils.isNotEmpty(createOrg)) {
            subModel.setValue("createorg", Long.parseLong(createOrg));
        }
        //从缓存中获取之前暂存的字段
        JSONObject json = (JSONObject) subView.getFormShowParameter().getCustomParam(cacheKey);
        //如果存在给这些字段赋值
        setValue(json, subModel, isTime);
        //子单据复制赋值
        JSONObject data = (JSONObject)subView.getFormShowParameter().getCustomParam("data");
        // Three sources are applied in order: the cached JSON under cacheKey, then "data" for
        // copies, then "refreshdata". Each one sets the same fields, so a later source overwrites
        // an earlier one.
        if(data != null) {
            subModel.beginInit();
            if(isTime) {
                subModel.setValue("regulartime", data.get("regulartime"));
            }
            // Here "curattitem" is set from the raw value in data, whereas setValue unwraps a
            // nested object's "id".
            subModel.setValue("curattitem", data.get("curattitem"));
            subModel.setValue("indecrvalue", data.get("indecrvalue"));
            subModel.setValue("indecrrel", data.get("indecrrel"));
            subModel.endInit();
        }
        HashMap<String, Object> oldData = (HashMap<String, Object>)subView.getFormShowParameter().getCustomParam("refreshdata");
        if(oldData != null) {
            subModel.beginInit();
            if(isTime) {
                subModel.setValue("regulartime", oldData.get("regulartime"));
            }
            subModel.setValue("indecrvalue", oldData.get("indecrvalue"));
            subModel.setValue("curattitem", oldData.get("curattitem"));
            subModel.setValue("indecrrel", oldData.get("indecrrel"));
            subModel.endInit();
        }
    }


    /**
     * 字段赋值
     * @param json 缓存的字段
     * @param subModel model
     */
    private void setValue(JSONObject json, IDataModel subModel, boolean isTime) {
        if(json != null) {
            subModel.beginInit();
            if(isTime) {
                subModel.setValue("regulartime", json.get("regulartime"));
            }
            //有值才赋值
            JSONObject attItem = (JSONObject) json.get("curattitem");
            if(attItem != null) {
                subModel.setValue("curattitem", attItem.get("id"));
            }
            subModel.setValue("indecrvalue", json.get("indecrvalue"));
            subModel.setValue("indecrrel", json.get("indecrrel"));
            subModel.endInit();
        }
    }

    /**
     * 基础考勤项目F7过滤
     * @param beforeF7SelectEvent 前端
     * @param view 当前视图
     */
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent, IFormView view) {
        // Only works inside a hosting form; with no parent view no filter is added.
        IFormView parentView = view.getParentView();
        if(parentView != null){
            //单据生效日期
            Date beSd= (Date) parentView.getModel().getValue("bsed");
            // Without the parent's effective date the candidate items cannot be limited, so the
            // selection is cancelled after an error tip.
            if(beSd == null) {
                //提示一下
                view.showErrorNotification(IncDecConfKDStringHelper.bsed());
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            // The base item always uses item types "1" and "2" (the non-paid-day branch).
            QFilter qFilter = getQFilter(false, beSd);
            //首生效日期要在单据生效日期之前
            qFilter.and(new QFilter("firstbsed","<=", beSd));
            beforeF7SelectEvent.addCustomQFilter(qFilter);
        }
    }

    /**
     * 结果考勤项目F7过滤 top1 item
     * @param beforeF7SelectEvent 前端
     * @param view 当前视图
     */
    public void beforeF7SelectOfResult(BeforeF7SelectEvent beforeF7SelectEvent, IFormView view) {
        //结果项目 -> view=EntryView confView = topView
        IFormView parentView = view.getParentView();
        if(parentView != null){
            // Here the view is the entry view: its parent holds "triggertype", and the grandparent
            // holds "bsed". If either ancestor is missing, no filter is added.
            IFormView confView = parentView.getParentView();
            if(confView != null) {
                //单据生效日期
                Date beSd= (Date) confView.getModel().getValue("bsed");
                if(beSd == null) {
                    //提示一下
                    view.showErrorNotification(IncDecConfKDStringHelper.bsed());
                    beforeF7SelectEvent.setCancel(true);
                    return;
                }
                //根据触发类型动态变更过滤条件
                String triggerType = (String) parentView.getModel().getValue("triggertype");
                //根据视图过滤
                boolean isProid = HRStringUtils.equals("D", triggerType);
                QFilter qFilter = getQFilter(isProid, beSd);
                qFilter.and(new QFilter("firstbsed","<=", beSd));
                beforeF7SelectEvent.addCustomQFilter(qFilter);
            }
        }
    }

    /**
     * 返回根据类型过滤考勤项目
     * @param isProid true 计薪日类型
     * @param bsEd 生效日期
     */
    public QFilter getQFilterOfCond(boolean isProid, Date bsEd) {
        List<String> itemTypeList = Lists.newArrayListWithExpectedSize(2);
        // Both branches include type "2": true gives "3" and "2", false gives "1" and "2".
        // getQFilter differs only in that its true branch gives "3" alone.
        if (isProid) {
            itemTypeList.add("3");
            itemTypeList.add("2");
        }else {
            itemTypeList.add("1");
            itemTypeList.add("2");
        }
        return getQFilter( itemTypeList, bsEd);
    }

    /**
     * 返回根据类型过滤考勤项目
     * @param isProid 必填项目类型为计薪日才需要传入 true 计薪日类型
     * @param bsEd 生效日期
     */
    public QFilter getQFilter(boolean isProid, Date bsEd) {
        List<String> itemTypeList = Lists.newArrayListWithExpectedSize(2);
        if (isProid) {
            itemTypeList.add("3");
        }else {
            itemTypeList.add("1");
            itemTypeList.add("2");
        }
        return getQFilter( itemTypeList, bsEd);
    }

    /**
     * 拼装过滤条件
     * @param itemTypeList 可以使用的考勤项目类型
     * @param bsEd 生效日期
     */
    public QFilter getQFilter( List<String> itemTypeList, Date bsEd) {
        //项目类型 数据状态 是否可用 单据状态
        QFilter qFilter = new QFilter("itemtype","in", itemTypeList);//项目类型
        // Every condition is joined with AND: type in the given list, saved, enabled "1", status
        // "C", isorginattitem false, and a first effective date on or before bsEd. For example,
        // with bsEd on the 10th, an item first effective on the 11th is excluded.
        qFilter.and(new QFilter("issave","=", Boolean.TRUE));//数据状态
        qFilter.and(new QFilter("enable","=", "1"));//可用
        qFilter.and(new QFilter("status","=", "C"));//审核状态
        qFilter.and("isorginattitem", "=", Boolean.FALSE);

        qFilter.and(new QFilter("firstbsed","<=", bsEd));
        return qFilter;
    }

    /**
     * 给指定cont插入一个flexForm
     */
    public static String dynamicFlex(String key, IFormView view, int index, String sourceFlex, boolean isSpecial) {
        // The source control must be a Container, and the new panel takes the given key, so that
        // key must be unique in the form.
        Container flexPanel = (Container) view.getControl(sourceFlex);
        FlexPanelAp childFlex = new FlexPanelAp();
        childFlex.setKey(key);
        Margin margin = new Margin();
        // A special panel is pulled up by a -20px top margin; every panel gets a 0px bottom
        // margin.
        if(isSpecial) {
            margin.setTop("-20px");
        }
        margin.setBottom("0px");
        Style style = new Style();
        style.setMargin(margin);
        childFlex.setStyle(style);
        // Builds the runtime control from the metadata and inserts it at index among the
        // container's children.
        flexPanel.insertControls(index, Collections.singletonList(childFlex.createControl()));
        // The key is returned so that the caller can store it as the control key in the page
        // cache.
        return key;
    }

    /**
     * 清除缓存的uuid
     * 删除对应的子单据
     */
    public void clearCache(IFormView view, String cacheKey, String flexKey) {
        WTCPageCache pageCache = new WTCPageCache(view);
        Map<String, String> regularTimeCache = pageCache.get(cacheKey, Map.class);
        if(regularTimeCache == null) {
            return;
        }
        Set<Map.Entry<String, String>> entries = regularTimeCache.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            String pageId = next.getValue();
            // Only entries with a nonempty page id have their panel deleted; entries with an empty
            // id are simply dropped when the whole cache is cleared below.
            if(HRStringUtils.isNotEmpty(pageId)){
                //删除子单据
                Container flexPanel = (Container)view.getControl(flexKey);
                flexPanel.deleteControls(new String[]{next.getKey()});
            }
        }
        //刷新flexPanel让上面的删除生效
        view.updateView(flexKey);
        // Clearing the key makes getCacheList return an empty list and closeOneSubView return
        // early for this view.
        pageCache.put(cacheKey, null);
    }

    /**
     * 获取当前视图所有需要获取参数的子视图的控件key
     * @param view 当前视图
     * @param cacheKey 缓存key
     */
    public List<String> getCacheList(IFormView view, String cacheKey) {
        // Returns the page ids (the map values), not the control keys, and skips empty ones. The
        // order follows the map's iteration order, and with no cache an empty list is returned.
        WTCPageCache pageCache = new WTCPageCache(view);
        Map<String, String> regularTimeCache = pageCache.get(cacheKey, Map.class);
        if(regularTimeCache == null) {
            return Lists.newArrayListWithCapacity(0);
        }
        List<String> pageIdList = Lists.newArrayListWithCapacity(regularTimeCache.size());
        Set<Map.Entry<String, String>> entries = regularTimeCache.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            String pageId = next.getValue();
            if(HRStringUtils.isNotEmpty(pageId)){
                pageIdList.add(pageId);
            }
        }
        return pageIdList;
    }
}
