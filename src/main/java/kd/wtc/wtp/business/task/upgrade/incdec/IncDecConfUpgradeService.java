/*
 * Converts increase/decrease configurations from their old flat columns into the entry-based
 * layout, then repairs the rules that reference them so that each configuration carries a single
 * date range. execute sets the order: it selects and marks unconverted configurations, rebuilds
 * their entries and saves them. It then loads those plus all preset configurations grouped by
 * boid, finds the non-preset rules that reference them, and reads each rule's date-range
 * conditions. dealWithRule and dealWithEachRule share one map from configuration id to the date
 * JSON that first claimed it. Rules with another range, or that reference a preset, get their own
 * copy, and all changes are written in three batch calls.
 */
package kd.wtc.wtp.business.task.upgrade.incdec;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.wtp.constants.incdec.IncDecConfigConstants;
import kd.wtc.wtp.business.incrdecrrules.IncDecConfCondService;
import kd.wtc.wtp.business.incrdecrrules.IncDecConfKDStringHelper;

/**
 * 增减项配置 升级
 */
public class IncDecConfUpgradeService implements IncDecConfigConstants {

    private static final Log LOG = LogFactory.getLog(IncDecConfUpgradeService.class);

    /**
     * Helper for the configuration entity. It loads, saves and creates empty objects, and getDb
     * derives the database route from its metadata.
     */
    private HRBaseServiceHelper configHelper = new HRBaseServiceHelper("wtp_incdecconf");
    /**
     * Helper for the rule entity. Rules are first read with a partial field list, then reloaded in
     * full, and finally updated in one batch in dealWithRule.
     */
    private HRBaseServiceHelper ruleHelper = new HRBaseServiceHelper("wtp_incdecrules");
    /**
     * Shared singleton that renders the condition and result display strings written into
     * converted entry rows.
     */
    private final IncDecConfCondService COND_SERVICE = IncDecConfCondService.getInstance();

    /**
     * 执行
     */
    public void execute() {
        LOG.info("IncDecConfUpgradeService_begin...");

        // 第一步 升级旧数据， 然后检查规则表，如果规则引用的配置 因为升级导致错乱， 则需要处理规则里面的配置数据

        DynamicObject[] configDataOfUpgrade = getConfigDataOfUpgrade();
        if (configDataOfUpgrade != null && configDataOfUpgrade.length > 0) {
            LOG.info("IncDecConfUpgradeService_config data trans");
            // transData only changes the loaded objects in memory; the save on the next line
            // persists the new entry rows and suit type.
            transData(configDataOfUpgrade);

            // Saving before getAllConfigData reloads from the database, so the reloaded objects
            // already contain the converted entries.
            configHelper.save(configDataOfUpgrade);
        }

        // 第二步 获取被升级的数据以及系统预置数据
        DynamicObject[] allOldConfigData = getAllConfigData(configDataOfUpgrade);

        // 第三步 查询这些配置被规则引用的情况
        List<Long> configBoIdList = Lists.newArrayListWithCapacity(allOldConfigData.length);
        Map<Long, List<DynamicObject>> boIdAndConfigMap = Maps.newHashMapWithExpectedSize(allOldConfigData.length);
        // configBoIdList receives one boid per loaded version, so a boid with several versions
        // appears several times. The map groups every version under its boid for copying and date
        // updates.
        getBoIdInfo(allOldConfigData, configBoIdList, boIdAndConfigMap);
        LOG.info("IncDecConfUpgradeService_execute_boIdAndConfigMap.size={}", boIdAndConfigMap.size());

        // Only the fields named in the query are returned; the full rule objects needed for
        // editing entries are reloaded further down.
        DynamicObject[] ruleData = getRuleData(configBoIdList);
        if (ruleData != null && ruleData.length > 0) {

            LOG.info("IncDecConfUpgradeService_execute_ruleData size={}", ruleData.length);

            // 第四步 查询这些规则的 适用范围 的 数据
            Set<Long> ruleIdSet = Arrays.stream(ruleData)
                    .map(dd -> dd.getLong("id"))
                    .collect(Collectors.toSet());

            DynamicObject[] dateRange = getDateRange(ruleIdSet);
            if (dateRange != null && dateRange.length > 0) {

                LOG.info("IncDecConfUpgradeService_execute_dateRange size={}", dateRange.length);

                // 第五步 如果已分段，则处理，未分段则不处理
                dealWithRule(getRuleData(ruleData), dateRange, boIdAndConfigMap);
            }
        }

        LOG.info("IncDecConfUpgradeService_end...");
    }

