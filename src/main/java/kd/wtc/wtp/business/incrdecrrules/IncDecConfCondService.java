/*
 * Manages the result sub-forms embedded in an increase/decrease rule editor and builds display
 * text for rules, results and condition formulas. openResultPage and moveData show each result
 * form inside the "resultaddflex" panel and record its page id in the page-cache map
 * "resultcache", keyed "resultactionid" plus a zero-based index. Both methods take the next index
 * from that map's size, so keys must run 0..n-1 without gaps. moveData rebuilds every result form
 * to insert a copy of one row, and renumbers them. The text builders share unitTran and relTran to
 * turn unit and relation codes into localized words. isValidCondition normalizes a logic formula,
 * then checks its syntax, its condition numbers and its bracket counts.
 */
package kd.wtc.wtp.business.incrdecrrules;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.plugin.IFormPlugin;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.wtp.constants.incdec.IncDecConfigConstants;
import kd.wtc.wtp.utils.WTCSheetUtil;

/**
 * 增减规则条件与结果服务
 */
public class IncDecConfCondService implements IncDecConfigConstants {

    /**
     * Lazy-holder singleton: the nested class is initialized on the first call, and the JVM's
     * class initialization creates exactly one instance.
     */
    public static IncDecConfCondService getInstance(){
        return IncDecConfCondService.Instance.INSTANCE;
    }

    private static class Instance{
        private static IncDecConfCondService INSTANCE = new IncDecConfCondService();
    }

    /**
     * Shared helper used here to read the cached page ids in resultShow(IFormView).
     */
    private IncDecConfCommonService commonService = IncDecConfCommonService.getInstance();

