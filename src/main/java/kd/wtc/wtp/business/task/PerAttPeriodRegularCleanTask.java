/*
 * Scheduled task that deletes attendance period records whose business status is "0". It queries
 * their ids and passes them to PeriodServiceHelper.checkPerAttPeriodReferences with false. It then
 * deletes whatever ids that call returns from wtp_perattperiod. Each stage logs and returns early
 * when its list is empty, so delete is never called with nothing to delete.
 */
package kd.wtc.wtp.business.task;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtp.business.attperiod.PeriodServiceHelper;

/**
 * 定时清理无效的考勤期间档案
 */
public class PerAttPeriodRegularCleanTask extends AbstractTask {

    /**
     * The logger is created for PerAttPeriodSyncTask's class, so these messages appear under that
     * logger name.
     */
    private static final Log LOG = LogFactory.getLog(PerAttPeriodSyncTask.class);

    /**
     * 执行自定义任务
     *
     * @param requestContext 上下文信息
     * @param map            参数信息
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOG.debug("PerAttPeriodRegularCleanTask start");
        // 查询业务状态为0的考勤期间档案
        PerAttPeriodQueryParam queryParam = new PerAttPeriodQueryParam();
        queryParam.setBusiStatus("0");
        // Only the id property is loaded, since nothing else of each record is read.
        queryParam.setProperties("id");
        List<DynamicObject> perAttPeriodList = PerAttPeriodQueryServiceImpl.getInstance().
                queryPerAttPeriodDy(queryParam);
        if (CollectionUtils.isEmpty(perAttPeriodList)) {
            LOG.debug("PerAttPeriodRegularCleanTask.invalidPerAttPeriodId is empty.");
            return;
        }
        // distinct drops repeated ids; for example, records with ids 5, 5 and 7 give the array [5,
        // 7].
        Object[] invalidPerAttPeriodId = perAttPeriodList.stream()
                .map(dy -> dy.get("id"))
                .distinct()
                .toArray();
        LOG.debug("PerAttPeriodRegularCleanTask.invalidPerAttPeriodId : " + Arrays.toString(invalidPerAttPeriodId));

        List<Object> deleteList = PeriodServiceHelper.getInstance()
                .checkPerAttPeriodReferences(invalidPerAttPeriodId, false);
        if (CollectionUtils.isEmpty(deleteList)) {
            LOG.debug("PerAttPeriodRegularCleanTask.deleteList is empty.");
            return;
        }
        LOG.debug("PerAttPeriodRegularCleanTask.deleteList : " + deleteList.toString());
        // 删除无用的考勤期间档案
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_perattperiod");
        // Deletion uses the ids returned by the reference check, not the full queried set.
        hrBaseServiceHelper.delete(deleteList.toArray());
        LOG.debug("PerAttPeriodRegularCleanTask end");
    }
}
