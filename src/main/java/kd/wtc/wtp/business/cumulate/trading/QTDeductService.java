package kd.wtc.wtp.business.cumulate.trading;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.deduction.BillEntryDateSplit;
import kd.wtc.wtbs.common.deduction.QTAtomApplyResponse;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.cumulate.QTService;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.calculate.model.QTType;
import kd.wtc.wtp.business.cumulate.calculate.model.result.MBApplyRes;
import kd.wtc.wtp.business.cumulate.calculate.model.result.SBApplyRes;
import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;
import kd.wtc.wtp.business.cumulate.trading.anchor.QTDeductAnchor;
import kd.wtc.wtp.business.cumulate.trading.comparator.DetailComparatorPackage;
import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.DealOperate;
import kd.wtc.wtp.business.cumulate.trading.model.DealStatus;
import kd.wtc.wtp.business.cumulate.trading.model.DeductSource;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTDealRecordDebris;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 核心事务
 */
public class QTDeductService {

    /**
     * Each failure path below logs the batch number with the exception, then the input bill.
     */
    private static final Log log = LogFactory.getLog(QTDeductService.class);


    /**
     * 按流水状态退回已使用或已冻结的额度
     */
    public static void batchRefundBillDeal(Collection<QTBillDeal> billDealList, QTRuntime runtime) {
        // Dispatches on the stored state: USED and USED_LOCK go through refundVariousUsed, FROZEN
        // and FROZEN_LOCK through refundVariousFrozen, and any other state is skipped without
        // error. Nothing is flushed here; the changed pool and the queued deletions stay in the
        // caller's runtime.
        for (QTBillDeal billDeal : billDealList) {
            DealStatus dealStatus = DealStatus.get(billDeal.getDealState());
            if (dealStatus == DealStatus.USED) {
                refundVariousUsed(billDeal, runtime);
            } else if (dealStatus == DealStatus.USED_LOCK) {
                refundVariousUsed(billDeal, runtime);
            } else if (dealStatus == DealStatus.FROZEN) {
                refundVariousFrozen(billDeal, runtime);
            } else if (dealStatus == DealStatus.FROZEN_LOCK) {
                refundVariousFrozen(billDeal, runtime);
            }
        }
    }

    /**
     * Deducts each bill in the given order as a brand-new deduction (source id 0) against the
     * caller's runtime, and stops at the first failing bill with an error naming that bill.
     * Changes made by earlier bills stay in the runtime and nothing is flushed, so the caller
     * decides whether to persist or discard them.
     */
    public static QTAtomApplyResponse batchDeduct(List<BillApply> sortedMainBillList, QTRuntime runtime) {
        for (BillApply mainBill : sortedMainBillList) {
            // Keeps the runtime's apply time in step with the bill being processed, as every batch
            // path here does before touching the pool.
            runtime.updateApplyTime(mainBill.getApplyTime());
            MBApplyRes applyRes = newDeduct(0, runtime, DealOperate.deduct, mainBill.getApplyTime(), mainBill);
            if (!applyRes.isAllSuccess()) {
                return QTAtomApplyResponse.error(applyRes.getErrCode(), applyRes.getErrMsg(), mainBill);
            }
        }
        return QTAtomApplyResponse.success();
    }

    /***
     * 批量冻结
     *
     * 1.锁定父单据的扣减流水，取其来源于池的部分，生成临时的额外插槽（extraSlotMap）
     * 2.逐单冻结：先从额外插槽中扣，再从可用额度中冻结，最后从可透支额度中冻结
     */
    public static QTAtomApplyResponse batchFrozen(List<BillApply> sortedMainBillList, QTRuntime runtime) {
        // Bills are frozen one at a time in the given order; each bill sees the pool as left by
        // the bills before it.
        for (BillApply mainBill : sortedMainBillList) {
            runtime.updateApplyTime(mainBill.getApplyTime());

            // Both stay 0 when the bill has no parent or the parent has no deal. The new frozen
            // deal then draws only on the pool and starts its own chain.
            long srcPID = 0;
            long chainID = 0;
            if (mainBill.getParentId() != 0) {
                // Locks the parent without the strong check, as a re-applied child finds its parent
                // still locked by its own earlier freeze; a parent that an earlier child of this batch
                // locked is refused, as a second freeze of one parent is.
                QTBillDeal cacheParentDeal = runtime.getWaitStoreBillDealByBillId(mainBill.getParentId());
                if (cacheParentDeal != null && DealStatus.isLock(cacheParentDeal.getDealState())) {
                    return QTAtomApplyResponse.error("LOCK_FAIL", String.format("can't lock the locked bill[billId=%s], locked by another bill of this batch", mainBill.getParentId()), mainBill);
                }
                // lock returns the parent deal copied under a new id. That new id becomes the
                // srcPID of the child's frozen deal, and the parent's chainID is carried over so
                // parent and child share one chain.
                QTBillDeal locked = lock(mainBill.getParentId(), runtime, false);
                if (locked != null) {
                    srcPID = locked.getId();
                    chainID = locked.getChainID();
                }
            }

            // Extra slots are the parent's pool-sourced amounts, summed per detail id up the whole
            // srcPID chain. They are set for this bill only.
            Map<Long, QTLineDetail> extraSlotMap = srcPID == 0 ? Collections.emptyMap() : genExtraSlotMap(srcPID, runtime);
            runtime.setExtraSlotMap(extraSlotMap);

            MBApplyRes applyRes = newFrozen(srcPID, chainID, mainBill, runtime);
            // Cleared before the result is checked, so a failing bill also leaves no slots behind
            // for the caller.
            runtime.clearExtraSlotMapEffective();
            if (!applyRes.isAllSuccess()) {
                return QTAtomApplyResponse.error(applyRes.getErrCode(), applyRes.getErrMsg(), mainBill);
            }
        }
        return QTAtomApplyResponse.success();
    }

    /**
     * 在一个事务内批量扣减
     */
    public static QTAtomApplyResponse batchDeductAtom(String batchNum, long attFileBoId, List<BillApply> mainBillList) {
        // Everything from loading to storing happens under one transaction handle. Every error
        // path below marks rollback, so a batch either stores all its bills or none.
        try (TXHandle txHandle = TX.required()) {
            // 初始化、扣减、流水存储都在同一个事务内，任何一个失败都整体回滚
            QTRuntime runtime = new QTRuntime(attFileBoId, new Date(), batchNum);
            // Rules must be loaded before the pool, because initPool picks the quota types from
            // each rule's deduct order.
            runtime.setDeductRuleMap(initDeductRule(mainBillList));
            runtime.setExtraSlotMap(Collections.emptyMap());
            runtime.plusPool(initPool(attFileBoId, mainBillList, runtime.getDeductRuleMap()));

            QTDeductAnchor.beforeDoBatchDeductAtom(runtime);

            try {
                // 计算建议扣减方式
                List<Long> billIdList = mainBillList.stream().map(BillApply::getId).collect(Collectors.toList());
                // 加锁加载已有的扣减流水
                Map<Long, QTBillDeal> srcBillDealMap = QTDealRecordDBService.loadBDByBillId(billIdList, true);
                // Records, per bill id, the source deal id and the operation to use in the sorted
                // pass below. Every bill that gets past this loop has an entry, so the lookup at
                // the second loop finds one.
                Map<Long, OPInfo> srcBillDealInfoMap = new HashMap<>(srcBillDealMap.size());
                for (BillApply mainBill : mainBillList) {
                    QTBillDeal srcBillDeal = srcBillDealMap.get(mainBill.getId());
                    if (srcBillDeal != null) {
                        DealStatus srcDealStatus = DealStatus.get(srcBillDeal.getDealState());
                        // A USED deal means the bill is being amended: its quota is refunded now,
                        // and the later deduction is written as an amend that points back to the
                        // old deal.
                        if (srcDealStatus == DealStatus.USED) {
                            runtime.updateApplyTime(mainBill.getApplyTime());
                            long srcBillDealId = refundBeforeAmend(mainBill, srcBillDeal, runtime);
                            srcBillDealInfoMap.put(mainBill.getId(), new OPInfo(srcBillDealId, DealOperate.amend));
                        } else if (srcDealStatus == DealStatus.FROZEN) {
                            runtime.updateApplyTime(mainBill.getApplyTime());
                            long srcBillDealId = releaseBeforeFrozen2Used(srcBillDeal, runtime);
                            srcBillDealInfoMap.put(mainBill.getId(), new OPInfo(srcBillDealId, DealOperate.deduct));
                        } else {
                            txHandle.markRollback();
                            return QTAtomApplyResponse.error("illegal bill state",
                                    "can't deduct illegal status bill[id=" + mainBill.getId() + "], expect state: frozen/used, actual state:" + srcDealStatus.name(), mainBill);
                        }

                        // 沿用原流水的applyTime，使修改单据复用新增单据的处理逻辑
                        mainBill.setApplyTime(srcBillDeal.getApplyTime());
                    } else {
                        // A bill with no stored deal is a fresh deduction with no source deal.
                        srcBillDealInfoMap.put(mainBill.getId(), new OPInfo(0, DealOperate.deduct));


                        // The parent's deal is refunded and its locked chain released before any
                        // child in the batch deducts, so the returned quota is in the pool when
                        // the sorted pass runs.
                        if (mainBill.getParentId() != 0) {
                            // 新增子单据时，退回父单据的流水
                            releaseBeforeApplyUsed(mainBill, runtime);
                        }
                    }
                }

                // 校正applyTime
                coverApplyDate(mainBillList, srcBillDealMap);

                // 排序处理
                List<BillApply> sortedMainBillList = getSortedMainBillList(mainBillList);
                for (BillApply mainBill : sortedMainBillList) {
                    OPInfo opInfo = srcBillDealInfoMap.get(mainBill.getId());
                    // 因为applyTime可能和用户输入的不同，修正applyTime
                    runtime.updateApplyTime(mainBill.getApplyTime());
                    // opInfo.srcBDId is 0 for new bills and the released deal's id otherwise, and
                    // it becomes the srcID of the new deal.
                    MBApplyRes applyRes = newDeduct(opInfo.srcBDId, runtime, opInfo.expectOp, mainBill.getApplyTime(), mainBill);
                    if (!applyRes.isAllSuccess()) {
                        txHandle.markRollback();
                        return QTAtomApplyResponse.error(applyRes.getErrCode(), applyRes.getErrMsg(), mainBill);
                    }
                }

                // flushUsedPackage runs only after every bill has deducted successfully, and
                // before the deals and details are written by flushDB.
                runtime.flushUsedPackage(mainBillList);


                runtime.flushDB(true);
                return QTAtomApplyResponse.success();
            } catch (Exception exp) {
                txHandle.markRollback();
                log.error("batchNum={} batchDeduct error: ", batchNum, exp);
                log.error("batchNum={} batchDeduct bill fail. expect batchDeduct mainBillList={}", batchNum, mainBillList);
                return QTAtomApplyResponse.error("UN_KNOW", "batchDeduct bill fail, batchNum=" + batchNum + ". cause:" + exp.getMessage(), null);
            }
        }
    }

