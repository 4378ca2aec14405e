/*
 * Tests the three entry points of VAQuotaHelper against the SEED of QTDeductFixture: the
 * all-or-nothing deduction handleApplyReqAtom, the freeze facade handleFrozenApplyReq and the
 * usable-quota query handleQueryReq. Each test reloads SEED and builds bills with bill(id, date,
 * day values...). Outcomes are checked through the fixture's balance string for summary details
 * 5001 and 5002, through deal(billId), and through the stored deal, history and package records.
 * An untouched 5002 reads 2/0/0/1/0/0, which several tests use to show that nothing was deducted.
 */
package kd.wtc.wtp.business.vaqt;

import static kd.wtc.wtp.business.cumulate.trading.QTDeductFixture.SEED;
import static kd.wtc.wtp.business.cumulate.trading.QTDeductFixture.balances;
import static kd.wtc.wtp.business.cumulate.trading.QTDeductFixture.bill;
import static kd.wtc.wtp.business.cumulate.trading.QTDeductFixture.deal;
import static kd.wtc.wtp.business.cumulate.trading.QTDeductFixture.req;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillEntryDateSplit;
import kd.wtc.wtbs.common.deduction.QTAtomApplyResponse;
import kd.wtc.wtbs.common.deduction.QTBillApplyResult;
import kd.wtc.wtbs.common.deduction.frozen.FrozenApplyReq;
import kd.wtc.wtbs.common.deduction.frozen.FrozenResult;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryReq;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResult;
import kd.wtc.wtp.business.cumulate.trading.QTDealRecordDBService;
import standin.Seed;
import standin.Store;
import standin.Values;

class VAQuotaHelperTest {

    /**
     * Wraps one bill in a freeze request; the bill list is the request's own and is filled in
     * place.
     */
    private static FrozenApplyReq frozenReq(String operateType, BillApply bill) {
        FrozenApplyReq req = new FrozenApplyReq();
        req.setOperateType(operateType);
        req.getBillApplyList().add(bill);
        return req;
    }

    @Test
    void atomicDeductionTakesUsableThenOverdraftThenOverUsableAndStoresDealsAndPackage() {
        Seed.load(SEED);
        // Two day splits of 2.5 ask for 5 in total; the response text serves as the failure
        // message.
        QTAtomApplyResponse res = VAQuotaHelper.handleApplyReqAtom(req("USE", bill(9001, "2024-03-04", "2.5", "2.5")));

        assertTrue(res.isSuccess(), res.toString());
        // 5002 supplies 4 and 5001 supplies 1, as the entry-deal parts below show, in that order.
        assertEquals("-1/0/4/0/1/0", balances(5002));
        assertEquals("0/0/1/0/0/0", balances(5001));
        DynamicObject deal = deal(9001);
        assertEquals("B", deal.getString("dealstate"));
        assertEquals("deduct", deal.getString("dealoperate"));
        DynamicObject entryDeal = Store.get().select("wtp_qtbillentrydeal", null, null, null, false).get(0);
        assertEquals(deal.getLong("id"), entryDeal.getLong("pid"));
        // compareTo ignores scale, so 5 and 5.00 count as equal.
        assertEquals(0, new BigDecimal(5).compareTo(entryDeal.getBigDecimal("applyvalue")));
        List<DynamicObject> parts = entryDeal.getDynamicObjectCollection("entryentity");
        assertEquals("5002=4,5001=1", parts.get(0).getLong("qtsummarydetail") + "=" + parts.get(0).getBigDecimal("dapplyvalue").stripTrailingZeros()
                + "," + parts.get(1).getLong("qtsummarydetail") + "=" + parts.get(1).getBigDecimal("dapplyvalue").stripTrailingZeros());
        // The deal and its single entry deal are also copied to history, the deal under the same
        // id.
        assertEquals(deal.getLong("id"), Store.get().find("wtp_qtbilldealhis", deal.getLong("id")).getLong("id"));
        assertEquals(1, Store.get().select("wtp_qtbillentrydealhis", null, null, null, false).size());
        BillApply stored = QTDealRecordDBService.queryBillApplyPackage(List.of(9001L)).get(9001L);
        assertEquals(2, stored.getEntryEntities().get(0).getSplitList().size());
        // No running-key row with key 100 is left once the call returns.
        assertTrue(Store.get().select("standin_runningkey", null, null, null, false).stream().noneMatch(row -> row.getLong("key") == 100));
    }

