/*
 * Builds one attendance file's personal attendance periods for a person and merges them with the
 * periods already stored for that file. Time points come from the file's versions, its period
 * schedules and each schedule's period entries. They are sorted into one timeline and walked to
 * cut begin/end ranges. The ranges are trimmed to a contiguous run, marked at the storage
 * boundary, matched against stored periods by a version/entry/date key, checked for permission and
 * lock, numbered by the code rule, and appended to the caller's list together with stored periods
 * to void. The caller's PerPeriodGenPreEntity and cut-type map are changed in place, and a task
 * detail, when given, receives state, message and counts.
 */
package kd.wtc.wtp.business.attperiod.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.wtp.model.perattperiod.PerAttPeriodSysParamVo;
import kd.wtc.wtp.business.attperiod.perperiod.model.AttFileVersionEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.PerPeriodGenPreEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.PeriodEntryEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.PeriodFileSchEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.TimeSeqPartitionEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.TimeSeqPointEntity;
import kd.wtc.wtp.business.attperiod.task.model.PerPeriodEntity;
import kd.wtc.wtp.business.attperiod.task.model.PeriodSubTaskDataEntity;
import kd.wtc.wtp.business.attperiod.task.model.PeriodTaskDetail;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.enums.attperiod.PeriodCutTypeEnum;
import kd.wtc.wtp.enums.attperiod.PeriodTimePointTypeEnum;

/**
 * 个人考勤期间生成服务
 */

public class PerAttPeriodGenService {

    private static final Log LOGGER = LogFactory.getLog(PerAttPeriodGenService.class);

    /**
     * Map key for the one flag that storagePeriodCoreHandler sets and handleStorageData reads to
     * stop scanning once the storage boundary has been marked.
     */
    private static final String SET_STORAGE = "setStorage";


    /**
     * Looks the service up as a bean through WTCAppContextHelper instead of constructing it.
     */
    public static PerAttPeriodGenService getInstance(){
        return WTCAppContextHelper.getBean(PerAttPeriodGenService.class);
    }
    /**
     * Task entry point: unpacks the sub-task bundle and runs generation for the detail's file and
     * person, so the detail receives the state, message and counts.
     */
    public void taskSynPerAttPeriod(PeriodSubTaskDataEntity periodSubTaskDataEntity, PeriodTaskDetail periodTaskDetail) {
        long fileBoId = periodTaskDetail.getAttFileBoId();
        List<PerPeriodEntity> perPeriodEntityList = periodSubTaskDataEntity.getPerPeriodEntityList();
        Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap = periodSubTaskDataEntity.getPeriodCutTypeEnumSetMap();
        PerPeriodGenPreEntity perPeriodGenPreEntity = periodSubTaskDataEntity
                .getPerPeriodGenPreEntity();
        synPerAttPeriod(periodTaskDetail, periodTaskDetail.getAttPersonId(),fileBoId,perPeriodEntityList,periodCutTypeEnumSetMap,perPeriodGenPreEntity);
    }

    /**
     * Overload without a task detail: no state or message is recorded, so the outcome shows only
     * in the result list, the cut-type map and the existing-period map.
     */
    public void synPerAttPeriod(long personId,long fileBoId, List<PerPeriodEntity> perPeriodEntityList, Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap,
                                PerPeriodGenPreEntity perPeriodGenPreEntity) {
        synPerAttPeriod(null,personId,fileBoId,perPeriodEntityList,periodCutTypeEnumSetMap,perPeriodGenPreEntity);
    }

    /**
     * Same as the five-argument overload, but first installs the given status map on the
     * pre-entity when it is not empty; otherwise the status map already on the pre-entity is used
     * and must hold this file.
     */
    public void synPerAttPeriod(long personId,long fileBoId, List<PerPeriodEntity> perPeriodEntityList, Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap,
                                PerPeriodGenPreEntity perPeriodGenPreEntity,Map<Long,AttStateInfoBO> attStateInfoMap) {
        if (WTCCollections.isNotEmpty(attStateInfoMap)) {
            // 核算状态信息
            perPeriodGenPreEntity.setAttStateInfoMap(attStateInfoMap);
        }
        synPerAttPeriod(null,personId,fileBoId,perPeriodEntityList,periodCutTypeEnumSetMap,perPeriodGenPreEntity);
    }