    /**
     * 第五步 如果已分段，则处理，未分段则不处理
     *
     * @param ruleData 规则数据
     * @param dateRange 适用范围
     * @param boIdAndConfigMap key为boId，value为配置数据
     */
    private void dealWithRule(DynamicObject[] ruleData, DynamicObject[] dateRange, Map<Long, List<DynamicObject>> boIdAndConfigMap) {
        // ruleMap collects every version of a rule under its boid, and ruleBoMap keeps the version
        // flagged as current, which receives synced entries in dealWithEachRule. If a boid has no
        // current version, the lookup yields null and isPoint returns false.
        Map<Long, List<DynamicObject>> ruleMap = Maps.newHashMapWithExpectedSize(ruleData.length);
        Map<Long, DynamicObject> ruleBoMap = Maps.newHashMapWithExpectedSize(ruleData.length);

        // 按 boId 分组，并记录当前版本
        for (DynamicObject ruleDy : ruleData) {
            long ruleBoId = ruleDy.getLong("boid");

            List<DynamicObject> ruleBoList = ruleMap.get(ruleBoId);
            if (ruleBoList == null) {
                ruleBoList = Lists.newArrayListWithExpectedSize(ruleData.length);
            }
            ruleBoList.add(ruleDy);
            ruleMap.put(ruleBoId, ruleBoList);

            boolean isCur = ruleDy.getBoolean("iscurrentversion");
            if (isCur) {
                ruleBoMap.put(ruleBoId, ruleDy);
            }
        }

        // 拼装 ruleId 与适用范围 的映射
        Map<Long, String> ruleIdAndDateJsonMap = Maps.newHashMapWithExpectedSize(dateRange.length);
        for (DynamicObject dateDy : dateRange) {
            // When a rule id has several date-range rows, the last one read wins.
            ruleIdAndDateJsonMap.put(dateDy.getLong("basedataid"), dateDy.getString("conditions"));
        }


        // 这里key为新增的配置修改/增加的配置bo id，value为适用范围json
        Map<Long, String> confBoIdAndDateJsonMap = Maps.newHashMapWithExpectedSize(ruleData.length);

        // 循环处理， 如果已经 被处理过，则适用条件可能相同， 则不处理
        List<DynamicObject> updateRuleList = Lists.newArrayListWithExpectedSize(ruleData.length);
        // Filled by dealWithEachRule and written together only after every rule version has been
        // processed.
        List<DynamicObject> insertConfigList = Lists.newArrayListWithExpectedSize(ruleData.length);
        List<DynamicObject> updateConfigList = Lists.newArrayListWithExpectedSize(ruleData.length);
        Set<Map.Entry<Long, List<DynamicObject>>> entries = ruleMap.entrySet();

        // HashMap iteration order decides which rule version first claims a configuration in
        // confBoIdAndDateJsonMap. Later versions with a different range are the ones that receive
        // copies.
        for (Iterator<Map.Entry<Long, List<DynamicObject>>> iterator = entries.iterator(); iterator.hasNext(); ) {
            Map.Entry<Long, List<DynamicObject>> next = iterator.next();

            List<DynamicObject> list = next.getValue();
            if (list == null || list.isEmpty()) {
                continue;
            }

            Long ruleBoId = next.getKey();
            DynamicObject ruleCurVision = ruleBoMap.get(ruleBoId);

            for (DynamicObject ruleDy : list) {
                boolean isSys = ruleDy.getBoolean("issyspreset");
                boolean isCur = ruleDy.getBoolean("iscurrentversion");
                // Current versions and preset rules are not processed here. A current version
                // changes only through the seq-based sync from a non-current version whose
                // datastatus is 1.
                if (isCur || isSys) {
                    continue;
                }

                dealWithEachRule(ruleDy, ruleCurVision, ruleIdAndDateJsonMap, confBoIdAndDateJsonMap, updateRuleList, insertConfigList, boIdAndConfigMap, updateConfigList);
            }
        }

        // 更新规则
        ruleHelper.update(updateRuleList.toArray(new DynamicObject[0]));

        // 插入增减项配置
        configHelper.save(insertConfigList.toArray(new DynamicObject[0]));

        // 更新增减项配置的适用日期
        configHelper.update(updateConfigList.toArray(new DynamicObject[0]));
    }

