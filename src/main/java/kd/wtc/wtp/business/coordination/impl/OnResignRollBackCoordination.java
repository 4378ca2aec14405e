/*
 * Reverts a resignation for one attendance file. dataMapping runs first: it finds the personal
 * attendance period that contains the revert end date and refuses the revert if attendance state
 * is locked into that period or its data was pushed to payroll. A refusal is written to the
 * wrapper's error message and an empty map is returned. Otherwise the file rows go into the map
 * under ATT_FILE for coordinationExecute. coordinationExecute reopens the file, undoes history
 * events, restores person data, periods and certificate use, and clears exception info in one
 * transaction.
 */
package kd.wtc.wtp.business.coordination.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ksql.util.StringUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.license.CertControlType;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonSynService;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.his.HisEvent;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.business.attfile.cert.AttFileCertService;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.business.coordination.helper.CoordinationHelper;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * @description: 离职撤回联动服务
 */
public class OnResignRollBackCoordination extends AttFileCoordination {

    private static final Log LOG = LogFactory.getLog(OnResignRollBackCoordination.class);

    /**
     * Returns either an empty map with the wrapper's error message set, or a one-entry map of the
     * file rows; coordinationExecute reads both the map and that message.
     */
    @Override
    public Map<String, List<DynamicObject>> dataMapping(DynamicObject dy, TranChangeWrapper tranChangeWrapper) {
        // 首先检查考勤状态是否锁定,如果锁定则或者是之前的考勤期间推送给薪资算薪,则返回错误信息
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(Collections.singletonList(tranChangeWrapper.getRevertAttFileBoId()));
        CoordinationHelper.getInstance().queryAttFileScheduleByAttFileIdAndDay(tranChangeWrapper.getRevertAttFileBoId(), tranChangeWrapper.getRevertAttFileEndDate(), AttFileScheduleEnum.PERIOD);
        PerAttPeriodQueryParam perAttPeriodQueryParam = new PerAttPeriodQueryParam();
        // Start and end are both the revert end date, so the query returns only the period that
        // covers that single day.
        perAttPeriodQueryParam.setStartDate(tranChangeWrapper.getRevertAttFileEndDate());
        perAttPeriodQueryParam.setEndDate(tranChangeWrapper.getRevertAttFileEndDate());
        perAttPeriodQueryParam.setAttFileBoIdSet(Collections.singleton(tranChangeWrapper.getRevertAttFileBoId()));
        List<PerAttPeriod> perAttPeriodList = PerAttPeriodQueryServiceImpl.getInstance()
                .queryPerAttPeriodEntity(perAttPeriodQueryParam);
        // Stays empty unless a check below adds a reason; any non-empty value blocks the revert.
        String errMsg = "";
        if (LOG.isInfoEnabled()) {
            LOG.info("OnResignRollBackCoordination.dataMapping  tranChangeWrapper = {}," +
                    " attStateInfoBOS = {}, perAttPeriodList = {}", SerializationUtils.toJsonString(tranChangeWrapper),
                    SerializationUtils.toJsonString(attStateInfoBOS), SerializationUtils.toJsonString(perAttPeriodList));
        }
        // With no period found for that day, both checks are skipped and the file is loaded as
        // usual.
        if (WTCCollections.isNotEmpty(perAttPeriodList)) {
            // The lock blocks the revert when the lock date reaches the period start, compared in
            // milliseconds; a lock up to the 5th against a period starting on the 1st counts as
            // locked. Only the first state record and first period are checked.
            if (WTCCollections.isNotEmpty(attStateInfoBOS)
                    && attStateInfoBOS.get(0).getLockTo() != null &&
                    attStateInfoBOS.get(0).getLockTo().getTime() >= perAttPeriodList.get(0).getAttPeriodStartDate().getTime()) {
                errMsg = ResManager.loadKDString("考勤记录已锁定",
                        "OnResignRollBackCoordination_0", "wtc-wtp-business");
            }
            //查询是否有推送薪资算薪
            boolean isExistSalaryIntegration = (boolean) WTCServiceHelper.invokeWtcWtisBizService("ISalaryIntegrationService",
                    "queryExistSalaryIntegrationService", new Object[]{tranChangeWrapper.getRevertAttFileBoId(), perAttPeriodList.get(0).getAttPeriodId()});
            // The payroll-push check runs even when a lock was already found, so both reasons can
            // be reported together.
            if (isExistSalaryIntegration) {
                // When both apply, the lock reason is swapped for its variant ending in a list
                // separator, so the next message reads as lock plus pushed. When only the push
                // applies, {0} receives the empty string.
                if (!StringUtil.isEmpty(errMsg)) {
                    errMsg = ResManager.loadKDString("考勤记录已锁定、",
                            "OnResignRollBackCoordination_3", "wtc-wtp-business");
                }
                errMsg = ResManager.loadKDString("{0}考勤数据已推送",
                        "OnResignRollBackCoordination_1", "wtc-wtp-business", errMsg);
            }
            if (!StringUtil.isEmpty(errMsg)) {
                // Placeholders are the period name and the combined reason.
                tranChangeWrapper.setErrMsg(ResManager.loadKDString("考勤档案的最后一个考勤期间{0}{1}，无法撤回，请处理后重试。",
                        "OnResignRollBackCoordination_2", "wtc-wtp-business", perAttPeriodList.get(0).getPerAttPeriodName(), errMsg));
                // The empty map makes coordinationExecute skip all work and return an empty result
                // list.
                return Collections.emptyMap();
            }
        }
        // Only reached when nothing blocked the revert.
        Map<String, List<DynamicObject>> dyMap = Maps.newHashMapWithExpectedSize(1);
        List<DynamicObject> attFileList = CoordinationHelper.getInstance().queryAttListByBoId(tranChangeWrapper.getRevertAttFileBoId());
        dyMap.put(ATT_FILE, attFileList);
        return dyMap;
    }

