/*
 * Rewrites the date-range condition expressions on vacation rules and vacation base settings so
 * they name the wtp metadata instead of the wtbd one. upgrade handles rules first and base
 * settings second. Each step loads all of its records and fetches the wtbd_daterange rows for them
 * through getDateRangeData, keyed by basedataid. It then replaces the metadata name inside each
 * conditions string, stores the result on the record and saves the changed records in one call.
 * Records without a matching date-range row are logged and not saved.
 */
package kd.wtc.wtp.business.task.upgrade.vacation;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @Description 假期日期范围插件升级
 */
public class VaDateRangeUpgradeService {

    private static final Log LOG = LogFactory.getLog(VaDateRangeUpgradeService.class);
    private HRBaseServiceHelper vaRuleHelper = new HRBaseServiceHelper("wtp_varule");
    private HRBaseServiceHelper vaBaseSetHelper = new HRBaseServiceHelper("wtp_vabaseset");

    /**
     * 假期基础配置替换的metadata名称
     */
    private static final String VA_BASESET_REPLACEMENT = "simpledaterange.wtp_vasimpledaterange";
    /**
     * 假期基础配置替换的正则表达式
     */
    private static final String VA_BASESET_REG = "simpledaterange.wtbd_simpledaterangestd";

    /**
     * 假期规则分录替换的metadata名称
     */
    private static final String VA_RULEENTRY_REPLACEMENT = "daterange.wtp_vadaterangestd";
    /**
     * 假期规则分录替换的正则表达式
     */
    private static final String VA_RULEENTRY_REG = "daterange.wtbd_daterangestd";

    /**
     * 日期范围插件升级
     *
     */
    protected void upgrade() {
        LOG.info("升级休假规则和休假基础配置的日期范围数据开始。");
        // 1. 升级休假规则
        upgradeVaRule();
        // 2. 升级休假基础配置
        upgradeBaseSet();

        LOG.info("升级休假规则和休假基础配置的日期范围数据结束。");
    }

    /**
     * 升级休假基础配置的日期范围
     *
     */
    private void upgradeBaseSet() {
        LOG.info("升级休假基础配置的日期范围数据开始");
        // 1. 查询所有假期基础配置
        QFilter isSysQFilter = new QFilter("1", QCP.equals, 1);
        DynamicObject[] baseSetDys = vaBaseSetHelper.loadDynamicObjectArray(new QFilter[]{isSysQFilter});
        Set<Long> baseSetIds =
                Arrays.stream(baseSetDys).map(baseSet -> baseSet.getLong("id")).collect(Collectors.toSet());

        // 2. 查询基础平台中动态对象类型的日期范围数据(wtp_vabaseset)，以基础数据ID分组
        Map<Long, DynamicObject> dateRangeMap = this.getDateRangeData(baseSetIds, "wtp_vabaseset");

        // 3. 升级日期范围数据
        List<Long> skipList = Lists.newArrayListWithCapacity(100);
        DynamicObjectCollection updateList = new DynamicObjectCollection();
        for (DynamicObject baseSetDy : baseSetDys) {
            long baseSetId = baseSetDy.getLong("id");
            DynamicObject dateRangeDyn = dateRangeMap.get(baseSetId);
            if (dateRangeDyn != null) {
                // 替换范本类型显示范本类的表达式.
                String conditionExp = dateRangeDyn.getString("conditions");
                // replaceAll treats VA_BASESET_REG as a regular expression, so its dots match any
                // character. For example, "simpledaterange.wtbd_simpledaterangestd" becomes
                // "simpledaterange.wtp_vasimpledaterange".
                conditionExp = conditionExp.replaceAll(VA_BASESET_REG, VA_BASESET_REPLACEMENT);
                // 升级日期范围条件数据 到 假期基础配置
                baseSetDy.set("daterangecondition", conditionExp);

                updateList.add(baseSetDy);
            } else {
                // These IDs feed only the log line below; the records are not saved.
                skipList.add(baseSetId);
            }
        }
        LOG.info("update begin, updateList:{}", updateList.size());
        if (CollectionUtils.isNotEmpty(updateList)) {
            vaBaseSetHelper.save(updateList);
        }
        if (!skipList.isEmpty()) {
            LOG.info("未找到休假基础配置对应日期范围数据，跳过升级：skipList:{}", skipList);
        }
        LOG.info("升级休假基础配置的日期范围数据结束.");
    }

