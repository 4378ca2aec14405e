/*
 * Runs the registered upgrade tasks once each, in registration order. It first creates an instance
 * of every class in UpgradeTaskRegister.TASKS. Next it rejects the whole run if two tasks share a
 * uniqueTag. Only then does it execute them: a tag already found by isDeploy is skipped, a
 * successful task is recorded with addDeploy, and a task returning false stops the run with an
 * exception. Tags are recorded one task at a time, so tasks that finished before a failure stay
 * recorded and are skipped on the next run.
 */
package kd.wtc.wtp.business.task.upgrade;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.upgrade.UpgradeTask;
import kd.wtc.wtbs.business.upgrade.WTCUpgradeService;

/**
 * UpgradeTaskManager <br>
 * 迭代任务中转实现，升级任务应该都实现有幂等性
 *
 */
public class UpgradeTaskManager extends WTCUpgradeService {
    /**
     * upgrade log
     */
    private static final Log LOGGER = LogFactory.getLog(UpgradeTask.class);

    /**
     * 任务运行
     */
    @Override
    public void runTask() {
        List<UpgradeTask> upgradeTasks = new ArrayList<>(UpgradeTaskRegister.TASKS.size());
        LOGGER.info("UpgradeTaskManager.runTask total task size: {}", UpgradeTaskRegister.TASKS.size());
        for (Class<? extends UpgradeTask> task : UpgradeTaskRegister.TASKS) {
            try {
                // newInstance needs an accessible no-argument constructor; if any class fails, the
                // run aborts before any task executes.
                UpgradeTask upgradeTask = task.newInstance();
                upgradeTasks.add(upgradeTask);
                LOGGER.info("UpgradeTaskManager.runTask task : {}, {}", task.getName(), upgradeTask.uniqueTag());
            } catch (Exception e) {
                throw new KDBizException("wtp runTask " + task.getName() + " newInstance error");
            }
        }
        // 检查脚本不能重复
        Set<String> tags = new HashSet<>(upgradeTasks.size());
        for (UpgradeTask upgradeTask : upgradeTasks) {
            // The check runs before any task executes; for example, tags a, b, a throw on the
            // third task with nothing run.
            if (tags.contains(upgradeTask.uniqueTag())) {
                throw new KDBizException(upgradeTask.getClass().getName() + " duplicate uniqueTag: " + upgradeTask.uniqueTag());
            }
            tags.add(upgradeTask.uniqueTag());
        }
        // 逐个任务执行
        for (UpgradeTask upgradeTask : upgradeTasks) {
            if (isDeploy(upgradeTask.uniqueTag())) {
                LOGGER.info("UpgradeTaskManager.runTask {} deployed, skip...", upgradeTask.uniqueTag());
                continue;
            }
            LOGGER.info("UpgradeTaskManager.runTask {} start...", upgradeTask.uniqueTag());
            boolean success = upgradeTask.upgrade();
            LOGGER.info("UpgradeTaskManager.runTask {} end, result: {}", upgradeTask.uniqueTag(), success);
            // An exception thrown by upgrade itself propagates out directly, and the tag is not
            // recorded.
            if (success) {
                addDeploy(upgradeTask.uniqueTag());
            } else {
                // 某一任务失败后，应该跳出整个任务
                throw new KDBizException("UpgradeTaskManager runTask interrupt, task: " + upgradeTask.uniqueTag());
            }
        }
    }

    /**
     * 数据库升级动作
     */
    @Override
    public void upgradeAction(String ver, String iteration, String dbKey, String sqlFileName) {
        // do nothing
    }
}