    /**
     * Freezes a single bill in its own transaction and persists only if every entry is frozen.
     */
    public static MBApplyRes frozen(String batchNum, BillApply mainBill) {
        try (TXHandle txHandle = TX.required()) {
            try {
                // A bill that already has a stored deal in any state is refused before any runtime
                // is built or any lock is taken.
                if (QTDealRecordDBService.existSameBillIdBD(mainBill.getId())) {
                    txHandle.markRollback();
                    return genErrorMBApplyRes(mainBill, "FROZEN_DUPLICATE", "batchNum=" + batchNum + " can't duplicate apply bill.");
                }

                // Unlike the batch path, the runtime starts at the bill's own apply time.
                QTRuntime runtime = new QTRuntime(mainBill.getAttFileBoId(), mainBill.getApplyTime(), batchNum);


                long srcPID = 0;
                long chainID = 0;
                if (mainBill.getParentId() != 0) {
                    // The strong check makes lock throw a KDBizException with code LOCK_FAIL when
                    // the parent's deal is already locked. The catch below passes that code on to
                    // the caller.
                    QTBillDeal locked = lock(mainBill.getParentId(), runtime, true);
                    if (locked != null) {
                        srcPID = locked.getId();
                        chainID = locked.getChainID();
                    }
                }

                // The extra slots are built right after the parent is locked. genExtraSlotMap then
                // finds the new locked copy among the runtime's waiting deals under the id lock
                // just returned.
                Map<Long, QTLineDetail> extraSlotMap = srcPID == 0 ? Collections.emptyMap() : genExtraSlotMap(srcPID, runtime);
                runtime.setExtraSlotMap(extraSlotMap);


                runtime.setDeductRuleMap(initDeductRule(mainBill));
                runtime.plusPool(initPool(mainBill, runtime.getDeductRuleMap()));
                MBApplyRes mbApplyRes = newFrozen(srcPID, chainID, mainBill, runtime);

                // Persists only on full success; a failed freeze leaves the parent lock and every
                // pool change unwritten.
                if (mbApplyRes.isAllSuccess()) {
                    runtime.flushDB(true);
                } else {
                    txHandle.markRollback();
                }
                return mbApplyRes;
            } catch (Exception exp) {
                txHandle.markRollback();
                log.error("batchNum={} frozen error: ", batchNum, exp);
                log.error("batchNum={} frozen bill fail. expect frozen mainBill={}", batchNum, mainBill);
                // Error codes from a KDBizException that has a non-empty code, such as LOCK_FAIL
                // from lock, are kept; any other exception is reported as UN_KNOW.
                String code = "UN_KNOW";
                if (exp instanceof KDBizException) {
                    KDBizException kdExp = (KDBizException) exp;
                    ErrorCode errorCode = kdExp.getErrorCode();
                    if (errorCode != null) {
                        if (WTCStringUtils.isNotEmpty(errorCode.getCode())) {
                            code = errorCode.getCode();
                        }
                    }
                }
                return genErrorMBApplyRes(mainBill, code, "frozen bill fail, batchNum=" + batchNum + ". cause:" + exp.getMessage());
            }
        }
    }

    /**
     * Releases a frozen bill's quota and unlocks its parent in one transaction.
     */
    public static MBApplyRes unfrozen(String batchNum, BillApply mainBill) {
        try (TXHandle txHandle = TX.required()) {
            try {
                QTBillDeal billDeal = QTDealRecordDBService.loadBDByBillId(mainBill.getId(), true);
                // A bill with no deal counts as already unfrozen and returns success without
                // building a runtime.
                if (billDeal == null) {
                    return genSuccessMbApplyRes(mainBill);
                }

                // Only a plain FROZEN deal can be unfrozen. A FROZEN_LOCK deal, which a child's
                // freeze holds, is refused with an exception that the catch turns into UN_KNOW.
                if (!billDeal.getDealState().equals(DealStatus.FROZEN.code)) {
                    throw new KDBizException("can't refund illegal status bill[id=" + billDeal.getBillId() + "], expect state: frozen, actual state: " + billDeal.getDealState());
                }


                // No rules or pool are loaded here; refundVariousFrozen loads the details it needs
                // by id.
                QTRuntime runtime = new QTRuntime(mainBill.getAttFileBoId(), mainBill.getApplyTime(), batchNum);
                QTDeductAnchor.beforeUnFrozen(runtime);

                refundVariousFrozen(billDeal, runtime);
                if (billDeal.getSrcPID() != 0) {
                    // The parent's locked copy is unlocked after this bill's quota is returned, so
                    // the parent's deal goes back to its unlocked state under yet another new id.
                    unlock(billDeal.getSrcPID(), runtime);
                }
                runtime.flushDB(true);
                return genSuccessMbApplyRes(mainBill);
            } catch (Exception exp) {
                txHandle.markRollback();
                log.error("batchNum={} unfrozen error: ", batchNum, exp);
                log.error("batchNum={} unfrozen bill fail. expect unfrozen mainBill={}", batchNum, mainBill);
                return genErrorMBApplyRes(mainBill, "UN_KNOW", "unfrozen bill fail, batchNum=" + batchNum + ". cause:" + exp.getMessage());
            }
        }
    }

    /**
     * Deducts a single bill in its own transaction, choosing between a new deduction, an amend of
     * a used deal, or turning a frozen deal into a used one.
     */
    public static MBApplyRes deduct(String batchNum, BillApply mainBill) {
        try (TXHandle txHandle = TX.required()) {
            try {
                QTRuntime runtime = new QTRuntime(mainBill.getAttFileBoId(), mainBill.getApplyTime(), batchNum);
                runtime.setDeductRuleMap(initDeductRule(mainBill));
                runtime.setExtraSlotMap(Collections.emptyMap());
                runtime.plusPool(initPool(mainBill, runtime.getDeductRuleMap()));

                // Locking load of the bill's current deal; the branch below depends on whether it
                // exists and on its state.
                QTBillDeal srcBillDeal = QTDealRecordDBService.loadBDByBillId(mainBill.getId(), true);
                MBApplyRes mbApplyRes;
                if (srcBillDeal == null) {
                    // Only a new child bill releases its parent here. An amended or frozen child
                    // has already had its parent released earlier.
                    if (mainBill.getParentId() != 0) {
                        // 新增子单据时，退回父单据的流水
                        releaseBeforeApplyUsed(mainBill, runtime);
                    }

                    mbApplyRes = newDeduct(0, runtime, DealOperate.deduct, mainBill.getApplyTime(), mainBill);
                } else {
                    DealStatus srcDealStatus = DealStatus.get(srcBillDeal.getDealState());
                    if (srcDealStatus == DealStatus.USED) {
                        // The amend keeps the stored deal's apply time, not the one on the
                        // incoming bill.
                        long srcId = refundBeforeAmend(mainBill, srcBillDeal, runtime);
                        mbApplyRes = newDeduct(srcId, runtime, DealOperate.amend, srcBillDeal.getApplyTime(), mainBill);
                    } else if (srcDealStatus == DealStatus.FROZEN) {
                        // The frozen deal and its locked ancestors are released first, so the same
                        // quota is back in the pool for the deduction that follows.
                        long srcID = releaseBeforeFrozen2Used(srcBillDeal, runtime);
                        mbApplyRes = newDeduct(srcID, runtime, DealOperate.deduct, srcBillDeal.getApplyTime(), mainBill);
                    } else {
                        // Locked states end up here; the catch below reports them as UN_KNOW.
                        throw new KDBizException("can't deduct illegal status bill[id=" + mainBill.getId() + "], expect state: frozen/used, actual state:" + srcDealStatus.name());
                    }
                }

                if (mbApplyRes.isAllSuccess()) {
                    runtime.flushUsedPackage(Collections.singletonList(mainBill));
                    runtime.flushDB(true);
                } else {
                    txHandle.markRollback();
                }
                return mbApplyRes;
            } catch (Exception exp) {
                txHandle.markRollback();
                log.error("batchNum={} deduct error:", batchNum, exp);
                log.error("batchNum={} deduct bill fail. expect deduct mainBill={}", batchNum, mainBill);
                return genErrorMBApplyRes(mainBill, "UN_KNOW", "deduct bill fail, batchNum=" + batchNum + ". cause:" + exp.getMessage());
            }
        }
    }

    /**
     * Returns a used bill's quota to the pool and deletes its deal in one transaction.
     */
    public static MBApplyRes refund(String batchNum, BillApply mainBill) {
        try (TXHandle txHandle = TX.required()) {
            try {

                QTBillDeal billDeal = QTDealRecordDBService.loadBDByBillId(mainBill.getId(), true);
                // A bill with no deal counts as already refunded and returns success.
                if (billDeal == null) {
                    return genSuccessMbApplyRes(mainBill);
                }
                // Only a plain USED deal is refunded. A USED_LOCK deal, which a child holds, is
                // refused.
                if (!billDeal.getDealState().equals(DealStatus.USED.code)) {
                    throw new KDBizException("can't refund illegal status bill[id=" + mainBill.getId() + "], expect state: used, actual state: " + billDeal.getDealState());
                }

                QTRuntime runtime = new QTRuntime(mainBill.getAttFileBoId(), mainBill.getApplyTime(), batchNum);

                // The runtime has no rules or pool; refundVariousUsed loads the needed details by
                // id.
                refundVariousUsed(billDeal, runtime);

                runtime.flushUsedPackage(Collections.singletonList(mainBill));
                runtime.flushDB(true);
                return genSuccessMbApplyRes(mainBill);
            } catch (Exception exp) {
                txHandle.markRollback();
                log.error("batchNum={} refund error:", batchNum, exp);
                log.error("batchNum={} refund bill fail. expect refund mainBill={}", batchNum, mainBill);
                return genErrorMBApplyRes(mainBill, "UN_KNOW", "refund bill fail, batchNum=" + batchNum + ". cause:" + exp.getMessage());
            }
        }
    }


    /**
     * Reverses lock: the locked deal is copied under a new id with the unlocked state given by
     * DealStatus.unLock, and the old row is queued for deletion.
     */
    private static void unlock(long billDealPK, QTRuntime runtime) {
        // A zero key or a deal that no longer exists is a silent no-op, so unfreezing a child
        // whose parent deal has gone still succeeds.
        if (billDealPK == 0) {
            return;
        }
        QTBillDeal billDeal = QTDealRecordDBService.loadBDByPK(billDealPK, true);
        if (billDeal == null) {
            return;
        }

        // Unlocking a deal that is not locked is an error, not a no-op.
        if (!DealStatus.isLock(billDeal.getDealState())) {
            throw new KDBizException("can't unlock the unlocked bill, billDealPK=" + billDealPK);
        }

        long oldBillDealID = billDeal.getId();
        long newBillDealID = DB.genGlobalLongId();

        // 以新主键生成一条新流水
        billDeal.setId(newBillDealID);
        // srcID links the new copy to the row it replaces.
        billDeal.setSrcID(oldBillDealID);
        billDeal.setBatchNum(runtime.getBatchNum());

        // 修改
        billDeal.setDealOperate(DealOperate.unlock.name());
        billDeal.setDealState(DealStatus.get(billDeal.getDealState()).unLock().code);


        // 重置分录及明细的主键
        List<QTBillEntryDeal> bedList = billDeal.getEntryDealList();
        // Entry ids and detail keys are zeroed and each entry is pointed at the new deal id, so
        // the copy is written as fresh rows rather than updating the old ones.
        for (QTBillEntryDeal bed : bedList) {
            bed.setId(0);
            bed.setPid(newBillDealID);

            for (QTBillEntryDealDetail bedDetail : bed.getDetailList()) {
                bedDetail.setPk(0);
            }
        }

        // Deleting the old id together with storing the copy keeps exactly one row per bill once
        // the runtime is flushed.
        runtime.addWaitDelBillDealPk(oldBillDealID);
        runtime.addWaitStoreBillDeal(billDeal);
    }

    /**
     * Locks the deal of billId by copying it under a new id with the locked state from
     * DealStatus.toLock. It returns that copy, or null when billId is 0 or the bill has no deal.
     */
    private static QTBillDeal lock(long billId, QTRuntime runtime, boolean strongVerify) {
        if (billId == 0) {
            return null;
        }
        // 锁定  单据扣减流水
        QTBillDeal cacheBillDeal = runtime.getWaitStoreBillDealByBillId(billId);
        QTBillDeal billDeal = cacheBillDeal != null ? cacheBillDeal : QTDealRecordDBService.loadBDByBillId(billId, true);
        if (billDeal == null) {
            return null;
        }

        if (strongVerify) {
            if (DealStatus.isLock(billDeal.getDealState())) {
                // The holder is the deal whose srcpid points at this deal's id, which is the child
                // freeze that took the lock; its bill number goes into the error message.
                DynamicObject holdLockBillDeal = QTDealRecordDBService.bdDao.queryOne("srcpid,billnumber", new QFilter("srcpid", "=", billDeal.getId()).toArray());
                String errMsg = String.format("can't lock the locked bill[billId=%s], target bill's lock owned by bill[billNo=%s]", billId, holdLockBillDeal.getString("billnumber"));
                throw new KDBizException(new ErrorCode("LOCK_FAIL", errMsg));
            }
        }
        long oldBillDealID = billDeal.getId();
        long newBillDealID = DB.genGlobalLongId();

        // 以新主键生成一条新流水
        billDeal.setId(newBillDealID);
        billDeal.setSrcID(oldBillDealID);
        billDeal.setBatchNum(runtime.getBatchNum());

        // 修改
        billDeal.setDealOperate(DealOperate.lock.name());
        // The lock keeps the used or frozen nature of the state and only changes it to the locked
        // variant.
        billDeal.setDealState(DealStatus.get(billDeal.getDealState()).toLock().code);


        // 重置分录及明细的主键
        List<QTBillEntryDeal> bedList = billDeal.getEntryDealList();
        // Zeroing the entry ids and detail keys makes the copy store as new rows under the new
        // deal id.
        for (QTBillEntryDeal bed : bedList) {
            bed.setId(0);
            bed.setPid(newBillDealID);

            for (QTBillEntryDealDetail bedDetail : bed.getDetailList()) {
                bedDetail.setPk(0);
            }
        }

        runtime.addWaitDelBillDealPk(oldBillDealID);
        runtime.addWaitStoreBillDeal(billDeal);
        return billDeal;
    }


