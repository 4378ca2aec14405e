/*
 * Clears batch sign-card data for a set of attendance files on the wtpm route. It deletes
 * supsignpc records, task details and record lists whose file field is in the context's bo id set.
 * It then prunes wtpm_supsignbatch bills in two passes, each with its own load and save. The first
 * pass removes person entries pointing at those files. The second pass removes those files from
 * each org entry's excluded-person list. Despite its name, attFileVidSet holds the same bo ids
 * from getAttFileBoIdSet that the deletes use.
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
 * @Description 补签卡回滚
 */
public class SupSignRollBackOperateImpl implements AttPersonOperate {
    /**
     * 日志
     */
    private static final Log LOG = LogFactory.getLog(SupSignRollBackOperateImpl.class);

    /**
     * 获取执行顺序号
     *
     * @return 执行顺序的ID
     */
    @Override
    public int getExeIndex() {
        // 150 comes after the leave-bill operate's 130 and before the valid-card operate's 180.
        return 150;
    }

    /**
     * 获取需连接的DBKey
     *
     * @return 数据库连接Key
     */
    @Override
    public String getDBRouteKey() {
        // The wtpm route matches the wtpm_ prefix of every entity touched here.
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
        // 删除补签记录（wtpm_supsignpc）
        DeleteServiceHelper.delete("wtpm_supsignpc", new QFilter[]{new QFilter("attfile", "in",
                wtcPersonContext.getAttFileBoIdSet())});
        // 删除补签任务明细
        DeleteServiceHelper.delete("wtpm_supsigntaskdetail", new QFilter[]{new QFilter("attfileboid", "in",
                wtcPersonContext.getAttFileBoIdSet())});
        // 删除补签记录列表
        DeleteServiceHelper.delete("wtpm_supsignlist", new QFilter[]{new QFilter("attfile", "in",
                wtcPersonContext.getAttFileBoIdSet())});
        // 从补签卡批量申请中移除相关档案的人员分录及排除人员
        Set<Long> attFileVidSet = wtcPersonContext.getAttFileBoIdSet();
        // Although named signCardApplyHelper, this helper is bound to wtpm_supsignbatch, not
        // wtpm_signcardapply.
        HRBaseServiceHelper signCardApplyHelper = new HRBaseServiceHelper("wtpm_supsignbatch");
        // Selects only batch bills with a person entry whose exteaattfile bo id is in the set.
        DynamicObject[] personDys = signCardApplyHelper.loadDynamicObjectArray(
                new QFilter[]{new QFilter("entryentityperson.exteaattfile.boid", "in", attFileVidSet)});
        // An empty load skips the save.
        if (personDys.length > 0) {
            for (DynamicObject personDy : personDys) {
                DynamicObjectCollection dyColl = personDy.getDynamicObjectCollection("entryentityperson");
                // Drops a row when its exteaattfile base-data id is in the set. With set {7} and
                // rows for 7 and 8, the row for 8 survives.
                dyColl.removeIf(dy -> attFileVidSet.contains(WTCDynamicObjectUtils.getBaseDataId(dy,
                        "exteaattfile.boid")));
            }
            // Pruned bills are saved together before the org pass reloads them.
            signCardApplyHelper.save(personDys);
        }
        // Reloading after the first save means bills matched by both filters carry the
        // person-entry changes into the second save.
        DynamicObject[] orgDys = signCardApplyHelper.loadDynamicObjectArray(
                new QFilter[]{new QFilter("entryentityorg.excperson.fbasedataid.boid", "in", attFileVidSet)});
        if (orgDys.length > 0) {
            for (DynamicObject orgDy : orgDys) {
                DynamicObjectCollection dyColl = orgDy.getDynamicObjectCollection("entryentityorg");
                // Bills with no org entry collection are left as loaded but are still saved.
                if (dyColl != null) {
                    for (DynamicObject entryDy : dyColl) {
                        DynamicObjectCollection excpersonColl = entryDy.getDynamicObjectCollection("excperson");
                        // Each excluded person is matched on fbasedataid.boid; entries for files
                        // outside the set are kept.
                        excpersonColl.removeIf(dy -> attFileVidSet.contains(dy.getLong("fbasedataid.boid")));
                    }
                }
            }
            // One save for all bills touched in the org pass.
            signCardApplyHelper.save(orgDys);
        }
        // The result carries no count of deleted rows or edited bills.
        return WTCPersonOperationResult.success();
    }
}