    /**
     *
     * @param ruleDy 子版本 规则
     * @param ruleCurVision 主版本 规则
     * @param ruleIdAndDateJsonMap 规则 适用范围 map 适用范围
     * @param confBoIdAndDateJsonMap 记录已处理的记录，key为bo id， value是适用范围的json字符串
     * @param updateRuleList 需要更新的规则
     * @param insertConfigList 需要插入的增减项配置
     * @param boIdAndConfigMap bo id 与配置数据的映射
     * @param updateConfigList 需要更新的增减项配置
     */
    private void dealWithEachRule(DynamicObject ruleDy, DynamicObject ruleCurVision, Map<Long, String> ruleIdAndDateJsonMap, Map<Long, String> confBoIdAndDateJsonMap, List<DynamicObject> updateRuleList, List<DynamicObject> insertConfigList, Map<Long, List<DynamicObject>> boIdAndConfigMap, List<DynamicObject> updateConfigList) {
        // 遍历规则分录，判断是否需要修改数据状态
        long ruleId = ruleDy.getLong("id");
        // The JSON comes from wtbd_daterange, keyed by this version's id. Without it, the version
        // keeps its configuration references and is not added to any update list.
        String dateJson = ruleIdAndDateJsonMap.get(ruleId);
        if (HRStringUtils.isEmpty(dateJson)) {
            // 无分段不用处理
            return;
        }

        // 只处理 正向
        boolean isPoint = isPoint(ruleCurVision, ruleDy);
        // 是否需要 更新规则
        boolean isNeedUpdateRule = false;

        // Each entry references one configuration. The loop decides, per entry, whether that
        // configuration is claimed with this range, gets its range refreshed, or is replaced by a
        // copy.
        DynamicObjectCollection entityColl = ruleDy.getDynamicObjectCollection("wtp_rulessettingentity");
        for (DynamicObject entity : entityColl) {
            DynamicObject confDy = entity.getDynamicObject("incdecconfig");
            if (HRObjectUtils.isEmpty(confDy)) {
                // 没有配置则跳过
                continue;
            }

            boolean isSysOfConf = confDy.getBoolean("issyspreset");
            // The referenced id is used as the boid key for both boIdAndConfigMap and
            // confBoIdAndDateJsonMap.
            long confBoId = confDy.getLong("id");

            String dateJsonOfMap = confBoIdAndDateJsonMap.get(confBoId);
            // An empty lookup means no earlier rule version has claimed this configuration.
            if (HRStringUtils.isEmpty(dateJsonOfMap)) {

                if (isSysOfConf) {
                    // 是 系统的 则直接 copy 处理
                    isNeedUpdateRule = true;
                    // Preset configurations are never put into the claim map. The entry is
                    // repointed to a non-preset copy that carries this range.
                    copy(boIdAndConfigMap, confBoId, insertConfigList, dateJson, confBoIdAndDateJsonMap, entity);
                    continue;
                }

                // 第一次处理， 记录适用范围
                confBoIdAndDateJsonMap.put(confBoId, dateJson);

                // 更新配置的适用日期
                updateDateJson(boIdAndConfigMap, confBoId, dateJson, updateConfigList);

                continue;
            }

            // Sharing a configuration claimed under another range would give it two ranges, so the
            // entry gets a copy. Example: claimed with range X, this version has Y, so a copy with
            // conditionjson Y is made and its new boid is recorded with Y.
            if (!HRStringUtils.equals(dateJsonOfMap, dateJson)) {
                // 不相同， 需要 copy
                isNeedUpdateRule = true;
                copy(boIdAndConfigMap, confBoId, insertConfigList, dateJson, confBoIdAndDateJsonMap, entity);
            } else if (isSysOfConf){
                isNeedUpdateRule = true;
                copy(boIdAndConfigMap, confBoId, insertConfigList, dateJson, confBoIdAndDateJsonMap, entity);
            } else {
                // 记录适用范围
                confBoIdAndDateJsonMap.put(confBoId, dateJson);

                // 更新配置的适用日期
                updateDateJson(boIdAndConfigMap, confBoId, dateJson, updateConfigList);
            }
        }

        // 是否需要更新主版本规则
        if (isPoint && isNeedUpdateRule) {

            // The entries are read again after copy may have repointed them, so the sync carries
            // the new configuration ids.
            DynamicObjectCollection vEntityColl = ruleDy.getDynamicObjectCollection("wtp_rulessettingentity");

            // Keyed by seq, so entries are matched by position between this version and the
            // current rule, not by entry id.
            Map<String, Object> seqAndConfigMap = Maps.newHashMapWithExpectedSize(vEntityColl.size());

            for (DynamicObject vEntity : vEntityColl) {
                String seq = vEntity.getString("seq");
                seqAndConfigMap.put(seq, vEntity.get("incdecconfig"));
            }

            DynamicObjectCollection boEntityColl = ruleCurVision.getDynamicObjectCollection("wtp_rulessettingentity");
            for (DynamicObject boEntity : boEntityColl) {
                String seq = boEntity.getString("seq");
                Object configDy = seqAndConfigMap.get(seq);
                // Entries with no configuration in this version leave the current rule's reference
                // as it is.
                if (HRObjectUtils.isEmpty(configDy)) {
                    continue;
                }

                boEntity.set("incdecconfig", configDy);
            }
            updateRuleList.add(ruleCurVision);
        }

        // 规则本身 更新
        if (isNeedUpdateRule) {
            // A version is written only if an entry was repointed. Configurations it merely
            // claimed are updated through updateConfigList instead.
            updateRuleList.add(ruleDy);
        }

    }

    /**
     * 复制 并记录主表数据 以及 更新规则分录数据
     *
     * @param boIdAndConfigMap 源数据 map
     * @param confBoId map 中的主键
     * @param insertConfigList 待插入
     * @param dateJson map 中的 适用日期 json
     * @param confBoIdAndDateJsonMap 记录 已处理 数据
     * @param entity 规则分录
     */
    private void copy(Map<Long, List<DynamicObject>> boIdAndConfigMap, long confBoId, List<DynamicObject> insertConfigList, String dateJson, Map<Long, String> confBoIdAndDateJsonMap, DynamicObject entity) {
        // confBoId must be a key of boIdAndConfigMap, that is, a configuration upgraded in this
        // run or a preset. Otherwise nothing is copied and the entry keeps its reference.
        List<DynamicObject> oldConfList = boIdAndConfigMap.get(confBoId);
        if (oldConfList != null && !oldConfList.isEmpty()) {
            long newConfBoId = copyConfList(oldConfList, insertConfigList, dateJson);
            // Zero means no copy was made, either because the configuration has fewer than two
            // versions or because none is current. The entry then keeps pointing at the original.
            if (newConfBoId != 0) {
                // 记录新配置的适用范围， 并让规则分录引用新配置
                confBoIdAndDateJsonMap.put(newConfBoId, dateJson);
                entity.set("incdecconfig", newConfBoId);
            }
        }
    }

    /**
     * 是否 需要同步到主版本
     *
     * @param ruleCurVision 主版本规则
     * @param ruleDy 子版本 规则
     * @return true or false
     */
    private boolean isPoint(DynamicObject ruleCurVision, DynamicObject ruleDy) {
        // Without a current version there is nothing to sync into.
        if (HRObjectUtils.isEmpty(ruleCurVision)) {
            return false;
        }

        String dataStatus = ruleDy.getString("datastatus");
        // Only a version whose datastatus is the string "1" pushes its configuration references
        // into the current version.
        return HRStringUtils.equals("1", dataStatus);
    }

    /**
     * 更新 已经更新过的 配置的分段日期
     *
     * @param boIdAndConfigMap 配置数据
     * @param confBoId map 中的主键
     * @param dateJson map 中的 适用日期 json
     * @param updateConfigList 待更新列表
     */
    private void updateDateJson(Map<Long, List<DynamicObject>> boIdAndConfigMap, long confBoId, String dateJson, List<DynamicObject> updateConfigList) {
        // Every version under the boid gets the same conditionjson and is queued for update.
        List<DynamicObject> oldConfList = boIdAndConfigMap.get(confBoId);
        if (oldConfList != null && !oldConfList.isEmpty()) {
            for (DynamicObject confDy : oldConfList) {
                confDy.set("conditionjson", dateJson);
                updateConfigList.add(confDy);
            }
        }
    }

