/*
 * Blocks deletion of attendance files that still have effective cards. It builds a request that
 * maps each attendance-file object's boid to its startdate and enddate. It passes that request to
 * the wtpm sign-card service, which returns a flag per boid. For each true flag, an error is added
 * for the person the file belongs to.
 */
package kd.wtc.wtp.business.attperson.impl.onbrd;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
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
 * @Description 有效卡回滚校验
 */
public class ValidCardRollBackValidateImpl implements AttPersonValidateService {
    /**
     * 日志
     */
    private static final Log LOG = LogFactory.getLog(ValidCardRollBackValidateImpl.class);

    /**
     * 获取执行顺序号
     *
     * @return 执行顺序的ID
     */
    @Override
    public int getValidateIndex() {
        // 10 is the lowest validate index in this package, below the leave-bill check's 30.
        return 10;
    }

    /**
     * 校验
     *
     * @param wtcPersonContext 人员上下文数据
     * @return 校验结果
     */
    @Override
    public WTCPersonValidateResult validate(WTCPersonContext wtcPersonContext) {
        // The map is sized by the number of person ids, but it is filled with one entry per
        // attendance-file object.
        WTCPersonValidateResult wtcPersonValidateResult = new WTCPersonValidateResult();
        // 调用服务获取生效中的有效卡
        Map<Long, Map<String, Date>> request = Maps.newHashMapWithExpectedSize(wtcPersonContext.getAttPersonIdList()
                .size());
        // Each person's list may hold several file objects, and all of them go into the one
        // request.
        for (List<DynamicObject> attFileDys : wtcPersonContext.getAttFileDyMap().values()) {
            for (DynamicObject attFileDy : attFileDys) {
                // Each value holds exactly two keys, startdate and enddate, describing the file's
                // validity window.
                Map<String, Date> map = Maps.newHashMapWithExpectedSize(4);
                map.put("startdate", attFileDy.getDate("startdate"));
                map.put("enddate", attFileDy.getDate("enddate"));
                // Keyed by boid, so two objects with the same boid leave only the later one's
                // dates. For example, boid 5 seen twice keeps the second window.
                request.put(attFileDy.getLong("boid"), map);
            }
        }
        // The request is logged only when it has fewer than 10 entries, which keeps log lines
        // short for large batches.
        if (request.size() < 10 && LOG.isInfoEnabled()) {
            LOG.info("AttPersonValidCardOperateImpl.validate.param:{}", request);
        }
        // The service call returns a map from boid to whether an effective card exists.
        Map<Long, Boolean> responseMap = (Map<Long, Boolean>) WTCServiceHelper.invokeWtcWtpmBizService(
                "ISignCardService", "getStopAttendanceEffectiveCards", new Object[]{request});
        for (Map.Entry<Long, Boolean> resEntry : responseMap.entrySet()) {
            // Entries flagged false produce no message.
            if (resEntry.getValue()) {
                Map<String, String> msgMap = WTCPersonValidateResult.genMsgMap(ResManager.loadKDString("有效卡",
                        "WTCPersonValidateResult_0", "wtc-wtp-business", new Object[0]),
                        ResManager.loadKDString("考勤档案存在有效卡，无法删除，请处理后重试。",
                                "AttPersonValidateImpl_0", "wtc-wtp-business", new Object[0]));
                // The boid is turned back into a person id through getFileBoIdPersonIdMap before
                // the error is recorded.
                wtcPersonValidateResult.addErrorMsg(wtcPersonContext.getFileBoIdPersonIdMap().get(resEntry.getKey()),
                        msgMap);
            }
        }
        // The result holds one error per flagged file and is empty when none was flagged.
        return wtcPersonValidateResult;
    }
}
