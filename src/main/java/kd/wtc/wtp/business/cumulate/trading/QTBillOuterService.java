/*
 * Serves outside bill requests against attendance quota: freezing, unfreezing, deducting and
 * refunding bills, plus read-only quota queries. Each write path takes a global ticket and claims
 * the bills' attendance archive ids through the task concurrency helper, then always releases that
 * ticket in a finally block. The per-bill path hands each bill to QTDeductService with its own
 * batch number and turns the outcome into a QTApplyResult. The semi-atomic path works on a shared
 * QTRuntime: it refunds earlier bill deals, swaps in replacement detail lines, then deducts and
 * freezes, and discards the runtime on failure. The query path sums detail values and, for bills
 * with a parent, what that parent's deal chain has frozen or used.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.wtc.wtbs.business.task.concurrencyctrl.TaskConcurrencyCtrlHelper;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.deduction.BillEntryDateSplit;
import kd.wtc.wtbs.common.deduction.QTApplyReq;
import kd.wtc.wtbs.common.deduction.QTApplyResult;
import kd.wtc.wtbs.common.deduction.QTAtomApplyResponse;
import kd.wtc.wtbs.common.deduction.QTBillApplyResult;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaInfo;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryReq;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResp;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResult;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtp.business.cumulate.QTService;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.calculate.model.QTType;
import kd.wtc.wtp.business.cumulate.calculate.model.result.MBApplyRes;
import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;
import kd.wtc.wtp.business.cumulate.trading.model.DealStatus;
import kd.wtc.wtp.business.cumulate.trading.model.DeductSource;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTSemiAtomApplyResponse;

public class QTBillOuterService {
    private static final Log log = LogFactory.getLog(QTBillOuterService.class);

    /** 外部单据扣除单位：天 */
    public static final String ENTRY_UNIT_DAY = "A";

    /** 外部单据扣除单位：小时 */
    public static final String ENTRY_UNIT_HOUR = "B";

    /**
     * Bill type that handleApplyReqAtom deducts exactly as sent; any other type is merged into a
     * stored package first, when one exists.
     */
    public static final int BILL_TYPE_SRC = 0;

    /**
     * Draws one number from the code rule of the wtp_qtbilldeal entity, using a new empty object
     * of that entity as the rule context.
     */
    private static String genBatchNum() {
        return CodeRuleServiceHelper.getNumber("wtp_qtbilldeal", BusinessDataServiceHelper.newDynamicObject("wtp_qtbilldeal"), null);
    }
    /**
     * Batch version of the number draw; a count of zero or less returns an empty array without
     * calling the code-rule service.
     */
    private static String[] genBatchNum(int count) {
        if (count <= 0) {
            return new String[0];
        }
        return CodeRuleServiceHelper.getBatchNumber("wtp_qtbilldeal", BusinessDataServiceHelper.newDynamicObject("wtp_qtbilldeal"), null, count);
    }

    /**
     * Handles each bill on its own, so one bill failing does not stop the others; the result list
     * follows the request order, one result per bill.
     */
    public static List<QTApplyResult> handleApplyReqForeach(QTApplyReq req) {
        String operateType = req.getOperateType();
        List<QTApplyResult> resList = new ArrayList<>(req.getBillApplyList().size());

        // One number is drawn per bill up front, but idx only advances for bills that are
        // processed, so numbers left over by locked bills go unused.
        String[] batchNumArr = genBatchNum(req.getBillApplyList().size());
        int idx = 0;

        // 考勤档案并发锁
        long ticket = DB.genGlobalLongId();
        try {
            // Archive ids are de-duplicated so that several bills for one archive make a single
            // lock key.
            List<Long> wantHandleBoSet = req.getBillApplyList().stream().map(BillApply::getAttFileBoId).distinct().collect(Collectors.toList());
            Set<Long> canNotHandleBo = TaskConcurrencyCtrlHelper.getInstance().getRunningKeyList(TaskCategoryEnum.QT_TIE.getCode(), wantHandleBoSet, ticket, ticket);

            for (BillApply mainBill : req.getBillApplyList()) {
                // A bill whose archive id is in the returned set is not processed; it gets a
                // concurrency-failure result and the loop goes on to the next bill.
                if (canNotHandleBo.contains(mainBill.getAttFileBoId())) {
                    resList.add(genLockedFailResult(mainBill));
                    continue;
                }
                String batchNum = batchNumArr[idx++];
                MBApplyRes applyRes;
                // Only four operation types are accepted: FROZEN, UNFROZEN, USE and DISUSE.
                if ("FROZEN".equals(operateType)) {
                    applyRes = QTDeductService.frozen(batchNum, mainBill);
                } else if ("UNFROZEN".equals(operateType)) {
                    applyRes = QTDeductService.unfrozen(batchNum, mainBill);
                } else if ("USE".equals(operateType)) {
                    applyRes = QTDeductService.deduct(batchNum, mainBill);
                } else if ("DISUSE".equals(operateType)) {
                    applyRes = QTDeductService.refund(batchNum, mainBill);
                } else {
                    // Thrown inside the try block, so the finally block still releases the ticket
                    // before the exception leaves the method.
                    throw new IllegalArgumentException("not support operateType:" + operateType);
                }
                applyRes.correctFrozenResult();
                resList.add(convert2QTApplyResult(applyRes));
            }
        } finally {
            // Runs on every exit path, including exceptions from QTDeductService, so the archive
            // keys claimed under this ticket are freed.
            TaskConcurrencyCtrlHelper.getInstance().deleteByTaskIds(TaskCategoryEnum.QT_TIE.getCode(), Collections.singletonList(ticket));
        }
        return resList;
    }

    /**
     * Brings the logic-key index of bill deals into line with the runtime's pending deals: stale
     * copies of pending bills are removed first, then each pending deal is filed again under the
     * key of every pool-sourced detail it touches.
     */
    public static void amend(QTRuntime runtime, Map<DetailLogicKey, List<QTBillDeal>>  map) {
        log.info("QTBillOuterService begin amend");
        // Keyed by bill id, so a pending deal replaces every older deal of the same bill, whatever
        // its deal id.
        Map<Long, QTBillDeal> dirtyMap = new HashMap<>(map.size());
        List<QTBillDeal> waitStoreBillDeal = runtime.getWaitStoreBillDeal();
        for (QTBillDeal billDeal : waitStoreBillDeal) {
            dirtyMap.put(billDeal.getBillId(), billDeal);
        }
        for (Map.Entry<DetailLogicKey, List<QTBillDeal>> entry : map.entrySet()) {
            // Removal must come before the re-adding loop, or the fresh deals added below would be
            // stripped again.
            entry.getValue().removeIf(billDeal -> dirtyMap.containsKey(billDeal.getBillId()));
        }
        for (QTBillDeal billDeal : waitStoreBillDeal) {
            for (QTBillEntryDeal bed : billDeal.getEntryDealList()) {
                for (QTBillEntryDealDetail bedd : bed.getDetailList()) {
                    // Only details drawn from the pool are indexed; details with any other
                    // deduction source do not link the deal to a logic key.
                    if (bedd.getDeductSource().equals(DeductSource.pool.name())) {
                        long detailId = bedd.getQtSummaryDetailId();
                        QTLineDetail cacheDetail = runtime.getDetail(detailId);
                        DetailLogicKey logicKey = new DetailLogicKey(cacheDetail);
                        // A deal goes into the list once per matching detail row, so a deal with
                        // two pool details under one key appears there twice.
                        List<QTBillDeal> billInfoList = map.computeIfAbsent(logicKey, key -> new ArrayList<>(16));
                        billInfoList.add(billDeal);
                    }
                }
            }
        }
        log.info("QTBillOuterService finished amend");
    }

    /**
     * Rebuilds one archive's quota inside the shared runtime: load rules and pool, refund the
     * earlier deals of the given bills, replace detail lines, then deduct approved bills and
     * freeze submitted ones. Any failure discards the runtime and throws a KDBizException.
     */
    public static QTSemiAtomApplyResponse handleReqSemiAtom(List<BillApply> useBillList, List<BillApply> frozenBillList, List<QTLineDetail> needInsDetailList, Set<DetailLogicKey> needDelDetailLK, QTRuntime runtime) {
        // New detail lines start with a frozen overdraft value of zero before they enter the pool.
        needInsDetailList.forEach(ele -> ele.setFrozenOdValue(BigDecimal.ZERO));
        log.info("handleReqSemiAtom begin amend");
        // The bill lists are deep-copied, so sorting and date rewriting below do not change the
        // caller's objects.
        List<BillApply> useMainBillList = deepCopy(useBillList);
        List<BillApply> frozenMainBillList = deepCopy(frozenBillList);
        List<BillApply> allBill = new ArrayList<>(useMainBillList);
        allBill.addAll(frozenMainBillList);

        // init base
        Map<Long, QTDeductRule> deductRuleMap = QTDeductService.initDeductRule(allBill);
        runtime.plusDeductRuleMap(deductRuleMap);
        runtime.plusPool(QTDeductService.initPool(runtime.getAttFileBoId(), allBill, runtime.getDeductRuleMap()));

        // insert detail
        Set<DetailLogicKey> needInsDetailLKSet = needInsDetailList.stream().map(DetailLogicKey::new).collect(Collectors.toSet());
        needInsDetailLKSet.addAll(needDelDetailLK);
        runtime.plusPool(QTLineDetailDBService.loadDetailByLK(needInsDetailLKSet));

        // try refund origin bill
        {
            // Deals that are still waiting in the runtime are taken from there, and only the rest
            // are read from the database, so unsaved changes win over stored rows.
            Set<Long> needQueryBillIdList = allBill.stream().map(BillApply::getId).collect(Collectors.toSet());
            Map<Long, QTBillDeal> cacheBillDeal = runtime.getWaitStoreBillDealByBillId(needQueryBillIdList);
            needQueryBillIdList = needQueryBillIdList.stream().filter(ele -> !cacheBillDeal.containsKey(ele)).collect(Collectors.toSet());
            Map<Long, QTBillDeal> allBillDealMap = QTDealRecordDBService.loadBDByBillId(needQueryBillIdList, true);
            allBillDealMap.putAll(cacheBillDeal);
            // Deals the runtime has marked for deletion are dropped by bill id and are not
            // refunded a second time.
            Set<Long> delBillDealId = allBillDealMap.values().stream().filter(ele -> runtime.isWaitDelBillDeal(ele.getId())).map(QTBillDeal::getBillId).collect(Collectors.toSet());
            for (Long bdId : delBillDealId) {
                allBillDealMap.remove(bdId);
            }
            // Refund runs before the old lines are deleted and the new ones added, so earlier
            // usage goes back to the lines it came from before those lines are replaced.
            QTDeductService.batchRefundBillDeal(allBillDealMap.values(), runtime);
            // del detail
            runtime.delLineDetailByLogicKey(needInsDetailLKSet);
            runtime.plusPoolAndMarkDirty(needInsDetailList);
            // Apply dates on the bills are overwritten from the matching earlier deals, keyed by
            // bill id.
            QTDeductService.coverApplyDate(allBill, allBillDealMap);
        }

        // Approved bills are deducted before submitted bills are frozen, so used values are placed
        // first in the pool.
        List<BillApply> sortedUseMainBillList = QTDeductService.getSortedMainBillList(useMainBillList);
        QTAtomApplyResponse deductRes = QTDeductService.batchDeduct(sortedUseMainBillList, runtime);
        // On failure the runtime is discarded first, so nothing from this call stays in memory
        // before the exception leaves.
        if (!deductRes.isSuccess()) {
            runtime.discard();
            log.warn("handleReqSemiAtom deduct fail, cause={}", deductRes);
            String billNumber = deductRes.getErrBill() != null ? deductRes.getErrBill().getBillNo() : null;
            String errMsg = ResManager.loadKDString("存在已审批单据扣减失败，失败单据编码为%s，请检查单据是否存在相关类型的额度信息。", "QTBillOuterService_0", "wtc-wtp-business", new Object[]{billNumber});
            // The error carries the bill_deduct_fail code only when the failing bill's number is
            // known; otherwise only the message is thrown.
            if (billNumber != null) {
                throw new KDBizException(new ErrorCode("bill_deduct_fail", errMsg));
            }
            throw new KDBizException(errMsg);
        }

        // Freezing runs only after every deduction has succeeded, and it fails in the same way,
        // with its own message key.
        List<BillApply> sortedFrozenMainBillList = QTDeductService.getSortedMainBillList(frozenMainBillList);
        QTAtomApplyResponse frozenRes = QTDeductService.batchFrozen(sortedFrozenMainBillList, runtime);
        if (!frozenRes.isSuccess()) {
            runtime.discard();
            log.warn("handleReqSemiAtom frozen fail, cause={}", frozenRes);
            String billNumber = frozenRes.getErrBill() != null ? frozenRes.getErrBill().getBillNo() : null;
            String errMsg = ResManager.loadKDString("存在已提交单据扣减失败，失败单据编码为%s，请检查单据是否存在相关类型的额度信息。", "QTBillOuterService_1", "wtc-wtp-business", new Object[]{billNumber});
            if (billNumber != null) {
                throw new KDBizException(new ErrorCode("bill_deduct_fail", errMsg));
            }
            throw new KDBizException(errMsg);
        }

        // 回写生效原单
        runtime.flushUsedPackage(useMainBillList);

        log.info("handleReqSemiAtom end amend");
        return QTSemiAtomApplyResponse.newOne(runtime);
    }

    /**
     * All-or-nothing deduction for bills of a single attendance archive: only USE is allowed, and
     * errors come back as an error response, not as an exception.
     */
    public static QTAtomApplyResponse handleApplyReqAtom(QTApplyReq req) {
        List<BillApply> copyMainBillList = deepCopy(req.getBillApplyList());
        // An empty request, or a copy that came back null, counts as success with nothing done.
        if (copyMainBillList == null || copyMainBillList.isEmpty()) {
            return QTAtomApplyResponse.success();
        }

        String operateType = req.getOperateType();
        if (!operateType.equals("USE")) {
            return QTAtomApplyResponse.error("illegal state", "expect op: use, actual op: " + operateType, null);
        }

        // 考勤档案并发锁
        Set<Long> collect = req.getBillApplyList().stream().map(BillApply::getAttFileBoId).collect(Collectors.toSet());
        // Both an empty id set and ids from more than one archive are refused, because one ticket
        // locks exactly one archive.
        if (collect.size() != 1) {
            return QTAtomApplyResponse.error("illegal billList", "expect all bill from same attFileBo", null);
        }
        long attFileBoId = collect.stream().findFirst().get();

        // The ticket is taken only after the checks above, and the finally block below releases it
        // on every return.
        long ticket = DB.genGlobalLongId();
        try {
            List<Long> wantHandleBoSet = Collections.singletonList(attFileBoId);
            Set<Long> canNotHandleBo = TaskConcurrencyCtrlHelper.getInstance().getRunningKeyList(TaskCategoryEnum.QT_TIE.getCode(), wantHandleBoSet, ticket, ticket);
            if (!canNotHandleBo.isEmpty()) {
                return QTAtomApplyResponse.error("try lock fail", "lock fail, try lock attFileBo: " + attFileBoId, null);
            }

            List<BillApply> usefulMainBillList = new ArrayList<>(copyMainBillList.size());
            List<Long> billIdList = copyMainBillList.stream().map(BillApply::getId).collect(Collectors.toList());
            Map<Long, BillApply> longBillApplyMap = QTDealRecordDBService.queryBillApplyPackage(billIdList);
            // The outcome list keeps request order; each bill goes in either as sent or as its
            // stored package with the request merged in.
            for (BillApply billApply : copyMainBillList) {
                int billType = billApply.getBillType();
                // A bill of a non-source type with no stored package is deducted as it was sent.
                if (billType != BILL_TYPE_SRC) {
                    BillApply oldBillApply = longBillApplyMap.get(billApply.getId());
                    if (oldBillApply == null) {
                        // 没有历史数据说明不需要兼容，区分新老模型使用billType区分
                        usefulMainBillList.add(billApply);
                        continue;
                    }
                    // 已审批流程后续走修改流程，做兼容逻辑
                    log.info("before do amendOldBillApply, oldBillApply={}, billApply={}", oldBillApply, billApply);
                    // The merge changes oldBillApply in place, and that merged stored package is
                    // what gets deducted instead of the request.
                    amendOldBillApply(billApply, oldBillApply);
                    usefulMainBillList.add(oldBillApply);
                    continue;
                }
                usefulMainBillList.add(billApply);
            }
            log.info("after amendOldBillApply but before do batchDeductAtom, billList={}", usefulMainBillList);
            // A single batch number covers the whole atomic deduction.
            return QTDeductService.batchDeductAtom(genBatchNum(), attFileBoId, usefulMainBillList);
        } finally {
            TaskConcurrencyCtrlHelper.getInstance().deleteByTaskIds(TaskCategoryEnum.QT_TIE.getCode(), Collections.singletonList(ticket));
        }
    }

    /**
     * Merges a request bill into its stored package by entry id: unknown entries are appended,
     * known ones get unit and dates, and also the rule when splits are sent, and their splits
     * merged by date. Each touched entry's day and hour totals are then recomputed from all of its
     * splits. Stored entries that the request does not mention stay as they were.
     */
    private static void amendOldBillApply(BillApply billApply, BillApply oldBillApply) {
        List<BillApplyEntry> oldEntryEntities = oldBillApply.getEntryEntities();
        Map<Long, BillApplyEntry> oldEntryMap = new HashMap<>(oldEntryEntities.size());
        for (BillApplyEntry entry : oldEntryEntities) {
            oldEntryMap.put(entry.getEntryId(), entry);
        }

        // 本次请求的entry
        for (BillApplyEntry entry : billApply.getEntryEntities()) {
            // 缓存的entry
            BillApplyEntry oldEntry = oldEntryMap.remove(entry.getEntryId());
            // No stored entry with this id: the request entry is appended whole, and its totals
            // are still recomputed below from its own splits.
            if (oldEntry == null) {
                // 请求新增一条entry
                oldEntryEntities.add(entry);
                oldEntry = entry;
            } else {
                // 请求更新一条entry
                if (!entry.getSplitList().isEmpty()) {
                    // 可以子日期不变情况下，只修改一个规则
                    oldEntry.setDeductionRuleId(entry.getDeductionRuleId());
                }
                // Unit and dates are always taken from the request, even when it sends no splits.
                oldEntry.setEntryUnit(entry.getEntryUnit());
                oldEntry.setStartDate(entry.getStartDate());
                oldEntry.setEndDate(entry.getEndDate());

                // 更新split列表
                for (BillEntryDateSplit dateSplit : entry.getSplitList()) {
                    // Splits are matched by date; a requested date that is not stored yet is
                    // appended as a new split.
                    BillEntryDateSplit oldDateSplit = oldEntry.getDateSplitByDate(dateSplit.getDate());
                    if (oldDateSplit == null) {
                        oldEntry.getSplitList().add(dateSplit);
                        continue;
                    }
                    // Each matched split takes the requested split's own day and hour values.
                    if (CheckUtils.isNotEqual(dateSplit.getVaTimeDay(), oldDateSplit.getVaTimeDay())) {
                        oldDateSplit.setVaTimeDay(dateSplit.getVaTimeDay());
                    }
                    if (CheckUtils.isNotEqual(dateSplit.getVaTimeHour(), oldDateSplit.getVaTimeHour())) {
                        oldDateSplit.setVaTimeHour(dateSplit.getVaTimeHour());
                    }
                }
            }

            // Totals cover every split of the stored entry, both those in the request and those it
            // left alone. Example: stored splits of 1 and 1 day, with one of them sent again as
            // 0.5, give 1.5 days.
            BigDecimal day = BigDecimal.ZERO;
            BigDecimal hour = BigDecimal.ZERO;
            for (BillEntryDateSplit oldDateSplit : oldEntry.getSplitList()) {
                day = day.add(oldDateSplit.getVaTimeDay());
                hour = hour.add(oldDateSplit.getVaTimeHour());
            }
            oldEntry.setVaTimeDay(day);
            oldEntry.setVaTimeHour(hour);
        }
    }

    /**
     * Copies through a Java serialization round trip, so every object reached from the argument
     * has to be Serializable. Null input gives null, and the result is an independent graph.
     */
    public static <T> T deepCopy(T object) {
        if (object == null) {
            return null;
        }
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);

            objectOut.writeObject(object);

            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream objectIn = new ObjectInputStream(byteIn);
            return (T) objectIn.readObject();
        } catch (IOException | ClassNotFoundException exp) {
            // Any serialization or class-loading failure also gives null, so a caller cannot tell
            // it apart from null input.
            return null;
        }
    }

    /**
     * Builds the answer for a bill whose archive was locked elsewhere: frozen result B, error
     * CONCURRENT_FAIL, and one failed result per entry so every entry is answered.
     */
    private static QTApplyResult genLockedFailResult(BillApply bill) {
        QTApplyResult tmp = new QTApplyResult();
        tmp.setId(bill.getId());
        tmp.setFrozenResult("B");
        tmp.setErrCode("CONCURRENT_FAIL");
        tmp.setErrMsg("CONCURRENT_FAIL");

        List<QTBillApplyResult> entryRes = bill.getEntryEntities().stream().map(ele -> {
            QTBillApplyResult eRes = new QTBillApplyResult();
            eRes.setEntryId(ele.getEntryId());
            eRes.setResultMsg("CONCURRENT_FAIL");
            eRes.setSuccess(false);
            return eRes;
        }).collect(Collectors.toList());
        tmp.setQtBillApplyResList(entryRes);
        return tmp;
    }

    /**
     * Turns an internal result into the outside format; each sub-result's bill id is written as
     * the entry id.
     */
    private static QTApplyResult convert2QTApplyResult(MBApplyRes mbRefundRes) {
        mbRefundRes.correctFrozenResult();
        // A is returned only when every sub-result succeeded; any single failure gives B.
        String frozenResult = mbRefundRes.isAllSuccess() ? "A" : "B";
        List<QTBillApplyResult> collect = mbRefundRes.getSbApplyResList().stream().map(sbRes -> {
            QTBillApplyResult entryRes = new QTBillApplyResult();
            entryRes.setEntryId(sbRes.getBillId());
            entryRes.setSuccess(sbRes.isSuccess());
            entryRes.setResultMsg(sbRes.getResultMsg());
            return entryRes;
        }).collect(Collectors.toList());
        QTApplyResult res = new QTApplyResult();
        res.setId(mbRefundRes.getId());
        res.setErrCode(mbRefundRes.getErrCode());
        res.setErrMsg(mbRefundRes.getErrMsg());
        res.setFrozenResult(frozenResult);
        res.setQtBillApplyResList(collect);
        return res;
    }

    /**
     * Answers each query on its own and keeps the request order.
     */
    public static List<UsableQuotaQueryResp> handleQueryReq(List<UsableQuotaQueryReq> reqList) {
        return reqList.stream().map(QTBillOuterService::handleQueryReq).collect(Collectors.toList());
    }

    /**
     * Columns read from each detail line: type, owned, overdraft-allowed, usable, frozen and used
     * values, and the usage window.
     */
    private static String countField = "id,qttype,qttype.id,ownvalue,canbeodvalue,usablevalue,freezevalue,usedvalue,usestartdate,useenddate";
    /**
     * Sums quota per deduction rule version over detail lines with business status 0 in the date
     * range, and adds what the parent bill's deal chain has already frozen or used.
     */
    public static UsableQuotaQueryResp handleQueryReq(UsableQuotaQueryReq req) {
        Map<Long, QTDeductRule> deductRuleVIdMap = QTService.loadDeductRuleWithVId(req.getDeductionRuleIds());
        Set<Long> qtTypeIdSet = deductRuleVIdMap.values().stream().flatMap(deductRule -> deductRule.getDeductOrder().stream()).map(QTType::getId).collect(Collectors.toSet());
        Date startDate = req.getStartDate();
        Date endDate = req.getEndDate();
        // Missing dates collapse to one day: both missing means today, and one missing takes the
        // other's value.
        if (startDate == null && endDate == null) {
            startDate = endDate = new Date();
        } else if (startDate == null) {
            startDate = endDate;
        } else if (endDate == null) {
            endDate = startDate;
        }
        // Only detail lines with busstatus 0 are counted.
        QFilter qFilter = new QFilter("busstatus", "=", "0");
        List<DynamicObject> detailList = QTLineDetailDBService.queryLineDetail(countField, req.getAttFileBoId(), qtTypeIdSet, startDate, endDate, qFilter);

        Map<Long, DealStatus> bdStateMap = new HashMap<>(16);
        Map<Long, List<DynamicObject>> bdId2BedMap = new HashMap<>(16);
        // 抽出chainId相同的单据，查询同流程下所有正在处理中的单据
        if (req.getParentId() != 0) {
            DynamicObject tmp = QTDealRecordDBService.queryBDByBillId("chainid", req.getParentId());
            // With no deal recorded for the parent bill, the state map stays empty and the applied
            // totals remain zero.
            if (tmp != null) {
                long chainId = tmp.getLong("chainid");
                List<DynamicObject> bdList = QTDealRecordDBService.queryBDByChainId("id,chainid,dealstate", chainId);
                List<Long> bdIdList = new ArrayList<>(bdList.size());
                for (DynamicObject bd : bdList) {
                    DealStatus dealStatus = DealStatus.get(bd.getString("dealstate"));
                    bdStateMap.put(bd.getLong("id"), dealStatus);
                    bdIdList.add(bd.getLong("id"));
                }
                String selectKey = "id,pid,entryentity,entryentity.qtsummarydetail,entryentity.dapplyvalue";
                bdId2BedMap = QTDealRecordDBService.queryBEDByBDID(selectKey, bdIdList);
            }
        }
        // One result per requested rule id; duplicate ids give duplicate results.
        List<UsableQuotaQueryResult> usableQTList = new ArrayList<>(req.getDeductionRuleIds().size());
        for (Long deductionRuleVId : req.getDeductionRuleIds()) {
            String unit = null;
            BigDecimal canBeOD = BigDecimal.ZERO;
            BigDecimal usable = BigDecimal.ZERO;
            BigDecimal frozen = BigDecimal.ZERO;
            BigDecimal used = BigDecimal.ZERO;
            BigDecimal srcBillFrozen = BigDecimal.ZERO;
            BigDecimal srcBillUsed = BigDecimal.ZERO;
            QTDeductRule deductRule = deductRuleVIdMap.get(deductionRuleVId);
            List<UsableQuotaInfo> usableQuotaInfoList = new ArrayList<>(16);
            // A rule id that did not load still gets a result, with a null unit, zero totals and
            // an empty info list.
            if (deductRule != null) {
                unit = convert2OuterBillUnit(deductRule.getUnit());
                Set<Long> needCountTypeIDSet = deductRule.getDeductOrder().stream().map(type -> type.getId()).collect(Collectors.toSet());
                // A detail line counts for a rule only if its quota type is in that rule's
                // deduction order, so one line can count toward several rules.
                List<DynamicObject> needCountDetailList = detailList.stream().filter(detail -> needCountTypeIDSet.contains(detail.getLong("qttype.id"))).collect(Collectors.toList());
                for (DynamicObject detail : needCountDetailList) {
                    canBeOD = canBeOD.add(detail.getBigDecimal("canbeodvalue"));
                    usable = usable.add(detail.getBigDecimal("usablevalue"));
                    frozen = frozen.add(detail.getBigDecimal("freezevalue"));
                    used = used.add(detail.getBigDecimal("usedvalue"));
                    usableQuotaInfoList.add(parse2UsableQuotaInfo(detail, unit));
                }
                // Applied values are gathered only from the detail lines counted for this rule.
                if (!bdStateMap.isEmpty()) {
                    Set<Long> detailIdSet = needCountDetailList.stream().map(ele -> ele.getLong("id")).collect(Collectors.toSet());
                    Tuple<BigDecimal, BigDecimal> appliedValue = collectAppliedValue(bdStateMap, bdId2BedMap, detailIdSet);
                    srcBillFrozen = appliedValue.getKey();
                    srcBillUsed = appliedValue.getValue();
                }
            }
            UsableQuotaQueryResult subRes = new UsableQuotaQueryResult();
            subRes.setDeductionRuleId(deductionRuleVId);
            subRes.setUnit(unit);
            subRes.setUsable(usable);
            subRes.setFrozen(frozen);
            subRes.setCanBeOverdraft(canBeOD);
            subRes.setUsed(used);
            subRes.setSrcBillFrozen(srcBillFrozen);
            subRes.setSrcBillUsed(srcBillUsed);
            subRes.setUseableQuotaInfos(usableQuotaInfoList);
            usableQTList.add(subRes);
        }
        UsableQuotaQueryResp res = new UsableQuotaQueryResp();
        res.setId(req.getId());
        res.setAttFileBoId(req.getAttFileBoId());
        res.setAttFileVId(req.getAttFileVId());
        res.setPersonId(req.getPersonId());
        res.setResult(usableQTList);
        return res;
    }

    /**
     * Copies one detail row's values into the outside info shape and tags it with the already
     * converted unit.
     */
    private static UsableQuotaInfo parse2UsableQuotaInfo(DynamicObject detail, String outerBillUnit) {
        UsableQuotaInfo info = new UsableQuotaInfo();
        info.setQtTypeId(detail.getLong("qttype.id"));
        info.setOwnValue(detail.getBigDecimal("ownvalue"));
        info.setUsableValue(detail.getBigDecimal("usablevalue"));
        info.setFreezeValue(detail.getBigDecimal("freezevalue"));
        info.setUsedValue(detail.getBigDecimal("usedvalue"));
        info.setUnit(outerBillUnit);
        info.setUseStartDate(detail.getDate("usestartdate"));
        info.setUseEndDate(detail.getDate("useenddate"));
        return info;
    }

    /**
     * Adds the applied value of chain entry rows that point at the given detail lines, split by
     * deal state. Example: rows of 1 and 2 in a FROZEN deal and 3 in a USED deal give (3, 3).
     */
    private static Tuple<BigDecimal, BigDecimal> collectAppliedValue(Map<Long, DealStatus> bdStateMap, Map<Long, List<DynamicObject>> bdId2BedMap, Set<Long> detailIdSet) {
        BigDecimal frozen = BigDecimal.ZERO;
        BigDecimal used = BigDecimal.ZERO;
        for (Map.Entry<Long, List<DynamicObject>> entry : bdId2BedMap.entrySet()) {
            Long bdId = entry.getKey();
            List<DynamicObject> bedList = entry.getValue();
            DealStatus dealStatus = bdStateMap.get(bdId);
            for (DynamicObject bed : bedList) {
                DynamicObjectCollection entries = bed.getDynamicObjectCollection("entryentity");
                for (DynamicObject row : entries) {
                    long detailId = row.getLong("qtsummarydetail.id");
                    if (detailIdSet.contains(detailId)) {
                        // Both lock and final states count; rows of deals in any other state are
                        // skipped.
                        if (dealStatus == DealStatus.FROZEN_LOCK || dealStatus == DealStatus.FROZEN) {
                            frozen = frozen.add(row.getBigDecimal("dapplyvalue"));
                        } else if (dealStatus == DealStatus.USED_LOCK || dealStatus == DealStatus.USED) {
                            used = used.add(row.getBigDecimal("dapplyvalue"));
                        }
                    }

                }
            }
        }
        return new Tuple<>(frozen, used);
    }

    /**
     * Maps the quota unit D to the outside day unit A and H to the hour unit B.
     */
    private static String convert2OuterBillUnit(String qtUnit) {
        if ("D".equals(qtUnit)) {
            return ENTRY_UNIT_DAY;
        } else if ("H".equals(qtUnit)) {
            return ENTRY_UNIT_HOUR;
        }
        // Any other unit throws, which ends the whole query request, not only this rule's result.
        throw new IllegalStateException("can not support qtUnit: " + qtUnit);
    }
}
