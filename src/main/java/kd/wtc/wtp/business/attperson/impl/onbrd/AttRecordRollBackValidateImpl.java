/*
 * Blocks rollback of any file whose attendance state is locked. validate queries the attendance
 * state records of all file boids in the context through AttStateInfoService. For each record with
 * a non-null getLockTo it adds a locked-record error against the person mapped to that file; files
 * without such a record pass.
 */
package kd.wtc.wtp.business.attperson.impl.onbrd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtp.business.attperson.AttPersonValidateService;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.model.attperson.WTCPersonContext;
import kd.wtc.wtp.common.model.attperson.WTCPersonValidateResult;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * @Description : 考勤记录回退校验
 */
public class AttRecordRollBackValidateImpl implements AttPersonValidateService {

    private static final Log LOG = LogFactory.getLog(AttRecordRollBackValidateImpl.class);

    @Override
    public int getValidateIndex() {
        return 50;
    }

    @Override
    public WTCPersonValidateResult validate(WTCPersonContext wtcPersonContext) {
        WTCPersonValidateResult wtcPersonValidateResult = new WTCPersonValidateResult();

        // 1、查询是否存在锁定状态的考勤状态（存在不允许删除）
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(new ArrayList<>(wtcPersonContext.getFileBoIdPersonIdMap().keySet()));

        for (AttStateInfoBO attStateInfoBO : attStateInfoBOS) {
            // Any non-null getLockTo counts as locked, whatever its value.
            if (attStateInfoBO.getLockTo() != null) {
                Map<String, String> msgMap = WTCPersonValidateResult.genMsgMap(
                        ResManager.loadKDString("锁定的考勤记录", "WTCPersonValidateResult_4", "wtc-wtp-business", new Object[0]),
                        ResManager.loadKDString("考勤档案存在锁定的考勤记录，无法删除，请处理后重试。", "AttPersonValidateImpl_4", "wtc-wtp-business", new Object[0]));
                // getFileBoid links the state record back to the context map; if one file has
                // several locked records, addErrorMsg is called once for each.
                wtcPersonValidateResult.addErrorMsg(wtcPersonContext.getFileBoIdPersonIdMap().get(attStateInfoBO.getFileBoid()), msgMap);
            }
        }

        return wtcPersonValidateResult;
    }
}
