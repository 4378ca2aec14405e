/*
 * Collects the line details whose carried-down amounts are refunded during an unfreeze or a batch
 * deduction, and after line details are flushed saves one "wtp_needrecalqtld" record per distinct
 * detail id. All state lives in the QTRuntime extension attributes: a flag set by beforeUnFrozen
 * or beforeDoBatchDeductAtom, and a list of collected details. The calls only take effect in
 * order: a before hook first, then beforeRefundCarryDownedQTLine for each refunded detail, then
 * afterFlushLineDetail. Collecting and saving also both require
 * DirtyQTLineDetailHelper.rememberDirtyRecord() to return true.
 */
package kd.wtc.wtp.business.cumulate.trading.anchor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.cumulate.trading.DirtyQTLineDetailHelper;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTDeductAnchor {

    /**
     * Extension-attribute key holding the list of collected details, shared by the refund hook and
     * the flush hook.
     */
    private static final String refundCarryDetailListKey = "refundCarryDetailList";
    private static final String collectCarryDownedDetail = "collectCarryDetail";

    /**
     * Collection counts as enabled when the flag key holds any non-null value; the enable method
     * stores the key string itself as that value.
     */
    private static boolean collectCarryDownedDetail(QTRuntime runtime) {
        return runtime.getExtAttribute(collectCarryDownedDetail) != null;
    }

    private static void enableCollectCarryDownedDetail(QTRuntime runtime) {
        runtime.setExtAttribute(collectCarryDownedDetail, collectCarryDownedDetail);
    }

    public static void beforeUnFrozen(QTRuntime runtime) {
        enableCollectCarryDownedDetail(runtime);
    }

    public static void beforeDoBatchDeductAtom(QTRuntime runtime) {
        enableCollectCarryDownedDetail(runtime);
    }

    public static void beforeRefundCarryDownedQTLine(QTRuntime runtime, QTLineDetail qtDetail) {
        // Without the flag from a before hook, or with dirty-record remembering off, the call does
        // nothing and the detail is not kept.
        if (collectCarryDownedDetail(runtime) && DirtyQTLineDetailHelper.rememberDirtyRecord()) {
            List<QTLineDetail> refundCarryDetailList = (List<QTLineDetail>) runtime.getExtAttribute(refundCarryDetailListKey);
            // The list is created on the first refund and stored back in the runtime, so later
            // refunds in the same runtime append to it.
            if (refundCarryDetailList == null) {
                refundCarryDetailList = new ArrayList<>(16);
                runtime.setExtAttribute(refundCarryDetailListKey, refundCarryDetailList);
            }
            refundCarryDetailList.add(qtDetail);
        }
    }

    public static void afterFlushLineDetail(QTRuntime runtime) {
        if (collectCarryDownedDetail(runtime) && DirtyQTLineDetailHelper.rememberDirtyRecord()) {
            List<QTLineDetail> refundCarryDetailList = (List<QTLineDetail>) runtime.getExtAttribute(refundCarryDetailListKey);
            // A null or empty list means nothing was refunded, so no save is made.
            if (WTCCollections.isNotEmpty(refundCarryDetailList)) {
                MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("wtp_needrecalqtld");
                DynamicObjectCollection collection = new DynamicObjectCollection();
                HashSet<Long> handleIdSet = new HashSet<>(16);
                for (QTLineDetail qtLineDetail : refundCarryDetailList) {
                    // HashSet.add returns false for an id already seen, so a detail refunded twice
                    // yields one record, built from its first occurrence.
                    if (handleIdSet.add(qtLineDetail.getId())) {
                        DynamicObject dirtyRecord = new DynamicObject(dataEntityType);
                        dirtyRecord.set("attfilebo", qtLineDetail.getAttFileBoId());
                        dirtyRecord.set("qttype", qtLineDetail.getQtTypeId());
                        dirtyRecord.set("genstartdate", qtLineDetail.getGenStartDate());
                        dirtyRecord.set("genenddate", qtLineDetail.getGenEndDate());
                        collection.add(dirtyRecord);
                    }
                }
                // All records are saved together in one call.
                DirtyQTLineDetailHelper.dirtyRecord.save(collection);
            }
        }
    }
}