    /**
     * Core generation for one file. The pre-entity's status map and existing-period map must be
     * non-null, and the cut-type map must contain both the CUT and NOT_CUT sets. Nothing is
     * appended to perPeriodResultList when the file has no status record, a period is locked,
     * permission is missing or no code numbers come back.
     */
    private void synPerAttPeriod(PeriodTaskDetail periodTaskDetail,long personId, long fileBoId, List<PerPeriodEntity> perPeriodResultList, Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap,
                                PerPeriodGenPreEntity perPeriodGenPreEntity) {
        // 核算状态信息
        Map<Long, AttStateInfoBO> attStateInfoMap = perPeriodGenPreEntity.getAttStateInfoMap();
        AttStateInfoBO attStateInfoBO = attStateInfoMap.get(fileBoId);
        // Without a status record there is no lock or storage date to check against, so the file
        // is failed and skipped before any time points are built.
        if (attStateInfoBO == null) {
            if (periodTaskDetail != null) {
                periodTaskDetail.setTaskDetailState(WTCTaskDetailStatus.FAIL);
                periodTaskDetail.setExInfo(
                        ResManager.loadKDString("核算信息不完整。", "PerAttPeriodGenService_3",
                                "wtc-wtp-business"));
            }
            LOGGER.info("synPerAttPeriod attStateInfoBO is null");
            return;
        }
        // Unsorted start/end points for versions, schedules and entries; empty when any of those
        // inputs is missing.
        List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> timeSeqPointResultData = genPeriodTimeSeqPoint(fileBoId,
                perPeriodGenPreEntity);
        // Used twice: first for every generated period, then, after clearing, only for the new
        // periods that pass the checks.
        List<PerPeriodEntity> perPeriodSubList= Lists.newArrayListWithExpectedSize(timeSeqPointResultData.size());
        periodTimePointTransToPerPeriodEntity(personId, fileBoId, perPeriodSubList, periodCutTypeEnumSetMap,
                timeSeqPointResultData,perPeriodGenPreEntity);
        Set<Long> hasPerFileId = perPeriodGenPreEntity.getHasPerFileId();
        Date lockTo = attStateInfoBO.getLockTo();

        // Stored periods of this file keyed by getLockUniqueKey. Entries removed below stay
        // unchanged; whatever remains at the end is voided. Null when the file has no stored
        // periods.
        Map<String, PerPeriodEntity> existPeriodEntryMap = perPeriodGenPreEntity.getExistPeriodEntryListMap().get(fileBoId);
        List<PerPeriodEntity> handleData = new ArrayList<>();
        Date endDate = null;
        // 只保留从首条开始日期连续的期间
        for (PerPeriodEntity perPeriodEntity : perPeriodSubList) {
            // Stops at the first gap or overlap: a period is kept only when it begins the day
            // after the previous one ends. Example: 1st–15th then 16th–31st are both kept; a
            // period beginning on the 3rd of the next month ends the run, and it and all later
            // periods are dropped.
            if (endDate != null && endDate.compareTo(WTCDateUtils.addDays(perPeriodEntity.getPerAttBeginDate(), -1)) != 0) {
                break;
            }
            handleData.add(perPeriodEntity);
            endDate = perPeriodEntity.getPerAttEndDate();
        }
        // The raw list is emptied so it can collect only the periods that pass the checks below.
        perPeriodSubList.clear();
        // 处理存储属性
        handleStorageData(handleData,attStateInfoBO);

        boolean hasNotAuth = false;
        boolean hasFail = false;
        // Count of contiguous periods before matching; reported as the task total, including
        // periods that turn out to be stored already.
        int perPeriodEntitySizeTotal = handleData.size();
        String attPeriodName = "";
        boolean ignoreCheck = perPeriodGenPreEntity.isIgnoreCheck();
        for (PerPeriodEntity perPeriodEntity : handleData) {
            Long fileId = perPeriodEntity.getFileId();
            // Throws IllegalArgumentException if the version id, entry id or either date is
            // missing.
            String uniqueKey = getLockUniqueKey(perPeriodEntity);
            if(existPeriodEntryMap != null){
                PerPeriodEntity existPerPeriodEntity = existPeriodEntryMap.get(uniqueKey);
                if(existPerPeriodEntity != null){
                    // 已经存在的数据：需要比较是否存储属性是否相同，相同就不用更新，不同就更新；剩余的数据全部需要删除
                    boolean lastStorage = perPeriodEntity.isLastStorage();
                    boolean firstNotStorage = perPeriodEntity.isFirstNotStorage();
                    boolean existLastStorage = existPerPeriodEntity.isLastStorage();
                    boolean existFirstNotStorage = existPerPeriodEntity.isFirstNotStorage();
                    // Same key and same storage flags: the stored row is kept as it is and removed
                    // from the map so it is not voided. Different flags: the stored row is flagged
                    // for update with the new flags and stays in the map. In both cases the
                    // generated period is not added as new.
                    if(lastStorage == existLastStorage && firstNotStorage == existFirstNotStorage){
                        existPeriodEntryMap.remove(uniqueKey);
                    } else {
                        existPerPeriodEntity.setUpdate(true);
                        existPerPeriodEntity.setFirstNotStorage(firstNotStorage);
                        existPerPeriodEntity.setLastStorage(lastStorage);
                    }
                    // Matched periods skip the permission and lock checks below.
                    continue;
                }
            }

            // 免验证跳过，直接到最底部
            if (!ignoreCheck) {
                // hasPerFileId为空时不校验权限
                if (hasPerFileId != null && !hasPerFileId.contains(fileId)) {
                    // One version outside the permitted set stops the loop, and
                    // handlePeriodTaskDetail then discards every new period of this file, not only
                    // this one.
                    hasNotAuth = true;
                    break;
                }
                // 锁定日期不为空
                boolean contains = lockTo != null && perPeriodEntity.getPerAttBeginDate().compareTo(lockTo) <= 0
                        && perPeriodEntity.getPerAttEndDate().compareTo(lockTo) >= 0;
                // 判断锁定日期是否在考勤期间范围内
                if (contains) {
                    // A period whose range includes the lock date, both ends inclusive, fails the
                    // whole file; the entry's name is kept for the message when the name map holds
                    // it. Example: lock date the 10th, period 1st–31st fails; period 11th–31st
                    // passes.
                    hasFail = true;
                    Map<Long, String> periodEntryNameMap = perPeriodGenPreEntity.getPeriodEntryNameMap();
                    if (!CollectionUtils.isEmpty(periodEntryNameMap)) {
                        attPeriodName = periodEntryNameMap.get(perPeriodEntity.getAttPeriodId());
                    }
                    break;
                }
            }

            // 验证通过，放到待操作列表中
            perPeriodSubList.add(perPeriodEntity);
        }
        // perPeriodSubList now holds only the new periods, in timeline order.
        handleData.clear();


        // On lock or permission failure both the new list and the pending voids are emptied here,
        // so from this point an empty perPeriodSubList means there is nothing new to save.
        handlePeriodTaskDetail(perPeriodEntitySizeTotal,periodTaskDetail, perPeriodSubList,existPeriodEntryMap, hasNotAuth, hasFail, attPeriodName);

        // 批量取编码
        String[] batchNumber = CodeRuleServiceHelper.getBatchNumber("wtp_perattperiod", new HRBaseServiceHelper("wtp_perattperiod").generateEmptyDynamicObject(), null, perPeriodSubList.size());
        // Codes are requested in one call, one per new period. A null array, or an empty one while
        // periods are waiting, fails the file and drops both the new periods and the pending
        // voids; with no new periods an empty array is accepted.
        if (batchNumber == null || (batchNumber.length == 0 && !perPeriodSubList.isEmpty())) {
            if (periodTaskDetail != null) {
                periodTaskDetail.setTaskDetailState(WTCTaskDetailStatus.FAIL);
                periodTaskDetail.setExInfo(
                        ResManager.loadKDString("请配置正确的编码规则。", "PerAttPeriodGenService_0",
                                "wtc-wtp-business"));
            }
            perPeriodSubList.clear();
            if(existPeriodEntryMap != null){
                existPeriodEntryMap.clear();
            }
            return;
        }
        // Codes are assigned by list position, so the array must hold at least as many codes as
        // there are new periods.
        for (int i = 0; i < perPeriodSubList.size(); i++) {
            perPeriodSubList.get(i).setNumber(batchNumber[i]);
        }
        // 追加需要作废的已存在数据
        addUpdateExistPerAttPeriod(perPeriodSubList, existPeriodEntryMap);
        // When anything is appended (new periods or voids) the file goes into NOT_CUT unless
        // splitting already put it in CUT. When nothing is appended the file is taken out of CUT,
        // and NOT_CUT is left as it was.
        if(!perPeriodSubList.isEmpty()){
            perPeriodResultList.addAll(perPeriodSubList);
            Set<Long> cutSet = periodCutTypeEnumSetMap.get(PeriodCutTypeEnum.CUT);
            if (!cutSet.contains(fileBoId)) {
                periodCutTypeEnumSetMap.get(PeriodCutTypeEnum.NOT_CUT).add(fileBoId);
            }
        }else {
            Set<Long> cutSet = periodCutTypeEnumSetMap.get(PeriodCutTypeEnum.CUT);
            cutSet.remove(fileBoId);
        }


    }

