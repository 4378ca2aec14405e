/*
 * Gathers the inputs for generating per-file attendance calculation periods and stages deferred
 * work in the wtp_perattperiodjobdata job table. getPerPeriodGenPreEntity runs its queries in a
 * fixed order: attendance file versions come first, their span bounds the period schedule query,
 * and the schedule query collects the period ids that drive the period entry query. Existing
 * periods, state info and system parameters are then added to the bundle that
 * PerAttPeriodGenService consumes. Job rows of type "5" are handled apart from every other type:
 * saveAndDeleteCutData adds or removes them, processPerAttPeriodFromJobData reads them, and
 * clearDataForTaskEnd and saveJobData leave them alone.
 */
package kd.wtc.wtp.business.attperiod;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attperiod.perperiod.model.AttFileVersionEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.PerPeriodGenPreEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.PeriodEntryEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.PeriodFileSchEntity;
import kd.wtc.wtp.business.attperiod.task.PerAttPeriodGenService;
import kd.wtc.wtp.business.attperiod.task.model.PerPeriodEntity;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.constants.attperiod.AttPeriodConstants;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.enums.attperiod.PeriodCutTypeEnum;
import kd.wtc.wtp.utils.PerAttPeriodUtils;

/**
 * <p>
 * 计算期间任务 查询辅助类
 * </p>
 */
public class PerAttPeriodDataService implements AttPeriodConstants {
    private static final Log LOG = LogFactory.getLog(PerAttPeriodDataService.class);
    /**
     * 实例
     */
    private static final PerAttPeriodDataService INS = WTCAppContextHelper.getBean(PerAttPeriodDataService.class);

    /**
     * 获取服务
     *
     * @return PerAttPeriodDataService
     */
    public static PerAttPeriodDataService getInstance() {
        return INS;
    }

    /**
     * 假勤期间实体
     */
    private static final HRBaseServiceHelper ATTPERIOD_SCHEDULE_HELPER = new HRBaseServiceHelper("wtp_periodschedule");
    /**
     * 假勤期间行
     */
    private static final HRBaseServiceHelper ATTPERIODENTRY_HELPER = new HRBaseServiceHelper("wtp_attperiodentry");
    /**
     * 计算期间实体
     */
    private static final HRBaseServiceHelper PERATTPERIOD_HELPER = new HRBaseServiceHelper("wtp_perattperiod");
    /**
     * 计算期间任务辅助实体
     */
    private static final HRBaseServiceHelper PERATTPERIODJOBDATA_HELPER = new HRBaseServiceHelper("wtp_perattperiodjobdata");
    /**
     * 假勤档案 查询属性列
     */
    private static final String ATTFILE_QUERY_PROPERTY = "id,boid,bsed,bsled,startdate,enddate";

    /**
     * 假勤期间 查询属性列
     */
    private static final String ATTPERIODSCH_QUERY_PROPERTY = "period,attfileid,attfilevid,bsed,bsled";

    /**
     * 假勤期间明细 查询属性列
     */
    private static final String PERIODENTRY_QUERY_PROPERTY = "masterid,entryid,enddate,begindate,name";

    /**
     * 计算期间 查询属性列
     */
    private static final String PERATTPERIOD_QUERY_PROPERTY = "id,startdate,enddate,attfileid,attfilevid,periodentry,laststorage,firstnotstorage";

