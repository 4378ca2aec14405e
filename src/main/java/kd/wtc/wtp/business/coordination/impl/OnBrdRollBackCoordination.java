/*
 * Handles an on-board rollback by deleting the person's attendance person record. dataMapping
 * loads the wtp_attendperson record whose id equals the wrapper's person id and puts it in a
 * one-item list under the attendPerson key. coordinationExecute reads that key and deletes the ids
 * found there. When no record is found, the wrapper gets an error message and the empty map makes
 * coordinationExecute return an empty list, so nothing is deleted.
 */
package kd.wtc.wtp.business.coordination.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.attperson.AttPersonOpService;
import kd.wtc.wtp.business.coordination.IAttendPersonCoordination;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;

public class OnBrdRollBackCoordination implements IAttendPersonCoordination {

    private static final Log LOG = LogFactory.getLog(OnBrdRollBackCoordination.class);

    /**
     * Must match between dataMapping and coordinationExecute, or the delete step finds no list and
     * silently does nothing.
     */
    private static final String ATTEND_PERSON = "attendPerson";

    /**
     * 数据解析
     *
     * @param dy               变化档案
     * @param tranChangeWrapper
     * @return
     */
    @Override
    public Map<String, List<DynamicObject>> dataMapping(DynamicObject dy, TranChangeWrapper tranChangeWrapper) {
        // The person id is used as the attendance person's primary key, so at most one record is
        // found.
        DynamicObject attPersonDy = new HRBaseServiceHelper("wtp_attendperson").queryOne(tranChangeWrapper.getPersonId());
        if (attPersonDy == null) {
            tranChangeWrapper.setErrMsg(ResManager.loadKDString("查询不到对应考勤人数据，数据异常。", "AttendPersonCoordination_1", "wtc-wtp-business", new Object[0]));
            return Collections.emptyMap();
        }
        Map<String, List<DynamicObject>> dyMap = Maps.newHashMapWithExpectedSize(3);
        // Wrapped in a list so the map has the same shape as the other attendance person
        // coordinations.
        dyMap.put(ATTEND_PERSON, Lists.newArrayList(attPersonDy));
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
        // At most one result is returned: the delete outcome, or none when the map or list is
        // empty.
        List<OperationResult> resultList = Lists.newArrayListWithExpectedSize(1);
        if (WTCCollections.isNotEmpty(dyMap)) {
            List<DynamicObject> attPersonDyList = dyMap.get(ATTEND_PERSON);
            if (WTCCollections.isNotEmpty(attPersonDyList)) {
                resultList.add(deleteAttendPerson(attPersonDyList));
            }
        }
        return resultList;
    }

    /**
     * 删除考勤人员
     *
     * @param attPersonDyList
     * @return
     */
    private OperationResult deleteAttendPerson(List<DynamicObject> attPersonDyList) {
        // Each record's id becomes a delete key, and the person-level delete result is converted
        // to the OperationResult that callers expect.
        List<Long> personIds = attPersonDyList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        return AttPersonOpService.getInstance().deletePersons(personIds).convertOperationResult();
    }

}
