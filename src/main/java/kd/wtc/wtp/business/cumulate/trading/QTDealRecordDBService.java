/*
 * Reads and writes the deduction journal: bill deals, entry deals linked to them by pid, archive
 * copies of both, and per-bill apply packages. Loading builds QTBillDeal objects through
 * QTDealRecordConverter and hangs each entry deal on its parent; saving converts back, with the
 * converter's boolean choosing the live or archive shape. Entry deals are saved one by one so
 * their generated ids reach the objects, which the archive save then reuses. All DAOs are public
 * static and shared by every caller.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;

/**
 * 扣减流水存储：单据流水（wtp_qtbilldeal）、分录流水（wtp_qtbillentrydeal）及其档案库（...his），
 * 以及已生效单据的申请包（wtp_qtbillapplypkg，整个 BillApply 序列化保存）
 */
public class QTDealRecordDBService {

    private static final Log log = LogFactory.getLog(QTDealRecordDBService.class);

    public static final HRBaseServiceHelper bdDao = new HRBaseServiceHelper("wtp_qtbilldeal");
    public static final HRBaseServiceHelper bdHisDao = new HRBaseServiceHelper("wtp_qtbilldealhis");
    public static final HRBaseServiceHelper bedDao = new HRBaseServiceHelper("wtp_qtbillentrydeal");
    public static final HRBaseServiceHelper bedHisDao = new HRBaseServiceHelper("wtp_qtbillentrydealhis");
    public static final HRBaseServiceHelper billApplyPackageDao = new HRBaseServiceHelper("wtp_qtbillapplypkg");

    /**
     * 按单据ID加载流水，不存在时为 null；withEntry 时带上分录流水
     */
    public static QTBillDeal loadBDByBillId(long billId, boolean withEntry) {
        // Wraps the id in a one-element list and picks it out of the batch map; a bill with no
        // deal yields null.
        return loadBDByBillId(Collections.singletonList(billId), withEntry).get(billId);
    }

    /**
     * 按单据ID批量加载流水，key 为单据ID
     */
    public static Map<Long, QTBillDeal> loadBDByBillId(Collection<Long> billIdList, boolean withEntry) {
        Map<Long, QTBillDeal> res = new HashMap<>(16);
        for (QTBillDeal billDeal : loadBD(new QFilter("billid", "in", billIdList), withEntry)) {
            // Several deals with the same bill id keep only the first one loaded; bills without a
            // deal get no key.
            res.putIfAbsent(billDeal.getBillId(), billDeal);
        }
        return res;
    }

