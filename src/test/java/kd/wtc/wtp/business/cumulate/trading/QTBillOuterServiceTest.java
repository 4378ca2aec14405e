/*
 * Drives QTBillOuterService's per-bill and semi-atomic quota paths over the QTDeductFixture seed.
 * handleApplyReqForeach answers each bill in a request separately with a frozen result and an
 * error code, so one failing bill does not stop the others. handleReqSemiAtom instead registers
 * its changes in a QTRuntime: QTRuntime.flush writes them, and one bad bill throws and leaves
 * nothing to write. Effects are read as the fixture's six-figure balance strings and as
 * wtp_qtbillentrydeal rows per bill. VAQuotaHelper.handleApplyReqAtom sets up parent deductions.
 */
package kd.wtc.wtp.business.cumulate.trading;

import static kd.wtc.wtp.business.cumulate.trading.QTDeductFixture.SEED;
import static kd.wtc.wtp.business.cumulate.trading.QTDeductFixture.balances;
import static kd.wtc.wtp.business.cumulate.trading.QTDeductFixture.bill;
import static kd.wtc.wtp.business.cumulate.trading.QTDeductFixture.deal;
import static kd.wtc.wtp.business.cumulate.trading.QTDeductFixture.req;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.QTApplyResult;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.vaqt.VAQuotaHelper;
import standin.Seed;
import standin.Store;
import standin.Values;

class QTBillOuterServiceTest {

