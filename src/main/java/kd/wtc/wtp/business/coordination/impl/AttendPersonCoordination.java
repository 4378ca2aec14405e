/*
 * Syncs the attendance person, the cmpEmp records and the employee position-org relations for the
 * single person in a change. dataMapping checks and loads the person's current data and returns
 * three lists under three keys. coordinationExecute then reads those same keys and sends each
 * non-empty list to its own operation of the IAttFileAndPersonOperateService, in a fixed order. If
 * dataMapping fails, the wrapper carries an error message and the empty map it returns makes
 * coordinationExecute do nothing.
 */
package kd.wtc.wtp.business.coordination.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonSynService;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.coordination.IAttendPersonCoordination;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;

public class AttendPersonCoordination implements IAttendPersonCoordination {
    /**
     * The three keys link dataMapping's output to coordinationExecute's lookups, so they must stay
     * identical on both sides.
     */
    private static String ATTEND_PERSON = "attendPerson";
    private static String EMP_POS_ORG_REL = "empPosOrgRel";
    private static String CMP_EMP = "cmpEmp";

    /**
     * 数据解析
     *
     * @param dy               变化档案
     * @param tranChangeWrapper
     * @return
     */
    @Override
    public Map<String, List<DynamicObject>> dataMapping(DynamicObject dy, TranChangeWrapper tranChangeWrapper) {
        Map<Long, String> warnInfoMap = Maps.newHashMapWithExpectedSize(16);
        // Only the wrapper's person id is checked, and any problem found is written into
        // warnInfoMap rather than thrown.
        AttendPersonCurrResult attendPersonCurrResult = AttendPersonSynService.getInstance().checkAndGetPersonData(Collections.singletonList(tranChangeWrapper.getPersonId()), null, warnInfoMap);
        // A single warning for the person is enough to abandon the whole coordination, so no
        // partial sync happens.
        if (!warnInfoMap.isEmpty()) {
            tranChangeWrapper.setErrMsg(ResManager.loadKDString("人员数据异常，无法协同。", "AttendPersonCoordination_0", "wtc-wtp-business", new Object[0]));
            return Collections.emptyMap();
        }
        // All three lists come from the same current models, so they describe the same person at
        // the same moment.
        List<DynamicObject> attendPersonList = AttendPersonSynService.getInstance().dealAttendPerson(attendPersonCurrResult.getAttendPersonCurrModels(), false);
        List<DynamicObject> empPosOrgRelList = AttendPersonSynService.getInstance().dealEmpPosOrgRel(attendPersonCurrResult.getAttendPersonCurrModels(), false);
        List<DynamicObject> cmpEmpList = AttendPersonSynService.getInstance().dealCmPeMp(attendPersonCurrResult.getAttendPersonCurrModels(), false);
        Map<String, List<DynamicObject>> dyMap = Maps.newHashMapWithExpectedSize(3);
        dyMap.put(ATTEND_PERSON, attendPersonList);
        dyMap.put(CMP_EMP, cmpEmpList);
        dyMap.put(EMP_POS_ORG_REL, empPosOrgRelList);
        return dyMap;
    }

    /**
     * 考勤人员协同执行接口
     *
     * @param dy                数据--可选（根据具体情况取用,一般情况下不需要）
     * @param tranChangeWrapper 变化数据包装类--可选（根据具体情况取用,一般情况下不需要）
     * @param dyMap             数据映射后返回的集合
     * @return
     */
    @Override
    public List<OperationResult> coordinationExecute(DynamicObject dy, TranChangeWrapper tranChangeWrapper, Map<String, List<DynamicObject>> dyMap) {
        // The result list holds zero to three entries, one per non-empty list, in the order
        // attendance person, cmpEmp, position-org relation.
        List<OperationResult> resultList = Lists.newArrayListWithExpectedSize(3);
        // Handles the empty map returned on a dataMapping error, which gives an empty result list.
        if (WTCCollections.isNotEmpty(dyMap)) {
            List<DynamicObject> attendList = dyMap.get(ATTEND_PERSON);
            if (WTCCollections.isNotEmpty(attendList)) {
                // The remote service is called by interface and method name, with the list passed
                // as the only argument.
                resultList.add(WTCServiceHelper.invokeWtcWtpBizService("IAttFileAndPersonOperateService", "synAttPersonDy", new Object[]{attendList}));
            }
            List<DynamicObject> cmpEmpList = dyMap.get(CMP_EMP);
            if (WTCCollections.isNotEmpty(cmpEmpList)) {
                resultList.add(WTCServiceHelper.invokeWtcWtpBizService("IAttFileAndPersonOperateService", "synAttCmpDy", new Object[]{cmpEmpList}));
            }
            List<DynamicObject> empPosOrgRelList = dyMap.get(EMP_POS_ORG_REL);
            if (WTCCollections.isNotEmpty(empPosOrgRelList)) {
                resultList.add(WTCServiceHelper.invokeWtcWtpBizService("IAttFileAndPersonOperateService", "synAttEmpPosOrgRelDy", new Object[]{empPosOrgRelList}));
            }
        }
        // Empty and missing lists add no entry, so the list size does not show which of the three
        // syncs ran.
        return resultList;
    }

}