    /**
     * 配置规则-添加结果
     * @param isFirst 是否第一行
     */
    public void openResultPage(IFormView view, boolean isFirst, IFormPlugin plugin, Map<String, Object> resultMap){
        //获取数据
        DynamicObject dataEntity = view.getModel().getDataEntity();
        // A create org is required; without it an error notification is shown and no result form
        // is opened or cached.
        DynamicObject createOrg = dataEntity.getDynamicObject("createorg");
        HashMap<String, Object> map = Maps.newHashMapWithExpectedSize(4);
        if(HRObjectUtils.isEmpty(createOrg)){
            view.showErrorNotification(IncDecConfKDStringHelper.createOrg());
            return;
        }
        map.put("createorg",String.valueOf(createOrg.getLong("id")));
        map.put("triggertype",dataEntity.getString("triggertype"));
        // Trigger type "D" turns off the special layout that the first row would otherwise get.
        boolean isPriod = HRStringUtils.equals("D",dataEntity.getString("triggertype"));

        //获取缓存
        WTCPageCache pageCache = new WTCPageCache(view);
        // Maps action id to embedded page id; its size is both the row count and the next free
        // index.
        Map<String, String> regularTimeCache = pageCache.get("resultcache", Map.class);
        if(regularTimeCache == null){
            regularTimeCache = Maps.newHashMapWithExpectedSize(1);
        }

        // Example: with two results cached (keys 0 and 1) the new row gets "resultactionid2" and
        // is placed at position 2.
        String actionId = "resultactionid" + regularTimeCache.size();
        if(resultMap != null){
            map.put("data",resultMap);
        }
        FormShowParameter parameter;
        boolean isSpecial =false;
        // Only the first row is flagged "new", and it is special unless the trigger type is "D".
        if(isFirst){
            isSpecial = !isPriod;
            map.put("new","new");
        }
        IncDecConfCommonService.dynamicFlex(actionId,view,regularTimeCache.size(), "resultaddflex",isSpecial);
        parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, actionId, "wtp_incdecresult", new CloseCallBack(plugin, actionId), map, view.getFormShowParameter().getStatus());
        view.showForm(parameter);
        view.updateView("resultaddflex");
        // The action id to page id mapping is what later lets view.getView(pageId) reach this
        // sub-form's data.
        regularTimeCache.put(actionId,parameter.getPageId());
        // The map is written back so that the next call sees the new entry and its larger size.
        pageCache.put("resultcache",regularTimeCache);

    }

    /**
     * 结果行序号变化，移动数据获取新的行展示
     * @param copyActionId 复制所在的actionid
     */
    public void moveData(IFormView view, String copyActionId, IFormPlugin plugin){
        // Takes the index after the prefix, e.g. "resultactionid3" gives 3; a non-numeric suffix
        // throws NumberFormatException.
        String copyIndexStr = copyActionId.substring("resultactionid".length());
        int copyIndex = Integer.parseInt(copyIndexStr);
        //获取缓存
        WTCPageCache pageCache = new WTCPageCache(view);
        Map<String, String> regularTimeCache = pageCache.get("resultcache", Map.class);
        if(regularTimeCache == null){
            regularTimeCache = Maps.newHashMapWithExpectedSize(1);
        }
        //获取数据
        DynamicObject dataEntity = view.getModel().getDataEntity();
        // createorg is read here with no empty check, so it must already be set when this runs.
        DynamicObject createOrg = dataEntity.getDynamicObject("createorg");
        List<HashMap<String,Object>> list = Lists.newArrayListWithExpectedSize(regularTimeCache.size()+1);
        // Walks the old rows in index order and builds a fresh parameter map for each, carrying
        // the current header values and any entered data.
        for(int index = 0; index < regularTimeCache.size() ; index ++ ){
            //原位置索引
            String actionId = "resultactionid" + index;
            String pageId = regularTimeCache.get(actionId);
            HashMap<String,Object> map = Maps.newHashMapWithExpectedSize(4);
            map.put("createorg",String.valueOf(createOrg.getLong("id")));
            map.put("triggertype",dataEntity.getString("triggertype"));
            // A row with no page id or no live sub-view is still added, without "data", so it
            // reopens empty.
            if(HRStringUtils.isNotEmpty(pageId)){
                IFormView subView = view.getView(pageId);
                if(subView != null){
                    HashMap<String, Object> oldData = new HashMap<>();
                    // Only the result item id, relation and value are carried over; the new form
                    // reloads the item from its id.
                    DynamicObject subDy = subView.getModel().getDataEntity(true);
                    DynamicObject item = subDy.getDynamicObject("resultitem");
                    if(!HRObjectUtils.isEmpty(item)){
                        oldData.put("resultitem",item.getLong("id"));
                    }
                    oldData.put("resultrel",subDy.get("resultrel"));
                    oldData.put("resultvalue",subDy.get("resultvalue"));
                    map.put("data",oldData);
                    //和复制的位置对比
                    if(index == copyIndex){
                        HashMap<String,Object> copyMap = Maps.newHashMapWithExpectedSize(4);
                        copyMap.putAll(map);
                        list.add(copyMap);
                    }
                }
            }
            list.add(map);
            //销毁原位置
            Container flexPanel1 = view.getControl("resultaddflex");
            // Each old container is removed right after its data has been read, so no stale
            // control is left once the rebuild starts.
            flexPanel1.deleteControls(new String[] {actionId});
        }

        //移动
        pageCache.put("resultcache",null);
        //重新添加，确保顺序不变
        regularTimeCache = Maps.newHashMapWithExpectedSize(1);
        FormShowParameter parameter;
        int index = 0;
        // Renumbers from 0 in list order, which restores contiguous keys and shifts each row after
        // the copy up by one.
        for (HashMap<String,Object> map:list) {
            String actionId = "resultactionid" + index;
            boolean isPriod = HRStringUtils.equals("D",(String) map.get("triggertype"));
            boolean isSpecial = false;
            // As in openResultPage, only the new first row gets the "new" flag and the special
            // layout.
            if(index == 0){
                isSpecial = !isPriod;
                map.put("new","new");
            }
            IncDecConfCommonService.dynamicFlex(actionId,view,index,"resultaddflex",isSpecial);
            parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, actionId, "wtp_incdecresult", new CloseCallBack(plugin, actionId), map, view.getFormShowParameter().getStatus());
            view.showForm(parameter);
            view.updateView("resultaddflex");
            regularTimeCache.put(actionId,parameter.getPageId());
            index ++;
        }
        pageCache.put("resultcache",regularTimeCache);


    }

    /**
     * 将秒数格式化为时:分:秒后生成展示文本
     * @param time 秒数
     * @return 展示文本
     */
    public String condShow(int time){
        // Splits seconds into h:m:s, e.g. 3725 gives 1, 2 and 5, formatted as "01:02:05". Hours
        // are not capped, so 360000 gives "100:00:00".
        int hour = time/3600;
        int minute = time % 3600 / 60;
        int second = time % 60;
        StringBuilder sb = new StringBuilder();
        sb.append(getStr(hour)).append(':').append(getStr(minute)).append(':').append(getStr(second));
        return IncDecConfKDStringHelper.condShowOfTime(sb.toString());
    }

    /**
     * Pads to two digits: 5 becomes "05", 12 stays "12".
     */
    private String getStr(int num){
        StringBuilder sb = new StringBuilder();
        if(num > 9){
            sb.append(num);
        }else{
            sb.append('0').append(num);
        }
        return sb.toString();
    }

    /**
     * 展示结果信息
     * @param item 项目
     * @param rel  关系
     * @param value 结果字段
     * @return 展示文本
     */
    public String resultShowOfTime(DynamicObject item, String rel, BigDecimal value){
        // Produces "name relation value unit". stripTrailingZeros turns 8.50 into 8.5, and
        // toPlainString keeps 100 from printing as 1E+2 after stripping.
        String name = item.getString("name");
        String unit = unitTran(item.getString("unit"));
        char empty = ' ';
        return name + empty + relTran(rel) + empty + value.stripTrailingZeros().toPlainString() + empty + unit;
    }

    /**
     * 按日期类型、班次类型拼接增减规则的单行展示文本
     * @param dataEntity 规则数据
     * @return 展示文本
     */
    public String resultShow(DynamicObject dataEntity){
        String dayType = "";
        // The switch needs a non-null daytype; codes other than A to D leave the day type text
        // empty.
        String dayTypeCode = dataEntity.getString("daytype");
        switch (dayTypeCode){
            case "A":
                dayType = IncDecConfKDStringHelper.workDay();
                break;
            case "B":
                dayType = IncDecConfKDStringHelper.rest();
                break;
            case "C":
                dayType = IncDecConfKDStringHelper.va();
                break;
            case "D":
                dayType = IncDecConfKDStringHelper.natural();
                break;
        }
        String unit = unitTran(dataEntity.getDynamicObject("curattitem").getString("unit"));
        String rel = relTran(dataEntity.getString("indecrrel"));
        String serialPeriod = dataEntity.getString("serialperiod");
        // Only "1" selects the serial-period text; any other value, including null, uses the other
        // variant.
        String serialPeriodStr = HRStringUtils.equals("1",serialPeriod) ?IncDecConfKDStringHelper.serialPeriodOne():IncDecConfKDStringHelper.serialPeriodZero();
        String shiftType = dataEntity.getString("shifttype");
        // Shift type "0" uses the all-shifts template, which has no shift text. "1" and "2" pick
        // their wording, and any other code passes empty text to the shift template.
        if(HRStringUtils.equals("0",shiftType)){
            return IncDecConfKDStringHelper.allShiftType(dataEntity.getDynamicObject("curattitem").getString("name"),dataEntity.getDynamicObject("battitem").getString("name"),rel,dataEntity.getBigDecimal("indecrvalue").stripTrailingZeros().toPlainString(),unit,serialPeriodStr,dayType);
        }else{
            String shiftTypeStr = "";
            if(HRStringUtils.equals("1",shiftType)){
                shiftTypeStr = IncDecConfKDStringHelper.off();
            }else if(HRStringUtils.equals("2",shiftType)){
                shiftTypeStr = IncDecConfKDStringHelper.noOff();
            }
            return IncDecConfKDStringHelper.shiftType(dataEntity.getDynamicObject("curattitem").getString("name"),dataEntity.getDynamicObject("battitem").getString("name"),rel,dataEntity.getBigDecimal("indecrvalue").stripTrailingZeros().toPlainString(),unit,serialPeriodStr,shiftTypeStr,dayType);
        }
    }

    private String unitTran(String unit){
        String itemUnitStr = "";
        // The empty check comes first because a switch on a null string would throw.
        if(HRStringUtils.isEmpty(unit)){
            return itemUnitStr;
        }
        switch (unit){
            case "day":
                itemUnitStr = IncDecConfKDStringHelper.day();
                break;
            case "hour":
                itemUnitStr = IncDecConfKDStringHelper.hour();
                break;
            case "minute":
                itemUnitStr = IncDecConfKDStringHelper.minute();
                break;
            case "second":
                itemUnitStr = IncDecConfKDStringHelper.second();
                break;
            case "time":
                itemUnitStr = IncDecConfKDStringHelper.time();
                break;
        }
        return itemUnitStr;
    }

    private String relTran(String rel){
        String relStr;
        // "C" maps to reset and "B" to reduce; every other value, including null, is shown as add.
        if(HRStringUtils.equals("C",rel)){
            relStr = IncDecConfKDStringHelper.reSet();
        }else if(HRStringUtils.equals("B",rel)){
            relStr = IncDecConfKDStringHelper.reduce();
        }else{
            relStr = IncDecConfKDStringHelper.add();
        }
        return relStr;
    }

    /**
     * 拼接缓存中所有结果子页面的展示文本
     * @param view 当前视图
     * @return 展示文本
     */
    public String resultShow(IFormView view){
        //获取缓存
        List<String> cacheList = commonService.getCacheList(view,"resultcache");
        // Pages whose sub-view no longer exists are skipped, and the remaining texts are joined
        // with a full-width semicolon.
        List<String> resultList = Lists.newArrayListWithCapacity(cacheList.size());
        for(String pageId:cacheList){
            IFormView subView = view.getView(pageId);
            if(subView != null){
                DynamicObject result = subView.getModel().getDataEntity();
                resultList.add(getOneResultStr(result));
            }
        }
        return String.join("；",resultList);
    }

    public String getOneResultStr(DynamicObject result){
        DynamicObject resultItem = result.getDynamicObject("resultitem");
        // An empty text is returned when no result item is chosen; the caller still joins it,
        // which leaves adjacent separators.
        if(HRObjectUtils.isEmpty(resultItem)){
            return "";
        }
        String rel = result.getString("resultrel");
        String relStr = relTran(rel);
        String unit = unitTran(result.getDynamicObject("resultitem").getString("unit"));
        char empty = ' ';
        return result.getDynamicObject("resultitem").getString("name") + empty + relStr + empty + result.getBigDecimal("resultvalue").stripTrailingZeros().toPlainString() + empty + unit;
    }

    /**
     * 展示条件信息，需要字段名称，关系，值，逻辑
     * @param limitCollect 所有的限定条件
     * @param logicStr  逻辑公式
     * @param logicType 逻辑类型
     * @return 展示文本
     */
    public String condShow(DynamicObjectCollection limitCollect, String logicStr, String logicType){
        // 逻辑类型为2时将中文圆括号替换为花括号
        if (HRStringUtils.equals("2", logicType)){
            // Other logic types keep the full-width parentheses as typed.
            logicStr = logicStr.replace('（','{');
            logicStr = logicStr.replace('）','}');
        }

        char empty = ' ';
        for (DynamicObject dy:limitCollect) {
            String itemStr = itemStr(dy.getDynamicObjectCollection("condattitem"));
            String rel = tranRel(dy.getString("condrel"));
            BigDecimal value = dy.getBigDecimal("condvalue");
            // The unit comes from the first selected item only, so the collection must hold at
            // least one item.
            String unit = dy.getDynamicObjectCollection("condattitem").get(0).getString("fbasedataid.unit");
            // Every occurrence of the condition number in the formula is replaced by its readable
            // text, e.g. "T01" becomes "items ≥ 30 unit".
            logicStr = logicStr.replace(dy.getString("limitno"),itemStr + empty + rel + empty + value.stripTrailingZeros().toPlainString() + empty + unitTran(unit));
        }
        return logicStr;
    }

    private String tranRel(String rel){
        // Only the three comparison codes are turned into symbols; any other relation is shown as
        // stored.
        if(HRStringUtils.equals(">=",rel)){
            return "≥";
        }else if(HRStringUtils.equals("<=",rel)){
            return "≤";
        }else if(HRStringUtils.equals("==",rel)){
            return "=";
        }
        return rel;
    }

    private String itemStr(DynamicObjectCollection condItem){
        List<String> collect = condItem.stream().map(dd -> dd.getString("fbasedataid.name")).collect(Collectors.toList());
        // One item shows its bare name; several are joined in full-width brackets, e.g. "（A + B）".
        if(collect.size() == 1){
            return collect.get(0);
        }else{
            return String.format(Locale.ROOT,"（%s）",String.join(" + ",collect));
        }
    }

    /**
     * 判断逻辑公式有效性
     *
     * 报错：1. 公式格式错误 2. 非法条件编号 3. 条件不存在 4. 括号不匹配
     *
     * @param view 当前视图
     * @param limitCollect 所有的限定条件
     * @param logicStr 逻辑公式
     * @return 是否有效
     */
    public boolean isValidCondition(IFormView view,DynamicObjectCollection limitCollect,String logicStr){
        String expressStr = parseToCulCondition(logicStr);
        // Once spaces are removed, the text must be optional "(", then T plus digits, then
        // optional ")", with further such operands joined by and/or. Bracket balance is not
        // enforced by the regex and is counted below.
        String pattern = "^\\(*T[0-9]+\\)*((and|or)\\(*T[0-9]+\\)*)*$";
        if(!Pattern.matches(pattern,expressStr.replaceAll(" ",""))){
            view.showTipNotification(IncDecConfKDStringHelper.condError());
            return false;
        }

        // Splitting on single spaces assumes tokens are space-separated, e.g. "( T01 and T02 )";
        // repeated spaces give empty tokens, which are skipped.
        String[] tokens = expressStr.split(" ");
        int leftBracket = 0;
        int rightBracket = 0;
        Set<String> expressNameSet = limitCollect.stream().map(row -> row.getString("limitno")).collect(Collectors.toSet());

        for (int i = 0; i < tokens.length; i++) {

            if (StringUtils.isEmpty(tokens[i])) {
                continue;
            }

            if ("(".equals(tokens[i])) {
                leftBracket++;
            }else if (")".equals(tokens[i])) {
                rightBracket++;
            }else if ("and".equals(tokens[i]) || "or".equals(tokens[i])) {
                // 运算符无需校验
            }
            else if(Pattern.matches("^T\\d{2,}$",tokens[i]))
            {
                // The number must match a limitno of an existing condition row.
                if(!expressNameSet.contains(tokens[i])){
                    view.showTipNotification(IncDecConfKDStringHelper.notCond(tokens[i]));
                    return false;
                }
            }
            else {
                view.showTipNotification(IncDecConfKDStringHelper.notEff(tokens[i]));
                return false;
            }
        }

        // Only the totals of "(" and ")" are compared, not their nesting order.
        if (leftBracket != rightBracket) {
            view.showTipNotification(IncDecConfKDStringHelper.notMatch());
            return false;
        }
        return true;
    }

    private static String parseToCulCondition(String condition)
    {
        // Full-width brackets become ASCII, the localized or/and words become "or"/"and", and
        // non-breaking spaces become spaces. replaceAll treats the localized words as regex
        // patterns.
        return condition.replaceAll("（", "\\(")
                .replaceAll("）", ")")
                .replaceAll(IncDecConfKDStringHelper.or(),"or")
                .replaceAll(IncDecConfKDStringHelper.and(),"and")
                .replaceAll("\u00a0"," ");
    }


}