    /**
     * Marks at most one storage boundary: periods are scanned in order and the scan stops as soon
     * as storagePeriodCoreHandler sets the flag. The re-account time must be non-null once that
     * handler is reached, since it is dereferenced there.
     */
    private void handleStorageData(List<PerPeriodEntity> perPeriodEntityList,AttStateInfoBO attStateInfoBO) {
        Date storageTo = attStateInfoBO.getStorageTo();
        Date allowReAccountTime = attStateInfoBO.getAllowReaccountTime();
        HashMap<String, Boolean> hasSetStorage = Maps.newHashMap();
        // A map holds the flag so the called methods can set it; the loop condition reads it again
        // before each index.
        hasSetStorage.put(SET_STORAGE, Boolean.FALSE);
        for (int i = 0; i < perPeriodEntityList.size() && !Boolean.TRUE.equals(hasSetStorage.get(SET_STORAGE)); i++) {
            PerPeriodEntity perPeriodEntity = perPeriodEntityList.get(i);
            setStorageEarliestAndLast(storageTo, perPeriodEntityList,i, perPeriodEntity,hasSetStorage,allowReAccountTime);
        }
    }

    /**
     * Every entry still in the map gets business status "0" and is appended: both stored rows no
     * generated period matched and stored rows flagged for update above. New rows carry "1" from
     * setPerPeriodEntityProp.
     */
    private void addUpdateExistPerAttPeriod(List<PerPeriodEntity> perPeriodEntityList,
                                            Map<String, PerPeriodEntity> existPeriodEntryMap) {
        if(existPeriodEntryMap != null){
            for (PerPeriodEntity value : existPeriodEntryMap.values()){
                //更新需要作废的数据
                value.setBusinessStatus("0");
                perPeriodEntityList.add(value);
            }
        }

    }

    /**
     * Decides which period receives the storage marks for one index. With no storage date only
     * index 0 is handled. If the first period begins after the storage date, index 0 is handled.
     * If the storage date lies in a period before its end, that period is handled. If it equals
     * the period's end, the next period is handled when there is one.
     */
    private void setStorageEarliestAndLast(Date storageDate, List<PerPeriodEntity> perPeriodEntityList, int index,
                                            PerPeriodEntity perPeriodEntity, Map<String, Boolean> setStorageAttPeriod,Date reAccountDate) {
        Date perAttBeginDate = perPeriodEntity.getPerAttBeginDate();
        Date perAttEndDate = perPeriodEntity.getPerAttEndDate();
        if (storageDate == null) {
            // 存储日期为空时，以首条期间设置首次未存储期间
            if(index == 0){
                storagePeriodCoreHandler(perPeriodEntityList, index, perPeriodEntity, reAccountDate,setStorageAttPeriod);
            }
            // The handler sets the flag, so the outer loop ends after index 0.
            return;
        }
        if(index == 0 && perAttBeginDate.compareTo(storageDate) > 0){
            // 存储日期早于首条期间开始日期
            storagePeriodCoreHandler(perPeriodEntityList, index, perPeriodEntity, reAccountDate,setStorageAttPeriod);
        } else if (perAttBeginDate.compareTo(storageDate) <= 0) {
            // 存储日期大于或等于期间开始日期
            if (perAttEndDate.compareTo(storageDate) > 0) {
                // 如果存储日期早于期间结束日期
                storagePeriodCoreHandler(perPeriodEntityList, index, perPeriodEntity, reAccountDate,setStorageAttPeriod);
            } else if (perAttEndDate.compareTo(storageDate) == 0) {
                // 选取下一条期间更新首次未存储数据，此处需要判断下是否是最后一条记录
                if (index < perPeriodEntityList.size() - 1) {
                    // Example: three consecutive monthly periods with the storage date on the
                    // second one's last day. Index 0 does nothing, and index 1 ends on the storage
                    // date, so index 2 is handled. With an early re-account date, index 2 becomes
                    // first-not-stored and index 1 last-stored.
                    PerPeriodEntity nextReport = perPeriodEntityList.get(index + 1);
                    storagePeriodCoreHandler(perPeriodEntityList, index + 1, nextReport, reAccountDate,setStorageAttPeriod);
                }
            }
        }
        // 如果存储日期不早于最后一条记录的最后一天
        if(index == perPeriodEntityList.size() - 1 && perAttEndDate.compareTo(storageDate) <= 0) {
            //需要把这条数据设置为最后存储，后续更新
            perPeriodEntity.setLastStorage(true);
        }
    }

