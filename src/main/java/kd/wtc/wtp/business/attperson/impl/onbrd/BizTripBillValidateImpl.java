/*
 * Stops attendance files that still have business trip bills from being deleted. validate takes
 * the earliest "startdate" across all the context's attendance-file dynamic objects. It then asks
 * the wtam business service, for every file BO id at once, whether a trip bill exists. For each id
 * answered true, it adds an error under the person id mapped to that file. The result has no
 * errors when nothing is flagged.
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

public class BizTripBillValidateImpl implements AttPersonValidateService {

    private static final Log LOG = LogFactory.getLog(BizTripBillValidateImpl.class);

    @Override
    public int getValidateIndex() {
        // Fixed validation index 40, against 20 for the overtime-bill check.
        return 40;
    }

    @Override
    public WTCPersonValidateResult validate(WTCPersonContext wtcPersonContext) {
        WTCPersonValidateResult wtcPersonValidateResult = new WTCPersonValidateResult();
        // One date bounds the whole batch: with files starting on two different days, the earlier
        // day is sent for all ids. The date is null when the map holds no objects, and that null
        // is passed to the service.
        Date minStartDate = wtcPersonContext.getAttFileDyMap().values().stream().flatMap(Collection::stream)
                .map(dy -> dy.getDate("startdate")).min(Date::compareTo).orElse(null);
        Map<Long, Boolean> hasBtBillMap =
                (Map<Long, Boolean>) WTCServiceHelper.invokeWtcWtamBizService("IBusitripBillService", "hasBtBill",
                new Object[]{new ArrayList<>(wtcPersonContext.getFileBoIdPersonIdMap().keySet()), minStartDate});
        for (Map.Entry<Long, Boolean> resEntry : hasBtBillMap.entrySet()) {
            if (resEntry.getValue()) {
                Map<String, String> msgMap = WTCPersonValidateResult.genMsgMap(
                        ResManager.loadKDString("出差单", "WTCPersonValidateResult_3",
                                "wtc-wtp-business", new Object[0]),
                        ResManager.loadKDString("考勤档案存在出差单，无法删除，请处理后重试。",
                                "AttPersonValidateImpl_3",
                                "wtc-wtp-business", new Object[0]));
                // The service answers by file BO id, but errors are kept per person, so the id is
                // mapped back through the context.
                wtcPersonValidateResult.addErrorMsg(wtcPersonContext.getFileBoIdPersonIdMap().get(resEntry.getKey()), msgMap);
            }
        }
        return wtcPersonValidateResult;
    }
}