    @Test
    void ruleOrderAndLowerLimitDecideWhichDetailIsDeductedAndByHowMuch() {
        Seed.load(SEED);
        // A single 0.5 split under rule 4002 leaves 5002 untouched. It leaves 5001 with the same
        // figures as the first test, where 5001 supplied 1.
        BillApply bill = bill(9001, "2024-03-04", "0.5");
        bill.getEntryEntities().get(0).setDeductionRuleId(4002);

        assertTrue(VAQuotaHelper.handleApplyReqAtom(req("USE", bill)).isSuccess());

        assertEquals("0/0/1/0/0/0", balances(5001));
        assertEquals("2/0/0/1/0/0", balances(5002));
    }

    @Test
    void atomicDeductionIsAllOrNothingAndNamesTheBillNoDetailCovers() {
        Seed.load(SEED);
        // Bill 9002, dated 2025-01-02, is the one no detail covers, so it is the one named in
        // errBill. 9001 could have been covered, yet no balance change, deal or package is kept
        // for it.
        QTAtomApplyResponse res = VAQuotaHelper.handleApplyReqAtom(req("USE", bill(9001, "2024-03-04", "1"), bill(9002, "2025-01-02", "1")));

        assertEquals("INSUFFICIENT_QUOTA", res.getErrCode());
        assertEquals("VA-9002", res.getErrBill().getBillNo());
        assertEquals("2/0/0/1/0/0", balances(5002));
        assertTrue(Store.get().select("wtp_qtbilldeal", null, null, null, false).isEmpty());
        assertTrue(Store.get().select("wtp_qtbillapplypkg", null, null, null, false).isEmpty());
    }

    @Test
    void atomicDeductionRejectsWrongOperateTypeMixedFilesLockedFileAndUnevenSplits() {
        Seed.load(SEED);
        // Four requests are rejected in turn. A FROZEN operate type gives "illegal state", and
        // bills of files 100 and 200 in one request give "illegal billList". File 200 alone gives
        // "try lock fail", and an entry whose vaTimeDay of 1 differs from its split sum of 2 gives
        // UN_KNOW. 5002 is unchanged afterwards.
        assertEquals("illegal state", VAQuotaHelper.handleApplyReqAtom(req("FROZEN", bill(9001, "2024-03-04", "1"))).getErrCode());
        BillApply otherFile = bill(9002, "2024-03-04", "1");
        otherFile.setAttFileBoId(200);
        assertEquals("illegal billList", VAQuotaHelper.handleApplyReqAtom(req("USE", bill(9001, "2024-03-04", "1"), otherFile)).getErrCode());
        assertEquals("try lock fail", VAQuotaHelper.handleApplyReqAtom(req("USE", otherFile)).getErrCode());
        BillApply uneven = bill(9003, "2024-03-04", "1", "1");
        uneven.getEntryEntities().get(0).setVaTimeDay(BigDecimal.ONE);
        QTAtomApplyResponse res = VAQuotaHelper.handleApplyReqAtom(req("USE", uneven));
        assertEquals("UN_KNOW", res.getErrCode());
        assertTrue(res.getErrMsg().contains("must equal to date split value sum"), res.getErrMsg());
        assertEquals("2/0/0/1/0/0", balances(5002));
    }

    @Test
    void amendedBillIsMergedIntoItsStoredPackageDayByDay() {
        Seed.load(SEED);
        // With bill type 1, the second request for the same id is an amendment. The first request
        // deducts 1+1 and the second replaces each day with 0.5. The deal becomes amend, a recalc
        // row is written for file 100 and quota type 3002, and the stored splits read 0.5,0.5.
        BillApply first = bill(9001, "2024-03-04", "1", "1");
        first.setBillType(1);
        assertTrue(VAQuotaHelper.handleApplyReqAtom(req("USE", first)).isSuccess());

        BillApply amended = bill(9001, "2024-03-04", "0.5", "0.5");
        amended.setBillType(1);
        assertTrue(VAQuotaHelper.handleApplyReqAtom(req("USE", amended)).isSuccess());

        assertEquals("1/0/1/1/0/0", balances(5002));
        assertEquals("amend", deal(9001).getString("dealoperate"));
        List<DynamicObject> recalc = Store.get().select("wtp_needrecalqtld", "attfilebo,qttype", null, null, true);
        assertEquals("100/3002", recalc.get(0).getLong("attfilebo") + "/" + recalc.get(0).getLong("qttype"));
        List<BillEntryDateSplit> splits = QTDealRecordDBService.queryBillApplyPackage(List.of(9001L)).get(9001L).getEntryEntities().get(0).getSplitList();
        assertEquals("0.5,0.5", splits.get(0).getVaTimeDay() + "," + splits.get(1).getVaTimeDay());
    }

