/*
 * Copies data in both directions between platform DynamicObject records and the QT deal models.
 * These are bill deals, their entry deals, and each entry deal's detail rows held in the
 * "entryentity" collection. Each level has a pair of private copy methods, one per direction, that
 * use the same field keys. The public parse methods create the target object and call those copy
 * methods. On the model-to-record methods, the archive flag chooses the "his" entity instead of
 * the live one and writes the same fields.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;

/**
 * QT记录转换
 */
public class QTDealRecordConverter {

    /**
     * Builds an empty record of the entity whose number is given, looking up its type through the
     * metadata service.
     */
    public static DynamicObject newDyn(String pageNumber) {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(pageNumber));
    }

    private static void copyBEDDAttr(DynamicObject dyn, QTBillEntryDealDetail res) {
        res.setPk(dyn.getLong("id"));
        res.setDeductSource(dyn.getString("deductsource"));
        res.setSeq(dyn.getInt("seq"));
        // notice be qt summary detail
        res.setQtSummaryDetailId(dyn.getLong("qtsummarydetail.id"));
        res.setApplyValue(dyn.getBigDecimal("dapplyvalue"));
    }


    private static void copyBEDDAttr(QTBillEntryDealDetail from, DynamicObject to) {
        to.set("id", from.getPk());
        to.set("deductsource", from.getDeductSource());
        to.set("seq", from.getSeq());
        // notice be qt summary detail
        to.set("qtsummarydetail", from.getQtSummaryDetailId());
        to.set("dapplyvalue", from.getApplyValue());
    }

    public static QTBillEntryDealDetail parseBEDD(DynamicObject dyn) {
        QTBillEntryDealDetail res = new QTBillEntryDealDetail();
        copyBEDDAttr(dyn, res);
        return res;
    }

    private static void copyBEDAttr(DynamicObject from, QTBillEntryDeal to) {
        to.setId(from.getLong("id"));
        to.setPid(from.getLong("pid"));

        to.setBillEntryId(from.getLong("billentryid"));
        // Reference read through its id, which matches the write to deductrule in the reverse
        // copy.
        to.setDeductRuleId(from.getLong("deductrule.id"));
        to.setApplyValue(from.getBigDecimal("applyvalue"));
        to.setApplyUnit(from.getString("applyunit"));

        to.setStartDate(from.getDate("startdate"));
        to.setEndDate(from.getDate("enddate"));
    }

    private static void copyBEDAttr(QTBillEntryDeal bed, DynamicObject res) {
        res.set("id", bed.getId());
        res.set("pid", bed.getPid());

        res.set("billentryid", bed.getBillEntryId());
        res.set("deductrule", bed.getDeductRuleId());
        res.set("applyvalue", bed.getApplyValue());
        res.set("applyunit", bed.getApplyUnit());

        res.set("startdate", bed.getStartDate());
        res.set("enddate", bed.getEndDate());
    }

    public static QTBillEntryDeal parse2BED(DynamicObject bedDyn) {
        QTBillEntryDeal res = new QTBillEntryDeal();
        copyBEDAttr(bedDyn, res);

        // Each row of the entry collection becomes one detail, kept in row order.
        DynamicObjectCollection entries = bedDyn.getDynamicObjectCollection("entryentity");
        List<QTBillEntryDealDetail> detailList = entries.stream().map(QTDealRecordConverter::parseBEDD).collect(Collectors.toList());
        res.setDetailList(detailList);
        return res;
    }

    /**
     * Converts one entry deal and all its details into a new record. id and pid are copied
     * unchanged.
     */
    public static DynamicObject parse2BED(QTBillEntryDeal bed, boolean archive) {
        DynamicObject res = archive ? newDyn("wtp_qtbillentrydealhis") : newDyn("wtp_qtbillentrydeal");
        copyBEDAttr(bed, res);

        // Rows are built from the entry's item type taken from the new record's metadata, so they
        // carry the fields of whichever entity archive selected.
        EntryProp entryProp = (EntryProp) res.getDataEntityType().getProperties().get("entryentity");
        EntryType entryType = ((EntryType) entryProp.getItemType());

        DynamicObjectCollection entries = res.getDynamicObjectCollection("entryentity");
        // Details are appended in list order, and the detail list must be non-null.
        for (QTBillEntryDealDetail bedd : bed.getDetailList()) {
            DynamicObject newRow = new DynamicObject(entryType);
            copyBEDDAttr(bedd, newRow);
            entries.add(newRow);
        }
        return res;
    }


    private static void copyBDAttr(DynamicObject bdDyn, QTBillDeal billDeal) {
        billDeal.setId(bdDyn.getLong("id"));
        billDeal.setSrcID(bdDyn.getLong("srcid"));
        billDeal.setSrcPID(bdDyn.getLong("srcpid"));
        billDeal.setChainID(bdDyn.getLong("chainid"));
        billDeal.setBatchNum(bdDyn.getString("batchnum"));
        billDeal.setAttFileBoId(bdDyn.getLong("attfileboid"));
        billDeal.setParentBillId(bdDyn.getLong("parentbillid"));
        billDeal.setBillId(bdDyn.getLong("billid"));
        billDeal.setBillNumber(bdDyn.getString("billnumber"));
        billDeal.setDealOperate(bdDyn.getString("dealoperate"));
        billDeal.setDealState(bdDyn.getString("dealstate"));
        billDeal.setApplyTime(bdDyn.getDate("applytime"));
    }

    private static void copyBDAttr(QTBillDeal bill, DynamicObject bdDyn) {
        bdDyn.set("id", bill.getId());
        bdDyn.set("srcid", bill.getSrcID());
        bdDyn.set("srcpid", bill.getSrcPID());
        bdDyn.set("chainid", bill.getChainID());
        bdDyn.set("batchnum", bill.getBatchNum());
        bdDyn.set("attfileboid", bill.getAttFileBoId());
        bdDyn.set("parentbillid", bill.getParentBillId());
        bdDyn.set("billid", bill.getBillId());
        bdDyn.set("billnumber", bill.getBillNumber());
        bdDyn.set("dealoperate", bill.getDealOperate());
        bdDyn.set("dealstate", bill.getDealState());
        bdDyn.set("applytime", bill.getApplyTime());
    }

    public static QTBillDeal parse2BD(DynamicObject bdDyn) {
        QTBillDeal billDeal = new QTBillDeal();
        copyBDAttr(bdDyn, billDeal);
        // Entry deals are not read from the record. The list starts empty and callers fill it.
        billDeal.setEntryDealList(new ArrayList<>(16));
        return billDeal;
    }

    /**
     * Only header fields are written. The bill's entry deals are not converted here, so each one
     * needs its own parse2BED call.
     */
    public static DynamicObject parse2BD(QTBillDeal bill, boolean archive) {
        DynamicObject bdDyn = archive ? newDyn("wtp_qtbilldealhis") : newDyn("wtp_qtbilldeal");
        copyBDAttr(bill, bdDyn);
        return bdDyn;
    }
}
