/*
 * Upgrade task that moves the attendconfig, attendancetime and attendanceday references from each
 * rule entry onto rule-level fields. Rules whose three rule-level fields are all 0 are loaded and
 * grouped by boid, with the current version as the group's lead rule. Entries are grouped by their
 * three-id key; the group of the lowest-seq entry stays on the existing rule, whose versions get
 * the rule-level fields. For rules with status C, every other group becomes a new rule with a
 * current and a history version. Every wrapper is collected in iuRules and then saved or updated,
 * with use-org rows copied for new rules, all inside one transaction that rolls back on any
 * exception.
 */
package kd.wtc.wtp.business.task.upgrade.attend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.business.task.upgrade.UpgradeTask;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCResManager;

/**
 * Instance state (iuRules, numberCounter) builds up across calls, so each run should use its own
 * instance.
 */
public class AttendRuleUpgradeV1 implements UpgradeTask {

    /**
     * Fields skipped when copying one rule onto another, so a copy gets its own ids and version
     * links and its entries are added separately.
     */
    private final static Set<String> ignores = new HashSet<>();
    /**
     * Name pattern for a split-off rule: {0} is the old rule's name and {1} is the group counter
     * or empty.
     */
    private final String NEWRULE_NAME_SUFFIX = ResManager.loadKDString("{0}_出勤{1}",
            "AttendRuleUpgrade_1", "wtc-wtp-business");
    private final String NEWRULE_DESC = ResManager.loadKDString("由出勤规则\"{0}\"({1})数据升级产生",
            "AttendRuleUpgrade_0", "wtc-wtp-business");
    private final HRBaseServiceHelper ruleService = new HRBaseServiceHelper("wtp_attendrule");
    /**
     * Numbers new rules ATUP_1001, ATUP_1002 and so on, counting across every rule split in this
     * run.
     */
    private int numberCounter = 1001;
    private String insertUSql = "INSERT INTO t_wtp_attendrule_u (fdataid, fuseorgid) VALUES(?, ?);";
    private String selectUSql = "SELECT fuseorgid FROM t_wtp_attendrule_u where fdataid = ?";

    /**
     * Wrappers to persist, both updated existing rules and newly built ones, in the order they
     * were prepared.
     */
    private final List<RuleHisWrapper> iuRules = new ArrayList<>();

    static {
        ignores.add("attendruleentity");
        ignores.add("id");
        ignores.add("masterid");
        ignores.add("sourcevid");
    }

    private List<DynamicObject> selectRule() {
        QFilter[] filters = new QFilter[3];
        // All three rule-level references still being 0 marks a rule that has not been upgraded
        // yet.
        filters[0] = new QFilter("attendconfigrule", "=", 0);
        filters[1] = new QFilter("attendancetimerule", "=", 0);
        filters[2] = new QFilter("attendancedayrule", "=", 0);
        DynamicObject[] data = ruleService.loadDynamicObjectArray(filters);
        List<DynamicObject> rets;
        if (data != null) {
            rets = Arrays.asList(data);
        } else {
            rets = new ArrayList<>();
        }
        LOGGER.info("selectRule rets.size: {}", rets.size());
        return rets;
    }

