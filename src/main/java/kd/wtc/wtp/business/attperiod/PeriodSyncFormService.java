/*
 * Backs the period-sync pages: it reacts when a sync task ends, opens the per-task result tab, and
 * checks whether a task may be rerun or stopped. It also runs sync jobs in the background. A
 * distributed cache entry holds a JSON set of file boids that are already queued for sync.
 * checkPeriodSynFile adds to that set and removeFileBoIdInRedis removes from it, both under the
 * same class lock. runPeriodSynTaskBackground goes through checkPeriodSynFile before it
 * dispatches, so files already in the set are not queued twice.
 */
package kd.wtc.wtp.business.attperiod;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListView;
import kd.bos.monitor.log.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import kd.wtc.wtp.business.attperiod.task.PeriodSyncTaskParamService;
import kd.wtc.wtp.constants.attperiod.PerAttPeriodKDString;

import org.apache.commons.collections.CollectionUtils;

public class PeriodSyncFormService {

    /**
     * Resolved through the application context, so callers get the managed bean rather than a new
     * object; runPeriodSynTaskBackground also calls through it.
     */
    public static PeriodSyncFormService getInstance() {
        return WTCAppContextHelper.getBean(PeriodSyncFormService.class);
    }

    /**
     * Maps the clicked field to the tab the detail form opens on. Both "number" and the run-person
     * field open "runtab". A field not listed here gives a null tabKey.
     */
    private static final Map<String, String> FIELD_MAPPING = new HashMap<>(4);

    static {
        FIELD_MAPPING.put("number", "runtab");
        FIELD_MAPPING.put("periodsyntask_runattperson", "runtab");
        FIELD_MAPPING.put("periodsyntask_succeedattperson", "successtab");
        FIELD_MAPPING.put("periodsyntask_failedattperson", "failtab");
        FIELD_MAPPING.put("periodsyntask_notrunattperson", "noruntab");
    }