    // 新增子单据前，退回父单据的流水，并释放其上游锁定链
    private static void releaseBeforeApplyUsed(BillApply mainBill, QTRuntime runtime) {
        if (mainBill.getParentId() != 0) {
            QTBillDeal parentBillDeal = QTDealRecordDBService.loadBDByBillId(mainBill.getParentId(), true);
            if (parentBillDeal != null) {
                long srcPID = parentBillDeal.getSrcPID();
                DealStatus parentDealStatus = DealStatus.get(parentBillDeal.getDealState());
                // Only an unlocked FROZEN or USED parent can be refunded here; a parent that
                // another child holds locked makes the deduction throw.
                if (parentDealStatus == DealStatus.FROZEN) {
                    refundVariousFrozen(parentBillDeal, runtime);
                } else if (parentDealStatus == DealStatus.USED) {
                    refundVariousUsed(parentBillDeal, runtime);
                } else {
                    throw new KDBizException("can't refund illegal status bill[id=" + parentBillDeal.getBillId() + "], expect state: frozen/used, actual state: " + parentDealStatus.name());
                }

                // After the parent, every locked ancestor above it is released too, so quota
                // locked along the chain returns to the pool.
                if (srcPID != 0) {
                    releaseLockedChain(srcPID, runtime);
                }
            }
        }
    }


    /**
     * Returns the frozen deal's id, which the caller uses as the srcID of the new used deal.
     */
    private static long releaseBeforeFrozen2Used(QTBillDeal srcBillDeal, QTRuntime runtime) {
        long srcID = srcBillDeal.getId();
        // Read before the refund, which queues this deal for deletion.
        long srcPID = srcBillDeal.getSrcPID();
        refundVariousFrozen(srcBillDeal, runtime);

        if (srcPID != 0) {
            releaseLockedChain(srcPID, runtime);
        }
        return srcID;
    }

    /**
     * Walks up the srcPID links from the given deal, refunding each ancestor by its locked state
     * until a zero link or a missing deal is reached. For example, for a chain B (FROZEN_LOCK,
     * srcPID = A) and A (USED_LOCK, srcPID = 0), B's frozen quota is refunded first, then A's used
     * quota, and the loop ends.
     */
    private static void releaseLockedChain(long srcPID, QTRuntime runtime) {
        // 逐级释放上游锁定的流水
        while (srcPID != 0) {
            QTBillDeal parentBillDeal = QTDealRecordDBService.loadBDByPK(srcPID, true);
            if (parentBillDeal == null) {
                break;
            }
            // The next link is taken before the refund, because the refund queues this ancestor
            // for deletion.
            srcPID = parentBillDeal.getSrcPID();
            DealStatus parentDealStatus = DealStatus.get(parentBillDeal.getDealState());
            // Every ancestor on the chain must be in a locked state; an unlocked one stops the
            // walk with an exception.
            if (parentDealStatus == DealStatus.FROZEN_LOCK) {
                refundVariousFrozen(parentBillDeal, runtime);
            } else if (parentDealStatus == DealStatus.USED_LOCK) {
                refundVariousUsed(parentBillDeal, runtime);
            } else {
                throw new KDBizException("can't release illegal status BillDealRecord[id=" + srcPID + "], expect state: locked, actual state: " + parentDealStatus.name());
            }
        }
    }


    /**
     * Checks that the stored deal really belongs to this bill and parent, refunds its used quota
     * and returns its id for the amend.
     */
    private static long refundBeforeAmend(BillApply mainBill, QTBillDeal billDeal, QTRuntime runtime) {
        if (billDeal.getBillId() != mainBill.getId()) {
            throw new KDBizException("can't amend: illegal bill relation. expect amend bill[id=" + mainBill.getId() + "], actual in parameter billDeal[billId=" + billDeal.getBillId() + "]");
        }
        // An amend cannot move a bill to a different parent; the parent ids of the bill and the
        // stored deal must match.
        if (billDeal.getParentBillId() != mainBill.getParentId()) {
            throw new KDBizException("can't amend: illegal bill parentId. expect amend bill[id=" + mainBill.getId() + ",parentId=" + mainBill.getParentId() + "], actual in parameter billDeal[billId=" + billDeal.getBillId() + ",parentBillId=" + billDeal.getParentBillId() + "]");
        }

        if (!billDeal.getDealState().equals(DealStatus.USED.code)) {
            throw new KDBizException("can't amend: illegal status bill[id=" + billDeal.getBillId() + "]. expect state: used, actual state: " + billDeal.getDealState());
        }

        long srcId = billDeal.getId();

        refundVariousUsed(billDeal, runtime);

        return srcId;
    }

    /**
     * Returns a frozen or frozen-locked deal's pool quota and queues the deal for deletion. Each
     * pool detail is reduced by exactly its applied value, taken from several buckets in a fixed
     * order.
     */
    private static void refundVariousFrozen(QTBillDeal billDeal, QTRuntime runtime) {
        DealStatus dealStatus = DealStatus.get(billDeal.getDealState());
        if (dealStatus != DealStatus.FROZEN && dealStatus != DealStatus.FROZEN_LOCK) {
            throw new KDBizException("can't refund illegal status bill[id=" + billDeal.getBillId() + "], expect state: frozen/frozen_lock, actual state: " + billDeal.getDealState());
        }

        // A deal with no entries has nothing to return and is only queued for deletion.
        if (billDeal.getEntryDealList().isEmpty()) {
            runtime.addWaitDelBillDealPk(billDeal.getId());
            return;
        }

        //预填充需要的数据
        Set<Long> detailIdSet = billDeal.getEntryDealList().stream().flatMap(bed -> bed.getDetailList().stream()).map(QTBillEntryDealDetail::getQtSummaryDetailId).collect(Collectors.toSet());
        runtime.plusPoolByDetailID(detailIdSet);

        for (QTBillEntryDeal bed : billDeal.getEntryDealList()) {
            for (QTBillEntryDealDetail bedDetail : bed.getDetailList()) {
                // Only pool-sourced rows change the pool. Parent-sourced rows were taken from the
                // parent's extra slot, and that quota goes back to the pool when the parent's own
                // deal is released.
                if (!bedDetail.getDeductSource().equals(DeductSource.pool.name())) {
                    continue;
                }
                if (CheckUtils.isZero(bedDetail.getApplyValue())) {
                    continue;
                }
                QTLineDetail qtDetail = runtime.getDetail(bedDetail.getQtSummaryDetailId());
                // A detail missing from the pool is logged and skipped, and the rest of the deal
                // is still refunded.
                if (qtDetail == null) {
                    log.warn("can't find Quota-Summary-Detail by detailId={}, billEntryDeal={}", bedDetail.getQtSummaryDetailId(), bed);
                    continue;
                }

                // A refund larger than the detail's frozen value throws and fails the whole
                // operation rather than leaving the frozen value negative.
                if (CheckUtils.isLarge(bedDetail.getApplyValue(), qtDetail.getFreezeValue())) {
                    throw new KDBizException("The Quota-Summary-Detail[detailId=" + bedDetail.getQtSummaryDetailId() + "] not enough freezeValue to refundable.[expectRefundValue=" + bedDetail.getApplyValue() + ", freezeValue=" + qtDetail.getFreezeValue() + "]");
                }


                // 首先透视快照的细节
                detectCarryDownedDetailAndRecoverIt(qtDetail);

                BigDecimal expectBackValue = bedDetail.getApplyValue();

                // 退回，先填 usableValue 的坑，再退 frozenOdValue，然后 useOdValue，最后补 usableValue
                if (!CheckUtils.isZero(expectBackValue)) {
                    // usableValue 左侧的坑洞
                    if (CheckUtils.isNegative(qtDetail.getUsableValue())) {
                        BigDecimal needFillValue = BigDecimal.ZERO.subtract(qtDetail.getUsableValue());
                        BigDecimal actualBackValue = min(needFillValue, expectBackValue);

                        qtDetail.setUsableValue(qtDetail.getUsableValue().add(actualBackValue));
                        qtDetail.setFreezeValue(qtDetail.getFreezeValue().subtract(actualBackValue));
                        expectBackValue = expectBackValue.subtract(actualBackValue);

                        // 同步把对应的冻结透支转为使用透支
                        BigDecimal odAdjustValue = min(actualBackValue, qtDetail.getFrozenOdValue());
                        qtDetail.setFrozenOdValue(qtDetail.getFrozenOdValue().subtract(odAdjustValue));
                        qtDetail.setUseOdValue(qtDetail.getUseOdValue().add(odAdjustValue));
                    }
                }
                if (!CheckUtils.isZero(expectBackValue)) {
                    // frozenOdValue 转回 canBeOdValue
                    if (CheckUtils.isPositive(qtDetail.getFrozenOdValue())) {
                        BigDecimal actualBackValue = min(qtDetail.getFrozenOdValue(), expectBackValue);

                        qtDetail.setCanBeOdValue(qtDetail.getCanBeOdValue().add(actualBackValue));
                        qtDetail.setFrozenOdValue(qtDetail.getFrozenOdValue().subtract(actualBackValue));
                        qtDetail.setFreezeValue(qtDetail.getFreezeValue().subtract(actualBackValue));
                        expectBackValue = expectBackValue.subtract(actualBackValue);
                    }
                }
                if (!CheckUtils.isZero(expectBackValue)) {
                    // 还不够，useOdValue 转回 canBeOdValue
                    if (CheckUtils.isPositive(qtDetail.getUseOdValue())) {
                        BigDecimal actualBackValue = min(qtDetail.getUseOdValue(), expectBackValue);

                        qtDetail.setCanBeOdValue(qtDetail.getCanBeOdValue().add(actualBackValue));
                        qtDetail.setUseOdValue(qtDetail.getUseOdValue().subtract(actualBackValue));
                        qtDetail.setFreezeValue(qtDetail.getFreezeValue().subtract(actualBackValue));
                        expectBackValue = expectBackValue.subtract(actualBackValue);
                    }
                }

                // Whatever remains after both overdraft buckets goes straight back to usableValue,
                // and freezeValue drops by the same amount.
                if (!CheckUtils.isZero(expectBackValue)) {
                    // usableValue 直接补上
                    qtDetail.setUsableValue(qtDetail.getUsableValue().add(expectBackValue));
                    qtDetail.setFreezeValue(qtDetail.getFreezeValue().subtract(expectBackValue));
                    expectBackValue = expectBackValue.subtract(expectBackValue);
                }
            }
        }

        // Queued only after every detail is adjusted; the in-memory pool and the deletion are
        // written together when the runtime flushes.
        runtime.addWaitDelBillDealPk(billDeal.getId());
    }

