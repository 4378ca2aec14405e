/*
 * Runs one sharded sub-task of per-person attendance period generation in four timed steps. It
 * builds a working entity from the shard's task details and pre-loaded file data, then generates
 * periods for each detail. It then rolls the detail outcomes into the sub-task statistics and
 * saves everything in one transaction. The PeriodSubTaskDataEntity is the shared state passed
 * through every step, and its period list starts empty and is read back at save time. If the
 * sub-task is flagged as stopped when results are saved, the generated data is not written and
 * every detail is recorded as not accounted.
 */
package kd.wtc.wtp.business.attperiod.task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.helper.WTCValidatorHelper;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;
import kd.wtc.wtp.business.attperiod.PeriodServiceHelper;
import kd.wtc.wtp.business.attperiod.perperiod.model.PerPeriodGenPreEntity;
import kd.wtc.wtp.business.attperiod.task.model.PerPeriodEntity;
import kd.wtc.wtp.business.attperiod.task.model.PeriodSubTaskDataEntity;
import kd.wtc.wtp.business.attperiod.task.model.PeriodTaskDetail;

/**
 * <p>
 * 周期任务数据处理服务
 * </p>
 *
 */
public class PeriodTaskHandleService {

    private static final Log LOG = WTCLogFactory.getLog(PeriodTaskHandleService.class);

    /**
     * 获取实例
     *
     * @return 服务实例
     */
    public static PeriodTaskHandleService getInstance() {
        // Resolves the service through the application context lookup instead of constructing it.
        return WTCAppContextHelper.getBean(PeriodTaskHandleService.class);
    }

    /**
     * 执行核算过程
     *
     * @param requestContext 上下文
     * @param taskParams     任务处理入参
     */
    public void executePerPeriodTask(RequestContext requestContext, WTCTaskParam taskParams) {
        LOG.info("PeriodTaskHandleService start,subTaskId[{}]", taskParams.getTaskId());

        //数据提取
        long paramInit = new Date().getTime();
        // The steps must run in this order, because each later step reads the details, sub-task
        // entity and period list that this call assembles.
        PeriodSubTaskDataEntity entity = initPerPeriodSubTaskDataEntity(requestContext, taskParams);
        // Logs the elapsed milliseconds since the captured start, e.g. a start of 1000 and a now
        // of 1350 logs cost[350]ms.
        costLog("paramInit", paramInit);

        //任务处理
        long execute = new Date().getTime();
        // Per-detail failures are caught inside this call, so statistics and saving still run for
        // the whole shard.
        executePerPeriodTask(entity);
        costLog("execute", execute);

        //任务统计
        long statistics = new Date().getTime();
        // Must follow execution so the detail states are final when they are counted.
        sumAndGenSubTask(entity);
        costLog("statistics", statistics);

        //保存结果
        long saveData = new Date().getTime();
        savePerPeriodData(entity);
        costLog("saveData", saveData);
    }

    /**
     * 任务分批处理
     *
     * @param entity 任务处理入参
     */
    private void executePerPeriodTask(PeriodSubTaskDataEntity entity) {
        //参数校验
        WTCValidatorHelper.verify(entity);
        // Validation runs once for the whole shard, before the loop, not once per detail.
        WTCValidatorHelper.verify(entity.getPerPeriodGenPreEntity());
        //执行任务
        List<PeriodTaskDetail> periodTaskDetails = entity.getPeriodTaskDetails();
        for (PeriodTaskDetail periodTaskDetail : periodTaskDetails) {
            try {
                // Each detail is isolated, so one failing file is marked as failed and the
                // remaining files still run. The exception is logged at error level with
                // the stack trace.
                PerAttPeriodGenService.getInstance().taskSynPerAttPeriod(entity, periodTaskDetail);
            } catch (Exception e) {
                // Only the failing detail's state changes; details already processed keep their
                // outcome.
                periodTaskDetail.setTaskDetailState(WTCTaskDetailStatus.FAIL); //核算失败
                LOG.error("executePerPeriodTaskDetail error", e);
            }
        }
    }

    /**
     * 汇总统计核算子任务
     *
     * @param entity 任务处理入参
     */
    private void sumAndGenSubTask(PeriodSubTaskDataEntity entity) {
        WTCCalSubTaskEntity wtcCalSubTaskEntity = entity.getWtcCalSubTaskEntity();
        //统计核算子任务
        WTCTaskServiceHelper.sumAttPersonCalSubTask(entity.getPeriodTaskDetails(), entity.getWtcCalSubTaskEntity());
        // Counts come from the per-detail states set during execution, and the status becomes
        // FINISHED even when some details failed.
        wtcCalSubTaskEntity.setSubTaskStatus(WTCSubTaskStatus.FINISHED);
    }