    /**
     * Returns an empty list when dataMapping returned an empty map. Otherwise it returns one
     * result, false when the wrapper carries an error and true after a committed revert.
     */
    @Override
    public List<OperationResult> coordinationExecute(DynamicObject dy, TranChangeWrapper tranChangeWrapper, Map<String, List<DynamicObject>> dyMap) {
        List<OperationResult> resultList = Lists.newArrayListWithExpectedSize(1);
        OperationResult operationResult = new OperationResult();
        if (WTCCollections.isNotEmpty(dyMap)) {
            //errMsg 不为空，不予处理
            if (StringUtil.isEmpty(tranChangeWrapper.getErrMsg())) {
                // 更新考勤档案的enddate
                List<DynamicObject> attFileList = dyMap.get(ATT_FILE);
                // Person and employment-relation ids are taken from the rows before any change,
                // one per row, in row order.
                List<Long> personIds = attFileList.stream().map(data -> data.getLong("person.id")).collect(Collectors.toList());
                List<Long> empPosIds = attFileList.stream().map(data -> WTCDynamicObjectUtils.getBaseDataId(data, "empposorgrel")).collect(Collectors.toList());
                // The person snapshot taken here, outside the transaction, is what updateAttPerson
                // later uses to restore person change data.
                AttendPersonCurrResult attendPersonCurrResult = AttendPersonSynService.getInstance().checkAndGetPersonData(personIds,
                        empPosIds, null);
                // Certificate ids are gathered from the rows before their end date is reset, for
                // release after the revert.
                List<Long> personCertIds = AttFileCertService.getAddCertDealId(attFileList);

                // All writes below share this transaction, so a failure at any step undoes the
                // end-date change, the event reverts and the period rebuild together.
                try (TXHandle tx = TX.required()) {
                    try {
                        // Set before the work starts; a failure does not return false but throws
                        // from the catch block.
                        operationResult.setSuccess(true);
                        // Every row gets the maximum history end date, which reopens the file
                        // instead of keeping the resignation end.
                        attFileList.forEach(file -> file.set("enddate", WTCHisServiceHelper.getMaxEndDate()));
                        //考勤档案校验和修改
                        AttFileServiceImpl.getInstance().attFileRevise(attFileList.toArray(new DynamicObject[0]));
                        //根据boid查询该人员生效的时间轴事件，按照创建时间依次往前撤销
                        Map<Long, List<HisEvent>> eventListByBoId = WTCCommonHisService.getEventListByBoId(Collections.singleton(tranChangeWrapper.getRevertAttFileBoId()), Collections.singleton("1"));
                        List<HisEvent> eventList = eventListByBoId.get(tranChangeWrapper.getRevertAttFileBoId());
                        // Newest first, so the most recent effective event is undone before older
                        // ones.
                        eventList.sort((o1, o2) -> o2.getCreatedTime().compareTo(o1.getCreatedTime()));
                        for (HisEvent hisEvent : eventList) {
                            Long eventId = hisEvent.getEventId();
                            Map<String, List<Long>> entityBoIdMap = Maps.newHashMapWithExpectedSize(1);
                            // The event's source entity is mapped to the file boid so that only
                            // this file's data is reverted for that entity.
                            entityBoIdMap.put(hisEvent.getSourceEntity(), Collections.singletonList(tranChangeWrapper.getRevertAttFileBoId()));
                            WTCCommonHisService.revertEvent(eventId, entityBoIdMap, "1O9FOLRY18YW");
                            // 档案不再带有停止考勤标记时，不做下一次撤销
                            if (!CoordinationHelper.getInstance().checkAttFileIfHaveStopAttTag(tranChangeWrapper, null)) {
                                // Once the file no longer carries the stop-attendance tag, the
                                // resignation is undone and older events must stay in force.
                                break;
                            }
                        }
                        // 检查人员异动数据是否需要恢复
                        AttendPersonSynService.getInstance().updateAttPerson(attendPersonCurrResult);
                        // 建档日处理
                        Map<Long, Long> fileBoIdAndPersonIdMap = Maps.newHashMapWithExpectedSize(1);
                        // The first row's person id stands for the file when periods are rebuilt.
                        fileBoIdAndPersonIdMap.put(tranChangeWrapper.getRevertAttFileBoId(), personIds.get(0));
                        // Rebuilds personal attendance periods for the reopened file, since the
                        // old end date cut them short.
                        PerAttPeriodDataService.getInstance().processPerAttPeriod(null, fileBoIdAndPersonIdMap);
                        // 释放证件类别
                        if (LOG.isInfoEnabled()) {
                            LOG.info("call CertService.certControlOfAttPerson personCertIds = {}", SerializationUtils.toJsonString(personCertIds));
                        }
                        // The certificate release is skipped when no certificate ids were
                        // gathered.
                        if (WTCCollections.isNotEmpty(personCertIds)) {
                            CertService.certControlOfAttPerson("wtp",
                                    "wtp_attfilebase", new HashSet<>(personCertIds),
                                    CertControlType.VALIDATORANDAPPLIED);
                        }
                        //删除考勤档案异常处理信息
                        rollBackExcInfo(tranChangeWrapper.getRevertAttFileBoId());
                    } catch (Throwable throwable) {
                        // Rollback is marked before rethrowing, so nothing done in this
                        // transaction is committed.
                        tx.markRollback();
                        // Any throwable, including errors, is wrapped with an empty error code and
                        // the original message.
                        throw new KDBizException(throwable, new ErrorCode("", throwable.getMessage()));
                    }
                }
            } else {
                // A blocked revert still adds one failed result, so callers can tell it apart from
                // an empty map.
                operationResult.setSuccess(false);
            }

            resultList.add(operationResult);
        }
        return resultList;
    }

    /**
     * Runs only when a state record exists for the boid. It clears the exception flag and both
     * exception dates for that one file.
     */
    private void rollBackExcInfo(Long fileBoId) {
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(Collections.singletonList(fileBoId));
        if (!CollectionUtils.isEmpty(attStateInfoBOS)) {
            Map<Long, Map<String, Object>> fileBoIdWtteDyMap = Maps.newHashMapWithExpectedSize(1);
            List<Long> needUpdateFileBoIdList = Lists.newArrayListWithExpectedSize(1);
            Map<String, Object> newWtteDyMap = Maps.newHashMapWithExpectedSize(3);
            newWtteDyMap.put("isinfoexc", Boolean.FALSE);
            newWtteDyMap.put("excstartdate", null);
            newWtteDyMap.put("excenddate", null);
            fileBoIdWtteDyMap.put(fileBoId, newWtteDyMap);
            needUpdateFileBoIdList.add(fileBoId);
            if (WTCMaps.isNotEmpty(fileBoIdWtteDyMap)) {
                AttStateInfoService.getInstance().updateExcInfo(fileBoIdWtteDyMap, needUpdateFileBoIdList);
            }
        }
    }

}