    /**
     * @param pageCache   调度转发页面缓存
     * @param view        当前视图
     * @param plugin      当前插件，用于注册回调函数
     * @param isList      是否列表
     */
    public void periodTaskEndCloseBack(IPageCache pageCache, IFormView view, IFormPlugin plugin, boolean isList) {

        // A stored error message takes priority: it is shown and nothing else happens, not even
        // reading the task id.
        String errMsg = pageCache.get("errMsg");
        if (HRStringUtils.isNotEmpty(errMsg)) {
            view.showTipNotification(errMsg);
            return;
        }

        String taskIdStr = pageCache.get("taskId");
        if (HRStringUtils.isEmpty(taskIdStr)) {
            return;
        }
        // Throws NumberFormatException if the cached id is not a plain number.
        long taskId = Long.parseLong(taskIdStr);
        HRBaseServiceHelper settleHRBaseServiceHelper = new HRBaseServiceHelper("wtp_periodtask");
        String[] taskStatusArr = new String[] {
                WTCTaskStatus.TERMINATED.code,
                WTCTaskStatus.ALL_FINISHED.code,
                WTCTaskStatus.PARTIALLY_FINISHED.code,
                WTCTaskStatus.ALL_ERROR.code,
        };
        // The row matches only while the task is in one of the four end states. A task still
        // running returns null and goes to the refresh/close branch instead of the result dialog.
        QFilter qFilter = new QFilter("taskstatus", "in", taskStatusArr);
        qFilter.and(new QFilter("id", "=", taskId));
        DynamicObject settleTaskDy = settleHRBaseServiceHelper.queryOne("id", new QFilter[] {qFilter});
        if (settleTaskDy != null) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("wtbs_taskresult");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            // When the modal closes, the plugin receives a callback under the key
            // "showdetailcallback".
            formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "showdetailcallback"));
            //设置任务id
            formShowParameter.setCustomParam("taskId", taskId);
            formShowParameter.setCustomParam("category", "wtp_period");
            formShowParameter.setShowTitle(false);
            view.showForm(formShowParameter);
        } else {
            // When isList is true, the view must be an IListView or the cast fails.
            if (isList) {
                ((IListView) view).refresh();
            } else {
                view.close();
            }
        }
    }

    /**
     * 查看周期同步结果
     *
     * @param taskId
     * @param fieldName 字段名称
     * @param view
     */
    public void showViewPeriodByTaskId(Long taskId, String fieldName, IFormView view) {
        // These four fields are exactly the ones showTaskDetail reads.
        String queryFields = String.join(",", "periodsyntask.id", "periodsyntask.taskstatus", "number", "id");
        DynamicObject resultDy = PeriodServiceHelper.getInstance()
            .getPeriodSynTask(new QFilter("periodsyntask", "=", taskId), queryFields);
        showTaskDetail(resultDy, fieldName, view);
    }

    /**
     * Looks up the files by id and collects each one whose boid is already in the shared cache
     * set. It returns their ids and removes those ids from fileVidSet, so the caller's set is
     * changed. Example: cache {10,20}, files (id 1, boid 10) and (id 2, boid 30) returns [1],
     * leaves {2} in the input and stores {10,20,30}. If the cache is missing or empty, every boid
     * is seeded and an empty list is returned.
     */
    public List<Long> checkPeriodSynFile(Set<Long> fileVidSet) {
        List<Long> existsFileVid = new ArrayList<>();
        List<DynamicObject> attFileBoidDys = AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id, boid",
                new ArrayList<>(fileVidSet));
        DistributeSessionlessCache redis = CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache("wtp_periodtaskdetail");
        synchronized (PeriodSyncFormService.class) {
            String fileBoidStrs = redis.get("wtp_periodtaskdetail");
            @SuppressWarnings("unchecked")
            Set<Long> redisSet = JSON.parseObject(fileBoidStrs, Set.class);
            if (redisSet != null && !redisSet.isEmpty()) {
                for (DynamicObject dy : attFileBoidDys) {
                    long boid = dy.getLong("boid");
                    if (redisSet.contains(boid)) {
                        long id = dy.getLong("id");
                        existsFileVid.add(id);
                        fileVidSet.remove(id);
                        continue;
                    }
                    // Records a boid that is not yet queued, so a later call within the hour sees
                    // it as taken.
                    redisSet.add(boid);
                }
            } else {
                redisSet = attFileBoidDys.stream().map(attFileDy -> attFileDy.getLong("boid"))
                        .collect(Collectors.toSet());
            }
            // The whole set is written back with a 3600-second expiry.
            redis.put("wtp_periodtaskdetail", JSON.toJSONString(redisSet), 3600);
        }
        return existsFileVid;
    }

    public void removeFileBoIdInRedis(List<Long> fileBoIdList) {
        DistributeSessionlessCache redisCache = CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache("wtp_periodtaskdetail");
        // Same class-wide lock as checkPeriodSynFile, so the two read-merge-writes do not
        // interleave within this JVM.
        synchronized (PeriodSyncFormService.class) {
            @SuppressWarnings("unchecked")
            Set<Long> set = JSON.parseObject(redisCache.get("wtp_periodtaskdetail"), Set.class);
            // 缓存已过期时无需清理
            if (set == null) {
                return;
            }
            // Drops every cached boid that appears in the given list; boids not cached are
            // ignored.
            set.removeIf(fileBoIdList::contains);
            redisCache.put("wtp_periodtaskdetail", JSON.toJSONString(set));
        }
    }

    /**
     * 判断是否允许重跑或停止重跑
     *
     * @param taskId
     * @param view
     * @param statusList
     * @param statusTips
     * @param checkOpUser
     * @return
     */
    public boolean reRunAndStopValidate(Object taskId, IFormView view, List<String> statusList, String statusTips,
        boolean checkOpUser) {
        // Returns true when the action is blocked and an error has already been shown, and false
        // when it may go ahead. A missing task throws KDException instead.
        DynamicObject taskDy = PeriodServiceHelper.getInstance()
            .getPeriodSynTaskByTaskId(taskId, String.join(",", "periodsyntask.taskstatus", "periodsyntask.creator.id"));
        if (taskDy != null) {
            String taskStatus = taskDy.getString("periodsyntask.taskstatus");
            if (!statusList.contains(taskStatus)) {
                view.showErrorNotification(statusTips);
                return true;
            } else {
                long creatorId = taskDy.getLong("periodsyntask.creator.id");
                // The creator check runs only when checkOpUser is set and the status is already in
                // the allowed list.
                if (checkOpUser && UserServiceHelper.getCurrentUserId() != creatorId) {
                    view.showErrorNotification(PerAttPeriodKDString.onlyReRunYouHaveCreatedTips());
                    return true;
                }
            }
        } else {
            throw new KDException(PerAttPeriodKDString.taskNotCreate());
        }
        return false;
    }

    /**
     * 根据dy显示任务详情
     *
     * @param resultDy
     * @param view
     */
    public void showTaskDetail(DynamicObject resultDy, String fieldName, IFormView view) {
        // A task id of 0 means no sync task is linked yet. NEW, RUNNING and TERMINATING count as
        // unfinished. Either case shows a tip for 3000 ms and opens nothing.
        long taskId = resultDy.getLong("periodsyntask.id");
        if (!HRObjectUtils.isEmpty(taskId) && taskId != 0L) {
            String status = resultDy.getString("periodsyntask.taskstatus");
            if (HRStringUtils.equalsIgnoreCase(WTCTaskStatus.NEW.getCode(), status)
                || HRStringUtils.equalsIgnoreCase(WTCTaskStatus.RUNNING.getCode(), status)
                || HRStringUtils.equalsIgnoreCase(WTCTaskStatus.TERMINATING.getCode(), status)) {
                view.showTipNotification(PerAttPeriodKDString.taskNotFinish(), 3000);
                return;
            }
        } else {
            view.showTipNotification(PerAttPeriodKDString.taskNotCreate(), 3000);
            return;
        }
        String number = resultDy.getString("number");
        String caption = PerAttPeriodKDString.taskViewCaption() + number;
        FormShowParameter parameter = new FormShowParameter();
        parameter.setAppId("wtam");
        // The page id joins the current page id, the form key and the task id, so each task gets
        // its own page id within this view.
        parameter.setPageId(view.getPageId() + "wtp_periodtask" + taskId);
        parameter.setCaption(caption);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId("wtp_periodsyndetail");
        parameter.setCustomParam("tabKey", FIELD_MAPPING.get(fieldName));
        parameter.setCustomParam("id", resultDy.getLong("id"));
        parameter.setCustomParam("task", taskId);
        view.showForm(parameter);
    }

    /**
     * 后台执行周期重算任务，会通过redis过滤掉指定已经在重算中考勤档案
     *
     * @param attFileBoIdSet
     */
    public void runPeriodSynTaskBackground(Set<Long> attFileBoIdSet) {
        // attFileBoIdSet is passed on and loses any entries whose files are already cached. If
        // nothing is left, no task is created.
        PeriodSyncFormService.getInstance().checkPeriodSynFile(attFileBoIdSet);
        if (CollectionUtils.isEmpty(attFileBoIdSet)) {
            return;
        }
        WTCTaskForm wtcTaskForm = PeriodSyncTaskParamService.getInstance()
            .genWTCTaskForm(attFileBoIdSet,
                null,
                null,
                null,
                WTCOrgUnitServiceHelper.getHRDefaultRootOrgId(),
                null);
        Map<String, Object> customParams = wtcTaskForm.getCustomParams();
        // Marks the task form as job-started before it is dispatched under the period task
        // category.
        customParams.put("fromJob", true);
        WTCDistributeTaskHelper.runTaskBackground(TaskCategoryEnum.WTP_PERIOD.getCode(), wtcTaskForm);
    }

}