    /**
     * 插入 复制数据
     *
     * @param oldConfList 配置
     * @param insertConfigList 待插入
     * @param dateJson 适用日期
     * @return 结果
     */
    private long copyConfList(List<DynamicObject> oldConfList, List<DynamicObject> insertConfigList, String dateJson) {
        // A configuration with a single version is not copied; copy treats the zero return as
        // keeping the original reference.
        if (oldConfList == null || oldConfList.size() < 2) {
            return 0;
        }

        // One new id is generated per version and assigned in list order, so ids[i] replaces the
        // i-th version.
        long[] ids = ORM.create().genLongIds("wtp_incdecconf", oldConfList.size());
        Map<Long, Long> idMap = Maps.newHashMapWithExpectedSize(oldConfList.size());

        int index = 0;
        long newBoId = 0;
        for (DynamicObject confDy : oldConfList) {
            long newId = ids[index];

            // The new boid is the new id of the current version. If no version is current it stays
            // 0, and 0 is returned.
            if (confDy.getBoolean("iscurrentversion")) {
                newBoId = newId;
            }

            // The old-to-new id map is used to rewrite sourcevid links inside the copied version
            // chain.
            idMap.put(confDy.getLong("id"), newId);
            index++;
        }

        String idStr = String.valueOf(ids[0]);
        // The suffix uses the last four digits of the first new id. For example,
        // ids[0]=1234567890123 gives "_COPY0123", which is appended to name and number so the
        // copies differ from the originals.
        String suf = "_COPY" + idStr.substring(idStr.length() - 4);

        for (DynamicObject confDy : oldConfList) {
            long oldId = confDy.getLong("id");
            Long newId = idMap.get(oldId);
            DynamicObject newConfigDy = configHelper.generateEmptyDynamicObject();

            newConfigDy.set("id", newId);
            newConfigDy.set("boid", newBoId);
            newConfigDy.set("iscurrentversion", confDy.get("iscurrentversion"));
            newConfigDy.set("datastatus", confDy.get("datastatus"));

            long sourceId = confDy.getLong("sourcevid");

            // 源id 为 0 时不需要映射
            if (sourceId != 0) {
                // A nonzero source version must be one of the versions being copied. It maps to
                // that version's new id, so the copied chain links only to copies.
                sourceId = idMap.get(sourceId);
            }
            newConfigDy.set("sourcevid", sourceId);

            newConfigDy.set("firstbsed", confDy.get("firstbsed"));
            newConfigDy.set("changebsed", confDy.get("changebsed"));
            newConfigDy.set("ismodify", confDy.get("ismodify"));

            newConfigDy.set("bred", confDy.get("bred"));
            newConfigDy.set("brled", confDy.get("brled"));
            newConfigDy.set("brfd", confDy.get("brfd"));

            newConfigDy.set("versionsource", confDy.get("versionsource"));
            newConfigDy.set("hisversion", confDy.get("hisversion"));

            newConfigDy.set("createorg", confDy.get("createorg"));
            newConfigDy.set("name", confDy.getString("name") + suf);
            newConfigDy.set("number", confDy.getString("number") + suf);
            newConfigDy.set("ctrlstrategy", confDy.get("ctrlstrategy"));
            newConfigDy.set("bsed", confDy.get("bsed"));
            newConfigDy.set("bsled", confDy.get("bsled"));
            newConfigDy.set("suittype", confDy.get("suittype"));
            newConfigDy.set("triggertype", confDy.get("triggertype"));

            //增加常规分段适用日期
            newConfigDy.set("conditionjson", dateJson);
            newConfigDy.set("changedescription", confDy.get("changedescription"));
            newConfigDy.set("description", confDy.get("description"));
            newConfigDy.set("createtime", confDy.get("createtime"));
            newConfigDy.set("creator", confDy.get("creator"));
            newConfigDy.set("modifytime", confDy.get("modifytime"));
            newConfigDy.set("modifier", confDy.get("modifier"));
            // masterid is set to the copy's own new id rather than the source's.
            newConfigDy.set("masterid", newId);
            newConfigDy.set("org", confDy.get("org"));
            newConfigDy.set("useorg", confDy.get("useorg"));
            newConfigDy.set("status", confDy.get("status"));
            newConfigDy.set("enable", confDy.get("enable"));

            // Copies are saved as non-preset even when copied from a preset configuration.
            newConfigDy.set("issyspreset", Boolean.FALSE);

            newConfigDy.set("disabler", confDy.get("disabler"));
            newConfigDy.set("disabledate", confDy.get("disabledate"));

            // Entries are copied field by field onto fresh rows, so the copy has its own entry
            // rows instead of sharing the source's rows.
            copyEntity(confDy, newConfigDy, newId);

            insertConfigList.add(newConfigDy);
        }

        return newBoId;
    }
    /**
     * Copies each entryentity row of a version, together with its condition and result sub-entry
     * collections. seq and row ids are not set here.
     */
    private void copyEntity(DynamicObject confDy, DynamicObject newConfigDy, long id) {
        DynamicObjectCollection oldEntityColl = confDy.getDynamicObjectCollection("entryentity");
        DynamicObjectCollection newEntityColl = newConfigDy.getDynamicObjectCollection("entryentity");

        for (DynamicObject oldEntity : oldEntityColl) {
            DynamicObject newEntity = newEntityColl.addNew();

            newEntity.set("conditionstr", oldEntity.get("conditionstr"));
            newEntity.set("resultstr", oldEntity.get("resultstr"));
            newEntity.set("seriallimit", oldEntity.get("seriallimit"));
            newEntity.set("serialperiod", oldEntity.get("serialperiod"));
            newEntity.set("shifttype", oldEntity.get("shifttype"));
            newEntity.set("curattitem", oldEntity.get("curattitem"));
            newEntity.set("battitem", oldEntity.get("battitem"));
            newEntity.set("indecrrel", oldEntity.getString("indecrrel"));
            newEntity.set("indecrvalue", oldEntity.get("indecrvalue"));
            newEntity.set("daytype", oldEntity.get("daytype"));
            newEntity.set("regulartime", oldEntity.get("regulartime"));
            newEntity.set("logictype", oldEntity.get("logictype"));
            newEntity.set("logicstr", oldEntity.get("logicstr"));

            // 子分录
            copySubCond(oldEntity, newEntity);

            // Result sub-rows carry the item, relation and value from which the stored result
            // string was built.
            DynamicObjectCollection oldResultColl = oldEntity.getDynamicObjectCollection("resultsubentryentity");
            DynamicObjectCollection newResultColl = newEntity.getDynamicObjectCollection("resultsubentryentity");

            for (DynamicObject oldResult : oldResultColl) {

                DynamicObject newResult = newResultColl.addNew();

                newResult.set("resultitem", oldResult.get("resultitem"));

                newResult.set("resultrel", oldResult.get("resultrel"));
                newResult.set("resultvalue", oldResult.get("resultvalue"));
            }
        }
    }
    /**
     * Copies condition sub-rows. The multi-select condattitem field is rebuilt as a new collection
     * of objects of the property's own item type instead of reusing the source objects.
     */
    private void copySubCond(DynamicObject oldEntity, DynamicObject newEntity) {
        DynamicObjectCollection oldCondColl = oldEntity.getDynamicObjectCollection("condsubentryentity");
        DynamicObjectCollection newCondColl = newEntity.getDynamicObjectCollection("condsubentryentity");

        for (DynamicObject oldCond : oldCondColl) {
            DynamicObject newCond = newCondColl.addNew();

            newCond.set("limitno", oldCond.get("limitno"));

            MulBasedataProp prop = (MulBasedataProp) newCond.getDynamicObjectType().getProperty("condattitem");

            MulBasedataDynamicObjectCollection mulColl = new MulBasedataDynamicObjectCollection();

            DynamicObjectCollection condAttItems = oldCond.getDynamicObjectCollection("condattitem");
            for (DynamicObject item : condAttItems) {
                DynamicObject newDy = new DynamicObject(prop.getDynamicCollectionItemPropertyType());
                newDy.set("fbasedataid", item.get("fbasedataid"));
                // Both the referenced object and its id column are set; the id is read through the
                // fbasedataid.id path.
                newDy.set("fbasedataid_id", item.getLong("fbasedataid.id"));

                mulColl.add(newDy);
            }
            // An empty selection leaves the new field untouched.
            if (!mulColl.isEmpty()) {
                newCond.set("condattitem", mulColl);
            }

            newCond.set("condrel", oldCond.get("condrel"));
            newCond.set("condvalue", oldCond.get("condvalue"));
        }
    }

