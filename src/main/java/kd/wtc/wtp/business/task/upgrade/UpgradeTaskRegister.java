/*
 * Holds the ordered list of upgrade task classes that UpgradeTaskManager creates and runs. The
 * static block fills it once when the class loads, and the order of the add calls is the order of
 * execution.
 */
package kd.wtc.wtp.business.task.upgrade;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.business.task.upgrade.UpgradeTask;
import kd.wtc.wtp.business.task.upgrade.account.AccountPlanUpgradeV1;
import kd.wtc.wtp.business.task.upgrade.account.AccountStepUpgradeV1;
import kd.wtc.wtp.business.task.upgrade.attend.AttendConfigUpgradeV1;
import kd.wtc.wtp.business.task.upgrade.attend.AttendRuleUpgradeV1;

/**
 * UpgradeTaskRegister <br>
 * 升级任务注册
 *
 */
public class UpgradeTaskRegister {

    /**
     * 必须使用List,为了保证执行顺序，不可替换
     */
    static final List<Class<? extends UpgradeTask>> TASKS = new ArrayList<>();

    static {
        TASKS.add(AttendRuleUpgradeV1.class);
        TASKS.add(AttendConfigUpgradeV1.class);
        // The plan task, which removes the step from plans, runs before the step task that
        // disables that step.
        TASKS.add(AccountPlanUpgradeV1.class);
        TASKS.add(AccountStepUpgradeV1.class);
    }

}