    /**
     * 通用前置查询数据函数
     *
     * @param fileBoIdList 假勤档案boid List
     * @param startDate    开始日期
     * @param endDate      结束日期
     * @return PerPeriodGenPreEntity
     */
    public PerPeriodGenPreEntity getPerPeriodGenPreEntity(List<Long> fileBoIdList, Date startDate, Date endDate) {
        // An empty bundle, never null, is returned for a null or empty id list, so callers need no
        // null check on the result.
        PerPeriodGenPreEntity perPeriodGenPreEntity = new PerPeriodGenPreEntity();
        if (CollectionUtils.isEmpty(fileBoIdList)) {
            return perPeriodGenPreEntity;
        }
        // Only the count is logged once there are more than 50 ids, e.g. 120 ids logs "120" rather
        // than the whole list.
        LOG.info("PerAttPeriodDataService.getPerPeriodGenPreEntity, startDate={}, endDate={} fileBoIdList={}", startDate, endDate, fileBoIdList.size() > 50 ? fileBoIdList.size() : fileBoIdList);
        // dateMap is an in/out parameter. getFileVersion reads these starting values, both null
        // here, and writes back the earliest version start and latest capped version end. Both
        // stay null when no version is found.
        Map<String, Date> dateMap = new HashMap<>();
        dateMap.put("minStartDate", null);
        dateMap.put("maxEndDate", null);
        // 这里可以获取到最小，和最大的生效日期和生效失效日期
        Map<Long, List<AttFileVersionEntity>> attFileVersionMap = getFileVersion(fileBoIdList, startDate, endDate, dateMap);
        Date minStartDate = dateMap.get("minStartDate");
        Date maxEndDate = dateMap.get("maxEndDate");

        // 假勤期间 这里需要通过上面的最小日期和最大日期来计算
        Set<Long> attPeriodIdSet = Sets.newHashSetWithExpectedSize(fileBoIdList.size());
        // attPeriodIdSet is filled as a side effect of this call, so it must run before
        // getPeriodEntryListMap. When minStartDate or maxEndDate is null, the schedule query has
        // no date limit.
        Map<Long, List<PeriodFileSchEntity>> periodFileSchMap = getPeriodFileSch(fileBoIdList, minStartDate, maxEndDate, attPeriodIdSet);

        // 假勤期间明细查询，需要用到上面的假勤期间id
        Map<Long, List<PeriodEntryEntity>> periodEntryListMap = getPeriodEntryListMap(attPeriodIdSet, startDate, endDate);
        // Existing periods are not limited by date, only by file boid and an available business
        // status.
        Map<Long, Map<String, PerPeriodEntity>> existPeriodEntryListMap = getExistPeriodEntryListMap(fileBoIdList);

        // 获取假勤状态信息
        Map<Long, AttStateInfoBO> attStateInfoBOMap = AttStateInfoService.getInstance().queryAttStateInfoByBoid(fileBoIdList).stream()
                .collect(Collectors.toMap(AttStateInfoBO::getFileBoid, Function.identity(),(a,b) ->a));
        perPeriodGenPreEntity.setAttFileVersionMap(attFileVersionMap);
        perPeriodGenPreEntity.setPeriodFileSchListMap(periodFileSchMap);
        perPeriodGenPreEntity.setPeriodEntryListMap(periodEntryListMap);
        perPeriodGenPreEntity.setExistPeriodEntryListMap(existPeriodEntryListMap);
        perPeriodGenPreEntity.setAttStateInfoMap(attStateInfoBOMap);
        perPeriodGenPreEntity.setPerAttPeriodSysParams(PerAttPeriodUtils.getPerAttPeriodSysParams());
        return perPeriodGenPreEntity;
    }


    /**
     * 假勤期间变更
     *
     * @param attPeriodIdList 假勤期间id 即假勤期间实体中的id
     */
    public void saveJobDataForAttPeriodUpdate(List<Long> attPeriodIdList) {
        // 将对应的假勤档案写入辅助任务表，后续批量同步
        LOG.info("PerAttPeriodDataService.forAttPeriodUpdate start");
        if (CollectionUtils.isEmpty(attPeriodIdList)) {
            return;
        }
        List<Long> fileBoIdList = queryAttPeriodSch(attPeriodIdList);
        // Rows queued here get type "1". Files that already hold a job row of any type other than
        // "5" get no new row.
        saveJobData(fileBoIdList, "1");
    }