    private List<RuleHisWrapper> selectUpgradeRuleWrapper() {
        List<DynamicObject> allRules = selectRule();
        if (WTCCollections.isEmpty(allRules)) {
            return Collections.emptyList();
        }
        List<RuleHisWrapper> ruleHisList = new ArrayList<>(allRules.size());
        List<String> ruleNames = new ArrayList<>();
        // Groups every version of one business object together; each group becomes one wrapper.
        Map<Long, List<DynamicObject>> partRules = allRules.stream().collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
        for (Map.Entry<Long, List<DynamicObject>> rulesEntry : partRules.entrySet()) {
            long boid = rulesEntry.getKey();
            List<DynamicObject> rules = rulesEntry.getValue();
            RuleHisWrapper ruleHis = new RuleHisWrapper(false);
            ruleHis.boid = boid;
            ruleHis.rules = rules;
            for (DynamicObject dy : ruleHis.rules) {
                boolean fiscurrentversion = dy.getBoolean("iscurrentversion");
                if (fiscurrentversion) {
                    // Only the current version becomes boRule; if no version is current, boRule
                    // stays null and prepareAttendRule skips the group.
                    ruleHis.boRule = dy;
                    ruleNames.add(dy.getString("name"));
                    break;
                }
            }
            ruleHisList.add(ruleHis);
        }
        LOGGER.info("selectUpgradeRuleWrapper ruleNames.size: {}, ruleNames: {}", ruleNames.size(), ruleNames);
        LOGGER.info("selectUpgradeRuleWrapper ruleHisList.size: {}", ruleHisList.size());
        return ruleHisList;
    }

    private String concatEntryKey(DynamicObject entry) {
        // Two entries with the same three referenced ids give the same key, for example 10-20-30,
        // and so fall into one group.
        return entry.getLong("attendconfig.id") + "-" + entry.getLong("attendancetime.id") + "-" + entry.getLong("attendanceday.id");
    }

