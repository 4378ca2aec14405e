/*
 * Checks AttendPlanUpgradeImpl.execute on attendance plans. Plan versions that name old rules
 * through their entry rows get a new attendance rule built from those rules, unless a rule-engine
 * policy is associated. The old rules get calculation entries, and the registered upgrades then
 * run on the new data. Plan entries and rule custom times are seeded as raw SQL rows, while plans,
 * rules and date ranges are seeded as entities.
 */
package kd.wtc.wtp.business.task.upgrade.attend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Seed;
import standin.Store;

class AttendPlanUpgradeImplTest {

    @Test
    void givesEachPlanVersionANewAttendanceRuleThenRunsTheRegisteredUpgrades() {
        // Plan 20 is current. Version 21 has datastatus 1 and names rules 30 and 31, and version
        // 22 has datastatus 2 and names rule 30. Plan 24 has a rule association with ruleset 2,
        // and plan 25's entry names rule 0. Date range 711 belongs to rule 30.
        Seed.load("""
                {"entities": {
                  "wtp_attendplan": [
                    {"id": 20, "boid": 20, "iscurrentversion": true, "status": "C", "datastatus": "1", "createtime": "2023-01-01", "number": "AP01", "name": "标准方案"},
                    {"id": 21, "boid": 20, "iscurrentversion": false, "status": "C", "datastatus": "1", "createtime": "2023-01-01", "number": "AP01",
                     "name": "标准方案", "hisversion": "V0002", "bsed": "2024-01-01", "bsled": "2999-12-31", "org": 100},
                    {"id": 22, "boid": 20, "iscurrentversion": false, "status": "C", "datastatus": "2", "createtime": "2023-01-01", "number": "AP01",
                     "name": "标准方案", "hisversion": "V0001", "bsed": "2023-01-01"},
                    {"id": 24, "boid": 24, "status": "A", "createtime": "2023-01-01", "number": "AP03", "name": "规则引擎方案"},
                    {"id": 25, "boid": 25, "status": "A", "createtime": "2023-01-01", "number": "AP04", "name": "空规则方案"}],
                  "wtp_ruleassociation": [{"id": 704, "planid": 24, "policyid": 604, "ruleset": "2"}],
                  "wtp_attendrule": [
                    {"id": 30, "boid": 30, "iscurrentversion": true, "status": "C", "createtime": "2023-01-01", "name": "白班", "attendruleentity": [{"id": 3001, "seq": 1}]},
                    {"id": 31, "boid": 31, "iscurrentversion": true, "status": "C", "createtime": "2023-01-01", "name": "夜班"}],
                  "wtbd_daterange": [{"id": 711, "metanumber": "wtp_attendrule", "basedataid": 30,
                    "conditions": "{\\"conditionList\\":[{\\"name\\":\\"T01\\",\\"displayParam\\":\\"日期属性\\",\\"param\\":\\"simpledaterange.wtbd_simpledaterangestd.dateattribute\\",\\"operators\\":\\"==\\",\\"displayValue\\":\\"工作日\\"}],\\"conditionExpressList\\":[{\\"name\\":\\"T01\\"}]}"}]},
                 "sql": [
                  "insert into t_wtp_attendplanentry(fentryid, fid, fattruleid) values (2001, 20, 30), (2101, 21, 30), (2102, 21, 31), (2201, 22, 30), (2401, 24, 30), (2501, 25, 0)",
                  "insert into t_wtp_attendruleentry(fentryid, fid, fattcustimeid) values (3001, 30, 801)"]}""");
        new AttendPlanUpgradeImpl().execute(RequestContext.get(), new HashMap<>());

        // The new rule of version 21 is the reference the other versions are compared against.
        long ruleVid = Store.get().find("wtp_attendplan", 21L).getLong("attdencerule.id");
        // the current version takes the rule of its datastatus-1 version; a datastatus-2 version gets its own
        assertEquals(ruleVid, Store.get().find("wtp_attendplan", 20L).getLong("attdencerule.id"));
        assertNotEquals(ruleVid, Store.get().find("wtp_attendplan", 22L).getLong("attdencerule.id"));
        // a plan with a rule-engine policy and a plan whose entry names no rule keep no rule
        assertNull(Store.get().find("wtp_attendplan", 24L).get("attdencerule"));
        assertNull(Store.get().find("wtp_attendplan", 25L).get("attdencerule"));

        DynamicObject rule = Store.get().find("wtp_attendrule", ruleVid);
        // The number joins the plan number, the bsed date and the hisversion with underscores:
        // AP01, 2024-01-01 and V0002 give AP01_2024-01-01_V0002. The name uses the plan name the
        // same way.
        assertEquals("AP01_2024-01-01_V0002", rule.getString("number"));
        assertEquals("标准方案_2024-01-01_V0002", rule.getLocaleString("name").getLocaleValue());
        DynamicObjectCollection entries = rule.getDynamicObjectCollection("attendruleentity");
        // The calculation name appends the entry's zero-based position to the old rule name: 白班
        // first gives 白班_0 and 夜班 second gives 夜班_1. Seq still starts at 1.
        assertEquals("白班_0", entries.get(0).getLocaleString("calculatename").getLocaleValue());
        assertEquals(1, entries.get(0).getInt("seq"));
        // Custom time 801 comes from rule 30's row in t_wtp_attendruleentry.
        assertEquals(801L, entries.get(0).getDynamicObjectCollection("attcustimes").get(0).getLong("fbasedataid.id"));
        // The description joins displayParam, the operator == shown as 等于, and displayValue, each
        // followed by a space, hence the trailing space.
        assertEquals("日期属性 等于 工作日 ", entries.get(0).getLocaleString("daterangedesc").getLocaleValue());
        // The condition's param prefix simpledaterange.wtbd_simpledaterangestd is rewritten to
        // shiftcondition.wtbd_daterangestd.
        assertEquals(true, entries.get(0).getString("daterangecondition").contains("shiftcondition.wtbd_daterangestd.dateattribute"));
        assertEquals("夜班_1", entries.get(1).getLocaleString("calculatename").getLocaleValue());
        assertEquals(1010L, entries.get(1).getLong("attendancetime.id"));
        // the old rules get their calculation entries: named by seq, a blank one for a rule without entries
        assertEquals("白班_1", Store.get().find("wtp_attendrule", 30L).getDynamicObjectCollection("attendruleentity").get(0)
                .getLocaleString("calculatename").getLocaleValue());
        // Rule 31 had no entries and gets one, also named with _1.
        assertEquals("夜班_1", Store.get().find("wtp_attendrule", 31L).getDynamicObjectCollection("attendruleentity").get(0)
                .getLocaleString("calculatename").getLocaleValue());
        // then the registered upgrades ran: the new rule has its rule fields and every tag is deployed
        assertEquals(1010L, rule.getLong("attendconfigrule.id"));
        // Four tags matching kd_1.5.211_ are recorded as deployed.
        assertEquals(4, Store.get().select("wtbs_upgradedeploy", "tag", new QFilter[]{new QFilter("tag", "like", "kd_1.5.211_%")}, null, true).size());
    }
}