    /**
     * Turns period ids into the distinct attendance file boids scheduled on them, using current
     * and valid schedule versions only. It returns an empty mutable list when there is no input or
     * no match.
     */
    private List<Long> queryAttPeriodSch(List<Long> attPeriodIdList) {
        // 根据假勤期间id，查询生效的假勤档案
        List<Long> fileBoIdList = Lists.newArrayListWithExpectedSize(10);
        if (CollectionUtils.isEmpty(attPeriodIdList)) {
            return fileBoIdList;
        }

        // 这里只查询当前有效版本的
        QFilter currentQFilter = WTCHisServiceHelper.isCurrentVersion(false);
        QFilter dataStatusQFilter = WTCHisServiceHelper.dataStatusValidQFilter();
        QFilter attPeriodIdQFilter = new QFilter("period", "in", attPeriodIdList);
        DynamicObject[] attPeriodSchDyArr = ATTPERIOD_SCHEDULE_HELPER.query(ATTPERIODSCH_QUERY_PROPERTY
                , new QFilter[]{attPeriodIdQFilter, dataStatusQFilter, currentQFilter});
        if (attPeriodSchDyArr == null || attPeriodSchDyArr.length == 0) {
            return fileBoIdList;
        }
        // distinct() is needed because one file can have several schedule rows for the given
        // periods.
        return Arrays.stream(attPeriodSchDyArr).map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid"))
                .distinct().collect(Collectors.toList());
    }

    /**
     * Queues one job row per file boid with the given type. It is a no-op for an empty list.
     */
    private void saveJobData(List<Long> fileBoIdList, String type) {
        if(CollectionUtils.isEmpty(fileBoIdList)){
            return;
        }
        // Files that already have a job row the nightly task reads (any type but "5") are skipped.
        // Repeated calls therefore add no duplicate rows.
        QFilter filter = new QFilter("attfileid", "in", fileBoIdList);
        filter.and(new QFilter("type", "!=", "5"));
        Set<Long> existFileIdSet = queryNeedSyncAttFileJobData(filter);
        List<DynamicObject> perAttPeriodJobDataList = Lists.newArrayListWithExpectedSize(fileBoIdList.size());
        for (Long fileBoId : fileBoIdList){
            if (existFileIdSet.contains(fileBoId)){
                continue;
            }
            DynamicObject dy = PERATTPERIODJOBDATA_HELPER.generateEmptyDynamicObject();
            dy.set("attfileid", fileBoId);
            dy.set("type", type);
            perAttPeriodJobDataList.add(dy);
        }
        // When every file already has a row the array is empty. A save failure is logged and
        // rethrown as a KDException that keeps the original cause.
        try {
            PERATTPERIODJOBDATA_HELPER.save(perAttPeriodJobDataList.toArray(new DynamicObject[0]));
        }catch (Exception ex){
            LOG.warn("PerAttPeriodDataService.saveJobData error",ex);
            throw new KDException(ex, new ErrorCode("PerAttPeriodDataService.saveJobData",
                    "PerAttPeriodDataService.forAttPeriodUpdate error"));
        }
    }

    /**
     * 计算期间，
     * @param type 计算的类型
     * @param fileBoIdAndPersonIdMap 假勤档案人员信息，boid-pk-personid
     */
    public void processPerAttPeriod(String type, Map<Long, Long> fileBoIdAndPersonIdMap) {
        // A non-empty type defers the work by queuing job rows. An empty type computes and saves
        // periods at once on the calling thread.
        if (HRStringUtils.isNotEmpty(type)){
            saveJobData(new ArrayList<>(fileBoIdAndPersonIdMap.keySet()), type);
            //存储辅助任务表
        }else {
            processAndSavePerAttPeriodData(fileBoIdAndPersonIdMap);
        }
    }


    /**
     * 任务结束后，清除假勤档案的辅助任务数据（类型为5的除外）
     * @param attFileBoIdSet 假勤档案id
     */
    public void clearDataForTaskEnd(Set<Long> attFileBoIdSet) {
        LOG.info("PerAttPeriodDataService.clearDataForTaskEnd ");
        if (CollectionUtils.isEmpty(attFileBoIdSet)) {
            return;
        }
        // Type "5" rows survive this delete, so the cut markers kept by saveAndDeleteCutData
        // outlive a task run.
        QFilter qFilter = new QFilter("attfileid", "in", attFileBoIdSet);
        qFilter.and("type", "!=", "5");
        PERATTPERIODJOBDATA_HELPER.deleteByFilter(new QFilter[]{qFilter});
    }

