/*
 * Builds the query filters that select increase/decrease base parameters, leaving out those
 * already chosen in an entry collection. getIncDecConfCommonFilter is the public entry and calls
 * getConditionForUnSelectOption for the exclusion filter.
 */
package kd.wtc.wtp.business.incrdecrrules;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class IncDecRuleService {
    /**
     * 获取考勤增减基础参数通用过滤
     * @param ruleEffectDate 生效日期
     * @param entryEntity 分录
     * @param entryEntityColKey 分录字段名称
     * @param suittype 适用类型值
     */
    public List<QFilter> getIncDecConfCommonFilter(Date ruleEffectDate, DynamicObjectCollection entryEntity, String entryEntityColKey, String suittype){
        // With no effective date, a single filter on id = 0 is returned and none of the other
        // filters are built.
        if (ruleEffectDate == null) {
            return Lists.newArrayList(
                    new QFilter("id", "=", 0L)
            );
        }
        //过滤查询条件
        List<QFilter> qFilters = new ArrayList<>(10);
        //1、数据状态
        qFilters.add(new QFilter("datastatus", "=", "1"));
        //2、生效日期<= 当前选择日期
        qFilters.add(new QFilter("bsed", "<=", ruleEffectDate));
        //3、控制策略 不等于 7
        qFilters.add(new QFilter("ctrlstrategy", "!=", "7"));
        //4、排除基础参数
        qFilters.addAll(getConditionForUnSelectOption(entryEntity, entryEntityColKey));
        //5、适用类型 等于 传入类型
        qFilters.add(new QFilter("suittype", "=", suittype));
        // The list holds five filters in order, because getConditionForUnSelectOption always
        // returns exactly one.
        return qFilters;
    }


    /**
     * 排除分录下的基础参数
     */
    private List<QFilter>  getConditionForUnSelectOption(DynamicObjectCollection entity, String key){
        //构建过滤参数-排除已选择的基础资料
        ArrayList<Long> ids = new ArrayList<>();
        // The collection is iterated directly, so a null entity throws a NullPointerException;
        // rows whose field under key is null add no id.
        for(DynamicObject row : entity){
            DynamicObject dynamicObject = row.getDynamicObject(key);
            if(dynamicObject != null){
                // Ids are not de-duplicated, so two rows pointing at the same record add that id
                // twice.
                ids.add(dynamicObject.getLong("id"));
            }
        }
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("id", "not in", ids));
        return qFilters;
    }
}
