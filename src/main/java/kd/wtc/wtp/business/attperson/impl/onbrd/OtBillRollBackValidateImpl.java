/*
 * Blocks deletion of attendance files that still have valid overtime bills. validate finds the
 * earliest "startdate" across all attendance-file dynamic objects. It calls the wtom overtime
 * service once with every file BO id and that date. For each id answered true, it adds an error
 * keyed by the mapped person id. It mirrors the business-trip check but uses its own service,
 * method and messages.
 */
package kd.wtc.wtp.business.attperson.impl.onbrd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtp.business.attperson.AttPersonValidateService;
import kd.wtc.wtp.common.model.attperson.WTCPersonContext;
import kd.wtc.wtp.common.model.attperson.WTCPersonValidateResult;

public class OtBillRollBackValidateImpl implements AttPersonValidateService {

    private static final Log LOG = LogFactory.getLog(OtBillRollBackValidateImpl.class);
    @Override
    public int getValidateIndex() {
        // Index 20, lower than the business-trip check's 40.
        return 20;
    }

    @Override
    public WTCPersonValidateResult validate(WTCPersonContext wtcPersonContext) {
        WTCPersonValidateResult wtcPersonValidateResult = new WTCPersonValidateResult();
        // A single lower bound covers every file. With no dynamic objects, orElse gives null and
        // null is sent.
        Date minStartDate = wtcPersonContext.getAttFileDyMap().values().stream().flatMap(Collection::stream)
                .map(dy -> dy.getDate("startdate")).min(Date::compareTo).orElse(null);
        // The service returns a flag per file BO id, and the result is cast to that map shape.
        Map<Long, Boolean> hasVaBillMap =
                (Map<Long, Boolean>) WTCServiceHelper.invokeWtcWtomBizService("IOverTimeApplyBillService",
                        "hasValidOtBill", new Object[]{new ArrayList<>(wtcPersonContext.getFileBoIdPersonIdMap().keySet()), minStartDate});
        for (Map.Entry<Long, Boolean> resEntry : hasVaBillMap.entrySet()) {
            // Files flagged false, or absent from the answer, get no error.
            if (resEntry.getValue()) {
                Map<String, String> msgMap = WTCPersonValidateResult.genMsgMap(
                        ResManager.loadKDString("加班单", "WTCPersonValidateResult_1",
                                "wtc-wtp-business", new Object[0]),
                        ResManager.loadKDString("考勤档案存在加班单，无法删除，请处理后重试。",
                                "AttPersonValidateImpl_1",
                                "wtc-wtp-business", new Object[0]));
                // The service's file BO id key is turned back into a person id, since errors are
                // stored per person.
                wtcPersonValidateResult.addErrorMsg(wtcPersonContext.getFileBoIdPersonIdMap().get(resEntry.getKey()), msgMap);
            }
        }
        // Empty result when no file was flagged.
        return wtcPersonValidateResult;
    }
}