    /**
     * 退回已使用的额度
     */
    private static void refundVariousUsed(QTBillDeal billDeal, QTRuntime runtime) {
        // Taken once, so every detail of the deal is checked for expiry against the same moment.
        Date now = new Date();
        DealStatus dealStatus = DealStatus.get(billDeal.getDealState());
        if (dealStatus != DealStatus.USED && dealStatus != DealStatus.USED_LOCK) {
            throw new KDBizException("can't refund illegal status bill[id=" + billDeal.getBillId() + "], expect state: used/used_lock, actual state: " + billDeal.getDealState());
        }

        if (billDeal.getEntryDealList().isEmpty()) {
            runtime.addWaitDelBillDealPk(billDeal.getId());
            return;
        }

        //预填充需要的数据
        Set<Long> detailIdSet = billDeal.getEntryDealList().stream().flatMap(bed -> bed.getDetailList().stream()).map(QTBillEntryDealDetail::getQtSummaryDetailId).collect(Collectors.toSet());
        runtime.plusPoolByDetailID(detailIdSet);


        for (QTBillEntryDeal bed : billDeal.getEntryDealList()) {
            for (QTBillEntryDealDetail bedDetail : bed.getDetailList()) {
                if (!bedDetail.getDeductSource().equals(DeductSource.pool.name())) {
                    // 跳过非池来源的流水
                    continue;
                }
                if (CheckUtils.isZero(bedDetail.getApplyValue())) {
                    continue;
                }
                QTLineDetail qtDetail = runtime.getDetail(bedDetail.getQtSummaryDetailId());
                if (qtDetail == null) {
                    log.warn("\"can't find Quota-Summary-Detail by detailId={}, billEntryDeal={}", bedDetail.getQtSummaryDetailId(), bed);
                    continue;
                }

                // A refund larger than the detail's used value throws instead of letting usedValue
                // go negative.
                if (CheckUtils.isLarge(bedDetail.getApplyValue(), qtDetail.getUsedValue())) {
                    throw new KDBizException("The Quota-Summary-Detail[detailId=" + bedDetail.getQtSummaryDetailId() + "] not enough usedValue to refundable.[expectRefundValue=" + bedDetail.getApplyValue() + ", usedValue=" + qtDetail.getUsedValue() + "]");
                }


                // 首先透视快照的细节,和快照情况做校验，到达一个中间状态
                detectCarryDownedDetailAndRecoverIt(qtDetail);

                // A detail whose use period ended before now triggers the anchor hook before its
                // values are changed.
                if (shouldBeCarryDowned(qtDetail, now)) {
                    QTDeductAnchor.beforeRefundCarryDownedQTLine(runtime, qtDetail);
                }


                BigDecimal expectBackValue = bedDetail.getApplyValue();

                // 退回，先填 usableValue 的坑，再退 useOdValue，然后 frozenOdValue，最后补 usableValue
                if (!CheckUtils.isZero(expectBackValue)) {
                    // usableValue 左侧的坑洞
                    if (CheckUtils.isNegative(qtDetail.getUsableValue())) {
                        BigDecimal needFillValue = BigDecimal.ZERO.subtract(qtDetail.getUsableValue());
                        BigDecimal actualBackValue = min(needFillValue, expectBackValue);

                        qtDetail.setUsableValue(qtDetail.getUsableValue().add(actualBackValue));
                        qtDetail.setUsedValue(qtDetail.getUsedValue().subtract(actualBackValue));
                        expectBackValue = expectBackValue.subtract(actualBackValue);
                    }
                }

                if (!CheckUtils.isZero(expectBackValue)) {
                    // useOdValue 转回 canBeOdValue
                    if (CheckUtils.isPositive(qtDetail.getUseOdValue())) {
                        BigDecimal needFillValue = qtDetail.getUseOdValue();
                        BigDecimal actualBackValue = min(needFillValue, expectBackValue);

                        qtDetail.setUseOdValue(qtDetail.getUseOdValue().subtract(actualBackValue));
                        qtDetail.setCanBeOdValue(qtDetail.getCanBeOdValue().add(actualBackValue));
                        qtDetail.setUsedValue(qtDetail.getUsedValue().subtract(actualBackValue));
                        expectBackValue = expectBackValue.subtract(actualBackValue);
                    }
                }
                if (!CheckUtils.isZero(expectBackValue)) {
                    // frozenOd 给予 odCan
                    if (CheckUtils.isPositive(qtDetail.getFrozenOdValue())) {
                        BigDecimal actualBackValue = min(qtDetail.getFrozenOdValue(), expectBackValue);
                        qtDetail.setCanBeOdValue(qtDetail.getCanBeOdValue().add(actualBackValue));
                        qtDetail.setFrozenOdValue(qtDetail.getFrozenOdValue().subtract(actualBackValue));
                        qtDetail.setUsedValue(qtDetail.getUsedValue().subtract(actualBackValue));
                        expectBackValue = expectBackValue.subtract(actualBackValue);
                    }
                }

                // Any remainder raises usableValue directly, matching the last step of a deduction
                // that drove usable below zero.
                if (!CheckUtils.isZero(expectBackValue)) {
                    // usableValue 直接补上
                    qtDetail.setUsableValue(qtDetail.getUsableValue().add(expectBackValue));
                    qtDetail.setUsedValue(qtDetail.getUsedValue().subtract(expectBackValue));
                    expectBackValue = expectBackValue.subtract(expectBackValue);
                }
            }
        }

        runtime.addWaitDelBillDealPk(billDeal.getId());
    }

    /**
     * True when the detail's use period ended strictly before baseTime; a detail ending exactly at
     * baseTime is not treated as carried down.
     */
    private static boolean shouldBeCarryDowned(QTLineDetail qtDetail, Date baseTime) {
        return qtDetail.getUseEndDate().before(baseTime);
    }

    /**
     * Forces the two sides of the detail to agree. Cost is freeze + used + balance against own -
     * usable, and overdraft cost is useOd + frozenOd against ownOd - canBeOd. First canBeOd is
     * shifted so ownOd - canBeOd equals the overdraft cost, then usable absorbs any surplus.
     * Example: own 10, usable 2, used 6, everything else 0. Here fromUsable is 8 and the surplus
     * is 8 - 6 = 2, so usable becomes 4 and own - usable equals used. Past and carried-down values
     * are then reset to zero.
     */
    private static void detectCarryDownedDetailAndRecoverIt(QTLineDetail qtDetail) {
        // 左值
        BigDecimal freezeValue = qtDetail.getFreezeValue();
        BigDecimal usedValue = qtDetail.getUsedValue();
        BigDecimal balance = qtDetail.getBalance();
        BigDecimal totalCost = freezeValue.add(usedValue).add(balance);
        BigDecimal frozenOdValue = qtDetail.getFrozenOdValue();
        BigDecimal useOdValue = qtDetail.getUseOdValue();
        BigDecimal odCost = useOdValue.add(frozenOdValue);

        // 右值
        BigDecimal ownValue = qtDetail.getOwnValue();
        BigDecimal usableValue = qtDetail.getUsableValue();
        BigDecimal fromUsable = ownValue.subtract(usableValue);

        BigDecimal ownOdValue = qtDetail.getOwnOdValue();
        BigDecimal canBeOdValue = qtDetail.getCanBeOdValue();
        BigDecimal fromOd = ownOdValue.subtract(canBeOdValue);

        boolean isUnBalanceOd = CheckUtils.isNotEqual(fromOd, odCost);
        if (isUnBalanceOd) {
            // Adding fromOd - odCost to canBeOdValue makes ownOd - canBeOd equal odCost exactly,
            // so fromOd is recomputed to that value for the surplus step.
            qtDetail.setCanBeOdValue(qtDetail.getCanBeOdValue().add(fromOd.subtract(odCost)));
            canBeOdValue = qtDetail.getCanBeOdValue();
            fromOd = ownOdValue.subtract(canBeOdValue);
        }

        BigDecimal srcSurplus = fromUsable.add(fromOd)
                .subtract(totalCost);
        if (CheckUtils.isNonZero(srcSurplus)) {
            qtDetail.setUsableValue(qtDetail.getUsableValue().add(srcSurplus));
        }

        qtDetail.setPastValue(BigDecimal.ZERO);
        qtDetail.setCarryDownedValue(BigDecimal.ZERO);
    }

    /**
     * Builds a FROZEN deal for one bill entry by entry, against the runtime pool and extra slots,
     * and queues it for storing only when every entry succeeds.
     */
    private static MBApplyRes newFrozen(long srcPID, long chainID, BillApply mainBill, QTRuntime runtime) {
        try {
            //首先检查是否存在成功的存储单据，如果存在则无法再次进行冻结
            QTBillDeal srcBillDeal = QTDealRecordDBService.loadBDByBillId(mainBill.getId(), false);
            if (srcBillDeal != null) {
                if (!runtime.isWaitDelBillDeal(srcBillDeal.getId())) {
                    return genErrorMBApplyRes(mainBill, "FROZEN_DUPLICATE", "can't duplicate apply bill.");
                }
                // 流水可以删除，忽略...
            }


            // A frozen deal has no source deal id; its srcPID is the parent's locked copy, or 0.
            QTBillDeal billDeal = genBD(0, srcPID, runtime.getBatchNum(), mainBill, DealOperate.frozen, null, DealStatus.FROZEN);
            long billDealId = DB.genGlobalLongId();
            billDeal.setId(billDealId);
            // A child inherits the parent's chain id; a bill with no locked parent starts a chain
            // named by its own id.
            billDeal.setChainID(chainID == 0 ? billDealId : chainID);
            // On a failing entry the method returns at once; pool and slot changes already made by
            // earlier entries stay in the runtime and are not undone here.
            for (BillApplyEntry billEntry : mainBill.getEntryEntities()) {
                SBApplyRes sbApplyRes = frozenBillEntry(billDealId, billEntry, runtime);
                if (!sbApplyRes.isSuccess()) {
                    log.info("batchNum={} newFrozen fail. billEntry apply result:{}. Currently trying to apply billEntry:{}", runtime.getBatchNum(), sbApplyRes, billEntry);
                    log.info("batchNum={} newFrozen fail. current completed billDealRecord:{}", runtime.getBatchNum(), billDeal);
                    runtime.logDeductRuntime(log);
                    return genErrorMBApplyRes(mainBill, sbApplyRes.getErrCode(), "batchNum=" + runtime.getBatchNum() + ", " + sbApplyRes.getResultMsg());
                }

                // Entries without a rule or with a zero value produce no entry deal and add
                // nothing to the deal.
                if (sbApplyRes.getBillEntryDeal() != null) {
                    billDeal.getEntryDealList().add(sbApplyRes.getBillEntryDeal());
                }
            }
            runtime.addWaitStoreBillDeal(billDeal);
            return genSuccessMbApplyRes(mainBill);
        } catch (Exception exp) {
            log.error("batchNum={} newFrozen error:", runtime.getBatchNum(), exp);
            log.error("batchNum={} newFrozen bill fail. expect newFrozen mainBill={}", runtime.getBatchNum(), mainBill);
            return genErrorMBApplyRes(mainBill, "UN_KNOW", "newFrozen bill fail, batchNum=" + runtime.getBatchNum() + ". cause:" + exp.getMessage());
        }
    }

    /**
     * Builds a USED deal for one bill by deducting each entry day by day, and queues it for
     * storing only when every entry succeeds.
     */
    private static MBApplyRes newDeduct(long srcID, QTRuntime runtime, DealOperate dop, Date dbApplyTime, BillApply mainBill) {
        try {
            //首先检查是否存在成功的存储单据，如果存在则无法再次进行存储
            QTBillDeal srcBillDeal = QTDealRecordDBService.loadBDByBillId(mainBill.getId(), false);
            if (srcBillDeal != null) {
                if (!runtime.isWaitDelBillDeal(srcBillDeal.getId())) {
                    return genErrorMBApplyRes(mainBill, "USE_DUPLICATE", "can't duplicate apply bill.");
                }
                // 流水可以删除，忽略...
            }

            // The source id links an amend or frozen-to-used deduction to the released deal.
            // dbApplyTime, when given, replaces the bill's apply time on the record.
            QTBillDeal billDeal = genBD(srcID, 0, runtime.getBatchNum(), mainBill, dop, dbApplyTime, DealStatus.USED);
            long billDealId = DB.genGlobalLongId();
            billDeal.setId(billDealId);
            // Used deals always start their own chain and carry no parent link.
            billDeal.setChainID(billDealId);
            for (BillApplyEntry billEntry : mainBill.getEntryEntities()) {
                SBApplyRes sbApplyRes = deductBillEntry(billDealId, billEntry, runtime);
                if (!sbApplyRes.isSuccess()) {
                    log.info("batchNum={} newDeduct fail, billEntry apply result:{}. Currently trying to apply billEntry:{}", runtime.getBatchNum(), sbApplyRes, billEntry);
                    log.info("batchNum={} newDeduct fail. current completed billDealRecord:{}", runtime.getBatchNum(), billDeal);
                    runtime.logDeductRuntime(log);
                    return genErrorMBApplyRes(mainBill, sbApplyRes.getErrCode(), "batchNum=" + runtime.getBatchNum() + ", " + sbApplyRes.getResultMsg());
                }

                if (sbApplyRes.getBillEntryDeal() != null) {
                    billDeal.getEntryDealList().add(sbApplyRes.getBillEntryDeal());
                }
            }

            runtime.addWaitStoreBillDeal(billDeal);
            return genSuccessMbApplyRes(mainBill);
        } catch (Exception exp) {
            log.error("batchNum={} newDeduct error:", runtime.getBatchNum(), exp);
            log.error("batchNum={} newDeduct bill fail. expect newDeduct mainBill={}", runtime.getBatchNum(), mainBill);
            return genErrorMBApplyRes(mainBill, "UN_KNOW", "newDeduct bill fail, batchNum=" + runtime.getBatchNum() + ". cause:" + exp.getMessage());
        }
    }