    @Test
    void childBillReleasesItsParentsDealBeforeItIsDeducted() {
        Seed.load(SEED);
        // Parent 9001 takes two days, then child 9003 asks for one with parentId 9001. Afterwards
        // the parent's deal and package are gone, the child's deal keeps parentbillid, and 5002
        // ends as it did after the amendment.
        assertTrue(VAQuotaHelper.handleApplyReqAtom(req("USE", bill(9001, "2024-03-04", "1", "1"))).isSuccess());
        BillApply child = bill(9003, "2024-03-04", "1");
        child.setParentId(9001);

        assertTrue(VAQuotaHelper.handleApplyReqAtom(req("USE", child)).isSuccess());

        assertEquals("1/0/1/1/0/0", balances(5002));
        assertNull(deal(9001));
        assertEquals(9001L, deal(9003).getLong("parentbillid"));
        assertEquals(List.of(9003L), List.copyOf(QTDealRecordDBService.queryBillApplyPackage(List.of(9001L, 9003L)).keySet()));
    }

    @Test
    void freezeFacadeHandsOnEachEntryResultAndUnfreezeGivesTheQuotaBack() {
        Seed.load(SEED);
        // Freezing two days moves them from the first balance field to the second; the entry
        // result's id 90010 comes from the fixture's bill. Unfreezing moves them back and removes
        // the deal, and an unknown operate type such as FREEZE throws.
        List<FrozenResult> frozen = VAQuotaHelper.handleFrozenApplyReq(frozenReq("FROZEN", bill(9001, "2024-03-04", "1", "1")));

        assertEquals("A", frozen.get(0).getFrozenResult());
        QTBillApplyResult entry = frozen.get(0).getBillFrozenResultList().get(0);
        assertEquals(90010L, entry.getEntryId());
        assertTrue(entry.isSuccess());
        assertEquals("0/2/0/1/0/0", balances(5002));

        List<FrozenResult> unfrozen = VAQuotaHelper.handleFrozenApplyReq(frozenReq("UNFROZEN", bill(9001, "2024-03-04", "1", "1")));
        assertEquals("A", unfrozen.get(0).getFrozenResult());
        assertEquals("2/0/0/1/0/0", balances(5002));
        assertNull(deal(9001));
        assertThrows(IllegalArgumentException.class, () -> VAQuotaHelper.handleFrozenApplyReq(frozenReq("FREEZE", bill(9002, "2024-03-04", "1"))));
    }

    @Test
    void usableQuotaQueryTotalsEachRuleAndCountsTheChainOfTheParentBill() {
        Seed.load(SEED);
        // Parent 9001 uses one day, and child 9004 freezes two under it. The query asks about file
        // 100 in March 2024 for rules 4001 and 4999. before snapshots the balances and deal
        // states, so the last assertion proves the query wrote nothing.
        assertTrue(VAQuotaHelper.handleApplyReqAtom(req("USE", bill(9001, "2024-03-04", "1"))).isSuccess());
        BillApply child = bill(9004, "2024-03-04", "2");
        child.setParentId(9001);
        assertEquals("A", VAQuotaHelper.handleFrozenApplyReq(frozenReq("FROZEN", child)).get(0).getFrozenResult());
        UsableQuotaQueryReq req = new UsableQuotaQueryReq();
        req.setAttFileBoId(100);
        req.setParentId(9001);
        req.setStartDate(Values.toDate("2024-03-01"));
        req.setEndDate(Values.toDate("2024-03-31"));
        req.setDeductionRuleIds(Arrays.asList(4001L, 4999L));
        String before = balances(5001) + balances(5002) + Store.get().select("wtp_qtbilldeal", "id,dealstate", null, "id", true);

        List<UsableQuotaQueryResult> result = VAQuotaHelper.handleQueryReq(req).getResult();

        // Results follow the requested rule order. 4001 counts one each of usable, frozen,
        // overdraft and used, plus the frozen and used of the parent's chain, over two quota
        // infos; 4999 gives a null unit and no infos.
        UsableQuotaQueryResult rule = result.get(0);
        assertEquals("A", rule.getUnit());
        assertEquals("usable 1, frozen 1, overdraft 1, used 1, src frozen 1, src used 1",
                String.format("usable %s, frozen %s, overdraft %s, used %s, src frozen %s, src used %s", rule.getUsable().stripTrailingZeros(),
                        rule.getFrozen().stripTrailingZeros(), rule.getCanBeOverdraft(), rule.getUsed().stripTrailingZeros(),
                        rule.getSrcBillFrozen().stripTrailingZeros(), rule.getSrcBillUsed().stripTrailingZeros()));
        assertEquals(2, rule.getUseableQuotaInfos().size());
        assertNull(result.get(1).getUnit());
        assertEquals(0, result.get(1).getUseableQuotaInfos().size());
        assertEquals(before, balances(5001) + balances(5002) + Store.get().select("wtp_qtbilldeal", "id,dealstate", null, "id", true));
    }
}