    /**
     * Applies the marks to the chosen period, or moves them when the re-account date is after that
     * period's end. reAccountDate must be non-null. The stop flag is set on every path.
     */
    private void storagePeriodCoreHandler(List<PerPeriodEntity> perPeriodEntityList, int index,
                                          PerPeriodEntity perPeriodEntity, Date reAccountDate,Map<String, Boolean> setStorageAttPeriod) {
        Date perAttEndDate = perPeriodEntity.getPerAttEndDate();
        // Example: chosen period 1st–31st, re-account date the 15th of the next month, and a later
        // period covers that next month. That later period alone is marked first-not-stored and no
        // period is marked last-stored.
        if (reAccountDate.after(perAttEndDate)) {
            // 重新核算日期晚于期间结束日期，需要取出重新核算日期所在期间
            Integer otherIndex = null;
            // Keeps the last matching index, so if several periods contain the date the latest in
            // list order wins.
            for (int i = 0; i < perPeriodEntityList.size(); i++) {
                PerPeriodEntity other = perPeriodEntityList.get(i);
                if (other.getPerAttBeginDate().compareTo(reAccountDate) <= 0 && other.getPerAttEndDate().compareTo(reAccountDate) >= 0){
                    otherIndex =i;
                }
            }
            // 重新核算日期是否在核算期间内
            if (otherIndex != null) {
                if(otherIndex != index){
                    // 将重新核算日期所在期间标记为首个未存储期间
                    PerPeriodEntity perAttPeriodReport = perPeriodEntityList.get(otherIndex);
                    perAttPeriodReport.setFirstNotStorage(true);
                } else {
                    // 当前期间即重新核算日期所在期间：前一期间为最后存储期间，本期间为首个未存储期间
                    originalStoragePeriodSet(perPeriodEntityList, index, perPeriodEntity);
                }
            } else {
                // 重新核算日期不在任何期间内：前一期间为最后存储期间，本期间为首个未存储期间
                originalStoragePeriodSet(perPeriodEntityList, index, perPeriodEntity);
            }
        } else {
            // 重新核算日期不晚于期间结束日期：前一期间为最后存储期间，本期间为首个未存储期间
            originalStoragePeriodSet(perPeriodEntityList, index, perPeriodEntity);
        }
        setStorageAttPeriod.put(SET_STORAGE, Boolean.TRUE);
    }

    /**
     * Marks the given period first-not-stored and, unless it is the first, the period just before
     * it last-stored; at index 0 no period becomes last-stored.
     */
    private void originalStoragePeriodSet(List<PerPeriodEntity> perPeriodEntityList, int index,
                                    PerPeriodEntity perPeriodEntity) {
        perPeriodEntity.setFirstNotStorage(true);
        // 前一期间为最后存储期间
        if (index >= 1) {
            PerPeriodEntity perReport = perPeriodEntityList.get(index - 1);
            perReport.setLastStorage(true);
        }
    }

