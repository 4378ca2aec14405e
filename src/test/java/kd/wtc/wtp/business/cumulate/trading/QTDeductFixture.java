package kd.wtc.wtp.business.cumulate.trading;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.deduction.BillEntryDateSplit;
import kd.wtc.wtbs.common.deduction.QTApplyReq;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import standin.Store;
import standin.Values;

/** Seed and bills shared by the quota deduction tests. */
public final class QTDeductFixture {

    /**
     * File 100: rule 4001 (days) over types 3001 and 3002, rule 4002 the same in type order and whole days; detail 5001 (3001, usable 1, to December) and
     * 5002 (3002, usable 2, overdraft 1, to June; deducted first as it ends first). File 200 is held by a
     * running task.
     */
    public static final String SEED = """
            {"entities": {
              "wtp_qttype": [{"id": 3001, "name": "annual", "unit": "D"}, {"id": 3002, "name": "in lieu", "unit": "D"}],
              "wtp_qtdeducrule": [{"id": 4001, "unit": "D", "entryentity": [{"id": 4011, "qttype": 3001}, {"id": 4012, "qttype": 3002}]},
                {"id": 4002, "unit": "D", "lowerlimit": 1, "entryentity": [{"id": 4021, "qttype": 3001}, {"id": 4022, "qttype": 3002}],
                 "orderentity": [{"id": 4023, "sortfield": "A", "sortrule": "A"}]}],
              "wtp_qtlinedetail": [
                {"id": 5001, "attfilebo": 100, "qttype": 3001, "usestartdate": "2024-01-01", "useenddate": "2024-12-31",
                 "source": "DT-000", "busstatus": "0", "ownvalue": 1, "usablevalue": 1},
                {"id": 5002, "attfilebo": 100, "qttype": 3002, "usestartdate": "2024-01-01", "useenddate": "2024-06-30",
                 "source": "DT-000", "busstatus": "0", "ownvalue": 2, "usablevalue": 2, "ownodvalue": 1, "canbeodvalue": 1}],
              "standin_runningkey": [{"id": 1, "category": "QT_TIE", "key": 200, "taskid": 1}]}}""";

    private QTDeductFixture() {
    }

    /** A bill of file 100 with one entry of rule 4001 over consecutive days from firstDay, one day value each. */
    public static BillApply bill(long id, String firstDay, String... dayValues) {
        BillApply bill = new BillApply();
        bill.setId(id);
        bill.setBillNo("VA-" + id);
        bill.setAttFileBoId(100);
        // A fixed apply time keeps every bill's stored values the same from run to run.
        bill.setApplyTime(Values.toDate("2024-03-01 10:00"));
        BillApplyEntry entry = new BillApplyEntry();
        // Entry id is the bill id times ten, e.g. 9002 gives 90020.
        entry.setEntryId(id * 10);
        entry.setDeductionRuleId(4001);
        Date day = Values.toDate(firstDay);
        entry.setStartDate(day);
        // Each value is one day's split. The entry total is their sum and the end date is the last
        // day; e.g. ("2024-03-06", "1", "1", "1") spans 6 to 8 March with 3 days. With no values
        // the end date stays unset.
        for (String value : dayValues) {
            BillEntryDateSplit split = new BillEntryDateSplit();
            split.setDate(day);
            split.setVaTimeDay(new BigDecimal(value));
            entry.getSplitList().add(split);
            entry.setVaTimeDay(entry.getVaTimeDay().add(split.getVaTimeDay()));
            entry.setEndDate(day);
            day = WTCDateUtils.addDays(day, 1);
        }
        bill.getEntryEntities().add(entry);
        return bill;
    }

    /**
     * Builds a request of one operate type, such as FROZEN, USE, DISUSE or UNFROZEN, over the
     * bills in the given order.
     */
    public static QTApplyReq req(String operateType, BillApply... bills) {
        QTApplyReq req = new QTApplyReq();
        req.setOperateType(operateType);
        req.getBillApplyList().addAll(Arrays.asList(bills));
        return req;
    }

    /** usable/freeze/used/can-be-overdrawn/used-overdraft/frozen-overdraft of a stored detail. */
    public static String balances(long detailId) {
        DynamicObject detail = Store.get().find("wtp_qtlinedetail", detailId);
        // Trailing zeros are stripped and plain notation is used, so 2.00 reads "2" and 0.50 reads
        // "0.5", keeping expected strings independent of scale.
        return Stream.of("usablevalue", "freezevalue", "usedvalue", "canbeodvalue", "useodvalue", "frozenodvalue")
                .map(field -> detail.getBigDecimal(field).stripTrailingZeros().toPlainString()).collect(Collectors.joining("/"));
    }

    /** The stored deal of a bill, or null. */
    public static DynamicObject deal(long billId) {
        // First deal matching the bill id; null once the deal has been removed.
        return Store.get().select("wtp_qtbilldeal", null, new QFilter("billid", "=", billId).toArray(), null, false)
                .stream().findFirst().orElse(null);
    }
}