    /**
     * 获取 所有被升级的数据 预处理
     * @param data 被升级的结果
     * @param configBoIdList 返回 boid
     * @param boIdAndConfigMap 按 boId 归类后的配置数据
     */
    private void getBoIdInfo(DynamicObject[] data, List<Long> configBoIdList, Map<Long, List<DynamicObject>> boIdAndConfigMap) {
        // Each version's boid is appended even if it is already present. The map keeps the
        // versions under their boid in load order.
        for (DynamicObject dy : data) {
            long boId = dy.getLong("boid");
            configBoIdList.add(boId);

            List<DynamicObject> configList = boIdAndConfigMap.get(boId);
            if (configList == null) {
                configList = Lists.newArrayListWithExpectedSize(16);
            }
            configList.add(dy);
            boIdAndConfigMap.put(boId, configList);
        }
    }

    /**
     * Rebuilds entry rows for non-preset configurations from their old flat columns. All raw
     * values are fetched once by getOldConfigInfo and shared across the loop.
     */
    private void transData(DynamicObject[] data) {

        Map<Long, Map<String, Object>> mainTableMap = Maps.newHashMapWithExpectedSize(data.length);
        Map<Long, List<Map<String, Object>>> limitMap = Maps.newHashMapWithExpectedSize(data.length);
        Map<Long, List<Long>> itemBaseDataMap = Maps.newHashMapWithExpectedSize(data.length);
        Map<Long, DynamicObject> itemMap = Maps.newHashMapWithExpectedSize(data.length);

        getOldConfigInfo(data, mainTableMap, limitMap, itemBaseDataMap, itemMap);


        for (DynamicObject dy : data) {
            boolean isSys = dy.getBoolean("issyspreset");

            if (isSys) {
                // 预置数据不处理
                continue;
            }

            long id = dy.getLong("id");
            Map<String, Object> mainDataMap = mainTableMap.get(id);
            // A configuration with no row from the main-table query is left as loaded.
            if (mainDataMap == null) {
                // 没有数据 则不用处理
                continue;
            }

            List<Map<String, Object>> limitList = limitMap.get(id);

            // The suit type is set before the trigger branch, so it is saved as "1" even when the
            // item lookup below stops the conversion.
            dy.set("suittype", "1");

            String triggerType = dy.getString("triggertype");

            // Trigger types other than "A" or "B" receive only the suit type change.
            if (HRStringUtils.equals("A", triggerType)) {

                // 考勤项目
                tranOfItem(dy, mainDataMap, limitList, itemBaseDataMap, itemMap);

            } else if (HRStringUtils.equals("B", triggerType)) {

                // 时间
                tranOfTime(dy, mainDataMap, itemMap);
            }
        }
    }