    /**
     * 保存周期数据
     *
     * @param entity 任务处理入参
     */
    private void savePerPeriodData(PeriodSubTaskDataEntity entity) {
        // The stop check happens after generation, so on a stop the generated periods are not
        // saved and only detail and sub-task rows are written.
        boolean stop = WTCShardingAbleTask.WTCShardingTaskHelper.isStop(entity.getSubTaskId());
        if (stop) { // 子任务终止
            periodSubTaskStop(entity);
            return;
        }
        // The details are stored as PeriodTaskDetail and handed to the shared task helpers under
        // their WTCCalTaskDetailEntity type.
        List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntityList = entity.getPeriodTaskDetails().stream().map(WTCCalTaskDetailEntity.class::cast).collect(Collectors.toList());
        Date currentDate = new Date();
        WTCCalSubTaskEntity wtcCalSubTaskEntity = entity.getWtcCalSubTaskEntity();
        // Refresh time and end time share one timestamp taken just before the transaction.
        wtcCalSubTaskEntity.setRefreshTime(currentDate);
        wtcCalSubTaskEntity.setEndDate(currentDate);
        //数据入库
        try (TXHandle tx = TX.required()) {
            // Every write below shares one transaction. Any exception marks it for rollback, so
            // dates, detail rows, the sub-task row and period data are undone together. The error
            // is logged with its stack trace and rethrown as a KDBizException carrying only the
            // message.
            try {
                //周期核算日期入库
                handleMainTaskDate(entity);
                //核算子任务信息入库
                WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(wtcCalTaskDetailEntityList, "wtp_period");
                WTCTaskServiceHelper.updateTaskSub("wtp_period", wtcCalSubTaskEntity);
                //周期实体对象入库
                PeriodServiceHelper.getInstance().savePerPeriodDynData(entity.getPerPeriodEntityList(), entity.getPeriodCutTypeEnumSetMap());
                //清理核算成功档案的残留数据
                Set<Long> successFileBoIdSet = wtcCalTaskDetailEntityList.stream()
                        .filter(taskDetailEntity -> WTCTaskDetailStatus.SUCCESS == taskDetailEntity.getTaskDetailState())
                        .map(WTCCalTaskDetailEntity::getAttFileBoId)
                        .collect(Collectors.toSet());
                // Only files whose detail ended in SUCCESS are cleared; failed or unprocessed
                // files keep their residual data.
                PerAttPeriodDataService.getInstance().clearDataForTaskEnd(successFileBoIdSet);
            } catch (Exception e) {
                tx.markRollback();
                LOG.error("savePerPeriodData error", e);
                throw new KDBizException(e.getMessage());
            }
        }
    }

    /**
     * 处理任务主表日期
     *
     * @param entity 任务处理入参
     */
    private void handleMainTaskDate(PeriodSubTaskDataEntity entity) {
        List<PerPeriodEntity> perPeriodEntityList = entity.getPerPeriodEntityList();
        // With no generated periods, no dates are written and the main task's range is left as it
        // was.
        if (perPeriodEntityList == null || perPeriodEntityList.size() == 0) {
            return;
        }
        // Two separate sorts are used because the earliest begin and the latest end can come from
        // different periods, e.g. periods Jan 1–Jan 31 and Dec 15–Feb 10 give Dec 15 and Feb 10.
        // The list is sorted in place, so it ends up ordered by end date.
        perPeriodEntityList.sort(Comparator.comparing(PerAttPeriod::getPerAttBeginDate));
        Date startDate = perPeriodEntityList.get(0).getPerAttBeginDate();
        perPeriodEntityList.sort(Comparator.comparing(PerAttPeriod::getPerAttEndDate));
        Date endDate = perPeriodEntityList.get(perPeriodEntityList.size() - 1).getPerAttEndDate();
        //周期核算日期入库
        PeriodServiceHelper.getInstance().updatePeriodSynResultDate(entity.getTaskId(), startDate, endDate);
        //统计信息更新
        Long bizTaskId = entity.getTaskId();
        // The task is reloaded through the repository and its calculation range is overwritten
        // with the range just computed.
        WTCCalTaskRepository repository = (WTCCalTaskRepository) WTCTaskInstanceHelper.getRepository("wtp_period");
        WTCCalTaskEntity task = (WTCCalTaskEntity) repository.loadTaskByTaskId(bizTaskId, null);
        task.setCalStartDate(startDate);
        task.setCalEndDate(endDate);
        repository.updateTask(task);
    }

