/*
 * Upgrade task that removes the step PD_AT_1020_S from every account plan in wtp_accountplan. It
 * loads all plans and walks each plan's entryentity rows and their subentryentity step rows. It
 * removes any step row whose stepid.id equals that constant and saves only the plans that lost a
 * row. The whole pass runs in one required transaction; any exception marks it for rollback and is
 * rethrown as KDBizException, so upgrade never returns false.
 */
package kd.wtc.wtp.business.task.upgrade.account;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.upgrade.UpgradeTask;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountSteps;

/**
 * AccountPlanUpgradeV1 <br>
 * 方案更新，从方案的步骤分录中移除 PD_AT_1020_S 步骤。
 *
 */
public class AccountPlanUpgradeV1 implements UpgradeTask {

    private final HRBaseServiceHelper accountService = new HRBaseServiceHelper("wtp_accountplan");

    /**
     * 查询全部方案
     *
     * @return 方案列表
     */
    private List<DynamicObject> selectAccount() {
        // The filter 1 = 1 matches every row, so all plans are loaded.
        DynamicObject[] accounts = accountService.loadDynamicObjectArray(new QFilter[]{new QFilter("1", "=", 1)});
        List<DynamicObject> rets;
        // A null array becomes an empty list, so the caller can loop without a null check.
        if (accounts == null) {
            rets = new ArrayList<>();
        } else {
            rets = Arrays.asList(accounts);
        }
        LOGGER.info("selectAccount rets.size: {}", rets.size());
        return rets;
    }

    /**
     * 方案更新
     */
    private void upgradeAccount() {
        List<DynamicObject> accounts = selectAccount();
        int counter = 0;
        for (DynamicObject account : accounts) {
            boolean deleted = false;
            DynamicObjectCollection phaseDys = account.getDynamicObjectCollection("entryentity");
            for (DynamicObject phaseDy : phaseDys) {
                DynamicObjectCollection stepDys = phaseDy.getDynamicObjectCollection("subentryentity");
                // The |= keeps deleted true once any phase has removed a row; for example, a first
                // phase removing nothing and a second removing one step still leave it true.
                deleted |= stepDys.removeIf(object -> PreDataAccountSteps.PD_AT_1020_S.longValue() == object.getLong("stepid.id"));
            }
            // 有修改才更新
            if (deleted) {
                counter++;
                // Plans without changes are not written, so a rerun after a successful pass
                // updates nothing.
                accountService.updateOne(account);
            }
        }
        LOGGER.info("upgradeAccount counter: {}", counter);
    }

    /**
     * 任务唯一标识
     *
     * @return kd_1.5.211_wtp_accountplan_update.task
     */
    @Override
    public String uniqueTag() {
        // UpgradeTaskManager records this tag after success and skips the task when the tag is
        // already recorded, so changing it would make the task run again.
        return "kd_1.5.211_wtp_accountplan_update.task";
    }

    /**
     * 任务处理
     *
     * @return 处理结果
     */
    @Override
    public boolean upgrade() {
        try (TXHandle tx = TX.required()) {
            try {
                upgradeAccount();
                return true;
            } catch (Exception ex) {
                tx.markRollback();
                LOGGER.error("AccountPlanUpgrade error", ex);
                throw new KDBizException(ex, new ErrorCode("", "wtp_accountplan upgrade exception, " + ex.getMessage()));
            }
        }
    }

}
