/*
 * Turns off copied, non-preset configuration items that are referenced exactly once, and only by a
 * rule with datastatus -2 or -1. getRuleData finds enabled current configs whose number contains
 * _COPY and loads the rules that reference them. update counts each config's references on those
 * rules in two maps, one for datastatus -2/-1 and one for all other statuses. updateConfig then
 * sets enable to 0 on the qualifying configs.
 */
package kd.wtc.wtp.business.task.upgrade.incdec;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.wtp.constants.incdec.IncDecConfigConstants;

public class IncDecUpdateEnableService implements IncDecConfigConstants {

    private static final Log LOG = LogFactory.getLog(IncDecUpdateEnableService.class);
    private HRBaseServiceHelper configHelper = new HRBaseServiceHelper("wtp_incdecconf");
    private HRBaseServiceHelper ruleHelper = new HRBaseServiceHelper("wtp_incdecrules");

    public void update() {
        // 取出引用了编码含有_COPY的现行配置项的规则数据
        DynamicObject[] ruleArr = getRuleData();
        if (ruleArr==null || ruleArr.length==0){
            LOG.info("not data to update about enable");
            return;
        }
        // Reference counts per config boid, split by the status of the rule that holds the
        // reference.
        Map<Long, Integer> toUpdateMap = Maps.newHashMapWithExpectedSize(ruleArr.length);
        Map<Long, Integer> notUpdateMap = Maps.newHashMapWithExpectedSize(ruleArr.length);
        // Rule data statuses whose references may lead to disabling the config.
        Set<String> set = Sets.newHashSetWithExpectedSize(4);
        set.add("-2");
        set.add("-1");
        for (DynamicObject ruleDy : ruleArr) {
            String dataStatus = ruleDy.getString("datastatus");
            DynamicObjectCollection entityColl = ruleDy.getDynamicObjectCollection("wtp_rulessettingentity");
            for (DynamicObject entity : entityColl) {
                long configBoId = WTCDynamicObjectUtils.getBaseDataId(entity, "incdecconfig");
                // 按规则的数据状态统计配置项的引用次数
                if (configBoId == 0) {continue;}
                if (set.contains(dataStatus)) {
                    updateMap(toUpdateMap,configBoId);
                } else {
                    updateMap(notUpdateMap,configBoId);
                }
            }
        }
        // 判断当前需要更新的map中，存在的数据个数为1的，并且不需要更新的map中不存在的，
        Set<Long> toUpdateSet = Sets.newHashSetWithExpectedSize(toUpdateMap.size());
        Set<Map.Entry<Long, Integer>> entries = toUpdateMap.entrySet();
        Iterator<Map.Entry<Long, Integer>> iterator = entries.iterator();
        // A config qualifies only with a count of exactly 1 here and no entry in notUpdateMap: one
        // -1 reference alone qualifies, but two -1 references, or one -1 plus one reference from
        // any other status, keep it enabled.
        while (iterator.hasNext()){
            Map.Entry<Long, Integer> next =  iterator.next();
            Long boId = next.getKey();
            Integer notUpdateCount = notUpdateMap.get(boId);
            if (notUpdateCount == null){
                Integer   toUpdateCount = next.getValue();
                if (toUpdateCount != null && toUpdateCount == 1){
                    toUpdateSet.add(boId);
                }
            }
        }
        LOG.info("begin updateConfig");
        updateConfig(toUpdateSet);
    }

    private void updateConfig(Set<Long> toUpdateSet) {
        if (toUpdateSet.isEmpty()) {
            return;
        }
        // The _COPY and preset filters are applied again because the counted rules may also
        // reference other configs.
        QFilter number = new QFilter("number","like","%_COPY%");
        number.and("boid", "in", toUpdateSet);
        QFilter sysQFilter = new QFilter("issyspreset", "=", '0');
        // There is no current-version filter here, so every stored version with a matching boid is
        // disabled.
        DynamicObject[] arr = configHelper.query("id,datastatus,enable", new QFilter[]{sysQFilter, number});
        for (DynamicObject dy : arr) {
            dy.set("enable",0);
        }
        configHelper.update(arr);

    }

    /**
     * Increments the count for the boid, starting at 1 on first sight.
     */
    private void updateMap(Map<Long, Integer> map, long configBoId) {
        Integer count = map.get(configBoId);
        if (count == null){
            map.put(configBoId,1);
        }else {
            map.put(configBoId,++count);
        }
    }

    private DynamicObject[] getRuleData() {
        // 思路是
        // 1.取出现行中含有_COPY 的配置项
        // 2.然后使用配置项找出 规则表使用的情况
        QFilter number = new QFilter("number", "like", "%_COPY%");
        number.and("iscurrentversion", "=", "1");
        number.and("enable","=","1");
        QFilter sysQFilter = new QFilter("issyspreset", "=", '0');
        DynamicObject[] arr = configHelper.query("id", new QFilter[]{sysQFilter, number});
        // Returning null lets update end early with a log line.
        if (arr==null || arr.length == 0) {
            return null;
        }
        Set<Long> configBoIdSet = Arrays.stream(arr).map(dd -> dd.getLong("id")).collect(Collectors.toSet());
        QFilter entryConfig = new QFilter("wtp_rulessettingentity.incdecconfig", "in", configBoIdSet);
        entryConfig.and(new QFilter("issyspreset","=",'0'));
        // Rules of any version and status are loaded, since update relies on datastatus to sort
        // the references.
        return ruleHelper.query("id,boid,datastatus,wtp_rulessettingentity,iscurrentversion,wtp_rulessettingentity.incdecconfig", new QFilter[]{entryConfig});
    }


}