    /**
     * 开始真正的处理逻辑了，建议异步进行;
     *
     * @param fileBoIdAndPersonIdMap 假勤档案人员信息
     * @param ignoreCheck            是否忽略校验
     */
    public void processAndSavePerAttPeriodData(Map<Long, Long> fileBoIdAndPersonIdMap, boolean ignoreCheck) {
        LOG.info("PerAttPeriodDataService.processAndSavePerAttPeriodData start fileBoIdAndPersonIdMap={}", fileBoIdAndPersonIdMap);
        if (fileBoIdAndPersonIdMap == null || fileBoIdAndPersonIdMap.size() == 0) {
            return;
        }

        Set<Long> fileBoIdSet = fileBoIdAndPersonIdMap.keySet();
        // The key set is a live view of the map. Any id that checkPeriodSynFile removes from it
        // also leaves fileBoIdAndPersonIdMap, so the query, the loop and the finally block only
        // see the ids that remain.
        PeriodSyncFormService.getInstance().checkPeriodSynFile(fileBoIdSet);
        try {
            // 所有假勤档案都在同步中
            if (CollectionUtils.isEmpty(fileBoIdSet)) {
                LOG.info("PerAttPeriodDataService.processAndSavePerAttPeriodData all fileBo running");
                return;
            }
            // 调用获取查询的初始化数据
            PerPeriodGenPreEntity perPeriodGenPreEntity = getPerPeriodGenPreEntity(new ArrayList<>(fileBoIdAndPersonIdMap.keySet()), null, null);
            // The flag travels to PerAttPeriodGenService inside the bundle rather than as a
            // separate argument.
            perPeriodGenPreEntity.setIgnoreCheck(ignoreCheck);

            // 调用生成计算期间数据
            List<PerPeriodEntity> perPeriodEntityList = Lists.newArrayListWithExpectedSize(10);
            // Both buckets are created up front so the generator can add file ids to either
            // without a null check. The saver receives both alongside the generated periods.
            Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap = Maps.newHashMapWithExpectedSize(2);
            periodCutTypeEnumSetMap.put(PeriodCutTypeEnum.CUT, Sets.newHashSetWithExpectedSize(16));
            periodCutTypeEnumSetMap.put(PeriodCutTypeEnum.NOT_CUT, Sets.newHashSetWithExpectedSize(16));
            // The map key is the file boid and the value is the person id, so the arguments are
            // passed as value first, then key.
            for (Map.Entry<Long, Long> entry : fileBoIdAndPersonIdMap.entrySet()) {
                PerAttPeriodGenService.getInstance().synPerAttPeriod(entry.getValue(), entry.getKey(), perPeriodEntityList, periodCutTypeEnumSetMap, perPeriodGenPreEntity);
            }
            // 将保存到数据，进行保存
            PeriodServiceHelper.getInstance().savePerPeriodDynData(perPeriodEntityList, periodCutTypeEnumSetMap);
            LOG.info("PerAttPeriodDataService.processAndSavePerAttPeriodData end");
        }catch (Exception exception){
            LOG.error(exception);
            throw new KDBizException("PerAttPeriod syn error");
        }finally {
            // Runs on success and failure alike, removing from Redis the ids this call handled.
            // With an empty set there is nothing to remove.
            if (!CollectionUtils.isEmpty(fileBoIdSet)) {
                PeriodSyncFormService.getInstance().removeFileBoIdInRedis(new ArrayList<>(fileBoIdSet));
            }
        }
    }


    /**
     * Same as the two-argument form with checks enabled (ignoreCheck false).
     */
    public void processAndSavePerAttPeriodData(Map<Long, Long> fileBoIdAndPersonIdMap) {
         processAndSavePerAttPeriodData(fileBoIdAndPersonIdMap,false);
    }