    public static QTBillDeal loadBDByPK(long billDealPK, boolean withEntry) {
        List<QTBillDeal> list = loadBD(new QFilter("id", "=", billDealPK), withEntry);
        // The filter is on the primary key, so the list holds at most one deal; an empty list
        // gives null.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 每次加载都得到新的可修改对象，分录流水按其父流水追加
     */
    private static List<QTBillDeal> loadBD(QFilter filter, boolean withEntry) {
        List<QTBillDeal> billDealList = Arrays.stream(bdDao.loadDynamicObjectArray(filter.toArray()))
                .map(QTDealRecordConverter::parse2BD).collect(Collectors.toList());
        if (withEntry && !billDealList.isEmpty()) {
            // Keys by deal id so each entry deal finds its parent by its pid in one map lookup;
            // the merge function keeps the first on a duplicate id.
            Map<Long, QTBillDeal> idMap = billDealList.stream().collect(Collectors.toMap(QTBillDeal::getId, bd -> bd, (a, b) -> a));
            // One query loads the entry deals of all loaded deals at once, not one query per deal.
            for (DynamicObject bedDyn : bedDao.loadDynamicObjectArray(new QFilter("pid", "in", idMap.keySet()).toArray())) {
                idMap.get(bedDyn.getLong("pid")).getEntryDealList().add(QTDealRecordConverter.parse2BED(bedDyn));
            }
        }
        return billDealList;
    }

    public static boolean existSameBillIdBD(long billId) {
        return bdDao.isExists(new QFilter("billid", "=", billId));
    }

    public static DynamicObject queryBDByBillId(String selectFields, long billId) {
        return bdDao.queryOne(selectFields, new QFilter("billid", "=", billId).toArray());
    }

    public static List<DynamicObject> queryBDByChainId(String selectFields, long chainId) {
        // Returns a fixed-size list view over the query array, so callers cannot add or remove
        // elements.
        return Arrays.asList(bdDao.query(selectFields, new QFilter("chainid", "=", chainId).toArray()));
    }

    /**
     * 查询分录流水，key 为所属单据流水ID
     */
    public static Map<Long, List<DynamicObject>> queryBEDByBDID(String selectFields, Collection<Long> billDealIdList) {
        // Deals that have no entry deals get no key in the map rather than an empty list.
        return Arrays.stream(bedDao.query(selectFields, new QFilter("pid", "in", billDealIdList).toArray()))
                .collect(Collectors.groupingBy(bed -> bed.getLong("pid")));
    }

    public static void deleteBDByPK(Collection<Long> billDealPKList) {
        // Deletes only the bill deal rows; their entry deals go through deleteBEDByBDID
        // separately.
        bdDao.deleteByFilter(new QFilter("id", "in", billDealPKList).toArray());
    }

    public static void deleteBEDByBDID(Collection<Long> billDealIdList) {
        bedDao.deleteByFilter(new QFilter("pid", "in", billDealIdList).toArray());
    }

    /**
     * 保存流水，沿用其已有主键
     */
    public static void saveBD(List<QTBillDeal> billDealList) {
        // false selects the live-table shape; saveBD2Archive passes true for the archive entity.
        bdDao.save(billDealList.stream().map(bd -> QTDealRecordConverter.parse2BD(bd, false)).toArray(DynamicObject[]::new));
    }

    public static void saveBD2Archive(List<QTBillDeal> billDealList) {
        bdHisDao.save(billDealList.stream().map(bd -> QTDealRecordConverter.parse2BD(bd, true)).toArray(DynamicObject[]::new));
    }

    /**
     * 保存分录流水；主键为 0 的分录及明细获得新主键并回写，档案库随后沿用
     */
    public static void saveBED(List<QTBillEntryDeal> billEntryDealList) {
        for (QTBillEntryDeal bed : billEntryDealList) {
            DynamicObject bedDyn = QTDealRecordConverter.parse2BED(bed, false);
            // Saved one at a time, not as an array, so the generated ids can be read back from
            // this very object right after the save.
            bedDao.saveOne(bedDyn);
            bed.setId(bedDyn.getLong("id"));
            DynamicObjectCollection entries = bedDyn.getDynamicObjectCollection("entryentity");
            // Pairs saved detail rows with the detail list by position: row i of entryentity gives
            // its id to detail i, so both must keep the same order and the list must be at least
            // as long.
            for (int i = 0; i < entries.size(); i++) {
                bed.getDetailList().get(i).setPk(entries.get(i).getLong("id"));
            }
        }
    }

    public static void saveBED2Archive(List<QTBillEntryDeal> billEntryDealList) {
        // Unlike saveBED this is one batch save and writes no ids back to the objects.
        bedHisDao.save(billEntryDealList.stream().map(bed -> QTDealRecordConverter.parse2BED(bed, true)).toArray(DynamicObject[]::new));
    }

    // ------------------------------------------------------------ 单据申请包

    public static void deleteBillApplyPackage(Collection<Long> billIdList) {
        billApplyPackageDao.deleteByFilter(new QFilter("billid", "in", billIdList).toArray());
    }

    public static void saveBillApplyPackage(List<BillApply> billApplyList) {
        List<DynamicObject> packageList = new ArrayList<>(billApplyList.size());
        for (BillApply billApply : billApplyList) {
            DynamicObject dyn = billApplyPackageDao.generateEmptyDynamicObject();
            // One row per bill: the bill id as key and the whole BillApply as a Base64 string,
            // which queryBillApplyPackage turns back into an object.
            dyn.set("billid", billApply.getId());
            dyn.set("billapply", SerializationUtils.serializeToBase64(billApply));
            packageList.add(dyn);
        }
        billApplyPackageDao.save(packageList.toArray(new DynamicObject[0]));
        log.info("saveBillApplyPackage billIds={}", billApplyList.stream().map(BillApply::getId).collect(Collectors.toList()));
    }

    /**
     * 查询已保存的申请包，key 为单据ID
     */
    public static Map<Long, BillApply> queryBillApplyPackage(Collection<Long> billIdList) {
        Map<Long, BillApply> res = new HashMap<>(16);
        for (DynamicObject dyn : billApplyPackageDao.query("billid,billapply", new QFilter("billid", "in", billIdList).toArray())) {
            // With several packages for one bill, put keeps the last one the query returns; the
            // cast fails if the stored object is not a BillApply.
            res.put(dyn.getLong("billid"), (BillApply) SerializationUtils.deSerializeFromBase64(dyn.getString("billapply")));
        }
        return res;
    }
}
