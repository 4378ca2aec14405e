/*
 * Blocks the rollback of any file that has data pushed successfully to the salary integration
 * side. validate sends the file boids to the wtis service, receives a flag per boid and adds an
 * error against the mapped person for each flagged file. Files absent from the returned map or
 * mapped to false add no error.
 */
package kd.wtc.wtp.business.attperson.impl.onbrd;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtp.business.attperson.AttPersonValidateService;
import kd.wtc.wtp.common.model.attperson.WTCPersonContext;
import kd.wtc.wtp.common.model.attperson.WTCPersonValidateResult;

/**
 * @Description : 推送数据回滚校验操作
 */
public class AttDataRollBackValidateImpl implements AttPersonValidateService {
    private static final Log LOG = LogFactory.getLog(AttDataRollBackValidateImpl.class);

    @Override
    public int getValidateIndex() {
        return 60;
    }

    @Override
    public WTCPersonValidateResult validate(WTCPersonContext wtcPersonContext) {
        WTCPersonValidateResult wtcPersonValidateResult = new WTCPersonValidateResult();

        // Remote call to ISalaryIntegrationService in wtis; the raw Map it returns is cast to file
        // boid to flag entries.
        Map<Long, Boolean> hasAttDataMap = (Map)WTCServiceHelper.invokeWtcWtisBizService("ISalaryIntegrationService",
                "queryExistSalaryIntegrationService", new Object[]{wtcPersonContext.getFileBoIdPersonIdMap().keySet()});

        // 存在推送成功的数据，不允许删除
        for (Map.Entry<Long, Boolean> resEntry : hasAttDataMap.entrySet()) {
            if (resEntry.getValue()) {
                Map<String, String> msgMap = WTCPersonValidateResult.genMsgMap(
                        ResManager.loadKDString("推送成功", "WTCPersonValidateResult_5", "wtc-wtp-business", new Object[0]),
                        ResManager.loadKDString("考勤档案存在推送成功的数据，无法删除，请处理后重试。", "AttPersonValidateImpl_5", "wtc-wtp-business", new Object[0]));
                // The file boid key is turned back into its person id through the context map, so
                // the error is reported per person.
                wtcPersonValidateResult.addErrorMsg(wtcPersonContext.getFileBoIdPersonIdMap().get(resEntry.getKey()), msgMap);
            }
        }

        return wtcPersonValidateResult;
    }
}