    /**
     * Freezes one entry's total in three passes over the same sorted details: parent extra slots,
     * then usable value, then overdraft. It fails if anything is left after the third pass.
     */
    private static SBApplyRes frozenBillEntry(long billDealId, BillApplyEntry billEntry, QTRuntime runtime) {
        if (billEntry.getDeductionRuleId() == 0) {
            // 无规则表示不需要涉及账户的流程
            return SBApplyRes.success(billEntry.getEntryId(), null, null);
        }
        QTDeductRule deductRule = runtime.getQTDeductRule(billEntry.getDeductionRuleId());
        // The rule's unit picks the value: "D" reads the day count, any other unit the hour count.
        BigDecimal expectApplyTotalValue = "D".equals(deductRule.getUnit()) ? billEntry.getVaTimeDay() : billEntry.getVaTimeHour();
        if (CheckUtils.isNegative(expectApplyTotalValue)) {
            throw new KDBizException("can't apply negative value:" + expectApplyTotalValue + " for billEntry:" + billEntry);
        }
        if (CheckUtils.isZero(expectApplyTotalValue)) {
            // 申请值为0，不需要涉及账户的流程
            return SBApplyRes.success(billEntry.getEntryId(), null, null);
        }

        QTBillEntryDeal billEntryDeal = genBED(billDealId, billEntry, deductRule);
        List<Long> qtTypeIdList = deductRule.getDeductOrder().stream().map(QTType::getId).collect(Collectors.toList());

        // Coverage is checked before any value is moved, so an uncovered day fails the entry
        // without touching the pool.
        if (checkCoverBeforeFrozen(billEntry, runtime, qtTypeIdList)) {
            return SBApplyRes.fail(billEntry.getEntryId(), "UN_COVER", "batchNum=" + runtime.getBatchNum() + ", can't cover apply time range.");
        }

        BigDecimal expectApplyValue = "D".equals(deductRule.getUnit()) ? billEntry.getVaTimeDay() : billEntry.getVaTimeHour();
        List<QTDealRecordDebris> debrisList = new ArrayList<>(16);

        // Details are merged across the rule's quota types and ordered by a comparator built from
        // the rule; all three passes use this one order.
        List<AffluentQTLineDetail> mergedSortDetailList = runtime.getMergedSortDetailList(qtTypeIdList, new DetailComparatorPackage(deductRule, true));

        // 先从父单据锁定的额外插槽中扣
        for (AffluentQTLineDetail detailWrapper : mergedSortDetailList) {
            QTLineDetail detail = detailWrapper.getSrc();

            // 日期不匹配跳过
            boolean intersect = WTCDateUtils.hasIntersectionLCRC(WTCDateUtils.getZeroDate(billEntry.getStartDate()), WTCDateUtils.getDayLastDate(billEntry.getEndDate()),
                    detail.getUseStartDate(), detail.getUseEndDate());
            if (!intersect) {
                continue;
            }

            if (isUnUsableDetailType(detail, runtime)) {
                continue;
            }

            // A detail already below zero fails the whole entry when the parent's slot for it is
            // itself negative, rather than freezing more on top of the hole.
            if (CheckUtils.isNegative(detail.getUsableValue())) {
                if (CheckUtils.isNegative(detailWrapper.getActualCanBeUseExtraValue())) {
                    // 额度已为负，且父单据锁定的额度也补不上这个坑
                    log.info("batchNum={} frozenBillEntry fail: summary occur negative value, and parent bill locked value can't fill the hole. billEntry={}", runtime.getBatchNum(), billEntry);
                    return SBApplyRes.fail(billEntry.getEntryId(), "INSUFFICIENT_QUOTA", "batchNum=" + runtime.getBatchNum() + ", summary occur negative value, and parent bill locked value can't fill the hole.");
                }
            }

            // 扣除临时值
            if (!CheckUtils.isPositive(detailWrapper.getExtraValue())) {
                continue;
            }

            // 可以扣额的情况下
            BigDecimal lowerLimit = deductRule.getLowerLimit();
            boolean hasLowerLimit = CheckUtils.isPositive(lowerLimit);

            //满足扣减规则的条件下
            BigDecimal totalActualApplyExtraValue = BigDecimal.ZERO;
            // With a positive lower limit every chunk is a whole unit, so the freeze can exceed
            // the request and the remainder is clamped at zero. Example: limit 4, request 6 and
            // slot 10 take 4 then 4, the request goes 6 to 2 to 0, and 8 is recorded.
            while (
                    !CheckUtils.isZero(expectApplyValue)
                            && CheckUtils.isPositive(detailWrapper.getActualCanBeUseExtraValue())
                            && CheckUtils.isLargeEqual(detailWrapper.getActualCanBeUseExtraValue(), lowerLimit)
            ) {
                runtime.markDirty(detail);
                BigDecimal loopApplyChunk = hasLowerLimit ? lowerLimit : min(detailWrapper.getActualCanBeUseExtraValue(), expectApplyValue);
                // 父用于标记是从父这里进行了冻结，注意区别于Freeze
                detailWrapper.setExtraValue(detailWrapper.getExtraValue().subtract(loopApplyChunk));

                expectApplyValue = expectApplyValue.subtract(loopApplyChunk);
                expectApplyValue = CheckUtils.cutToZeroIfNegative(expectApplyValue);
                totalActualApplyExtraValue = totalActualApplyExtraValue.add(loopApplyChunk);
            }
            // Parent-sourced debris carries detail id 0, so mergeDebris later folds all parent
            // portions of this entry into one detail row.
            QTDealRecordDebris drd = new QTDealRecordDebris();
            drd.setBillEntryId(billEntry.getEntryId());
            drd.setDeductSource(DeductSource.parent.name());
            drd.setSeq(debrisList.size() + 1);
            drd.setQtSummaryDetailId(0);
            drd.setDeductDate(null);
            drd.setApplyValue(totalActualApplyExtraValue);
            debrisList.add(drd);

            if (CheckUtils.isZero(expectApplyValue)) {
                break;
            }
        }

        if (CheckUtils.isZero(expectApplyValue)) {
            billEntryDeal.setDetailList(mergeDebris(debrisList));
            return SBApplyRes.success(billEntry.getEntryId(), null, billEntryDeal);
        }

        // 如果从父扣减了，还是不够
        // 再次 去扣额度， 选择满足扣减规则的条件下
        expectApplyValue = tryFrozenFromUsable(billEntry, runtime, mergedSortDetailList, deductRule, expectApplyValue, debrisList);

        if (CheckUtils.isZero(expectApplyValue)) {
            billEntryDeal.setDetailList(mergeDebris(debrisList));
            return SBApplyRes.success(billEntry.getEntryId(), null, billEntryDeal);
        }

        // 还不够，再从可透支额度中进行透支冻结
        expectApplyValue = tryFrozenFromOverdrawn(billEntry, runtime, mergedSortDetailList, deductRule, expectApplyValue, debrisList);

        if (CheckUtils.isZero(expectApplyValue)) {
            billEntryDeal.setDetailList(mergeDebris(debrisList));
            return SBApplyRes.success(billEntry.getEntryId(), null, billEntryDeal);
        }

        // Reached only when overdraft also ran out; changes already made to the pool stay in the
        // runtime for the caller to roll back.
        log.info("batchNum={} frozenBillEntry fail: insufficient_quota. billEntry={}", runtime.getBatchNum(), billEntry);
        return SBApplyRes.fail(billEntry.getEntryId(), "INSUFFICIENT_QUOTA", "insufficient quota");
    }

    // 检查申请时间段的每一天是否都有可用账户覆盖，存在未覆盖的日期时返回true
    private static boolean checkCoverBeforeFrozen(BillApplyEntry billEntry, QTRuntime runtime, List<Long> qtTypeIdList) {
        Date curDate = WTCDateUtils.getZeroDate(billEntry.getStartDate());
        Date lastDate = WTCDateUtils.getDayLastDate(billEntry.getEndDate());

        List<AffluentQTLineDetail> mergedUnSortDetailList = runtime.getMergedUnSortDetailList(qtTypeIdList);
        //校验每一天
        dayLoop:
        while (curDate.before(lastDate)) {
            // 查找当天有可用、可透支或额外插槽余额，且日期覆盖的账户明细
            for (AffluentQTLineDetail detailWrapper : mergedUnSortDetailList) {
                QTLineDetail detail = detailWrapper.getSrc();
                if (isUnUsableDetailType(detail, runtime)) {
                    continue;
                }
                if (CheckUtils.isNonPositive(detail.getUsableValue()) && CheckUtils.isNonPositive(detail.getCanBeOdValue()) && CheckUtils.isNonPositive(detailWrapper.getExtraValue())) {
                    continue;
                }

                // 日期不匹配跳过
                boolean intersect = WTCDateUtils.hasIntersectionLCRC(WTCDateUtils.getZeroDate(curDate), WTCDateUtils.getDayLastDate(curDate), detail.getUseStartDate(), detail.getUseEndDate());
                if (!intersect) {
                    continue;
                }
                //存在有覆盖，直接处理下一天
                curDate = WTCDateUtils.getNextDate(curDate);
                continue dayLoop;
            }
            //某一天遍历完所有账户都没有覆盖
            log.info("batchNum={} apply fail: can't cover apply time range. uncover date={}, billEntry={}", runtime.getBatchNum(), WTCDateUtils.date2Str(curDate, "yyyy-MM-dd"), billEntry);
            return true;
        }
        return false;
    }

    /**
     * Second freeze pass: moves usable value into freezeValue detail by detail. With a lower limit
     * it first spends a positive slot remainder and tops it up to one unit from usable value.
     * Parent and pool portions are recorded as separate debris.
     */
    private static BigDecimal tryFrozenFromUsable(BillApplyEntry billEntry, QTRuntime runtime, List<AffluentQTLineDetail> mergedSortDetailList, QTDeductRule deductRule, BigDecimal expectApplyValue, List<QTDealRecordDebris> debrisList) {


        for (AffluentQTLineDetail detailWrapper : mergedSortDetailList) {
            if (CheckUtils.isZero(expectApplyValue)) {
                break;
            }

            QTLineDetail detail = detailWrapper.getSrc();
            // 日期不匹配跳过
            boolean intersect = WTCDateUtils.hasIntersectionLCRC(WTCDateUtils.getZeroDate(billEntry.getStartDate()), WTCDateUtils.getDayLastDate(billEntry.getEndDate()),
                    detail.getUseStartDate(), detail.getUseEndDate());
            if (!intersect) {
                continue;
            }
            if (isUnUsableDetailType(detail, runtime)) {
                continue;
            }

            // 可以扣额的情况下
            BigDecimal lowerLimit = deductRule.getLowerLimit();
            boolean hasLowerLimit = CheckUtils.isPositive(lowerLimit);

            // 从账户中冻结的额度
            BigDecimal actualApplyValue = BigDecimal.ZERO;
            // 从父单据额外插槽中扣的额度
            BigDecimal extraApplyValue = BigDecimal.ZERO;

            // 有最小扣减单位时，先用额外插槽剩余的部分，不足一个单位的由 usableValue 补齐
            if (hasLowerLimit) {
                BigDecimal remainedExtraValue = detailWrapper.getActualCanBeUseExtraValue();
                if (CheckUtils.isPositive(remainedExtraValue)) {
                    BigDecimal needFrozenValue = lowerLimit.subtract(remainedExtraValue);
                    if (!CheckUtils.isLargeEqual(detail.getUsableValue(), needFrozenValue)) {
                        // usableValue 补不齐，检查下一个
                        continue;
                    }

                    runtime.markDirty(detail);

                    detailWrapper.setExtraValue(detailWrapper.getExtraValue().subtract(remainedExtraValue));
                    //needFrozenValue 再扣除usable的部分，然后冻结进去
                    detail.setUsableValue(detail.getUsableValue().subtract(needFrozenValue));
                    detail.setFreezeValue(detail.getFreezeValue().add(needFrozenValue));
                    //基数部分都成功了
                    expectApplyValue = expectApplyValue.subtract(lowerLimit);
                    expectApplyValue = CheckUtils.cutToZeroIfNegative(expectApplyValue);

                    actualApplyValue = actualApplyValue.add(needFrozenValue);
                    extraApplyValue = extraApplyValue.add(remainedExtraValue);
                }
            }


            // Plain whole-unit or partial chunks from usable value. Without a limit, usable 3
            // against a request of 5 freezes 3 and leaves 2 for the next detail.
            while (!CheckUtils.isZero(expectApplyValue)
                    && CheckUtils.isPositive(detail.getUsableValue())
                    && CheckUtils.isLargeEqual(detail.getUsableValue(), lowerLimit)
            ) {
                runtime.markDirty(detail);
                // 要对齐，也要看可扣减量
                BigDecimal loopApplyChunk = hasLowerLimit ? lowerLimit : min(detail.getUsableValue(), expectApplyValue);

                detail.setUsableValue(detail.getUsableValue().subtract(loopApplyChunk));
                detail.setFreezeValue(detail.getFreezeValue().add(loopApplyChunk));

                expectApplyValue = expectApplyValue.subtract(loopApplyChunk);
                expectApplyValue = CheckUtils.cutToZeroIfNegative(expectApplyValue);

                actualApplyValue = actualApplyValue.add(loopApplyChunk);
            }

            // Parent debris is appended before pool debris, so within one detail the slot portion
            // gets the lower sequence number.
            if (CheckUtils.isPositive(extraApplyValue)) {
                QTDealRecordDebris drd = new QTDealRecordDebris();
                drd.setBillEntryId(billEntry.getEntryId());
                drd.setDeductSource(DeductSource.parent.name());
                drd.setSeq(debrisList.size() + 1);
                drd.setQtSummaryDetailId(0);
                drd.setDeductDate(null);
                drd.setApplyValue(extraApplyValue);
                debrisList.add(drd);
            }
            if (CheckUtils.isPositive(actualApplyValue)) {
                QTDealRecordDebris drd = new QTDealRecordDebris();
                drd.setBillEntryId(billEntry.getEntryId());
                drd.setDeductSource(DeductSource.pool.name());
                drd.setSeq(debrisList.size() + 1);
                drd.setQtSummaryDetailId(detail.getId());
                drd.setDeductDate(null);
                drd.setApplyValue(actualApplyValue);
                debrisList.add(drd);
            }
            if (CheckUtils.isZero(expectApplyValue)) {
                break;
            }
        }
        return expectApplyValue;
    }

