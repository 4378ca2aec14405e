/*
 * Clears sign-card application data for a set of attendance files on the wtpm database route. It
 * first deletes task details, record details and record lists whose file field is in the context's
 * attendance-file bo id set. It then loads wtpm_signcardapply bills and edits them in place, in
 * two passes. The first pass drops person entries that point at one of those files. The second
 * pass, run after the first save, removes those files from each org entry's excluded-person list.
 * Both passes save only when at least one bill was loaded.
 */
package kd.wtc.wtp.business.attperson.impl.onbrd;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtp.business.attperson.AttPersonOperate;
import kd.wtc.wtp.common.model.attperson.WTCPersonContext;
import kd.wtc.wtp.common.model.attperson.WTCPersonOperationResult;

/**
 * @Description 补打卡申请回滚
 */
public class SignCardApplyRollBackOperateImpl implements AttPersonOperate {
    /**
     * 日志
     */
    private static final Log LOG = LogFactory.getLog(SignCardApplyRollBackOperateImpl.class);

    /**
     * 获取执行顺序号
     *
     * @return 执行顺序的ID
     */
    @Override
    public int getExeIndex() {
        // 190 sits between the valid-card operate's 180 and the sign-card operate's 200 among the
        // indexes returned in this package.
        return 190;
    }

    /**
     * 获取需连接的DBKey
     *
     * @return 数据库连接Key
     */
    @Override
    public String getDBRouteKey() {
        // The wtpm route matches the wtpm_ prefix of every entity this class deletes or saves.
        return AppMetadataCache.getAppInfoByNumber("wtpm").getDbRoute();
    }

    /**
     * 执行
     *
     * @param wtcPersonContext 人员上下文
     * @return 处理结果
     */
    @Override
    public WTCPersonOperationResult execute(WTCPersonContext wtcPersonContext) {
        // 删除补签卡任务明细
        DeleteServiceHelper.delete("wtpm_signcardtaskdetail", new QFilter[]{new QFilter("attfileboid", "in",
                wtcPersonContext.getAttFileBoIdSet())});
        // 删除补签记录明细
        DeleteServiceHelper.delete("wtpm_signcardexdetail", new QFilter[]{new QFilter("attfileid", "in",
                wtcPersonContext.getAttFileBoIdSet())});
        // 删除补签记录列表
        DeleteServiceHelper.delete("wtpm_signcardlist", new QFilter[]{new QFilter("attfile", "in",
                wtcPersonContext.getAttFileBoIdSet())});

        // 从补签卡申请中移除相关档案的人员分录及排除人员
        Set<Long> attFileBoIdSet = wtcPersonContext.getAttFileBoIdSet();
        // One helper serves both passes, so both load and save the same wtpm_signcardapply entity.
        HRBaseServiceHelper signCardApplyHelper = new HRBaseServiceHelper("wtpm_signcardapply");
        // The filter only picks bills that hold at least one matching person entry; the rows
        // themselves still have to be pruned in memory.
        DynamicObject[] personDys = signCardApplyHelper.loadDynamicObjectArray(
                new QFilter[]{new QFilter("entryentityperson.exteaattfile.boid", "in", attFileBoIdSet)});
        // With no matching bill, nothing is saved.
        if (personDys.length > 0) {
            for (DynamicObject personDy : personDys) {
                DynamicObjectCollection dyColl = personDy.getDynamicObjectCollection("entryentityperson");
                // Keeps only rows whose exteaattfile bo id is outside the set. For example, with
                // set {1001} and rows for 1001 and 1002, only the 1002 row is left.
                dyColl.removeIf(dy -> attFileBoIdSet.contains(WTCDynamicObjectUtils.getBaseDataId(dy,
                        "exteaattfile.boid")));
            }
            // All pruned bills are written back in one save call.
            signCardApplyHelper.save(personDys);
        }
        // This load comes after the first save, so bills touched above are read again with their
        // person entries already pruned.
        DynamicObject[] orgDys = signCardApplyHelper.loadDynamicObjectArray(
                new QFilter[]{new QFilter("entryentityorg.excperson.fbasedataid.boid", "in", attFileBoIdSet)});
        if (orgDys.length > 0) {
            for (DynamicObject orgDy : orgDys) {
                DynamicObjectCollection dyColl = orgDy.getDynamicObjectCollection("entryentityorg");
                if (dyColl != null) {
                    for (DynamicObject entryDy : dyColl) {
                        DynamicObjectCollection excpersonColl = entryDy.getDynamicObjectCollection("excperson");
                        // Only excluded persons whose fbasedataid.boid is in the set are dropped;
                        // exclusions for other files stay in the entry.
                        excpersonColl.removeIf(dy -> attFileBoIdSet.contains(dy.getLong("fbasedataid.boid")));
                    }
                }
            }
            signCardApplyHelper.save(orgDys);
        }
        // Success is returned however many rows or bills were matched, including none.
        return WTCPersonOperationResult.success();
    }
}