    /**
     * Turns a configuration of trigger type A into one entry row. The row holds the logic from the
     * old columns, condition sub-rows from the limit table, and one result sub-row for the target
     * attendance item. It returns without adding rows when that item was not loaded.
     */
    private void tranOfItem(DynamicObject dy, Map<String, Object> mainDataMap, List<Map<String, Object>> limitList, Map<Long, List<Long>> itemBaseDataMap, Map<Long, DynamicObject> itemMap) {

        Long attItemBoId = (Long) mainDataMap.get("ftarattitem");

        DynamicObject attItemDy = null;
        if (attItemBoId != null) {
            attItemDy = itemMap.get(attItemBoId);
        }

        if (HRObjectUtils.isEmpty(attItemDy)) {
            // 考勤项目不存在则不处理
            return;
        }

        DynamicObjectCollection entry = dy.getDynamicObjectCollection("entryentity");
        DynamicObject each = entry.addNew();

        each.set("logictype", mainDataMap.get("fcombofield"));
        each.set("logicstr", mainDataMap.get("fcondition"));

        // Fixed defaults for fields that the old layout does not have.
        each.set("seq", 0);
        each.set("indecrvalue", BigDecimal.ZERO);
        each.set("seriallimit", Boolean.FALSE);
        each.set("serialperiod", Boolean.FALSE);
        each.set("daytype", "A");
        each.set("shifttype", "0");


        // 子分录的数据

        DynamicObjectCollection newDataOfLimitColl = each.getDynamicObjectCollection("condsubentryentity");

        // Each limit row becomes one condition sub-row. Its fentryid links to the attendance items
        // selected for that limit in itemBaseDataMap.
        if (limitList != null) {
            for (Map<String, Object> limitMap : limitList) {
                DynamicObject newCondDy = newDataOfLimitColl.addNew();
                newCondDy.set("seq", limitMap.get("fseq"));
                newCondDy.set("limitno", limitMap.get("flimitindex"));
                newCondDy.set("condrel", limitMap.get("ffloorlogic"));
                newCondDy.set("condvalue", limitMap.get("ffloorvalue"));

                // 从多选基础资料中获取
                Long entryId = (Long) limitMap.get("fentryid");
                if (entryId != null) {
                    List<Long> itemList = itemBaseDataMap.get(entryId);
                    if (itemList != null && !itemList.isEmpty()) {
                        MulBasedataProp prop = (MulBasedataProp) newCondDy.getDynamicObjectType().getProperty("condattitem");

                        MulBasedataDynamicObjectCollection mulColl = new MulBasedataDynamicObjectCollection();

                        for (Long baseDataId : itemList) {
                            // itemMap holds the items loaded in getOldConfigInfo, whose id list
                            // included every fbasedataid collected there.
                            DynamicObject baseDataDy = itemMap.get(baseDataId);

                            DynamicObject newDy = new DynamicObject(prop.getDynamicCollectionItemPropertyType());

                            newDy.set("fbasedataid_id", baseDataId);
                            newDy.set("fbasedataid", baseDataDy);
                            mulColl.add(newDy);
                        }

                        if (!mulColl.isEmpty()) {
                            newCondDy.set("condattitem", mulColl);
                        }
                    }
                }
            }
        }

        DynamicObjectCollection newDataOfResultColl = each.getDynamicObjectCollection("resultsubentryentity");

        DynamicObject newResultDy = newDataOfResultColl.addNew();
        newResultDy.set("seq", 0);
        newResultDy.set("resultitem", attItemDy);
        newResultDy.set("resultrel", mainDataMap.get("fincdecrelation"));
        newResultDy.set("resultvalue", mainDataMap.get("fincdecvalue"));

        // The display strings are computed last because they read the condition and result rows
        // just filled.
        String condShow = COND_SERVICE.condShow(newDataOfLimitColl, each.getString("logicstr"), each.getString("logictype"));
        each.set("conditionstr", condShow);

        each.set("resultstr", COND_SERVICE.getOneResultStr(newResultDy));
    }
    /**
     * Turns a configuration of trigger type B into one entry row. When fcheckboxfield is "1", the
     * type stays B and a regular time is set; any other value switches the type to C without a
     * time.
     */
    private void tranOfTime(DynamicObject dy, Map<String, Object> mainDataMap, Map<Long, DynamicObject> itemMap) {
        Long attItemBoId = (Long) mainDataMap.get("ftarattitem");

        DynamicObject attItemDy = null;
        if (attItemBoId != null) {
            attItemDy = itemMap.get(attItemBoId);
        }

        if (HRObjectUtils.isEmpty(attItemDy)) {
            // 考勤项目不存在则不处理
            return;
        }

        boolean isTime = HRStringUtils.equals("1", (String) mainDataMap.get("fcheckboxfield"));

        if (isTime) {
            dy.set("triggertype", "B");
        } else {
            dy.set("triggertype", "C");
        }

        DynamicObjectCollection entry = dy.getDynamicObjectCollection("entryentity");
        DynamicObject each = entry.addNew();

        each.set("seq", 0);

        if (isTime) {
            each.set("regulartime", mainDataMap.get("ftriggertime"));
        }


        each.set("curattitem", attItemDy);
        each.set("indecrrel", mainDataMap.get("fincdecrelation"));
        each.set("indecrvalue", mainDataMap.get("fincdecvalue"));

        if (isTime) {
            // The condition text is built from the stored regular time read back as an int; type C
            // uses the empty-condition text instead.
            each.set("conditionstr", COND_SERVICE.condShow(each.getInt("regulartime")));
        } else {
            each.set("conditionstr", IncDecConfKDStringHelper.empty());
        }

        // The values are read back from the entry, so the result string matches what will be
        // saved.
        String resultShow = COND_SERVICE.resultShowOfTime(each.getDynamicObject("curattitem"), each.getString("indecrrel"), each.getBigDecimal("indecrvalue"));
        each.set("resultstr", resultShow);
    }