    /**
     * Third freeze pass: takes from canBeOdValue into frozenOdValue and freezeValue. With a lower
     * limit it first completes one unit from the slot remainder, the remaining usable value and
     * then overdraft.
     */
    private static BigDecimal tryFrozenFromOverdrawn(BillApplyEntry billEntry, QTRuntime runtime, List<AffluentQTLineDetail> mergedSortDetailList, QTDeductRule deductRule, BigDecimal expectApplyValue, List<QTDealRecordDebris> debrisList) {

        for (AffluentQTLineDetail detailWrapper : mergedSortDetailList) {
            if (CheckUtils.isZero(expectApplyValue)) {
                break;
            }
            QTLineDetail detail = detailWrapper.getSrc();
            // 日期不匹配跳过
            boolean intersect = WTCDateUtils.hasIntersectionLCRC(WTCDateUtils.getZeroDate(billEntry.getStartDate()), WTCDateUtils.getDayLastDate(billEntry.getEndDate()),
                    detail.getUseStartDate(), detail.getUseEndDate());
            if (!intersect) {
                continue;
            }
            if (isUnUsableDetailType(detail, runtime)) {
                continue;
            }

            // 可以扣额的情况下
            BigDecimal lowerLimit = deductRule.getLowerLimit();
            boolean hasLowerLimit = CheckUtils.isPositive(lowerLimit);

            // 从账户中冻结的额度
            BigDecimal totalActualApplyValue = BigDecimal.ZERO;
            // 从父单据额外插槽中扣的额度
            BigDecimal extraApplyValue = BigDecimal.ZERO;

            if (hasLowerLimit) {
                BigDecimal remainedExtraValue = detailWrapper.getActualCanBeUseExtraValue();
                BigDecimal remainedUsableValue = detail.getUsableValue();

                // 额外插槽或可用额度有缺口，不适合透支
                if (!CheckUtils.isNonNegative(remainedExtraValue) || !CheckUtils.isNonNegative(remainedUsableValue)) {
                    //检查下一个
                    continue;
                }

                // The unit is filled from three places in order: extra slot, remaining usable,
                // then overdraft; e.g. lowerLimit 8, extra 2, usable 3 needs 3 of canBeOdValue,
                // and freezeValue grows by 6, the slot's 2 being the parent's.
                BigDecimal needOdValue = lowerLimit.subtract(remainedExtraValue)
                        .subtract(remainedUsableValue);
                if (!CheckUtils.isLargeEqual(detail.getCanBeOdValue(), needOdValue)) {
                    // canBeOdValue 补不齐这个坑位
                    //检查下一个
                    continue;
                }

                runtime.markDirty(detail);
                detailWrapper.setExtraValue(detailWrapper.getExtraValue().subtract(remainedExtraValue));
                detail.setUsableValue(detail.getUsableValue().subtract(remainedUsableValue));

                detail.setCanBeOdValue(detail.getCanBeOdValue().subtract(needOdValue));
                detail.setFrozenOdValue(detail.getFrozenOdValue().add(needOdValue));
                // freezeValue grows by the unit minus the slot portion, covering both the usable
                // part and the overdraft part taken from this detail.
                detail.setFreezeValue(detail.getFreezeValue().add(lowerLimit.subtract(remainedExtraValue)));
                //基数部分都成功了
                expectApplyValue = expectApplyValue.subtract(lowerLimit);
                expectApplyValue = CheckUtils.cutToZeroIfNegative(expectApplyValue);

                totalActualApplyValue = totalActualApplyValue
                        .add(remainedUsableValue)
                        .add(needOdValue);
                extraApplyValue = extraApplyValue.add(remainedExtraValue);
            }
            // After the unit is filled, further chunks come only from canBeOdValue, each moving
            // into frozenOdValue and freezeValue together.
            while (
                    !CheckUtils.isZero(expectApplyValue)
                            && CheckUtils.isPositive(detail.getCanBeOdValue())
                            && CheckUtils.isLargeEqual(detail.getCanBeOdValue(), lowerLimit)
            ) {
                runtime.markDirty(detail);
                // 要对齐，也要看可扣减量
                BigDecimal loopApplyChunk = hasLowerLimit ? lowerLimit : min(detail.getCanBeOdValue(), expectApplyValue);

                detail.setCanBeOdValue(detail.getCanBeOdValue().subtract(loopApplyChunk));
                detail.setFrozenOdValue(detail.getFrozenOdValue().add(loopApplyChunk));
                detail.setFreezeValue(detail.getFreezeValue().add(loopApplyChunk));

                expectApplyValue = expectApplyValue.subtract(loopApplyChunk);
                expectApplyValue = CheckUtils.cutToZeroIfNegative(expectApplyValue);

                totalActualApplyValue = totalActualApplyValue.add(loopApplyChunk);
            }

            if (CheckUtils.isPositive(extraApplyValue)) {
                QTDealRecordDebris drd = new QTDealRecordDebris();
                drd.setBillEntryId(billEntry.getEntryId());
                drd.setDeductSource(DeductSource.parent.name());
                drd.setSeq(debrisList.size() + 1);
                drd.setQtSummaryDetailId(0);
                drd.setDeductDate(null);
                drd.setApplyValue(extraApplyValue);
                debrisList.add(drd);
            }

            if (CheckUtils.isPositive(totalActualApplyValue)) {
                QTDealRecordDebris drd = new QTDealRecordDebris();
                drd.setBillEntryId(billEntry.getEntryId());
                drd.setDeductSource(DeductSource.pool.name());
                drd.setSeq(debrisList.size() + 1);
                drd.setQtSummaryDetailId(detail.getId());
                drd.setDeductDate(null);
                drd.setApplyValue(totalActualApplyValue);
                debrisList.add(drd);
            }

            if (CheckUtils.isZero(expectApplyValue)) {
                break;
            }
        }
        return expectApplyValue;
    }

    /**
     * 扣减
     */
    private static SBApplyRes deductBillEntry(long billDealId, BillApplyEntry billEntry, QTRuntime runtime) {
        if (billEntry.getDeductionRuleId() == 0) {
            // 无规则表示不需要涉及账户的流程
            return SBApplyRes.success(billEntry.getEntryId(), null, null);
        }
        QTDeductRule deductRule = runtime.getQTDeductRule(billEntry.getDeductionRuleId());
        BigDecimal expectApplyTotalValue = "D".equals(deductRule.getUnit()) ? billEntry.getVaTimeDay() : billEntry.getVaTimeHour();
        if (CheckUtils.isNegative(expectApplyTotalValue)) {
            throw new KDBizException("can't apply negative value:" + expectApplyTotalValue + " for billEntry:" + billEntry);
        }

        // 校验按日拆分的值之和与分录申请值一致
        checkEntryDateSplitValue(billEntry, runtime);

        if (CheckUtils.isZero(expectApplyTotalValue)) {
            // 申请值为0，不需要涉及账户的流程
            return SBApplyRes.success(billEntry.getEntryId(), null, null);
        }
        QTBillEntryDeal billEntryDeal = genBED(billDealId, billEntry, deductRule);
        List<Long> qtTypeIdList = deductRule.getDeductOrder().stream().map(QTType::getId).collect(Collectors.toList());

        List<AffluentQTLineDetail> mergedSortDetailList = runtime.getMergedSortDetailList(qtTypeIdList, new DetailComparatorPackage(deductRule, true));

        List<QTDealRecordDebris> debrisList = new ArrayList<>(16);
        // Every split day must be fully deducted before the next; a day the pool cannot cover ends
        // the entry with INSUFFICIENT_QUOTA.
        for (BillEntryDateSplit beds : billEntry.getSplitList()) {
            BigDecimal dateExpectApplyValue = "D".equals(deductRule.getUnit()) ? beds.getVaTimeDay() : beds.getVaTimeHour();
            if (CheckUtils.isNegative(dateExpectApplyValue)) {
                throw new KDBizException("can't apply negative value:" + expectApplyTotalValue + " for billEntry:" + billEntry + ", in date:" + beds.getDate());
            }

            // A zero day is recorded as an empty-source debris, which mergeDebris drops, so it
            // leaves no detail row.
            if (CheckUtils.isZero(dateExpectApplyValue)) {
                QTDealRecordDebris drd = new QTDealRecordDebris();
                drd.setBillEntryId(billEntry.getEntryId());
                drd.setDeductSource(DeductSource.empty.name());
                drd.setSeq(debrisList.size() + 1);
                drd.setQtSummaryDetailId(0);
                drd.setDeductDate(beds.getDate());
                drd.setApplyValue(dateExpectApplyValue);
                debrisList.add(drd);
                continue;
            }

            // 先从可用额度中扣减
            dateExpectApplyValue = tryDeductFromUsable(billEntry, runtime, mergedSortDetailList, debrisList, deductRule, beds, dateExpectApplyValue);
            if (CheckUtils.isZero(dateExpectApplyValue)) {
                continue;
            }
            // 再从可透支额度中扣减
            dateExpectApplyValue = tryDeductFromOverdraw(billEntry, runtime, mergedSortDetailList, debrisList, deductRule, beds, dateExpectApplyValue);

            if (CheckUtils.isZero(dateExpectApplyValue)) {
                continue;
            }

            // 最后直接从 usableValue 超额扣减
            dateExpectApplyValue = tryDeductFromOverUsable(billEntry, runtime, mergedSortDetailList, debrisList, deductRule, beds, dateExpectApplyValue);

            if (CheckUtils.isZero(dateExpectApplyValue)) {
                continue;
            }

            log.info("batchNum={} frozenBillEntry fail: insufficient_quota. billEntry={}", runtime.getBatchNum(), billEntry);
            return SBApplyRes.fail(billEntry.getEntryId(), "INSUFFICIENT_QUOTA", "insufficient quota");
        }

        billEntryDeal.setDetailList(mergeDebris(debrisList));
        return SBApplyRes.success(billEntry.getEntryId(), null, billEntryDeal);
    }