    /**
     * 已存在的 计算期间数据
     *
     * @param fileBoIdList 假勤档案boid
     * @return 假勤档案boid - (唯一键 - 计算期间)
     */
    private Map<Long, Map<String, PerPeriodEntity>> getExistPeriodEntryListMap(List<Long> fileBoIdList) {
        // Builds file boid, then lock unique key, then the stored period, for periods whose
        // busistatus is "1".
        Map<Long, Map<String, PerPeriodEntity>> existPeriodEntryListMap = Maps.newHashMapWithExpectedSize(fileBoIdList.size());
        QFilter attFileBoIdQFilter = new QFilter("attfileid", "in", fileBoIdList);
        // 这里只取业务状态为可用的数据
        QFilter dateQFilter = new QFilter("busistatus", "=", "1");
        DynamicObject[] dyArr = PERATTPERIOD_HELPER.query(PERATTPERIOD_QUERY_PROPERTY, new QFilter[]{attFileBoIdQFilter, dateQFilter});
        if (dyArr == null || dyArr.length == 0) {
            return existPeriodEntryListMap;
        }
        // Rows are sorted by start date before insertion. When two periods of one file produce the
        // same lock key, the later-starting one overwrites the earlier in the inner HashMap.
        List<DynamicObject> dyList = Arrays.stream(dyArr).sorted(Comparator.comparing(dy -> dy.getDate("startdate")))
                .collect(Collectors.toList());
        dyList.forEach(dy -> {
            PerPeriodEntity entity = new PerPeriodEntity();
            entity.setPerAttBeginDate(dy.getDate("startdate"));
            entity.setPerAttEndDate(dy.getDate("enddate"));
            entity.setPrimaryId(dy.getLong("id"));
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid");
            entity.setFileBoId(fileBoId);
            entity.setFileId(WTCDynamicObjectUtils.getBaseDataId(dy, "attfilevid"));
            entity.setAttPeriodId(WTCDynamicObjectUtils.getBaseDataId(dy, "periodentry"));
            entity.setFirstNotStorage(dy.getBoolean("firstnotstorage"));
            entity.setLastStorage(dy.getBoolean("laststorage"));
            // Only files with at least one stored period get an inner map, so callers must handle
            // a missing key.
            Map<String, PerPeriodEntity> mapPeriodEntryEntity = existPeriodEntryListMap.computeIfAbsent(fileBoId, value -> new HashMap<>());
            mapPeriodEntryEntity.put(PerAttPeriodGenService.getInstance().getLockUniqueKey(entity), entity);
        });
        return existPeriodEntryListMap;
    }

    /**
     * 假勤期间明细
     *
     * @param attPeriodIdSet 这里需要查询到的假勤期间id
     * @param startDate      查询开始日期
     * @param endDate        查询结束日期
     * @return Map
     */
    private Map<Long, List<PeriodEntryEntity>> getPeriodEntryListMap(Set<Long> attPeriodIdSet, Date startDate, Date endDate) {
        // Groups period entries by their parent period id, each list in ascending begin-date
        // order.
        Map<Long, List<PeriodEntryEntity>> periodEntryListMap = Maps.newHashMapWithExpectedSize(attPeriodIdSet.size());
        if (CollectionUtils.isEmpty(attPeriodIdSet)) {
            return periodEntryListMap;
        }
        QFilter periodIdQFilter = new QFilter("masterid", "in", attPeriodIdSet);
        // 取计算期间开始结束日期在需要计算范围内的数据
        QFilter entryStartAndEndDateQFilter = null;
        // The date window is applied only when both dates are given. It keeps entries overlapping
        // the window with inclusive bounds, e.g. an entry ending on the window's start day is
        // kept.
        if (startDate != null && endDate != null) {
            entryStartAndEndDateQFilter = new QFilter("begindate", "<=", endDate)
                    .and(new QFilter("enddate", ">=", startDate));
        }

        // If the current year is Y, entries beginning after the last day of December of Y+1 are
        // dropped, whatever window was passed.
        Integer nowYear = WTCDateUtils.getNowYear();
        Date lastDayOfMonth = WTCDateUtils.getLastDayOfMonth(nowYear + 1, 12);
        // 只取开始日期不晚于明年12月最后一天的明细
        QFilter periodEntryEndQFilter = new QFilter("begindate", "<=", lastDayOfMonth);
        DynamicObject[] dyArr = queryAttPeriodEntry(PERIODENTRY_QUERY_PROPERTY, new QFilter[]{periodIdQFilter, entryStartAndEndDateQFilter,periodEntryEndQFilter});
        if (dyArr == null || dyArr.length == 0) {
            return periodEntryListMap;
        }
        // Sorting by begin date before grouping means each per-period list is chronological,
        // because ArrayList keeps insertion order.
        List<DynamicObject> dyList = Arrays.stream(dyArr).sorted(Comparator.comparing(dy -> dy.getDate("begindate")))
                .collect(Collectors.toList());
        for (DynamicObject dy : dyList) {
            PeriodEntryEntity entity = new PeriodEntryEntity();
            entity.setEndDate(dy.getDate("enddate"));
            entity.setStartDate(dy.getDate("begindate"));
            entity.setId(dy.getLong("id"));
            entity.setName(dy.getString("name"));
            long attPeriodId = WTCDynamicObjectUtils.getBaseDataId(dy, "masterid");
            entity.setHigherLevelId(attPeriodId);
            List<PeriodEntryEntity> linkedList = periodEntryListMap.computeIfAbsent(attPeriodId, value -> new ArrayList<>());
            linkedList.add(entity);
        }
        return periodEntryListMap;
    }

