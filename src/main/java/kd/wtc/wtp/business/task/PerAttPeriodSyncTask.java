/*
 * Scheduled task that collects the attendance file ids needing period synchronization, leaving out
 * rows whose type is "5", and hands the whole set to PeriodSyncFormService to run the sync in the
 * background. When no ids are found it logs and returns without starting any sync.
 */
package kd.wtc.wtp.business.task;

import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;
import kd.wtc.wtp.business.attperiod.PeriodSyncFormService;

/**
 * PerAttPeriodSyncTask <br>
 * 考勤期间档案同步定时任务
 *
 */

public class PerAttPeriodSyncTask extends AbstractTask {
    private final static Log LOG = LogFactory.getLog(PerAttPeriodSyncTask.class);


    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        // 构建查询参数，排除类型为5的任务
        LOG.info("PerAttPeriodSyncTask.execute start");
        // The filter compares type against the string "5"; rows of any other type remain
        // candidates.
        QFilter typeQFilter = new QFilter("type", "!=", "5");
        // 查询所有要进行考勤期间档案同步的考勤档案ID
        Set<Long> attFileBoIdSet = PerAttPeriodDataService.getInstance().queryNeedSyncAttFileJobData(typeQFilter);
        if (CollectionUtils.isEmpty(attFileBoIdSet)) {
            LOG.info("PerAttPeriodSyncTask.execute attFileBoIdSet is empty");
            return;
        }
        // 进行考勤期间档案同步
        PeriodSyncFormService.getInstance().runPeriodSynTaskBackground(attFileBoIdSet);
    }

}