    /**
     * A detail is excluded when its source is not a usable one, its own value is negative, or it
     * is not in effect.
     */
    private static boolean isUnUsableDetailType(QTLineDetail detail, QTRuntime runtime) {
        return !detail.isUsableDetailSource()
                || CheckUtils.isNegative(detail.getOwnValue())
                || !detail.isEffect();
    }

    /**
     * The day splits must add up exactly to the entry's value in the rule's unit, and no split may
     * be negative. Example: total 8 with splits 4 and 4 passes; splits 4 and 3 throw.
     */
    private static void checkEntryDateSplitValue(BillApplyEntry billEntry, QTRuntime runtime) {
        QTDeductRule deductRule = runtime.getQTDeductRule(billEntry.getDeductionRuleId());
        BigDecimal expectApplyTotalValue = "D".equals(deductRule.getUnit()) ? billEntry.getVaTimeDay() : billEntry.getVaTimeHour();

        BigDecimal tmp = BigDecimal.ZERO;
        for (BillEntryDateSplit dateSplit : billEntry.getSplitList()) {
            BigDecimal dateExpectApplyValue = "D".equals(deductRule.getUnit()) ? dateSplit.getVaTimeDay() : dateSplit.getVaTimeHour();
            if (CheckUtils.isNegative(dateExpectApplyValue)) {
                throw new KDBizException("date" + WTCDateUtils.date2Str(dateSplit.getDate(), "yyyy-MM-dd") + " split value not support negative value:" + dateExpectApplyValue + " for billEntry:" + billEntry);
            }
            tmp = tmp.add(dateExpectApplyValue);
        }
        if (!CheckUtils.isEqual(expectApplyTotalValue, tmp)) {
            throw new KDBizException("billEntry apply value must equal to date split value sum. billEntry apply value:" + expectApplyTotalValue + ", date split value sum:" + tmp + ". billEntry:" + billEntry);
        }
    }

    /**
     * First deduction step for one day: moves usable value into usedValue on each overlapping
     * detail, in whole lower-limit units or as much as fits, and records one pool debris per
     * detail with the day's date.
     */
    private static BigDecimal tryDeductFromUsable(BillApplyEntry billEntry, QTRuntime runtime, List<AffluentQTLineDetail> mergedSortDetailList, List<QTDealRecordDebris> debrisList, QTDeductRule deductRule, BillEntryDateSplit beds, BigDecimal dateExpectApplyValue) {
        for (AffluentQTLineDetail detailWrapper : mergedSortDetailList) {
            if (CheckUtils.isZero(dateExpectApplyValue)) {
                break;
            }
            QTLineDetail detail = detailWrapper.getSrc();
            // 日期不匹配跳过
            boolean intersect = WTCDateUtils.hasIntersectionLCRC(WTCDateUtils.getZeroDate(beds.getDate()), WTCDateUtils.getDayLastDate(beds.getDate()),
                    detail.getUseStartDate(), detail.getUseEndDate());
            if (!intersect) {
                continue;
            }

            if (isUnUsableDetailType(detail, runtime)) {
                continue;
            }

            // 可以扣额的情况下
            BigDecimal lowerLimit = deductRule.getLowerLimit();
            boolean hasLowerLimit = CheckUtils.isPositive(lowerLimit);


            BigDecimal actualApplyValue = BigDecimal.ZERO;
            // With a lower limit, a detail with usable value below one unit is skipped entirely,
            // leaving its remainder for the overdraft step.
            while (
                    !CheckUtils.isZero(dateExpectApplyValue)
                            && CheckUtils.isPositive(detail.getUsableValue())
                            && CheckUtils.isLargeEqual(detail.getUsableValue(), lowerLimit)
            ) {
                runtime.markDirty(detail);
                // 要对齐，也要看可扣减量
                BigDecimal loopApplyChunk = hasLowerLimit ? lowerLimit : min(detail.getUsableValue(), dateExpectApplyValue);

                detail.setUsableValue(detail.getUsableValue().subtract(loopApplyChunk));
                detail.setUsedValue(detail.getUsedValue().add(loopApplyChunk));

                dateExpectApplyValue = dateExpectApplyValue.subtract(loopApplyChunk);
                dateExpectApplyValue = CheckUtils.cutToZeroIfNegative(dateExpectApplyValue);

                actualApplyValue = actualApplyValue.add(loopApplyChunk);
            }
            if (CheckUtils.isPositive(actualApplyValue)) {
                QTDealRecordDebris drd = new QTDealRecordDebris();
                drd.setBillEntryId(billEntry.getEntryId());
                drd.setDeductSource(DeductSource.pool.name());
                drd.setSeq(debrisList.size() + 1);
                drd.setQtSummaryDetailId(detail.getId());
                drd.setDeductDate(beds.getDate());
                drd.setApplyValue(actualApplyValue);
                debrisList.add(drd);
            }

            if (CheckUtils.isZero(dateExpectApplyValue)) {
                break;
            }
        }
        return dateExpectApplyValue;
    }

    /**
     * Second deduction step for one day: spends overdraft into useOdValue and usedValue. With a
     * lower limit it first combines a positive usable remainder with overdraft to make one unit.
     * Example: limit 4, usable 1, canBeOd 5 takes 3 of overdraft, usable becomes 0, canBeOd 2,
     * useOd rises by 3 and used by 4; the loop then stops because 2 is below one unit.
     */
    private static BigDecimal tryDeductFromOverdraw(BillApplyEntry billEntry, QTRuntime runtime, List<AffluentQTLineDetail> mergedSortDetailList, List<QTDealRecordDebris> debrisList, QTDeductRule deductRule, BillEntryDateSplit beds, BigDecimal dateExpectApplyValue) {


        for (AffluentQTLineDetail detailWrapper : mergedSortDetailList) {
            if (CheckUtils.isZero(dateExpectApplyValue)) {
                break;
            }

            QTLineDetail detail = detailWrapper.getSrc();
            boolean intersect = WTCDateUtils.hasIntersectionLCRC(WTCDateUtils.getZeroDate(beds.getDate()), WTCDateUtils.getDayLastDate(beds.getDate()),
                    detail.getUseStartDate(), detail.getUseEndDate());
            if (!intersect) {
                continue;
            }
            if (isUnUsableDetailType(detail, runtime)) {
                continue;
            }

            // 可以扣额的情况下
            BigDecimal lowerLimit = deductRule.getLowerLimit();
            boolean hasLowerLimit = CheckUtils.isPositive(lowerLimit);

            BigDecimal actualApplyValue = BigDecimal.ZERO;
            // 有最小扣减单位时，先用完剩余的 usableValue，不足一个单位的从可透支额度补齐
            if (hasLowerLimit) {
                BigDecimal remainedUsableValue = detail.getUsableValue();

                if (CheckUtils.isPositive(remainedUsableValue)) {
                    BigDecimal needOdValue = lowerLimit.subtract(remainedUsableValue);
                    // If overdraft cannot finish the unit, the detail is skipped and its usable
                    // remainder stays for the next step.
                    if (!CheckUtils.isLargeEqual(detail.getCanBeOdValue(), needOdValue)) {
                        // 需要从canBeOdValue 中拿了，但是不够，无法对齐
                        //检查下一个
                        continue;
                    }

                    runtime.markDirty(detail);
                    detail.setUsableValue(detail.getUsableValue().subtract(remainedUsableValue));
                    detail.setCanBeOdValue(detail.getCanBeOdValue().subtract(needOdValue));

                    detail.setUseOdValue(detail.getUseOdValue().add(needOdValue));
                    detail.setUsedValue(detail.getUsedValue().add(lowerLimit));

                    //基数部分都成功了
                    dateExpectApplyValue = dateExpectApplyValue.subtract(lowerLimit);
                    dateExpectApplyValue = CheckUtils.cutToZeroIfNegative(dateExpectApplyValue);

                    actualApplyValue = actualApplyValue.add(lowerLimit);
                }
            }


            while (
                    !CheckUtils.isZero(dateExpectApplyValue)
                            && CheckUtils.isPositive(detail.getCanBeOdValue())
                            && CheckUtils.isLargeEqual(detail.getCanBeOdValue(), lowerLimit)
            ) {
                runtime.markDirty(detail);

                // 要对齐，也要看可扣减量
                BigDecimal loopApplyChunk = hasLowerLimit ? lowerLimit : min(detail.getCanBeOdValue(), dateExpectApplyValue);

                detail.setUseOdValue(detail.getUseOdValue().add(loopApplyChunk));
                detail.setCanBeOdValue(detail.getCanBeOdValue().subtract(loopApplyChunk));
                detail.setUsedValue(detail.getUsedValue().add(loopApplyChunk));


                dateExpectApplyValue = dateExpectApplyValue.subtract(loopApplyChunk);
                dateExpectApplyValue = CheckUtils.cutToZeroIfNegative(dateExpectApplyValue);

                actualApplyValue = actualApplyValue.add(loopApplyChunk);
            }


            if (CheckUtils.isPositive(actualApplyValue)) {
                QTDealRecordDebris drd = new QTDealRecordDebris();
                drd.setBillEntryId(billEntry.getEntryId());
                drd.setDeductSource(DeductSource.pool.name());
                drd.setSeq(debrisList.size() + 1);
                drd.setQtSummaryDetailId(detail.getId());
                drd.setDeductDate(beds.getDate());
                drd.setApplyValue(actualApplyValue);
                debrisList.add(drd);
            }

            if (CheckUtils.isZero(dateExpectApplyValue)) {
                break;
            }
        }
        return dateExpectApplyValue;
    }

    /**
     * Last deduction step for one day: on the first overlapping usable-type detail it takes
     * everything left and lets usableValue go negative. Refunds later fill that negative hole
     * first.
     */
    private static BigDecimal tryDeductFromOverUsable(BillApplyEntry billEntry, QTRuntime runtime, List<AffluentQTLineDetail> mergedSortDetailList, List<QTDealRecordDebris> debrisList, QTDeductRule deductRule, BillEntryDateSplit beds, BigDecimal dateExpectApplyValue) {
        for (AffluentQTLineDetail detailWrapper : mergedSortDetailList) {
            if (CheckUtils.isZero(dateExpectApplyValue)) {
                break;
            }

            QTLineDetail detail = detailWrapper.getSrc();
            boolean intersect = WTCDateUtils.hasIntersectionLCRC(WTCDateUtils.getZeroDate(beds.getDate()), WTCDateUtils.getDayLastDate(beds.getDate()),
                    detail.getUseStartDate(), detail.getUseEndDate());
            if (!intersect) {
                continue;
            }

            if (isUnUsableDetailType(detail, runtime)) {
                continue;
            }

            // 可以扣额的情况下
            BigDecimal lowerLimit = deductRule.getLowerLimit();
            boolean hasLowerLimit = CheckUtils.isPositive(lowerLimit);

            BigDecimal actualApplyValue = BigDecimal.ZERO;
            // Example with limit 4: usable 1 and canBeOd 1 give needOFValue 2. Usable ends at -2,
            // canBeOd at 0, useOd rises by 1 and used by 4.
            if (hasLowerLimit) {
                BigDecimal remainedUsableValue = detail.getUsableValue();
                BigDecimal remainedCanBeOdValue = detail.getCanBeOdValue();

                BigDecimal totalRemainedValue = remainedUsableValue.add(remainedCanBeOdValue);
                if (CheckUtils.isPositive(totalRemainedValue)) {
                    runtime.markDirty(detail);

                    BigDecimal needOFValue = lowerLimit.subtract(totalRemainedValue);
                    // 全部扣除，然后挖洞
                    detail.setUsableValue(detail.getUsableValue().subtract(remainedUsableValue));
                    detail.setCanBeOdValue(detail.getCanBeOdValue().subtract(remainedCanBeOdValue));

                    // 不足的部分从 usableValue 超额扣减
                    detail.setUsableValue(detail.getUsableValue().subtract(needOFValue));
                    detail.setUseOdValue(detail.getUseOdValue().add(remainedCanBeOdValue));

                    detail.setUsedValue(detail.getUsedValue().add(lowerLimit));

                    //基数部分都成功了
                    dateExpectApplyValue = dateExpectApplyValue.subtract(lowerLimit);
                    dateExpectApplyValue = CheckUtils.cutToZeroIfNegative(dateExpectApplyValue);

                    actualApplyValue = actualApplyValue.add(lowerLimit);
                }
            }

            // 剩余部分全部从 usableValue 超额扣减
            while (
                    !CheckUtils.isZero(dateExpectApplyValue)
            ) {
                runtime.markDirty(detail);

                BigDecimal loopApplyChunk = hasLowerLimit ? lowerLimit : dateExpectApplyValue;

                detail.setUsableValue(detail.getUsableValue().subtract(loopApplyChunk));
                detail.setUsedValue(detail.getUsedValue().add(loopApplyChunk));

                dateExpectApplyValue = dateExpectApplyValue.subtract(loopApplyChunk);
                dateExpectApplyValue = CheckUtils.cutToZeroIfNegative(dateExpectApplyValue);

                actualApplyValue = actualApplyValue.add(loopApplyChunk);
            }


            if (CheckUtils.isPositive(actualApplyValue)) {
                QTDealRecordDebris drd = new QTDealRecordDebris();
                drd.setBillEntryId(billEntry.getEntryId());
                drd.setDeductSource(DeductSource.pool.name());
                drd.setSeq(debrisList.size() + 1);
                drd.setQtSummaryDetailId(detail.getId());
                drd.setDeductDate(beds.getDate());
                drd.setApplyValue(actualApplyValue);
                debrisList.add(drd);
            }

            if (CheckUtils.isZero(dateExpectApplyValue)) {
                break;
            }
        }
        return dateExpectApplyValue;
    }