    /**
     * 升级休假规则的日期范围
     *
     */
    private void upgradeVaRule() {
        LOG.info("升级休假规则的日期范围数据开始.");
        QFilter isSysQFilter = new QFilter("1", QCP.equals, 1);
        DynamicObject[] vaRuleDys = vaRuleHelper.loadDynamicObjectArray(new QFilter[]{isSysQFilter});

        // 1. 收集所有的休假规则分录数据
        List<DynamicObject> ruleCalDys = Arrays.stream(vaRuleDys)
                .map(ruleDy -> ruleDy.getDynamicObjectCollection("entryentity")).flatMap(Collection::stream)
                .collect(Collectors.toList());
        // 2. 查询基础平台中动态对象类型的日期范围数据(wtp_vacalculrule)，以基础数据ID分组
        Set<Long> baseDataIds = ruleCalDys.stream().map(dynamicObject -> dynamicObject.getLong("basedataid"))
                .collect(Collectors.toSet());
        // Rule entries are matched through their basedataid, whereas base settings are matched
        // through their own id.
        Map<Long, DynamicObject> dataRangeDataMap = this.getDateRangeData(baseDataIds, "wtp_vacalculrule");

        // 3. 替换日期范围表达式
        Set<Long> skipList = Sets.newHashSetWithExpectedSize(100);
        DynamicObjectCollection updateList = new DynamicObjectCollection();
        for (DynamicObject vaRuleDy : vaRuleDys) {
            DynamicObjectCollection vaRuleEntries = vaRuleDy.getDynamicObjectCollection("entryentity");
            boolean isAdd = false;
            for (DynamicObject vaRuleEntry : vaRuleEntries) {
                // An entry with basedataid 0 has no date-range link and is passed over.
                long entryBaseDataId = vaRuleEntry.getLong("basedataid");
                if (entryBaseDataId == 0) {
                    continue;
                }
                // 找到同样 基础数据ID的日期范围条件
                DynamicObject dateRngeDyn = dataRangeDataMap.get(entryBaseDataId);
                if (dateRngeDyn == null) {
                    // An entry with no date-range row is skipped; the remaining entries go on.
                    continue;
                }
                // A rule is queued for saving as soon as one of its entries has a date-range row,
                // even if that entry's condition is blank and stays unchanged.
                isAdd = true;
                String conditionExp = dateRngeDyn.getString("conditions");

                // For example, "daterange.wtbd_daterangestd" inside the expression becomes
                // "daterange.wtp_vadaterangestd".
                conditionExp = conditionExp.replaceAll(VA_RULEENTRY_REG, VA_RULEENTRY_REPLACEMENT);

                String datecangeCondition = vaRuleEntry.getString("daterangecondition");

                // The rewritten expression replaces the entry's condition only when the condition
                // already holds text; a blank condition stays blank.
                if (StringUtils.isNotBlank(datecangeCondition)) {
                    vaRuleEntry.set("daterangecondition", conditionExp);
                }
            }
            if (isAdd) {
                updateList.add(vaRuleDy);
            } else {
                // skipList is a set, so each rule ID is reported once.
                skipList.add(vaRuleDy.getLong("id"));
            }
        }
        LOG.info("update begin, updateList:{}", updateList.size());
        if (CollectionUtils.isNotEmpty(updateList)) {
            DynamicObject[] updateArray = updateList.toArray(new DynamicObject[0]);
            vaRuleHelper.save(updateArray);
        }
        if (!skipList.isEmpty()) {
            LOG.info("未找到休假规则对应日期范围数据，跳过升级：skipList:{}", skipList);
        }
        LOG.info("升级休假规则的日期范围数据结束.");
    }

    /**
     * 传入数据ID和类型，查询基础平台中动态对象类型的日期范围数据
     */
    private Map<Long, DynamicObject> getDateRangeData(Set<Long> baseDataIds, String entityNumber) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_daterange");
        QFilter pageFilter = new QFilter("metanumber", QCP.equals, entityNumber);
        // With an empty ID set no basedataid filter is added, so every date-range row of that
        // metanumber is loaded.
        if (CollectionUtils.isNotEmpty(baseDataIds)) {
            QFilter pkIdFilter = new QFilter("basedataid", QCP.in, baseDataIds);
            pageFilter.and(pkIdFilter);
        }
        DynamicObject[] dataRangeData = serviceHelper.loadDynamicObjectArray(new QFilter[]{pageFilter});

        // When several date-range rows share a basedataid, the merge function keeps the first one
        // loaded and drops the rest.
        return Arrays.stream(dataRangeData)
                .collect(Collectors.toMap(dateRangeDyn -> dateRangeDyn.getLong("basedataid"), dyn -> dyn, (p, q) -> p));
    }

}
