/*
 * Checks whether any attendance file in the context still has an active leave bill, and records an
 * error against that file's person when one does. It sends the service the file bo ids, taken from
 * the keys of the file-to-person map, plus the earliest start date across all attendance-file
 * objects. It returns one result that collects every such error.
 */
package kd.wtc.wtp.business.attperson.impl.onbrd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtp.business.attperson.AttPersonValidateService;
import kd.wtc.wtp.common.model.attperson.WTCPersonContext;
import kd.wtc.wtp.common.model.attperson.WTCPersonValidateResult;

/**
 * @Description 假期回滚校验
 */
public class VaBillRollBackValidateImpl implements AttPersonValidateService {
    /**
     * 日志
     */
    private static final Log LOG = LogFactory.getLog(VaBillRollBackValidateImpl.class);

    /**
     * 获取执行顺序号
     *
     * @return 执行顺序的ID
     */
    @Override
    public int getValidateIndex() {
        // 30 runs after the valid-card check's 10, if indexes are ordered ascending.
        return 30;
    }

    /**
     * 校验
     *
     * @param wtcPersonContext 人员上下文数据
     * @return 校验结果
     */
    @Override
    public WTCPersonValidateResult validate(WTCPersonContext wtcPersonContext) {
        // The date sent below is the smallest startdate across every list in getAttFileDyMap. For
        // example, files starting on days d1 < d2 send d1. An empty map sends null.
        WTCPersonValidateResult wtcPersonValidateResult = new WTCPersonValidateResult();
        // 获取有效期的开始时间的最小值当成比较值
        Date minStartDate = wtcPersonContext.getAttFileDyMap().values().stream().flatMap(Collection::stream)
                .map(dy -> dy.getDate("startdate")).min(Date::compareTo).orElse(null);
        // 获取有生效的假期
        Map<Long, Boolean> hasVaBillMap = (Map<Long, Boolean>) WTCServiceHelper.invokeWtcWtabmBizService(
                "IVaApplyBillService", "hasVaBill", new Object[]{
                        new ArrayList<>(wtcPersonContext.getFileBoIdPersonIdMap().keySet()), minStartDate});
        // The wtabm service returns a map from file bo id to a has-leave-bill flag.
        for (Map.Entry<Long, Boolean> resEntry : hasVaBillMap.entrySet()) {
            // Only true flags add an error; false entries are skipped.
            if (resEntry.getValue()) {
                // 存在有效的假期不能处理
                Map<String, String> msgMap = WTCPersonValidateResult.genMsgMap(ResManager.loadKDString("休假单",
                        "WTCPersonValidateResult_2", "wtc-wtp-business", new Object[0]),
                        ResManager.loadKDString("考勤档案存在休假单，无法删除，请处理后重试。",
                                "AttPersonValidateImpl_2", "wtc-wtp-business", new Object[0]));
                // The file bo id is mapped back to its person id, so errors are keyed by person
                // and not by file.
                wtcPersonValidateResult.addErrorMsg(wtcPersonContext.getFileBoIdPersonIdMap().get(resEntry.getKey()),
                        msgMap);
            }
        }
        // An empty result means no file reported a leave bill.
        return wtcPersonValidateResult;
    }
}
