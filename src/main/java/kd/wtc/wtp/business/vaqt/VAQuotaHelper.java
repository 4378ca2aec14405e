/*
 * Static entry points for leave-quota work: deduction apply, remaining-quota query, and freeze or
 * unfreeze. Apply and query calls go straight to QTBillOuterService. A freeze request is checked,
 * rebuilt as a QTApplyReq with the same bill type and bill list, run through
 * handleApplyReqForeach, and its results are mapped back into FrozenResult objects.
 */
package kd.wtc.wtp.business.vaqt;

import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.deduction.QTApplyReq;
import kd.wtc.wtbs.common.deduction.QTApplyResult;
import kd.wtc.wtbs.common.deduction.QTAtomApplyResponse;
import kd.wtc.wtbs.common.deduction.frozen.FrozenApplyReq;
import kd.wtc.wtbs.common.deduction.frozen.FrozenResult;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryReq;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResp;
import kd.wtc.wtp.business.cumulate.trading.QTBillOuterService;

/**
 * description: 休假类别扣休服务入口类
 */
public final class VAQuotaHelper {

    /**
     * Description: 扣休加工请求处理
     */
    public static QTAtomApplyResponse handleApplyReqAtom(QTApplyReq req) {
        return QTBillOuterService.handleApplyReqAtom(req);
    }

    /**
     * Description: 余量查询请求处理
     */
    public static List<UsableQuotaQueryResp> handleQueryReq(List<UsableQuotaQueryReq> reqList) {
        // Batch overload of the single-request query below; both delegate unchanged.
        return QTBillOuterService.handleQueryReq(reqList);
    }

    /**
     * Description: 余量查询请求处理
     */
    public static UsableQuotaQueryResp handleQueryReq(UsableQuotaQueryReq req) {
        return QTBillOuterService.handleQueryReq(req);
    }

    /**
     * Description: 休假冻结（解冻）请求
     */
    public static List<FrozenResult> handleFrozenApplyReq(FrozenApplyReq req) {
        String operationType = null;
        // Comparing from the literal side means a null operate type reaches the exception branch
        // instead of throwing NullPointerException.
        if ("FROZEN".equals(req.getOperateType())) {
            operationType = "FROZEN";
        } else if ("UNFROZEN".equals(req.getOperateType())) {
            operationType = "UNFROZEN";
        } else {
            // Any value other than exactly FROZEN or UNFROZEN, null included, is rejected before a
            // request is built, so the service never receives an unknown operation.
            throw new IllegalArgumentException(
                "FrozenApplyReq only support operationType:FROZEN/UNFROZEN. but argument operationType us:"
                    + req.getOperateType());
        }
        QTApplyReq qtReq = new QTApplyReq();
        qtReq.setBillType(req.getBillType());
        qtReq.setBillApplyList(req.getBillApplyList());
        qtReq.setOperateType(operationType);
        // Unlike handleApplyReqAtom, this uses the foreach variant, which returns one
        // QTApplyResult per processed item rather than a single response.
        List<QTApplyResult> qtApplyResList = QTBillOuterService.handleApplyReqForeach(qtReq);
        // Yields one FrozenResult per QTApplyResult, in the same order, copying its id, error code,
        // freeze result and per-entry results.
        List<FrozenResult> frozenResults =
            qtApplyResList.stream().map(qtApplyRes -> {
                FrozenResult res = new FrozenResult();
                res.setId(qtApplyRes.getId());
                res.setErrCode(qtApplyRes.getErrCode());
                res.setFrozenResult(qtApplyRes.getFrozenResult());
                res.setBillFrozenResultList(qtApplyRes.getQtBillApplyResList());
                return res;
            }).collect(Collectors.toList());
        return frozenResults;
    }

}
