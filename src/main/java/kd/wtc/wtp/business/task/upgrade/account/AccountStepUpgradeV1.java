/*
 * Upgrade task that disables the PD_AT_1020_S step records in wtp_accountsteps and applies a
 * localized discard pattern to their names. It loads the steps whose boid equals that constant and
 * changes only those whose name has no "(". It then writes the whole loaded array back in one
 * update call. Like the plan task, it runs in a required transaction; any exception marks the
 * transaction for rollback and is rethrown as KDBizException.
 */
package kd.wtc.wtp.business.task.upgrade.account;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.upgrade.UpgradeTask;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountSteps;
import kd.wtc.wtbs.common.util.WTCResManager;

/**
 * AccountStepUpgradeV1 <br>
 * 步骤升级。pd_at_1020_s 升级为不可用并且名称附加上 （废弃）
 *
 */
public class AccountStepUpgradeV1 implements UpgradeTask {

    /**
     * This pattern contains a {0} placeholder and is loaded under the same resource key that is
     * later passed to WTCResManager.setLocaleString.
     */
    private final String DISCARD_NAME = ResManager.loadKDString("{0}(废弃)", "AttAccountUpgrade_0", "wtc-wtp-business");

    private final HRBaseServiceHelper accountStepService = new HRBaseServiceHelper("wtp_accountsteps");

    /**
     * 步骤更新
     */
    private void upgradeAccountStep() {
        DynamicObject[] steps = accountStepService.loadDynamicObjectArray(new QFilter[]{new QFilter("boid", "=", PreDataAccountSteps.PD_AT_1020_S)});
        int counter = 0;
        for (DynamicObject step : steps) {
            // Names that already contain "(", including ones that already carry the pattern, are
            // skipped, so a rerun does not apply it twice; such steps are also left enabled.
            if (!step.getString("name").contains("(")) {
                step.set("enable", "0");
                ILocaleString localeName = step.getLocaleString("name");
                // localeName is passed as both source and target, so its values are changed in
                // place before it is set back on the step.
                WTCResManager.setLocaleString(localeName, DISCARD_NAME, "AttAccountUpgrade_0", "wtc-wtp-business", localeName);
                step.set("name", localeName.getLocaleValue());
                // This second set stores the full locale string and replaces the single value set
                // on the line before.
                step.set("name", localeName);
                counter++;
            }
        }
        // Every loaded step is passed to update, including the ones left unchanged.
        accountStepService.update(steps);
        LOGGER.info("upgradeAccountStep counter: {}", counter);
    }

    /**
     * 任务唯一标识
     *
     * @return kd_1.5.211_wtp_accountsteps_update.task
     */
    @Override
    public String uniqueTag() {
        return "kd_1.5.211_wtp_accountsteps_update.task";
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
                upgradeAccountStep();
                return true;
            } catch (Exception ex) {
                tx.markRollback();
                LOGGER.error("AccountStepUpgrade error", ex);
                throw new KDBizException(ex, new ErrorCode("", "wtp_accountsteps upgrade exception, " + ex.getMessage()));
            }
        }
    }
}