    /**
     * 获取假勤期间
     *
     * @param fileBoIdList 假勤档案boid
     * @param minStartDate 最小生效日期
     * @param maxEndDate   最大结束日期
     * @param attPeriodIdSet   用于存储假勤期间id后续会用到
     * @return Map
     */
    private Map<Long, List<PeriodFileSchEntity>> getPeriodFileSch(List<Long> fileBoIdList, Date minStartDate, Date maxEndDate, Set<Long> attPeriodIdSet) {
        // Groups current, valid schedule rows by file boid in bsed order and records every period
        // id seen into attPeriodIdSet.
        Map<Long, List<PeriodFileSchEntity>> periodFileSchMap = Maps.newHashMapWithExpectedSize(fileBoIdList.size());
        QFilter currentQFilter = WTCHisServiceHelper.isCurrentVersion(false);
        QFilter dataStatusQFilter = WTCHisServiceHelper.dataStatusValidQFilter();
        QFilter attFileBoIdQFilter = new QFilter("attfileid", "in", fileBoIdList);
        QFilter dateQFilter = null;
        if (minStartDate != null && maxEndDate != null) {
            // This keeps schedules whose range overlaps the version span, both bounds inclusive. When
            // either bound is null the filter stays null and no date limit is applied.
            dateQFilter = new QFilter("bsed", "<=", maxEndDate).and(new QFilter("bsled", ">=", minStartDate));
        }
        DynamicObject[] attPeriodSchDyArr = ATTPERIOD_SCHEDULE_HELPER.query(ATTPERIODSCH_QUERY_PROPERTY
                , new QFilter[]{attFileBoIdQFilter, dateQFilter, dataStatusQFilter, currentQFilter});
        if (attPeriodSchDyArr == null || attPeriodSchDyArr.length <= 0) {
            return periodFileSchMap;
        }
        // Schedules are sorted by bsed so each file's list is chronological when it is handed to
        // the generator.
        List<DynamicObject> attPeriodSchDyList = Arrays.stream(attPeriodSchDyArr).sorted(Comparator.comparing(dy -> dy.getDate("bsed")))
                .collect(Collectors.toList());
        attPeriodSchDyList.forEach(dy -> {
            PeriodFileSchEntity entity = new PeriodFileSchEntity();
            entity.setEndDate(dy.getDate("bsled"));
            entity.setStartDate(dy.getDate("bsed"));
            // Both id and periodId hold the linked period id, not the schedule row's own id. That
            // period id is what the entry query later matches against masterid.
            entity.setId(WTCDynamicObjectUtils.getBaseDataId(dy, "period"));
            entity.setPeriodId(WTCDynamicObjectUtils.getBaseDataId(dy, "period"));
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid");
            entity.setHigherLevelId(fileBoId);
            List<PeriodFileSchEntity> linkedList = periodFileSchMap.computeIfAbsent(fileBoId, value -> new ArrayList<>());
            linkedList.add(entity);
            // The set deduplicates, so a period shared by many files is queried once for its
            // entries.
            attPeriodIdSet.add(entity.getId());
        });
        return periodFileSchMap;
    }