    /**
     * 初始化参数entity
     *
     * @return 任务处理入参
     */
    private PeriodSubTaskDataEntity initPerPeriodSubTaskDataEntity(RequestContext requestContext, WTCTaskParam taskParams) {
        // Captured before any data loading, so the sub-task start time also covers preparation.
        Date subTaskStartDate = new Date();
        long taskId = taskParams.getTaskId();
        List<Object> taskShardingDetails = taskParams.getTaskShardingDetails();
        // Each sharding detail is cast to PeriodTaskDetail, so an element of any other type fails
        // here with a ClassCastException.
        List<PeriodTaskDetail> periodTaskDetails = taskShardingDetails.stream()
                .map(PeriodTaskDetail.class::cast).collect(Collectors.toList());
        List<Long> fileBoIdList = periodTaskDetails.stream()
                .map(WTCCalTaskDetailEntity::getAttFileBoId).collect(Collectors.toList());
        //构建前置实体对象
        PerPeriodGenPreEntity perPeriodGenPreEntity = PerAttPeriodDataService.getInstance().getPerPeriodGenPreEntity(fileBoIdList, null, null);
        //构建子任务统计实体对象
        WTCCalSubTaskEntity wtcCalSubTaskEntity = new WTCCalSubTaskEntity();
        wtcCalSubTaskEntity.setStartDate(subTaskStartDate);
        //查询档案版本id
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        // The bo id list may contain duplicates, and the set removes them before querying.
        attFileQueryParam.setSetBoIds(new HashSet<>(fileBoIdList));
        // Only the id property is requested; the returned ids become the file version set stored
        // on the pre-entity.
        attFileQueryParam.setProperties("id");
        Set<Long> fileVersionAuthIdSet = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam)
                .stream().map(d -> d.getLong("id")).collect(Collectors.toSet());
        perPeriodGenPreEntity.setHasPerFileId(fileVersionAuthIdSet);
        //构建入参实体对象
        return new PeriodSubTaskDataEntity(taskParams.getMainTaskId(), taskId, periodTaskDetails, new ArrayList<>(), wtcCalSubTaskEntity, perPeriodGenPreEntity);
    }

    /**
     * 子任务终止，生成统计数据并入库
     *
     * @param entity 任务处理入参
     */
    private void periodSubTaskStop(PeriodSubTaskDataEntity entity) {
        Date currentDate = new Date();
        List<PeriodTaskDetail> periodTaskDetails = entity.getPeriodTaskDetails();
        WTCCalSubTaskEntity wtcCalSubTaskEntity = entity.getWtcCalSubTaskEntity();
        // Persons and files are deduplicated by id, e.g. details (p1,f1), (p1,f2), (p2,f3) give 2
        // persons and 3 files.
        Set<Long> personCollect = periodTaskDetails.stream().map(WTCCalTaskDetailEntity::getAttPersonId).collect(Collectors.toSet());
        int attPersonSize = personCollect.size();
        Set<Long> fileCollect = periodTaskDetails.stream().map(WTCCalTaskDetailEntity::getAttFileId).collect(Collectors.toSet());
        int attFileSize = fileCollect.size();
        wtcCalSubTaskEntity.setTotalAttPerson(attPersonSize); //人员总数
        // Totals and not-run counts are equal and all other counters are zero, so the stopped
        // sub-task reports nothing as processed.
        wtcCalSubTaskEntity.setNotRunAttPerson(attPersonSize); //未核算(未进入整个核算过程的人员都标记为未核算)
        wtcCalSubTaskEntity.setTotalAttFile(attFileSize); //档案总数
        wtcCalSubTaskEntity.setNotRunAttFile(attFileSize); //未核算(未进入整个核算过程的档案都标记为未核算)
        //以下字段数据为0
        wtcCalSubTaskEntity.setRunAttFile(0); //核算中
        wtcCalSubTaskEntity.setFailedAttFile(0); //核算失败
        wtcCalSubTaskEntity.setSucceedAttFile(0); //核算成功
        wtcCalSubTaskEntity.setRunAttPerson(0); //核算中
        wtcCalSubTaskEntity.setFailedAttPerson(0); //核算失败
        wtcCalSubTaskEntity.setSucceedAttPerson(0); //核算成功
        wtcCalSubTaskEntity.setSubTaskStatus(WTCSubTaskStatus.TERMINATED);
        setSubTaskDate(wtcCalSubTaskEntity, currentDate);
        for (PeriodTaskDetail periodTaskDetail : periodTaskDetails) {
            // An existing real start date is kept, and only missing ones take the stop time, so
            // start never comes after end.
            if (periodTaskDetail.getRealCalStartDate() == null) {
                periodTaskDetail.setRealCalStartDate(currentDate);
            }
            periodTaskDetail.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT);
            periodTaskDetail.setRealCalEndDate(currentDate);
        }
        // Unlike the normal save path, this maps each detail through getWTCCalTaskDetailEntity
        // instead of casting it.
        List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntityList = periodTaskDetails.stream().map(PeriodTaskDetail::getWTCCalTaskDetailEntity).collect(Collectors.toList());
        // Both updates share one transaction; a failure rolls back both and is rethrown without
        // being logged here.
        try (TXHandle tx = TX.required()) {
            try {
                //任务明细数据入库
                WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(wtcCalTaskDetailEntityList, "wtp_period");
                //任务子数据入库
                WTCTaskServiceHelper.updateTaskSub("wtp_period", wtcCalSubTaskEntity);
            } catch (Exception e) {
                tx.markRollback();
                throw new KDBizException(e.getMessage());
            }
        }
    }

    /**
     * Stamps the refresh and end times with the same instant.
     */
    private void setSubTaskDate(WTCCalSubTaskEntity wtcCalSubTaskEntity, Date currentDate) {
        wtcCalSubTaskEntity.setRefreshTime(currentDate);
        wtcCalSubTaskEntity.setEndDate(currentDate);
    }

    /**
     * Logged at warn level, so the step timings appear even where info output is filtered out.
     */
    private void costLog(String message, long start) {
        long now = new Date().getTime();
        LOG.warn("PeriodTaskHandleService, step[{}], cost[{}]ms", message, (now - start));
    }
}