    /**
     * 获取未进行升级的数据
     * @param data 待升级的配置
     * @param mainTableMap 主表数据 Map
     * @param limitMap  条件Map
     * @param itemBaseDataMap 条件分录id 与考勤项目id 的映射
     * @param itemMap 考勤项目　map
     */
    private void getOldConfigInfo(DynamicObject[] data, Map<Long, Map<String, Object>> mainTableMap, Map<Long, List<Map<String, Object>>> limitMap, Map<Long, List<Long>> itemBaseDataMap, Map<Long, DynamicObject> itemMap) {

        // 查询主表 数据
        List<String> allIdList = Arrays.stream(data)
                .map(dd -> dd.getString("id"))
                .collect(Collectors.toList());

        // 收集id 用在之后查询
        List<Long> attItemBoIdList = Lists.newArrayListWithCapacity(16);

        // All three queries run on the route of the configuration entity.
        DBRoute db = getDb();

        // The ids are joined with commas into the IN clause. transData is reached only with a
        // non-empty array, so the list has at least one id.
        String mainSql = "select fid,ftriggertime,ftarattitem,fincdecrelation,fcombofield,fcondition,fincdecvalue,fcheckboxfield " +
                " from t_wtp_incdecconf where fid in  (" + String.join(",", allIdList) + ");";

        DataSet mainRows = DB.queryDataSet(getClass().getName() + ".mainTableMap", db, mainSql);
        for (Iterator<Row> iterator = mainRows.iterator(); iterator.hasNext();) {
            Row row = iterator.next();
            Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);

            Long id = row.getLong("fid");
            dataMap.put("fid", id);

            dataMap.put("ftriggertime", row.get("ftriggertime"));

            // The target item id is kept in the row map and also in attItemBoIdList, so it is
            // loaded together with the condition items in one call.
            Long attItemBoId = row.getLong("ftarattitem");
            dataMap.put("ftarattitem", attItemBoId);

            dataMap.put("fincdecrelation", row.get("fincdecrelation"));
            dataMap.put("fcombofield", row.get("fcombofield"));
            dataMap.put("fcondition", row.get("fcondition"));
            dataMap.put("fincdecvalue", row.get("fincdecvalue"));
            dataMap.put("fcheckboxfield", row.get("fcheckboxfield"));

            mainTableMap.put(id, dataMap);

            attItemBoIdList.add(attItemBoId);
        }

        // 查询　条件 数据
        String limitSql = "select fid,fseq,flimitindex,ffloorlogic,ffloorvalue,fentryid " +
                " from t_wtp_incdeclimentry where fid in (" + String.join(",", allIdList) + ");";

        DataSet limitRows = DB.queryDataSet(getClass().getName() + ".limitSql", db, limitSql);
        List<String> entryIdList = Lists.newArrayListWithExpectedSize(16);
        for (Iterator<Row> iterator = limitRows.iterator(); iterator.hasNext();) {
            Row row = iterator.next();
            // Limit rows are grouped by configuration id, matching the key of mainTableMap.
            Long id = row.getLong("fid");
            List<Map<String, Object>> list = limitMap.get(id);

            if (list == null) {
                list = Lists.newArrayListWithExpectedSize(16);
            }

            Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
            dataMap.put("fseq", row.get("fseq"));
            dataMap.put("flimitindex", row.get("flimitindex"));
            dataMap.put("ffloorlogic", row.get("ffloorlogic"));
            dataMap.put("ffloorvalue", row.get("ffloorvalue"));
            dataMap.put("fentryid", row.get("fentryid"));

            list.add(dataMap);

            limitMap.put(id, list);

            // fentryid values are collected as strings for the IN clause of the next query.
            entryIdList.add(row.getString("fentryid"));
        }


        // 没有条件分录时不查询多选考勤项目
        if (!entryIdList.isEmpty()) {
            // Maps each limit entry id to the attendance item ids selected for it.
            String itemSql = "select fentryid ,fbasedataid  from t_wtp_incdecattitems where fentryid in (" + String.join(",", entryIdList) + ");";
            DataSet itemRows = DB.queryDataSet(getClass().getName() + ".itemSql", db, itemSql);
            for (Iterator<Row> iterator = itemRows.iterator(); iterator.hasNext();) {
                Row row = iterator.next();

                Long entryId = row.getLong("fentryid");
                List<Long> list = itemBaseDataMap.get(entryId);

                if (list == null) {
                    list = Lists.newArrayListWithExpectedSize(16);
                }

                Long attItemBoId = row.getLong("fbasedataid");
                list.add(attItemBoId);
                itemBaseDataMap.put(entryId, list);

                attItemBoIdList.add(attItemBoId);
            }
        }

        HRBaseServiceHelper attItemHelper = new HRBaseServiceHelper("wtbd_attitem");
        // One load covers the target items and the condition items; itemMap is keyed by each
        // loaded object's id.
        DynamicObject[] attItemArr = attItemHelper.loadDynamicObjectArray(attItemBoIdList.toArray(new Long[0]));