    /**
     * 获取假勤档案
     *
     * @param fileBoIdList 假勤档案boid
     * @param startDate    需要读取的开始日期
     * @param endDate      需要读取的结束日期
     * @param dateMap      用于存储最小开始日期和最大结束日期
     * @return Map
     */
    private Map<Long, List<AttFileVersionEntity>> getFileVersion(List<Long> fileBoIdList, Date startDate, Date endDate, Map<String, Date> dateMap) {
        // Loads file versions with authority checks switched off and groups them by boid in bsed
        // order, while widening the date span kept in dateMap.
        Map<Long, List<AttFileVersionEntity>> attFileVersionMap = Maps.newHashMapWithExpectedSize(fileBoIdList.size());
        AttFileQueryParam param = new AttFileQueryParam();
        param.setStartDate(startDate);
        param.setEndDate(endDate);
        // 这里不做权限控制
        param.setAuthCheck(Boolean.FALSE);
        param.setSetBoIds(new HashSet<>(fileBoIdList));
        param.setProperties(ATTFILE_QUERY_PROPERTY);
        List<DynamicObject> attFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(param);
        if (CollectionUtils.isEmpty(attFileList)) {
            return attFileVersionMap;
        }
        attFileList.sort(Comparator.comparing(dy -> dy.getDate("bsed")));
        Date minStartDate = dateMap.get("minStartDate");
        Date maxEndDate = dateMap.get("maxEndDate");
        for (DynamicObject dy : attFileList) {
            AttFileVersionEntity entity = new AttFileVersionEntity();
            // A version's effective end is the earlier of its enddate and bsled. For example,
            // enddate on day 20 and bsled on day 31 gives day 20.
            entity.setEndDate(WTCDateUtils.getMinDate(dy.getDate("enddate"), dy.getDate("bsled")));
            entity.setStartDate(dy.getDate("bsed"));
            entity.setId(dy.getLong("id"));
            entity.setHigherLevelId(dy.getLong("boid"));
            List<AttFileVersionEntity> linkedList = attFileVersionMap.computeIfAbsent(dy.getLong("boid"), value -> new ArrayList<>());
            linkedList.add(entity);
            // The span grows per version. For example, versions covering days 5–12 and 1–9 give a
            // minimum start of day 1 and a maximum end of day 12. A null running value takes the
            // first version's dates as they are.
            minStartDate = minStartDate == null ? dy.getDate("bsed") : WTCDateUtils.getMinDate(minStartDate, dy.getDate("bsed"));
            maxEndDate = maxEndDate == null ?
                    WTCDateUtils.getMinDate(dy.getDate("enddate"), dy.getDate("bsled")) :
                    WTCDateUtils.getMaxDate(maxEndDate, WTCDateUtils.getMinDate(dy.getDate("enddate"), dy.getDate("bsled")));
        }
        // Written back so getPerPeriodGenPreEntity can bound the schedule query by the span of
        // every version found.
        dateMap.put("minStartDate", minStartDate);
        dateMap.put("maxEndDate", maxEndDate);
        return attFileVersionMap;
    }

    private DynamicObject[] queryAttPeriodEntry(String selectProperty, QFilter[] qFilter) {
        return ATTPERIODENTRY_HELPER.query(selectProperty, qFilter);
    }

    /**
     * 查询假勤档案任务辅助表-需要同步的数据
     *
     * @param filter 条件
     * @return 假勤档案id集合
     */
    public Set<Long> queryNeedSyncAttFileJobData(QFilter filter) {
        // Returns the distinct file boids of job rows matching the filter; several rows for one
        // file collapse to one id.
        DynamicObject[] dyArr = PERATTPERIODJOBDATA_HELPER.query("id,attfileid", new QFilter[]{filter});
        return Arrays.stream(dyArr).map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid")).collect(Collectors.toSet());
    }