    /**
     * True only when every entry has all three old reference properties; an empty collection also
     * returns true.
     */
    private boolean isOldEntry(DynamicObjectCollection entryDys) {
        for (DynamicObject entry : entryDys) {
            if (entry.containsProperty("attendconfig") && entry.containsProperty("attendancetime")
                    && entry.containsProperty("attendanceday")) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Every version in the group, not only the current one, gets the lead entry's references as
     * rule-level values.
     */
    private void setRuleObjectNewFieldValue(RuleHisWrapper ruleHis, DynamicObject firstEntry) {
        for (DynamicObject rule : ruleHis.rules) {
            rule.set("attendconfigrule", firstEntry.get("attendconfig"));
            rule.set("attendancetimerule", firstEntry.get("attendancetime"));
            rule.set("attendancedayrule", firstEntry.get("attendanceday"));
        }
    }

    /**
     * Example: old name A and two or more new groups gives the name from the pattern with A and
     * the counter, such as 2; with one group the counter part is empty.
     */
    private void setNewBoRuleValue(DynamicObject boRule, DynamicObject newBo, boolean moreOne,
                                   List<DynamicObject> entryGroupMap, int nameCounter) {
        Date bsed = boRule.getDate("bsed");
        Date blsed = boRule.getDate("bsled");
        ILocaleString newLocaleName = newBo.getLocaleString("name");
        ILocaleString localeName = boRule.getLocaleString("name");
        WTCResManager.setLocaleString(newLocaleName, NEWRULE_NAME_SUFFIX,
                "AttendRuleUpgrade_1", "wtc-wtp-business", localeName, moreOne ? String.valueOf(nameCounter) : "");
        newBo.set("name", newLocaleName.getLocaleValue());
        newBo.set("name", newLocaleName);
        newBo.set("number", "ATUP_" + (numberCounter++));
        newBo.set("bsled", blsed);
        newBo.set("bsed", bsed);
        newBo.set("firstbsed", boRule.getDate("firstbsed"));
        newBo.set("bred", boRule.getDate("bred"));
        localeName = boRule.getLocaleString("name");
        ILocaleString newLocaleDesription = newBo.getLocaleString("description");
        WTCResManager.setLocaleString(newLocaleDesription, NEWRULE_DESC,
                "AttendRuleUpgrade_0", "wtc-wtp-business", localeName,boRule.getString("number"));
        newBo.set("description", newLocaleDesription.getLocaleValue());
        newBo.set("description",newLocaleDesription);
        // A new rule starts disabled and with status C and data status 1.
        newBo.set("enable", "0");
        newBo.set("status", "C");
        newBo.set("datastatus", "1");
        // The new rule's rule-level references come from the first entry of its group.
        newBo.set("attendconfigrule", entryGroupMap.get(0).get("attendconfig"));
        newBo.set("attendancetimerule", entryGroupMap.get(0).get("attendancetime"));
        newBo.set("attendancedayrule", entryGroupMap.get(0).get("attendanceday"));
    }

    private void setNewEntry(DynamicObject oldEntry, DynamicObject newEntry, long entryBoid, int seq) {
        HRDynamicObjectUtils.copy(oldEntry, newEntry);
        newEntry.set("entryboid", entryBoid);
        newEntry.set("seq", seq);
        // attcustimes is rebuilt from items of the new entry's own property type, so the new
        // entry's collection is not shared with the old entry. If the old entry has no items, what
        // the copy set is left in place.
        MulBasedataProp newProp = (MulBasedataProp) newEntry.getDynamicObjectType().getProperty("attcustimes");
        MulBasedataDynamicObjectCollection mulColl = new MulBasedataDynamicObjectCollection();
        DynamicObjectCollection condAttItems = oldEntry.getDynamicObjectCollection("attcustimes");
        for (DynamicObject item : condAttItems) {
            DynamicObject newDy = new DynamicObject(newProp.getDynamicCollectionItemPropertyType());
            newDy.set("fbasedataid", item.get("fbasedataid"));
            newDy.set("fbasedataid_id", item.getLong("fbasedataid.id"));
            mulColl.add(newDy);
        }
        if (!mulColl.isEmpty()) {
            newEntry.set("attcustimes", mulColl);
        }
    }

    private List<Long> selectUseOrgs(long boid) {
        List<Long> results = new ArrayList<>();
        // Boid 0 returns an empty list without querying the database.
        if (boid == 0L) {
            return results;
        }
        try {
            HRDBUtil.query(DBRoute.of("wtc"), selectUSql, new Object[]{boid}, resultSet -> {
                while (resultSet.next()) {
                    results.add(resultSet.getLong("fuseorgid"));
                }
                return results;
            });
        } catch (Exception e) {
            // Query errors are logged and not rethrown, so the rule gets whatever rows were read,
            // possibly none.
            LOGGER.error(e.getMessage(), e);
        }
        return results;
    }

    /**
     * Builds one new rule per entry group. The current version has id, boid and masterid equal and
     * points through sourcevid to a history version with id cvId and hisversion V0001. Both
     * versions get copies of the group's entries, with seq from 1 and a shared entryboid. Only the
     * current version's entry id is set here. nameCounter counts 1..n in the map's iteration
     * order.
     */
    private List<RuleHisWrapper> newRuleObject(DynamicObject boRule, Map<String, List<DynamicObject>> entryGroupMap) {
        List<RuleHisWrapper> rules = new ArrayList<>(entryGroupMap.size());
        int nameCounter = 0;
        for (Map.Entry<String, List<DynamicObject>> entriesGroupEntry : entryGroupMap.entrySet()) {
            nameCounter++;
            List<DynamicObject> groupEntries = entriesGroupEntry.getValue();
            RuleHisWrapper ruleHis = new RuleHisWrapper(true);
            rules.add(ruleHis);
            DynamicObject newBo = ruleService.generateEmptyDynamicObject();
            // Copies the old rule without the ignored fields, so ids, version links and entries
            // are replaced below.
            HRDynamicObjectUtils.copy(boRule, newBo, ignores, true);
            setNewBoRuleValue(boRule, newBo, entryGroupMap.size() > 1, groupEntries, nameCounter);
            long boid = ID.genLongId();
            newBo.set("boid", boid);
            newBo.set("iscurrentversion", "1");
            long cvId = ID.genLongId();
            newBo.set("id", boid);
            newBo.set("sourcevid", cvId);
            newBo.set("masterid", boid);

            DynamicObject cvRule = ruleService.generateEmptyDynamicObject();
            // Copied after setNewBoRuleValue, so the history version shares the new name, number,
            // dates and rule-level fields.
            HRDynamicObjectUtils.copy(newBo, cvRule, ignores, true);
            cvRule.set("iscurrentversion", "0");
            cvRule.set("sourcevid", 0);
            cvRule.set("id", cvId);
            cvRule.set("masterid", cvId);
            cvRule.set("hisversion", "V0001");
            // Use orgs come from the original rule's boid, so each split-off rule gets the same
            // orgs.
            List<Long> useOrgs = selectUseOrgs(boRule.getLong("boid"));
            DynamicObjectCollection newEntries = newBo.getDynamicObjectCollection("attendruleentity");
            DynamicObjectCollection cvEntries = cvRule.getDynamicObjectCollection("attendruleentity");
            for (int i = 0; i < groupEntries.size(); i++) {
                DynamicObject oldEntry = groupEntries.get(i);
                long entryboid = ID.genLongId();
                DynamicObject entry = newEntries.addNew();
                setNewEntry(oldEntry, entry, entryboid, i + 1);
                entry.set("id", entryboid);

                DynamicObject cvEntry = cvEntries.addNew();
                setNewEntry(oldEntry, cvEntry, entryboid, i + 1);
            }
            ruleHis.boRule = newBo;
            // Current version first, then the history version; insertOrUpdateAttendRule saves them
            // in this order.
            ruleHis.rules.add(newBo);  // 第一个是最新版
            ruleHis.rules.add(cvRule);
            ruleHis.useOrgs = useOrgs;
        }
        return rules;
    }

    /**
     * Keeps only entries with the lead key, in the current version and in the version whose id
     * equals its sourcevid. Other versions in the group keep their entries.
     */
    private void removeRuleEntry(RuleHisWrapper ruleHis, DynamicObject boRule, String firstEntryKey) {
        DynamicObjectCollection entries = boRule.getDynamicObjectCollection("attendruleentity");
        entries.removeIf(stringObjectMap -> !concatEntryKey(stringObjectMap).equals(firstEntryKey));
        long sourcevid = boRule.getLong("sourcevid");
        DynamicObject cvRule = null;
        for (DynamicObject rule : ruleHis.rules) {
            if (rule.getLong("id") == sourcevid) {
                cvRule = rule;
                break;
            }
        }
        if (cvRule == null) {
            LOGGER.warn("bad rule, sourcevid: {}, ruleHis: {}", sourcevid, ruleHis);
        } else {
            entries = cvRule.getDynamicObjectCollection("attendruleentity");
            entries.removeIf(stringObjectMap -> !concatEntryKey(stringObjectMap).equals(firstEntryKey));
        }
    }

    /**
     * Example: entries seq 1 and 2 with key 1-2-3 and seq 3 with key 4-5-6 give two groups. The
     * existing rule keeps seq 1 and 2 and gets 1-2-3 as its rule-level values. If its status is C,
     * a new rule is built holding the 4-5-6 entry as seq 1. Other statuses still lose the extra
     * entries but get no new rule.
     */
    private void prepareAttendRule(RuleHisWrapper ruleHis) {
        DynamicObject boRule = ruleHis.boRule;
        if (boRule == null) {
            LOGGER.warn("upgradeAtttendRule no current version, {}", ruleHis);
            return;
        }
        DynamicObjectCollection entryDys = boRule.getDynamicObjectCollection("attendruleentity");
        if (WTCCollections.isEmpty(entryDys)) {
            LOGGER.warn("upgradeAtttendRule bo no entry, {}", ruleHis);
            return;
        }
        if (!isOldEntry(entryDys)) {
            return;
        }
        // Sorting by seq makes the lead entry the one with the lowest seq.
        entryDys.sort(Comparator.comparingInt(o -> o.getInt("seq")));
        DynamicObject firstEntry = entryDys.get(0);
        String firstEntryKey = concatEntryKey(firstEntry);
        LOGGER.info("{}, firstEntryKey: {}", boRule.getString("name"), firstEntryKey);
        Map<String, List<DynamicObject>> entryGroup = entryDys.stream().collect(Collectors.groupingBy(this::concatEntryKey));
        LOGGER.info("{}, entryGroup.size: {}", boRule.getString("name"), entryGroup.size());
        // After removing the lead key, only groups that need their own rule remain.
        entryGroup.remove(firstEntryKey);
        setRuleObjectNewFieldValue(ruleHis, firstEntry);
        if (entryGroup.size() > 0) {
            // 将第一条分录外的删除
            removeRuleEntry(ruleHis, boRule, firstEntryKey);
        }
        // Added even without other groups, because its rule-level fields still changed.
        iuRules.add(ruleHis);
        String status = boRule.getString("status");
        if (entryGroup.size() > 0 && "C".equals(status)) {
            List<RuleHisWrapper> newRuleHisList = newRuleObject(boRule, entryGroup);
            iuRules.addAll(newRuleHisList);
        }
    }

    /**
     * Writes one row per version per use org, for example 2 versions and 3 orgs give 6 rows.
     * Wrappers with no use orgs write nothing, and insert errors are logged but not rethrown.
     */
    private void saveUseOrgs(RuleHisWrapper iuRule) {
        List<Object[]> params = new ArrayList<>(iuRule.rules.size());
        if (WTCCollections.isEmpty(iuRule.useOrgs)) {
            return;
        }
        for (DynamicObject rule : iuRule.rules) {
            for (Long useOrg : iuRule.useOrgs) {
                Object[] org = new Object[2];
                org[0] = rule.getLong("id");
                org[1] = useOrg;
                params.add(org);
            }
        }
        if (params.size() > 0) {
            try {
                HRDBUtil.executeBatch(DBRoute.of("wtc"), insertUSql, params);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    private void insertOrUpdateAttendRule() {
        int insertCount = 0;
        int updateCount = 0;
        for (RuleHisWrapper iuRule : iuRules) {
            // New wrappers are saved as inserts and get use-org rows; existing ones are updated in
            // place.
            if (iuRule.isNew) {
                ruleService.save(iuRule.rules.toArray(new DynamicObject[0]));
                saveUseOrgs(iuRule);
                insertCount += iuRule.rules.size();
            } else {
                ruleService.update(iuRule.rules.toArray(new DynamicObject[0]));
                updateCount += iuRule.rules.size();
            }
        }
        LOGGER.info("insertOrUpdateAttendRule done, insertCount: {}, updateCount: {}", insertCount, updateCount);
    }

    @Override
    public String uniqueTag() {
        return "kd_1.5.211_wtp_attendrule_update.task";
    }

    @Override
    public boolean upgrade() {
        try (TXHandle tx = TX.required()) {
            try {
                List<RuleHisWrapper> ruleWrappers = selectUpgradeRuleWrapper();
                if (WTCCollections.isEmpty(ruleWrappers)) {
                    return true;
                }
                for (RuleHisWrapper ruleWrapper : ruleWrappers) {
                    prepareAttendRule(ruleWrapper);
                }
                insertOrUpdateAttendRule();
            } catch (Exception ex) {
                tx.markRollback();
                LOGGER.error("AttendRuleUpgrade error", ex);
                throw new KDBizException(ex, new ErrorCode("", "wtp_attendrule upgrade exception, " + ex.getMessage()));
            }
        }
        return true;
    }

    /**
     * Holds one business object's versions: isNew marks a rule built by this task, boRule is the
     * current version and rules lists every version to persist. useOrgs is only allocated for new
     * rules.
     */
    private static class RuleHisWrapper {
        boolean isNew;
        long boid = 0;
        DynamicObject boRule;
        List<Long> useOrgs;
        List<DynamicObject> rules = new ArrayList<>();

        public RuleHisWrapper(boolean isNew) {
            this.isNew = isNew;
            if (isNew) {
                useOrgs = new ArrayList<>();
            }
        }

        /**
         * useOrgs and isNew are not printed.
         */
        @Override
        public String toString() {
            return "RuleHisWrapper{" +
                    "boid=" + boid +
                    ", boRule=" + boRule +
                    ", rules=" + rules +
                    '}';
        }
    }

}