        if (attItemArr != null && attItemArr.length > 0) {
            for (DynamicObject attItemDy : attItemArr) {
                itemMap.put(attItemDy.getLong("id"), attItemDy);
            }
        }
    }

    /**
     * 获取被处理的 以及 系统预置的 配置数据
     *
     * @param configDataOfUpgrade 被处理的 数据
     * @return 配置数据
     */
    private DynamicObject[] getAllConfigData(DynamicObject[] configDataOfUpgrade) {

        // idList combines the upgraded ids and the preset ids, so the final load returns full
        // configurations for both.
        List<Long> idList = Lists.newArrayListWithExpectedSize(16);

        if (configDataOfUpgrade != null && configDataOfUpgrade.length > 0) {
            for (DynamicObject configDy : configDataOfUpgrade) {
                idList.add(configDy.getLong("id"));
            }
        }

        // Only the id field of preset configurations is queried here; they are loaded in full
        // together with the upgraded ones.
        QFilter sysQFilter = new QFilter("issyspreset", "=", '1');
        DynamicObject[] sysArr = configHelper.query("id", new QFilter[]{ sysQFilter });

        if (sysArr != null && sysArr.length > 0) {
            for (DynamicObject dy : sysArr) {
                idList.add(dy.getLong("id"));
            }
        }

        return configHelper.loadDynamicObjectArray(idList.toArray(new Long[0]));
    }

    /**
     * 需要升级的数据
     *
     * @return 未进行升级的数据
     */
    private DynamicObject[] getConfigDataOfUpgrade() {
        // Selects non-preset configurations with a nonzero target item whose extension row is
        // missing or has an empty suit type; this is how unconverted configurations are
        // recognised.
        DBRoute db = getDb();
        String sql = "select a.fid,b.fsuittype  from t_wtp_incdecconf a " +
                "left join t_wtp_incdecconf_a b on a.fid = b.fid " +
                "where a.ftarattitem <> 0 and a.fissyspreset ='0';";

        DataSet rows = DB.queryDataSet(getClass().getName() + ".getConfigDataOfUpgrade", db, sql);

        Set<Long> idSet = Sets.newHashSetWithExpectedSize(16);

        for (Iterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
            Row row = iterator.next();
            String suitType = row.getString("fsuittype");

            // A configuration without an extension row gets no fsuittype from the left join and is
            // therefore selected.
            if (HRStringUtils.isEmpty(suitType)) {
                idSet.add(row.getLong("fid"));
            }
        }

        if (idSet.isEmpty()) {
            return null;
        }

        // Inserting the extension row with suit type 1 marks these ids, so a later run of the
        // selection above no longer returns them.
        String insertUSql = "INSERT INTO t_wtp_incdecconf_a (fid,fsuittype) VALUES(?, ?);";
        List<Object[]> params = Lists.newArrayListWithExpectedSize(100);
        for (Long id : idSet) {
            Object[] org = new Object[2];
            org[0] = id;
            org[1] = 1;

            params.add(org);
        }

        if (params.size() > 0) {
            HRDBUtil.executeBatch(DBRoute.of("wtc"), insertUSql, params);
        }

        LOG.info("IncDecConfUpgradeService_insert_table_a idSet={}", idSet.size());

        // Full objects are loaded only after the marking insert.
        return configHelper.loadDynamicObjectArray(idSet.toArray(new Long[0]));
    }

    /**
     * 查询引用了这些配置的非预置规则
     *
     * @param configBoIdList 配置boId
     * @return 规则数据
     */
    private DynamicObject[] getRuleData(List<Long> configBoIdList) {
        // Matches rules in which any entry references one of the given boids.
        QFilter entryConfig = new QFilter("wtp_rulessettingentity.incdecconfig", "in", configBoIdList);
        entryConfig.and(new QFilter("issyspreset", "=", '0'));
        // Partial field list; dealWithRule receives fully loaded objects from the array overload.
        return ruleHelper.query("id,boid,wtp_rulessettingentity,iscurrentversion,wtp_rulessettingentity.incdecconfig", new QFilter[]{ entryConfig });
    }

    /**
     * 按主键加载完整的规则数据
     *
     * @param ruleData 规则
     * @return 规则数据
     */
    private DynamicObject[] getRuleData(DynamicObject[] ruleData) {

        List<Long> idList = Arrays.stream(ruleData)
                .map(dd -> dd.getLong("id"))
                .collect(Collectors.toList());

        return ruleHelper.loadDynamicObjectArray(idList.toArray(new Long[0]));
    }

    /**
     * 查询规则的适用范围
     *
     * @param ruleBoIdSet 规则id
     * @return 适用范围
     */
    private DynamicObject[] getDateRange(Set<Long> ruleBoIdSet) {
        // Date ranges are stored generically. metanumber restricts the query to rule records, and
        // basedataid holds the rule version id passed in.
        HRBaseServiceHelper dateRangeHelper = new HRBaseServiceHelper("wtbd_daterange");

        QFilter rule = new QFilter("metanumber", "=", "wtp_incdecrules");
        rule.and(new QFilter("basedataid", "in", ruleBoIdSet));

        return dateRangeHelper.query("basedataid,conditions", new QFilter[]{ rule });
    }

    /**
     * The route comes from the configuration entity's metadata, so the raw SQL runs against the
     * database that holds that entity.
     */
    private DBRoute getDb() {
        IDataEntityType dataEntityType = configHelper.generateEmptyDynamicObject().getDataEntityType();
        return DBRoute.of(dataEntityType.getDBRouteKey());
    }
}