    public void processPerAttPeriodFromJobData() {
        LOG.info("PerAttPeriodDataService.processPerAttPeriodJobData start");
        // Only type "5" rows are read here; other types are not picked up by this entry point.
        QFilter typeQFilter = new QFilter("type", "=", "5");
        DynamicObject[] dyArr = PERATTPERIODJOBDATA_HELPER.query("id,attfileid", new QFilter[]{typeQFilter});
        if (dyArr == null || dyArr.length == 0) {
            LOG.info("PerAttPeriodDataService.processPerAttPeriodJobData dyArr is empty");
            return;
        }
        // The set removes duplicate rows per file before the background sync starts.
        Set<Long> attFileBoIdSet = Arrays.stream(dyArr).map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid")).collect(Collectors.toSet());
        PeriodSyncFormService.getInstance().runPeriodSynTaskBackground(attFileBoIdSet);
    }

    /**
     * Builds a new-tab list view of calculation periods. When fileBoIds is non-empty it is stored
     * as a JSON array under "attfile", and this also adds that key to the caller's subCustomParams
     * map.
     */
    public ListShowParameter showPerAttPeriod(String pageId, Map<String, Object> subCustomParams, Set<Long> fileBoIds) {
        if (CollectionUtils.isNotEmpty(fileBoIds)) {
            subCustomParams.put("attfile", JSONArray.toJSONString(fileBoIds));
        }
        // 计算期间列表
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("wtp_perattperiod");
        Map<String, Object> customParams = listShowParameter.getCustomParams();
        // Entries in subCustomParams overwrite any same-named defaults already on the list
        // parameter.
        customParams.putAll(subCustomParams);
        listShowParameter.setCustomParams(customParams);
        listShowParameter.setPageId(pageId);
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.setHasRight(false);
        return listShowParameter;
    }

    /**
     * For CUT, adds a type "5" job row for each file that lacks one. For NOT_CUT, deletes those
     * files' type "5" rows. Any other key, or an empty set, does nothing. Only the key argument
     * picks the branch; the ids come from mapEntry.
     */
    public void saveAndDeleteCutData(Map.Entry<PeriodCutTypeEnum, Set<Long>> mapEntry, PeriodCutTypeEnum key) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_perattperiodjobdata");
        if (PeriodCutTypeEnum.CUT == key) {
            Set<Long> attFileBoIdSet = mapEntry.getValue();
            if (attFileBoIdSet.size() == 0){
                return;
            }
            List<DynamicObject> dyList = Lists.newArrayListWithExpectedSize(attFileBoIdSet.size());
            QFilter filter = new QFilter("attfileid", "in", mapEntry.getValue());
            filter.and(new QFilter("type","=","5"));
            // The existing-row check makes repeated calls add no duplicate type "5" rows for the
            // same file.
            Set<Long> existFileIdSet = PerAttPeriodDataService.getInstance().queryNeedSyncAttFileJobData(filter);
            for (Long attFileBoId : attFileBoIdSet) {
                if (existFileIdSet.contains(attFileBoId)){
                    continue;
                }
                DynamicObject dy = helper.generateEmptyDynamicObject();
                dy.set("type","5");
                dy.set("attfileid", attFileBoId);
                dyList.add(dy);
            }
            helper.save(dyList.toArray(new DynamicObject[0]));
        } else if (PeriodCutTypeEnum.NOT_CUT == key) {
            Set<Long> attFileBoIdSet = mapEntry.getValue();
            if (attFileBoIdSet.size() == 0){
                return;
            }
            // Only type "5" rows are deleted, so job rows queued by saveJobData for the same files
            // are left in place.
            QFilter qFilter = new QFilter("attfileid", "in", attFileBoIdSet);
            qFilter.and(new QFilter("type","=","5"));
            helper.deleteByFilter(qFilter.toArray());
        }
    }
}