    /**
     * Empties the new periods and pending voids on lock or permission failure, then, if a task
     * detail exists, resets its counters and records state and counts. Lock failure takes
     * precedence over missing permission.
     */
    private void handlePeriodTaskDetail(int perPeriodEntitySizeTotal, PeriodTaskDetail periodTaskDetail, List<PerPeriodEntity> perPeriodEntityList, Map<String, PerPeriodEntity> existPeriodEntryMap, boolean hasNotAuth, boolean hasFail, String attPeriodName) {
        if (hasFail || hasNotAuth) {
            // 清空生成结果列表
            perPeriodEntityList.clear();
            if(existPeriodEntryMap != null){
                existPeriodEntryMap.clear();
            }
        }
        if (periodTaskDetail == null) {
            return;
        }
        periodTaskDetail.setPerAttPeriodTotal(perPeriodEntitySizeTotal);
        periodTaskDetail.setPerAttPeriodNotExecute(0L);
        periodTaskDetail.setPerAttPeriodSuccess(0L);
        periodTaskDetail.setPerAttPeriodFail(0L);
        if (hasFail) {
            periodTaskDetail.setTaskDetailState(WTCTaskDetailStatus.FAIL);
            periodTaskDetail.setExInfo(
                    ResManager.loadKDString("期间%s已锁定。", "PerAttPeriodGenService_1",
                            "wtc-wtp-business", new Object[]{attPeriodName}));
            periodTaskDetail.setPerAttPeriodFail(perPeriodEntitySizeTotal);
            if(existPeriodEntryMap != null) {
                existPeriodEntryMap.clear();
            }
        } else if (hasNotAuth) {
            // 无该人员考勤档案的权限
            periodTaskDetail.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT);
            periodTaskDetail.setExInfo(ResManager.loadKDString("无该人员考勤期间的管理权限。",
                    "PerAttPeriodGenService_2", "wtc-wtp-business"));
            periodTaskDetail.setPerAttPeriodNotExecute(perPeriodEntitySizeTotal);
            if(existPeriodEntryMap != null) {
                existPeriodEntryMap.clear();
            }
        } else {
            // Success counts only new periods; not-executed is the rest of the total, which
            // includes periods matched with stored ones. Example: total 5 with 2 already stored
            // gives success 3 and not executed 2.
            periodTaskDetail.setTaskDetailState(WTCTaskDetailStatus.SUCCESS);
            periodTaskDetail.setPerAttPeriodTotal(perPeriodEntitySizeTotal);
            periodTaskDetail.setPerAttPeriodSuccess(perPeriodEntityList.size());
            periodTaskDetail.setPerAttPeriodNotExecute(perPeriodEntitySizeTotal - perPeriodEntityList.size());
        }
    }

    /**
     * Each file version contributes a start and an end point. Each schedule contributes its own
     * start and end plus points from the period entries that fall within it. Returns an empty list
     * when versions, schedules or the entry map are empty, or when any schedule has no entries,
     * discarding points already collected.
     */
    private List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> genPeriodTimeSeqPoint(
            long fileBoId, PerPeriodGenPreEntity perPeriodGenPreEntity) {
        List<AttFileVersionEntity> attFileVersionEntities = perPeriodGenPreEntity.getAttFileVersionMap().get(fileBoId);
        List<PeriodFileSchEntity> periodFileSchEntities = perPeriodGenPreEntity.getPeriodFileSchListMap().get(fileBoId);
        Map<Long, List<PeriodEntryEntity>> periodEntryListMap = perPeriodGenPreEntity.getPeriodEntryListMap();
        if (CollectionUtils.isEmpty(attFileVersionEntities)
                || CollectionUtils.isEmpty(periodFileSchEntities)
                || CollectionUtils.isEmpty(periodEntryListMap)) {
            return Collections.emptyList();
        }
        List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> timeSeqPointResultData = Lists.newArrayListWithExpectedSize(
                attFileVersionEntities.size());
        TimeSeqPointEntity<PeriodTimePointTypeEnum> lastFileTimeSeqPointEntity = null;
        // 查询历史最大结束日期
        Date maxEndDate = WTCHisServiceHelper.getMaxEndDate();
        Date fileMaxEndDate = null;
        for (int i = 0; i < attFileVersionEntities.size(); i++) {
            AttFileVersionEntity attFileVersionEntity = attFileVersionEntities.get(i);
            if (attFileVersionEntity == null) {
                continue;
            }
            addTimePoint(timeSeqPointResultData, attFileVersionEntity, true, PeriodTimePointTypeEnum.FILE);
            if (i == attFileVersionEntities.size() - 1 && attFileVersionEntity.getEndDate()
                    .before(maxEndDate)) {
                // 最后一条档案版本结束日期早于历史最大结束日期时，单独记录其结束时间点
                lastFileTimeSeqPointEntity = new TimeSeqPointEntity<>(attFileVersionEntity.getId(),
                        attFileVersionEntity.getHigherLevelId(),
                        attFileVersionEntity.getEndDate(), false);
                lastFileTimeSeqPointEntity.setTimePointType(PeriodTimePointTypeEnum.FILE);
                // 记录档案结束日期
                fileMaxEndDate = attFileVersionEntity.getEndDate();
            } else {
                addTimePoint(timeSeqPointResultData, attFileVersionEntity, false,
                        PeriodTimePointTypeEnum.FILE);
            }
        }
        // Schedules are read in list order, and eqNext is set when the following schedule has the
        // same period id. The schedule's own start/end points are added only after the entry loop,
        // because addTimePoint copies eqNext and the start and end entry ids that the loop sets.
        for (int i = 0; i < periodFileSchEntities.size(); i++) {
            PeriodFileSchEntity periodFileSchEntity = periodFileSchEntities.get(i);
            Date fileSchStartDate = periodFileSchEntity.getStartDate();
            Date fileSchEndDate = periodFileSchEntity.getEndDate();
            Long periodId = periodFileSchEntity.getPeriodId();
            if (i < periodFileSchEntities.size() - 1) {
                PeriodFileSchEntity nextPeriodFileSchEntity = periodFileSchEntities.get(i + 1);
                if (nextPeriodFileSchEntity != null && nextPeriodFileSchEntity.getPeriodId().equals(periodId)) {
                    periodFileSchEntity.setEqNext(true);
                }
            }

            // True when the last version's end date falls within this schedule, both ends
            // inclusive; only then can one of its entries lend its id to the file-end point.
            boolean fileBtSch =
                    fileMaxEndDate != null && fileSchStartDate != null && fileSchEndDate != null
                            && fileMaxEndDate.compareTo(fileSchStartDate)>=0
                            && fileMaxEndDate.compareTo(fileSchEndDate)<=0;
            // 获取考勤期间下所有的期间条目
            List<PeriodEntryEntity> periodEntryEntities = periodEntryListMap.get(
                    periodFileSchEntity.getId());
            // Entries are looked up by the schedule's own id; a missing list aborts the whole
            // timeline.
            if (CollectionUtils.isEmpty(periodEntryEntities)) {
                return Collections.emptyList();
            }
            // 循环期间条目与考勤档案期间的交集
            Iterator<PeriodEntryEntity> periodEntryEntitiesIterator = periodEntryEntities.iterator();
            while (periodEntryEntitiesIterator.hasNext()) {
                PeriodEntryEntity periodEntryEntity = periodEntryEntitiesIterator.next();
                Date periodEntryEntityStartDate = periodEntryEntity.getStartDate();
                Date periodEntryEntityEndDate = periodEntryEntity.getEndDate();
                // Entries without both dates are ignored. The schedule's start and end dates must
                // be non-null here, since they are compared directly.
                if (periodEntryEntityStartDate == null || periodEntryEntityEndDate == null) {
                    continue;
                }
                // Entry points are added only where they lie inside the schedule. An entry
                // straddling the schedule's start yields only its end point, and the schedule's
                // start point stands in for its beginning.
                if (periodEntryEntityStartDate.compareTo(fileSchStartDate) >= 0
                        && periodEntryEntityStartDate.compareTo(fileSchEndDate) <= 0) {
                    // 期间条目的开始日期在档案期间范围内
                    addTimePoint(timeSeqPointResultData, periodEntryEntity, true,
                            PeriodTimePointTypeEnum.PERIOD_ENTRY);
                }
                if (periodEntryEntityEndDate.compareTo(fileSchStartDate) >= 0
                        && periodEntryEntityEndDate.compareTo(fileSchEndDate) <= 0) {
                    // 期间条目的结束日期在档案期间范围内
                    addTimePoint(timeSeqPointResultData, periodEntryEntity, false,
                            PeriodTimePointTypeEnum.PERIOD_ENTRY);

                }
                if (fileSchStartDate.compareTo(
                        periodEntryEntityStartDate) >= 0 && fileSchStartDate.compareTo(
                        periodEntryEntityEndDate) <= 0) {
                    // 档案期间的开始时间在期间条目范围内，记录期间条目ID
                    periodFileSchEntity.setStartPeriodEntryId(periodEntryEntity.getId());
                }
                if (fileSchEndDate.compareTo(periodEntryEntityStartDate) >= 0
                        && fileSchEndDate.compareTo(periodEntryEntityEndDate) <= 0) {
                    // 档案期间的结束时间在期间条目范围内，记录期间条目ID
                    periodFileSchEntity.setEndPeriodEntryId(periodEntryEntity.getId());
                }
                // Example: last version ends the 20th, schedule 1st–31st, entry 16th–31st. The
                // separate file-end point gets that entry's id, which becomes the attendance
                // period id when the timeline is closed there. If several entries contain the
                // date, the last one iterated wins.
                if (fileMaxEndDate != null && fileBtSch
                        && fileMaxEndDate.compareTo(periodEntryEntityStartDate)>=0
                        && fileMaxEndDate.compareTo(periodEntryEntityEndDate)<=0){
                    // 档案结束日期落在该期间条目内时，记录期间条目ID
                    if (lastFileTimeSeqPointEntity != null) {
                        lastFileTimeSeqPointEntity.setLowerLevelId(periodEntryEntity.getId());
                    }

                }
            }
            //期间档案的起始数据
            addTimePoint(timeSeqPointResultData, periodFileSchEntity, true,
                    PeriodTimePointTypeEnum.FILE_SCH);
            //期间档案的结束数据
            addTimePoint(timeSeqPointResultData, periodFileSchEntity, false,
                    PeriodTimePointTypeEnum.FILE_SCH);
        }

        // The file-end point is appended last; sorting is left to the caller.
        if (lastFileTimeSeqPointEntity != null) {
            timeSeqPointResultData.add(lastFileTimeSeqPointEntity);
        }

        return timeSeqPointResultData;
    }

    /**
     * Walks the sorted timeline once, filling one PerPeriodEntity at a time and appending finished
     * ones through addPerPeriodResult, which returns a fresh entity for the next period. The
     * current version start and current schedule start are carried across points.
     */
    private void periodTimePointTransToPerPeriodEntity(long personId,
                                                       long fileBoId,
                                                       List<PerPeriodEntity> perPeriodSubList,
                                                       Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap,
                                                       List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> timeSeqPointResultData,
                                                       PerPeriodGenPreEntity perPeriodGenPreEntity) {
        Date fileEnd = null;
        List<AttFileVersionEntity> attFileVersionEntities = perPeriodGenPreEntity.getAttFileVersionMap().get(fileBoId);
        if (!CollectionUtils.isEmpty(attFileVersionEntities)) {
            // fileEnd is the latest end date among all versions; every version's end date must be
            // non-null for this sort.
            Comparator<kd.wtc.wtp.business.attperiod.perperiod.model.TimeSeqPartitionEntity> reversed = Comparator.comparing(
                    kd.wtc.wtp.business.attperiod.perperiod.model.TimeSeqPartitionEntity::getEndDate).reversed();
            Optional<AttFileVersionEntity> first = attFileVersionEntities.stream().sorted(reversed).findFirst();
            if (first.isPresent()) {
                fileEnd = first.get().getEndDate();
            }
        }
        PerAttPeriodSysParamVo perAttPeriodSysParams = perPeriodGenPreEntity.getPerAttPeriodSysParams();
        TimeSeqPointEntity<PeriodTimePointTypeEnum> currentFileStartPoint = null;
        TimeSeqPointEntity<PeriodTimePointTypeEnum> currentFileSchStartPoint = null;
        PerPeriodEntity perPeriodEntity = new PerPeriodEntity();
        // Order is by date, then start points before end points on the same day (false sorts
        // before true), then by the type enum's declaration order. A one-day period thus gets its
        // begin before its end is processed.
        Comparator<TimeSeqPointEntity<PeriodTimePointTypeEnum>> comparingTimeSeqPoint = Comparator.comparing(
                TimeSeqPointEntity::getDatePoint);
        Comparator<TimeSeqPointEntity<PeriodTimePointTypeEnum>> comparingStart = Comparator.comparing(
                d -> !d.isStart());
        Comparator<TimeSeqPointEntity<PeriodTimePointTypeEnum>> timeSeqPointEntityComparator = comparingTimeSeqPoint.thenComparing(
                comparingStart).thenComparing(TimeSeqPointEntity::getTimePointType);
        timeSeqPointResultData.sort(timeSeqPointEntityComparator);
        for (TimeSeqPointEntity<PeriodTimePointTypeEnum> timeSeqPointEntity : timeSeqPointResultData) {
            PeriodTimePointTypeEnum timePointType = timeSeqPointEntity.getTimePointType();
            if (fileEnd != null && timeSeqPointEntity.getDatePoint().after(fileEnd)) {
                //时间点大于文件结束日期时 跳出
                return;
            }
            if (PeriodTimePointTypeEnum.FILE == timePointType) {
                if (timeSeqPointEntity.isStart()) {
                    currentFileStartPoint = timeSeqPointEntity;
                    // A version start sets the begin only when none is set, so a version change
                    // mid-period does not move the period's begin.
                    if (perPeriodEntity.getPerAttBeginDate() == null) {
                        setPerAttPeriodBeginDate(perPeriodEntity, timeSeqPointEntity);
                    }
                } else {
                    // 时间点等于档案结束日期时，以当前档案期间起始点按档案结束日期生成期间
                    if (fileEnd != null && timeSeqPointEntity.getDatePoint().compareTo(fileEnd)==0) {
                        // At the final version end the current schedule start point is changed in
                        // place to serve as the closing point. Its date becomes the version end
                        // and its entry id becomes the version end point's lowerLevelId, which
                        // genPeriodTimeSeqPoint sets only on the separate file-end point.
                        // addPerPeriodResult treats it as a schedule end and produces nothing if
                        // that id is null or zero.
                        if (currentFileSchStartPoint != null) {
                            // 将日期节点变更为档案结束日期
                            currentFileSchStartPoint.setDatePoint(timeSeqPointEntity.getDatePoint());
                            currentFileSchStartPoint.setLowerLevelId(timeSeqPointEntity.getLowerLevelId());
                            perPeriodEntity = addPerPeriodResult(personId, perPeriodSubList,
                                    periodCutTypeEnumSetMap, perPeriodEntity,
                                    currentFileSchStartPoint, currentFileStartPoint, perAttPeriodSysParams, fileBoId);
                        }
                    } else {
                        // An intermediate version end is handed to the entity being built;
                        // addPerPeriodResult later counts such ends to decide whether the period
                        // crosses versions.
                        perPeriodEntity.setFileTimeSeqPoint(timeSeqPointEntity);
                    }
                }
            } else if (PeriodTimePointTypeEnum.FILE_SCH == timePointType) {
                if (timeSeqPointEntity.isStart()) {
                    // The current schedule changes only when none is set or the period id differs,
                    // so consecutive schedules of the same period keep the first. The begin is
                    // taken from the schedule only when none is set or it came from a version
                    // start; a begin from an entry start is kept.
                    if (currentFileSchStartPoint == null) {
                        currentFileSchStartPoint = timeSeqPointEntity;
                        if (perPeriodEntity.getPerAttBeginDate() != null && PeriodTimePointTypeEnum.FILE != perPeriodEntity.getStartTimeResourceEnum()) {
                            continue;
                        }
                        setPerAttPeriodBeginDate(perPeriodEntity, timeSeqPointEntity);
                    } else if (!currentFileSchStartPoint.getDataId().equals(timeSeqPointEntity.getDataId())) {
                        currentFileSchStartPoint = timeSeqPointEntity;
                        if (perPeriodEntity.getPerAttBeginDate() != null && PeriodTimePointTypeEnum.FILE != perPeriodEntity.getStartTimeResourceEnum()) {
                            continue;
                        }
                        setPerAttPeriodBeginDate(perPeriodEntity, timeSeqPointEntity);
                    }
                } else {
                    // 与下一档案期间属于同一期间时不在此结束
                    if (!timeSeqPointEntity.isEqNext() && perPeriodEntity.getPerAttEndDate() == null) {
                        // Also skipped when an end date is already set; a fresh entity from
                        // addPerPeriodResult has none.
                        perPeriodEntity = addPerPeriodResult(personId, perPeriodSubList,
                                periodCutTypeEnumSetMap, perPeriodEntity,
                                timeSeqPointEntity, currentFileStartPoint, perAttPeriodSysParams, fileBoId);
                    }
                }
            } else if (PeriodTimePointTypeEnum.PERIOD_ENTRY == timePointType) {
                // An entry start always overwrites the begin, and an entry end always closes the
                // period.
                if (timeSeqPointEntity.isStart()) {
                    // 更新考勤期间开始时间
                    setPerAttPeriodBeginDate(perPeriodEntity, timeSeqPointEntity);
                } else {
                    // 增加考勤期间数据
                    perPeriodEntity = addPerPeriodResult(personId, perPeriodSubList,
                            periodCutTypeEnumSetMap, perPeriodEntity,
                            timeSeqPointEntity, currentFileStartPoint, perAttPeriodSysParams, fileBoId);
                }
            }
        }
    }

    /**
     * Records the begin date and which point type supplied it; the schedule-start branch checks
     * that type.
     */
    private void setPerAttPeriodBeginDate(PerPeriodEntity perPeriodEntity,
                                          TimeSeqPointEntity<PeriodTimePointTypeEnum> timeSeqPointEntity) {
        perPeriodEntity.setPerAttBeginDate(
                timeSeqPointEntity.getDatePoint());
        perPeriodEntity.setStartTimeResourceEnum(timeSeqPointEntity.getTimePointType());
    }

    /**
     * Closes the entity at timeSeqPointEndEntity and always returns a new empty entity for the
     * caller to continue with. Nothing is appended when the list or entity is null, no begin is
     * set, or a schedule end carries no entry id. A null current version start raises a business
     * error.
     */
    private PerPeriodEntity addPerPeriodResult(long personId, List<PerPeriodEntity> perPeriodSubList,
                                               Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap, PerPeriodEntity perPeriodEntity,
                                               TimeSeqPointEntity<PeriodTimePointTypeEnum> timeSeqPointEndEntity,
                                               TimeSeqPointEntity<PeriodTimePointTypeEnum> currentFileStartPoint,
                                               PerAttPeriodSysParamVo perAttPeriodSysParams, long fileBoId) {
        if (perPeriodSubList == null || perPeriodEntity == null || perPeriodEntity.getPerAttBeginDate() == null) {
            return new PerPeriodEntity();
        }

        if (currentFileStartPoint == null) {
            throw new KDBizException("attFile period config error");
        }


        // Schedule end: the period id is the schedule's period id and the entry id comes from
        // lowerLevelId. Entry end: the point's higher-level id and its own id.
        if (PeriodTimePointTypeEnum.FILE_SCH == timeSeqPointEndEntity.getTimePointType()) {
            perPeriodEntity.setPeriodId(timeSeqPointEndEntity.getDataId());
            // 没有对应的期间条目时不生成期间
            if (timeSeqPointEndEntity.getLowerLevelId() == null || timeSeqPointEndEntity.getLowerLevelId() == 0) {
                return new PerPeriodEntity();
            }
            perPeriodEntity.setAttPeriodId(timeSeqPointEndEntity.getLowerLevelId());
        } else {
            perPeriodEntity.setPeriodId(timeSeqPointEndEntity.getHigherLevelId());
            perPeriodEntity.setAttPeriodId(timeSeqPointEndEntity.getId());
        }

        // The entity's version points, with the current version start appended when any exist; the
        // list must be non-null since it is streamed next.
        List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> fileTimeSeqPointList = perPeriodEntity.getFileTimeSeqPointList();
        if (!CollectionUtils.isEmpty(fileTimeSeqPointList)) {
            fileTimeSeqPointList.add(currentFileStartPoint);
        }

        // Only version end points count as cuts; with none, the current version covers the whole
        // period.
        List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> cutFileData = fileTimeSeqPointList.stream().filter(d -> !d.isStart()).collect(Collectors.toList());
        Date datePoint = timeSeqPointEndEntity.getDatePoint();
        if (CollectionUtils.isEmpty(cutFileData)
                || cutFileData.isEmpty()) {
            Long relateFileVersionId = currentFileStartPoint.getId();
            setPerPeriodEntityProp(personId, perPeriodEntity, datePoint, relateFileVersionId, fileBoId);
            perPeriodSubList.add(perPeriodEntity);
        } else {
            // 切分
            if (perAttPeriodSysParams.isCult()) {
                // Splits at each version end. Each segment runs from the day after the previous
                // cut to the version end, with that version's id. The last segment runs to the
                // period end with the id of the last list element, the current version start.
                // Example: entry 1st–31st, version A ends the 15th, version B starts the 16th,
                // giving 1st–15th for A and 16th–31st for B.
                Date startDate = null;
                for (int i = 0; i < cutFileData.size(); i++) {
                    if (i == 0) {
                        startDate = perPeriodEntity.getPerAttBeginDate();
                    }
                    TimeSeqPointEntity<PeriodTimePointTypeEnum> cutFileTimeSeqPoint = cutFileData.get(i);
                    addOneCutPerPeriodEntity(personId, perPeriodSubList, perPeriodEntity, startDate, cutFileTimeSeqPoint.getId(), cutFileTimeSeqPoint.getDatePoint(), fileBoId);
                    startDate = WTCDateUtils.addDays(cutFileTimeSeqPoint.getDatePoint(),1);
                    if (i == (cutFileData.size() - 1)) {
                        addOneCutPerPeriodEntity(personId, perPeriodSubList, perPeriodEntity, startDate, fileTimeSeqPointList.get(fileTimeSeqPointList.size() - 1).getId(), datePoint, fileBoId);
                    }

                }
            } else {
                // 按归属方式取关联的档案版本
                Long relateFileVersionId = getRelateFileVersionId(perAttPeriodSysParams, fileTimeSeqPointList);
                setPerPeriodEntityProp(personId, perPeriodEntity, datePoint, relateFileVersionId, fileBoId);
                perPeriodSubList.add(perPeriodEntity);
            }
            // Any period crossing a version end puts the file in CUT, whether it was split or
            // assigned to one version.
            periodCutTypeEnumSetMap.get(PeriodCutTypeEnum.CUT).add(fileBoId);
        }
        return new PerPeriodEntity();
    }

    /**
     * Fills the fields every new row shares; status "1" marks a row as active, in contrast to the
     * "0" given to voided rows.
     */
    private void setPerPeriodEntityProp(long personId, PerPeriodEntity perPeriodEntity, Date datePoint,
                                        Long relateFileVersionId, Long fileBoId) {
        perPeriodEntity.setBusinessStatus("1");
        perPeriodEntity.setFileBoId(fileBoId);
        perPeriodEntity.setPersonId(personId);
        perPeriodEntity.setPerAttEndDate(datePoint);
        perPeriodEntity.setFileId(relateFileVersionId);
    }

    /**
     * Matching key between generated and stored periods: version id, entry id, begin and end
     * formatted as yyyy-MM-dd, joined by underscores. Throws IllegalArgumentException if any part
     * is null, so it suits only completed periods.
     */
    public String getLockUniqueKey(PerPeriodEntity perPeriodEntity) {
        if (perPeriodEntity.getFileId() == null || perPeriodEntity.getAttPeriodId() == null ||
                perPeriodEntity.getPerAttBeginDate()== null|| perPeriodEntity.getPerAttEndDate() == null) {
            throw new IllegalArgumentException("perAttPeriod  unique param error");
        }
        return WTCStringUtils.joinStr(String.valueOf(perPeriodEntity.getFileId()), "_",
                String.valueOf(perPeriodEntity.getAttPeriodId()),
                "_", HRDateTimeUtils.format(perPeriodEntity.getPerAttBeginDate(),"yyyy-MM-dd"),
                "_", HRDateTimeUtils.format(perPeriodEntity.getPerAttEndDate(),"yyyy-MM-dd"));
    }

    /**
     * Picks one version for an unsplit period that crosses version changes. "1" takes the last
     * point, the current version; "2" takes the first point, the earliest recorded version end.
     * "3" takes the current version when its start day-of-month exceeds belongCustomDay, else the
     * first point; e.g. start on the 16th with custom day 20 picks the first point. Any other
     * value throws.
     */
    private Long getRelateFileVersionId(PerAttPeriodSysParamVo perAttPeriodSysParams,
                                        List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> fileTimeSeqPointList) {
        String belongType = perAttPeriodSysParams.getBelongType();
        TimeSeqPointEntity<PeriodTimePointTypeEnum> leastFileTimeSeqPoint = fileTimeSeqPointList.get(fileTimeSeqPointList.size() - 1);
        if ("1".equals(belongType)) {
            return leastFileTimeSeqPoint.getId();
        } else if ("2".equals(belongType)) {
            return fileTimeSeqPointList.get(0).getId();
        } else if ("3".equals(belongType)) {
            int belongCustomDay = perAttPeriodSysParams.getBelongCustomDay();
            Date datePoint = leastFileTimeSeqPoint.getDatePoint();
            int day = WTCDateUtils.getDay(datePoint);
            if (day > belongCustomDay) {
                return leastFileTimeSeqPoint.getId();
            }
            return fileTimeSeqPointList.get(0).getId();
        } else {
            throw new IllegalArgumentException("perAttPeriodSysParams error");
        }
    }

    private void addOneCutPerPeriodEntity(long personId, List<PerPeriodEntity> perPeriodResultList,
                                          PerPeriodEntity perPeriodEntity, Date startDate, long fileVersionId,
                                          Date datePoint, long fileBoId) {
        // Each segment is a new entity copying only the period and entry ids from the parent; a
        // segment whose end precedes its start is not created.
        if(datePoint.before(startDate)){
            // 结束日期早于开始日期时不生成
            return;
        }
        PerPeriodEntity addPerPeriodEntity = new PerPeriodEntity();
        addPerPeriodEntity.setPeriodId(perPeriodEntity.getPeriodId());
        addPerPeriodEntity.setAttPeriodId(perPeriodEntity.getAttPeriodId());
        addPerPeriodEntity.setPerAttBeginDate(startDate);

        setPerPeriodEntityProp(personId, addPerPeriodEntity, datePoint, fileVersionId, fileBoId);
        perPeriodResultList.add(addPerPeriodEntity);
    }

    /**
     * 添加统计时间点
     * @param resultData 时间轴数据
     * @param timeSeqPartitionEntity 时间分段数据
     * @param start 是否为开始时间
     * @param periodTimePointTypeEnum 时间类型
     */
    private void addTimePoint(List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> resultData,
                              TimeSeqPartitionEntity timeSeqPartitionEntity,
                              boolean start,
                              PeriodTimePointTypeEnum periodTimePointTypeEnum) {
        // Null partitions add no point.
        if (timeSeqPartitionEntity == null) {
            return;
        }
        TimeSeqPointEntity<PeriodTimePointTypeEnum> timeSeqPointEntity = new TimeSeqPointEntity<>(
                timeSeqPartitionEntity.getId(), timeSeqPartitionEntity.getHigherLevelId(),
                getTimePointDate(timeSeqPartitionEntity, start), start);
        timeSeqPointEntity.setTimePointType(periodTimePointTypeEnum);
        // Schedule points also carry the schedule's period id as dataId, its eqNext flag, and the
        // id of the entry containing the schedule's start or end, as set in genPeriodTimeSeqPoint.
        if (PeriodTimePointTypeEnum.FILE_SCH == periodTimePointTypeEnum && timeSeqPartitionEntity instanceof PeriodFileSchEntity) {
            timeSeqPointEntity.setDataId(((PeriodFileSchEntity) timeSeqPartitionEntity).getPeriodId());
            timeSeqPointEntity.setEqNext(((PeriodFileSchEntity) timeSeqPartitionEntity).isEqNext());
            if (start) {
                timeSeqPointEntity.setLowerLevelId(((PeriodFileSchEntity) timeSeqPartitionEntity).getStartPeriodEntryId());
            } else {
                timeSeqPointEntity.setLowerLevelId(((PeriodFileSchEntity) timeSeqPartitionEntity).getEndPeriodEntryId());
            }
        }
        resultData.add(timeSeqPointEntity);
    }

    private Date getTimePointDate(TimeSeqPartitionEntity timeSeqPartitionEntity,
                                  boolean start) {
        // Returns the partition's start date for a start point and its end date otherwise; either
        // may be null.
        if (start) {
            return timeSeqPartitionEntity.getStartDate();
        }
        return timeSeqPartitionEntity.getEndDate();
    }
}