    /**
     * Renders results as "id:frozenResult/errCode" separated by spaces; errCode prints null on
     * success.
     */
    private static String codes(List<QTApplyResult> results) {
        StringBuilder text = new StringBuilder();
        for (QTApplyResult res : results) {
            text.append(res.getId()).append(':').append(res.getFrozenResult()).append('/').append(res.getErrCode()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    void perBillFreezeUseAndDisuseAnswerEachBill() {
        Seed.load(SEED);
        List<QTApplyResult> frozen = QTBillOuterService.handleApplyReqForeach(req("FROZEN", bill(9001, "2024-03-04", "1", "1"), bill(9002, "2025-01-02", "1")));
        // 9002, dated 2025-01-02, lies outside any quota validity and fails alone, while 9001
        // still freezes.
        assertEquals("9001:A/null 9002:B/UN_COVER", codes(frozen));
        // A failure names the entry that could not be covered.
        assertEquals(90020L, frozen.get(1).getQtBillApplyResList().get(0).getEntryId());
        assertEquals("0/2/0/1/0/0", balances(5002));

        // Freezing 9001 a second time is refused as a duplicate, and 9003 asks for more than is
        // left. 9005 still succeeds, and its freeze lands on detail 5001.
        assertEquals("9001:B/FROZEN_DUPLICATE 9003:B/INSUFFICIENT_QUOTA 9005:A/null", codes(QTBillOuterService.handleApplyReqForeach(
                req("FROZEN", bill(9001, "2024-03-04", "1", "1"), bill(9003, "2024-03-06", "1", "1", "1"), bill(9005, "2024-03-06", "1", "1")))));
        assertEquals("0/3/0/0/0/1", balances(5002));
        assertEquals("0/1/0/0/0/0", balances(5001));

        assertEquals("9001:A/null", codes(QTBillOuterService.handleApplyReqForeach(req("USE", bill(9001, "2024-03-04", "1", "1")))));
        // Using a frozen bill moves its deal to state B.
        assertEquals("B", deal(9001).getString("dealstate"));
        assertEquals("0/1/2/0/1/0", balances(5002));

        // Disusing returns the used amount to detail 5002, untouches 5001 and deletes the bill's
        // deal.
        assertEquals("9001:A/null", codes(QTBillOuterService.handleApplyReqForeach(req("DISUSE", bill(9001, "2024-03-04", "1", "1")))));
        assertEquals("1/1/0/1/0/0", balances(5002));
        assertEquals("0/1/0/0/0/0", balances(5001));
        assertNull(deal(9001));
    }

    @Test
    void lockedParentHeldFileAndUnknownOperateTypeFail() {
        Seed.load(SEED);
        assertTrue(VAQuotaHelper.handleApplyReqAtom(req("USE", bill(9001, "2024-03-04", "1"))).isSuccess());
        BillApply child = bill(9004, "2024-03-04", "1");
        child.setParentId(9001);
        BillApply secondChild = bill(9005, "2024-03-04", "1");
        secondChild.setParentId(9001);
        BillApply heldFile = bill(9006, "2024-03-04", "1");
        // File 200 is held elsewhere, which the run reports as a concurrency failure.
        heldFile.setAttFileBoId(200);

        List<QTApplyResult> results = QTBillOuterService.handleApplyReqForeach(req("FROZEN", child, secondChild, heldFile));

        // One parent admits one frozen child: the second child fails on the lock that the first
        // holds and names it.
        assertEquals("9004:A/null 9005:B/LOCK_FAIL 9006:B/CONCURRENT_FAIL", codes(results));
        assertTrue(results.get(1).getErrMsg().contains("VA-9004"), results.get(1).getErrMsg());
        assertEquals("CONCURRENT_FAIL", results.get(2).getQtBillApplyResList().get(0).getResultMsg());
        // The parent's deal shows BA while a child is frozen under it.
        assertEquals("BA", deal(9001).getString("dealstate"));

        // Unfreezing the child sets the parent's deal back to B and records the unlock.
        assertEquals("9004:A/null", codes(QTBillOuterService.handleApplyReqForeach(req("UNFROZEN", child))));
        assertEquals("B", deal(9001).getString("dealstate"));
        assertEquals("unlock", deal(9001).getString("dealoperate"));

        // An unknown operate type throws, and afterwards exactly one running key row remains.
        assertThrows(IllegalArgumentException.class, () -> QTBillOuterService.handleApplyReqForeach(req("CANCEL", bill(9007, "2024-03-04", "1"))));
        assertEquals(1, Store.get().select("standin_runningkey", null, null, null, false).size());
    }

    @Test
    void aChildUnderAMinimumUnitFreezesFromOverdraftOnlyWhatItsParentDoesNotCoverAndGivesItAllBack() {
        Seed.load(SEED);
        // Only detail 5002, reduced to 0.75, stays available for this scenario.
        Store.get().delete("wtp_qtlinedetail", new QFilter("id", "=", 5001L).toArray());
        DynamicObject detail = Store.get().find("wtp_qtlinedetail", 5002L);
        detail.set("ownvalue", new BigDecimal("0.75"));
        detail.set("usablevalue", new BigDecimal("0.75"));
        Store.get().save("wtp_qtlinedetail", detail);
        assertEquals("9001:A/null", codes(QTBillOuterService.handleApplyReqForeach(req("USE", bill(9001, "2024-03-04", "0.5")))));
        // Using 0.5 out of 0.75 leaves 0.25 on the detail.
        assertEquals("0.25/0/0.5/1/0/0", balances(5002));
        BillApply child = bill(9004, "2024-03-04", "1");
        child.setParentId(9001);
        // Rule 4002 governs the child's freeze of 1 against the remaining 0.25.
        child.getEntryEntities().get(0).setDeductionRuleId(4002);

        assertEquals("9004:A/null", codes(QTBillOuterService.handleApplyReqForeach(req("FROZEN", child))));
        // Unfreezing below restores exactly the figures left after the parent's use.
        assertEquals("0/0.5/0.5/0.75/0/0.25", balances(5002));
        assertEquals("9004:A/null", codes(QTBillOuterService.handleApplyReqForeach(req("UNFROZEN", child))));
        assertEquals("0.25/0/0.5/1/0/0", balances(5002));
    }

    /**
     * A system-sourced 2024 detail of 5 for file 100 and type 3001, offered as the regenerated
     * replacement.
     */
    private static QTLineDetail regenerated() {
        QTLineDetail detail = new QTLineDetail();
        detail.setId(6001);
        detail.setAttFileBoId(100);
        detail.setQtTypeId(3001);
        detail.setUseStartDate(Values.toDate("2024-01-01"));
        detail.setUseEndDate(Values.toDate("2024-12-31"));
        detail.setSource(QTLineDetail.SOURCE_SYS);
        detail.setOwnValue(new BigDecimal(5));
        detail.setUsableValue(new BigDecimal(5));
        return detail;
    }

    @Test
    void semiAtomicReapplyArchivesOldDetailsAndDeductsAndFreezesAgainOnTheNewOnes() {
        Seed.load(SEED);
        assertTrue(VAQuotaHelper.handleApplyReqAtom(req("USE", bill(9001, "2024-03-04", "1", "1"))).isSuccess());
        assertEquals("9006:A/null", codes(QTBillOuterService.handleApplyReqForeach(req("FROZEN", bill(9006, "2024-03-11", "1")))));
        assertEquals("0/1/0/0/0/0", balances(5001));

        QTRuntime runtime = new QTRuntime(100, new Date(), "REGEN-1");
        QTBillOuterService.handleReqSemiAtom(List.of(bill(9001, "2024-03-04", "1", "1")), List.of(bill(9006, "2024-03-11", "1")),
                new ArrayList<>(List.of(regenerated())), new HashSet<>(), runtime);
        // Nothing is persisted until the runtime is flushed.
        QTRuntime.flush(List.of(runtime));

        // The replaced detail 5001 moves to the history table.
        assertNull(Store.get().find("wtp_qtlinedetail", 5001L));
        assertNotNull(Store.get().find("wtp_qtlinedetailhis", 5001L));
        // Bill 9006's freeze of 1 now sits on the new detail, leaving 4 of 5.
        assertEquals("4/1/0/0/0/0", balances(6001));
        assertEquals("0/0/2/1/0/0", balances(5002));
        assertEquals("B/REGEN-1", deal(9001).getString("dealstate") + "/" + deal(9001).getString("batchnum"));
        assertEquals("A/REGEN-1", deal(9006).getString("dealstate") + "/" + deal(9006).getString("batchnum"));
        // Reapplying replaces the two bills' deals rather than adding to them.
        assertEquals(2, Store.get().select("wtp_qtbillentrydeal", null, null, null, false).size());
    }

    @Test
    void semiAtomicReapplyRelocksAFrozenChildsParentButRefusesASecondChildOfIt() {
        Seed.load(SEED);
        assertTrue(VAQuotaHelper.handleApplyReqAtom(req("USE", bill(9001, "2024-03-04", "1"))).isSuccess());
        BillApply child = bill(9004, "2024-03-04", "1");
        child.setParentId(9001);
        assertEquals("9004:A/null", codes(QTBillOuterService.handleApplyReqForeach(req("FROZEN", child))));

        QTRuntime runtime = new QTRuntime(100, new Date(), "REGEN-3");
        QTBillOuterService.handleReqSemiAtom(List.of(), List.of(child), new ArrayList<>(), new HashSet<>(), runtime);
        QTRuntime.flush(List.of(runtime));
        // The reapplied child's deal points back at its parent's deal through srcpid.
        assertEquals(deal(9001).getLong("id"), deal(9004).getLong("srcpid"));

        BillApply secondChild = bill(9005, "2024-03-04", "1");
        secondChild.setParentId(9001);
        // A second child of the same parent in one reapply throws and names that child.
        KDBizException error = assertThrows(KDBizException.class, () -> QTBillOuterService.handleReqSemiAtom(
                List.of(), List.of(child, secondChild), new ArrayList<>(), new HashSet<>(), new QTRuntime(100, new Date(), "REGEN-4")));
        assertEquals("bill_deduct_fail", error.getErrorCode().getCode());
        assertTrue(error.getMessage().contains("VA-9005"), error.getMessage());
    }

    @Test
    void semiAtomicReapplyThrowsNamingTheBillItCannotDeductAndWritesNothing() {
        Seed.load(SEED);
        QTRuntime runtime = new QTRuntime(100, new Date(), "REGEN-2");

        // 9002 cannot be covered, so the whole call throws; the flush afterwards finds nothing to
        // write.
        KDBizException error = assertThrows(KDBizException.class, () -> QTBillOuterService.handleReqSemiAtom(
                List.of(bill(9001, "2024-03-04", "1"), bill(9002, "2025-01-02", "1")), List.of(), new ArrayList<>(List.of(regenerated())), new HashSet<>(), runtime));
        QTRuntime.flush(List.of(runtime));

        assertEquals("bill_deduct_fail", error.getErrorCode().getCode());
        assertTrue(error.getMessage().contains("VA-9002"), error.getMessage());
        // Detail 5001 stays, 6001 is never saved and 9001 gets no deal.
        assertNotNull(Store.get().find("wtp_qtlinedetail", 5001L));
        assertNull(Store.get().find("wtp_qtlinedetail", 6001L));
        assertNull(deal(9001));
    }
}