    /**
     * Folds debris into detail rows keyed by source and detail id, keeping first-seen order and
     * renumbering seq from 1. Empty-source debris is dropped and deduction dates are not carried
     * over. Example: pool/7 of 2, parent/0 of 1 and pool/7 of 3 give pool/7 = 5 (seq 1) and
     * parent/0 = 1 (seq 2).
     */
    private static List<QTBillEntryDealDetail> mergeDebris(List<QTDealRecordDebris> debrisList) {
        // 只合并 pool 和 parent 来源的碎片，按来源和明细id汇总
        Function<QTDealRecordDebris, String> keyGenerator = debris -> debris.getDeductSource() + "_" + debris.getQtSummaryDetailId();
        Map<String, QTBillEntryDealDetail> detailMap = new LinkedHashMap<>(16);
        for (QTDealRecordDebris debris : debrisList) {
            if (debris.getDeductSource().equals(DeductSource.parent.name())
                    || debris.getDeductSource().equals(DeductSource.pool.name())) {
                String key = keyGenerator.apply(debris);
                QTBillEntryDealDetail bedDetail = detailMap.get(key);
                if (bedDetail == null) {
                    bedDetail = new QTBillEntryDealDetail();
                    bedDetail.setDeductSource(debris.getDeductSource());
                    bedDetail.setSeq(detailMap.size() + 1);
                    bedDetail.setQtSummaryDetailId(debris.getQtSummaryDetailId());
                    bedDetail.setApplyValue(BigDecimal.ZERO);
                    detailMap.put(key, bedDetail);
                }
                bedDetail.setApplyValue(bedDetail.getApplyValue().add(debris.getApplyValue()));
            }
        }

        return new ArrayList<>(detailMap.values());
    }

    /**
     * 根据单据列表确定支持的规则列表
     */
    private static Map<Long, QTDeductRule> initDeductRule(BillApply mainBill) {
        return initDeductRule(Collections.singletonList(mainBill));
    }

    /**
     * Loads the rules named by every bill's nonzero rule list. Any entry with a nonzero rule id
     * that is missing from the loaded map makes the whole call throw, with all such entries
     * listed.
     */
    public static Map<Long, QTDeductRule> initDeductRule(List<BillApply> mainBillList) {
        List<Long> deductRuleVidList = mainBillList.stream().map(BillApply::getNonZeroDeductRuleVidList).flatMap(Collection::stream).collect(Collectors.toList());
        Map<Long, QTDeductRule> deductRuleMap = QTService.loadDeductRuleWithVId(deductRuleVidList);

        // 校验
        List<BillApplyEntry> lackDeductRuleEntry = mainBillList.stream().flatMap(ele -> ele.getEntryEntities().stream())
                .filter(billEntry -> billEntry.getDeductionRuleId() != 0)
                .filter(billEntry -> !deductRuleMap.containsKey(billEntry.getDeductionRuleId())).collect(Collectors.toList());
        if (!lackDeductRuleEntry.isEmpty()) {
            throw new KDBizException("detect some billEntry can't find it deduct rule. billEntryList=" + lackDeductRuleEntry);
        }
        return deductRuleMap;
    }

    /**
     * 初始化存在余额流水
     */
    private static List<QTLineDetail> initPool(BillApply mainBill, Map<Long, QTDeductRule> deductRuleMap) {
        return initPool(mainBill.getAttFileBoId(), Collections.singletonList(mainBill), deductRuleMap);
    }


    /**
     * Loads the line details for every quota type in the deduct order of the rules used, over one
     * date range spanning the earliest entry start to the latest entry end. Entries without a
     * loaded rule still widen the range but add no types. Example: entries spanning days 3 to 5
     * and days 1 to 2 load days 1 to 5.
     */
    public static List<QTLineDetail> initPool(long attFileBoId, List<BillApply> mainBillList, Map<Long, QTDeductRule> deductRuleMap) {
        Date[] dateRange = new Date[]{null, null};
        Set<Long> qtTypeIdSet = mainBillList.stream()
                .flatMap(mainBill -> mainBill.getEntryEntities().stream())
                .map((billEntry) -> {
                    dateRange[0] = CheckUtils.getMinDate(dateRange[0], billEntry.getStartDate());
                    dateRange[1] = CheckUtils.getMaxDate(dateRange[1], billEntry.getEndDate());
                    return deductRuleMap.get(billEntry.getDeductionRuleId());
                })
                .filter(Objects::nonNull)
                .flatMap(deductRule -> deductRule.getDeductOrder().stream().map(QTType::getId))
                .collect(Collectors.toSet());

        return QTLineDetailDBService.loadLineDetail(attFileBoId, qtTypeIdSet, dateRange[0], dateRange[1]);
    }

    /**
     * 找到父的流水,把属于父扣减进来的流水进行派生。
     */
    public static Map<Long, QTLineDetail> genExtraSlotMap(long billDealPK, QTRuntime runtime) {
        if (billDealPK == 0) {
            // 没有父流水，返回空集合
            return new HashMap<>(16);
        }
        // The runtime's waiting copy is read first, so a parent locked a moment ago under a new id
        // is found before it is written to the database.
        QTBillDeal billDeal = runtime.getWaitStoreBillDeal(billDealPK);
        billDeal = billDeal == null ? QTDealRecordDBService.loadBDByPK(billDealPK, true) : billDeal;
        if (billDeal == null) {
            return new HashMap<>(16);
        }

        Map<Long, QTLineDetail> extraSlotMap = genExtraSlotMap(billDeal.getSrcPID(), runtime);
        for (QTBillEntryDeal bed : billDeal.getEntryDealList()) {
            for (QTBillEntryDealDetail bedDetail : bed.getDetailList()) {
                if (bedDetail.getDeductSource().equals(DeductSource.pool.name())) {
                    long detailId = bedDetail.getQtSummaryDetailId();
                    BigDecimal applyValue = bedDetail.getApplyValue();
                    QTLineDetail ext = extraSlotMap.computeIfAbsent(detailId, key -> {
                        // 创建虚拟插槽
                        QTLineDetail tmp = new QTLineDetail();
                        tmp.setId(key);
                        return tmp;
                    });
                    BigDecimal usableValue = ext.getUsableValue();
                    ext.setUsableValue(usableValue == null ? applyValue : usableValue.add(applyValue));
                }
            }
        }
        return extraSlotMap;
    }


    /**
     * 生成成功结果
     */
    private static MBApplyRes genSuccessMbApplyRes(BillApply mainBill) {
        List<SBApplyRes> tmp = new ArrayList<>(mainBill.getEntryEntities().size());
        for (BillApplyEntry subBill : mainBill.getEntryEntities()) {
            tmp.add(SBApplyRes.success(subBill.getEntryId(), null));
        }
        return MBApplyRes.success(mainBill.getId(), tmp);
    }

    /**
     * Repeats the same error code and message on every entry of the bill, so callers cannot tell
     * from it which entry failed.
     */
    private static MBApplyRes genErrorMBApplyRes(BillApply mainBill, String errCode, String msg) {
        List<SBApplyRes> tmp = new ArrayList<>(mainBill.getEntryEntities().size());
        for (BillApplyEntry subBill : mainBill.getEntryEntities()) {
            tmp.add(SBApplyRes.fail(subBill.getEntryId(), errCode, msg));
        }
        return MBApplyRes.error(mainBill.getId(), errCode, msg, tmp);
    }


    /**
     * Returns num2 when the two are equal; neither argument may be null.
     */
    private static BigDecimal min(BigDecimal num1, BigDecimal num2) {
        return num1.compareTo(num2) < 0 ? num1 : num2;
    }

    /**
     * Creates an empty entry deal for the entry, with its value in the rule's unit; the caller
     * fills the detail list from merged debris.
     */
    private static QTBillEntryDeal genBED(long billDealId, BillApplyEntry entry, QTDeductRule deductRule) {
        BigDecimal applyValue = "D".equals(deductRule.getUnit()) ? entry.getVaTimeDay() : entry.getVaTimeHour();
        QTBillEntryDeal billEntryDeal = new QTBillEntryDeal();
        billEntryDeal.setPid(billDealId);
        billEntryDeal.setBillEntryId(entry.getEntryId());
        billEntryDeal.setDeductRuleId(entry.getDeductionRuleId());
        billEntryDeal.setApplyValue(applyValue);
        billEntryDeal.setApplyUnit(deductRule.getUnit());
        billEntryDeal.setStartDate(entry.getStartDate());
        billEntryDeal.setEndDate(entry.getEndDate());
        billEntryDeal.setDetailList(new ArrayList<>(16));
        return billEntryDeal;
    }

    /**
     * Builds a deal with no id and an empty entry list; the caller assigns the id and chain id. A
     * non-null dbApplyTime overrides the bill's apply time.
     */
    private static QTBillDeal genBD(long srcID, long srcPID, String batchNum, BillApply mainBill, DealOperate dop, Date dbApplyTime, DealStatus dealStatus) {
        QTBillDeal mdr = new QTBillDeal();
        mdr.setSrcID(srcID);
        mdr.setSrcPID(srcPID);
        mdr.setBatchNum(batchNum);
        mdr.setAttFileBoId(mainBill.getAttFileBoId());
        mdr.setParentBillId(mainBill.getParentId());
        mdr.setBillId(mainBill.getId());
        mdr.setBillNumber(mainBill.getBillNo());
        mdr.setDealOperate(dop.name());
        mdr.setDealState(dealStatus.code);
        if (dbApplyTime != null) {
            mdr.setApplyTime(dbApplyTime);
        } else {
            mdr.setApplyTime(mainBill.getApplyTime());
        }
        mdr.setEntryDealList(new ArrayList<>(16));
        return mdr;
    }

    /**
     * Changes the bills in place: each bill with a stored deal takes that deal's apply time, and
     * bills without one keep theirs.
     */
    public static void coverApplyDate(List<BillApply> mainBillList, Map<Long, QTBillDeal> srcBillDealMap) {
        for (BillApply mainBill : mainBillList) {
            QTBillDeal srcBillDeal = srcBillDealMap.get(mainBill.getId());
            if (srcBillDeal != null) {
                mainBill.setApplyTime(srcBillDeal.getApplyTime());
            }
        }
    }

    /**
     * Returns a new list sorted by apply time ascending and leaves the input untouched. The sort
     * is stable, so bills with equal times keep their input order.
     */
    public static List<BillApply> getSortedMainBillList(List<BillApply> mainBillList) {
        List<BillApply> soredMainBillList = new ArrayList<>(mainBillList);
        soredMainBillList.sort((o1, o2) -> {
            long time1 = o1.getApplyTime().getTime();
            long time2 = o2.getApplyTime().getTime();
            return Long.compare(time1, time2);
        });
        return soredMainBillList;
    }

    /**
     * Plan for one bill in the batch deduction: the released deal's id, 0 for a new bill, and the
     * operation its new deal should record.
     */
    public static class OPInfo {
        long srcBDId;
        DealOperate expectOp;

        public OPInfo(long srcBDId, DealOperate expectOp) {
            this.srcBDId = srcBDId;
            this.expectOp = expectOp;
        }
    }

}
