/*
 * Upgrades custom (non-preset) vacation base settings and vacation rule entries with batch SQL
 * against the wtc database. process opens a required transaction and runs upgradeVaBaseSetData,
 * then upgradeVaRuleData, inside it. Any exception marks the transaction for rollback, is logged
 * and is rethrown as a KDBizException, and the handle is closed in every case. The first step
 * gives base settings with an empty timecalctype default values. The second rewrites fisquota and
 * both attendance-item columns of every entry of every non-preset rule.
 */
package kd.wtc.wtp.business.task.upgrade.vacation;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;

import org.apache.commons.lang3.ArrayUtils;

/**
 * @Description 假期基础配置升级
 */
public class VaBaseSetUpgradeImpl extends AbstractWtcTaskUpgrade {


    /**
     * 日志
     */
    private static final Log LOG = LogFactory.getLog(VaBaseSetUpgradeImpl.class);
    /**
     * 基础数据【轮班】
     */
    private static final long SHIFT_ITEM_ID = 1743542207845043200L;

    @Override
    protected String getJobId() {
        return "3G5DZ3PCU+XX";
    }

    @Override
    protected String getScheduleId() {
        return "3G5EE9FYER/K";
    }

    @Override
    public boolean process() {
        LOG.info("VaBaseSetUpgradeImpl start process...");
        // Both steps share this transaction, so a failure in the rule step also rolls back the
        // base-setting writes.
        TXHandle txHandle = TX.required();
        try {
            LOG.info("VaBaseSetUpgradeImpl start ...");
            upgradeVaBaseSetData();
            upgradeVaRuleData();
            LOG.info("VaBaseSetUpgradeImpl end ...");
        } catch (Exception ex) {
            txHandle.markRollback();
            LOG.warn("VaBaseSetUpgradeImpl process error...",ex);
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        } finally {
            txHandle.close();
        }
        return true;
    }


    /**
     * 升级【假期基础配置】（wtp_vabaseset）数据：批量处理【自定义】的【假期基础配置】
     */
    private void upgradeVaBaseSetData() {
        // 1、插入时的sql和参数
        String insertSql = "INSERT INTO T_WTP_VABASESET_A(fid,fisspecialholiday,fbreasttime,fspecialdaytype,fdaterangecondition,fmaxholidaytime,ftimecalctype,fhalfdaytype,fisaheadmax,faheadmaxval,faheadmaxunit)"
            + " VALUES(?,?,?,?,?,?,?,?,?,?,?);";
        // Template for new T_WTP_VABASESET_A rows: the 0L placeholder in slot 0 is replaced by the
        // record's primary key. ftimecalctype and fhalfdaytype default to "A", and the other
        // columns get zero, "0" or a single space.
        Object[] insertParams = {0L, "0", 0, " ", " ", 0, "A", "A", "0", 0, " "};

        // 2、更新时的sql和参数
        String updateSql = "UPDATE T_WTP_VABASESET_A SET ftimecalctype = ?, fhalfdaytype = ? WHERE fid = ?;";
        // Slot 2 is the fid placeholder filled in for each record; both updated columns are set to
        // "A".
        Object[] updateParams = {"A", "A", 0L};

        List<Object[]> insertParamsList = Lists.newArrayList();
        List<Object[]> updateParamList = Lists.newArrayList();
        // 查询字段
        String vaBaseSetProps = String.format("%s,%s,%s,%s", "id", "number", "timecalctype", "halfdaytype");
        // 1、非预设数据
        QFilter isNotSysPreset = new QFilter("issyspreset", QCP.not_equals, "1");
        // 2、计时方式 为空
        QFilter timeCalcTypeIsEmpty =
            new QFilter("timecalctype", QCP.equals, " ").or("timecalctype", QCP.equals, null);
        // 【假期基础配置】帮助类
        HRBaseServiceHelper vaBaseSetHelper = new HRBaseServiceHelper("wtp_vabaseset");
        // 【假期基础配置】数据：非预设数据，计时方式 为空
        DynamicObject[] vaBaseSetArray =
            vaBaseSetHelper.query(vaBaseSetProps, new QFilter[] {isNotSysPreset, timeCalcTypeIsEmpty});
        if (ArrayUtils.isNotEmpty(vaBaseSetArray)) {
            for (DynamicObject obj : vaBaseSetArray) {
                if (obj != null) {
                    // A null timecalctype leads to an insert of the full default row, while the
                    // single-space value leads to an update of the two columns. For pk 1001 with a
                    // null value, the insert parameters become {1001, "0", 0, " ", " ", 0, "A",
                    // "A", "0", 0, " "}.
                    if (obj.get("timecalctype") == null) {
                        // 插入
                        Object[] params = Arrays.copyOf(insertParams, insertParams.length);
                        // id
                        params[0] = obj.getPkValue();
                        insertParamsList.add(params);
                    } else {
                        // 更新
                        Object[] params = Arrays.copyOf(updateParams, updateParams.length);
                        // Each record works on its own copy of the template, so setting the id
                        // here does not change rows already queued.
                        params[2] = obj.getPkValue();
                        updateParamList.add(params);
                    }
                }
            }
            // wtc库
            DBRoute wtcDbRoute = new DBRoute("wtc");
            // 插入
            if (!CollectionUtils.isEmpty(insertParamsList)) {
                // Inserts and updates run as two separate batches, and each batch is skipped when
                // it has no rows.
                DB.executeBatch(wtcDbRoute, insertSql, insertParamsList);
            }
            // 更新
            if (!CollectionUtils.isEmpty(updateParamList)) {
                DB.executeBatch(wtcDbRoute, updateSql, updateParamList);
            }
        }
    }

    /**
     * 升级【假期规则】（wtp_varule）数据：批量处理【自定义】的【假期规则】
     */
    private void upgradeVaRuleData() {
        // 分录 更新语句
        String updateSql =
            "UPDATE t_wtp_varuleentry SET fisquota = ?, ftimebyshiftitemid = ?, ftimebydayitemid = ? WHERE fentryid = ?;";
        // 查询字段
        String vaRuleProps = String.format("%1$s,%2$s,%3$s,%4$s,%5$s,%6$s,%7$s,%8$s", "id", "number", "entryentity",
            "isquota", "timebyshiftitem", "timebydayitem", "deductrule", "vabasesetid");
        // 条件：非预设数据
        QFilter isNotSysPreset = new QFilter("issyspreset", QCP.not_equals, "1");
        // 【假期规则】帮助类
        HRBaseServiceHelper vaRuleHelper = new HRBaseServiceHelper("wtp_varule");
        // 【假期规则】数据
        DynamicObject[] vaRuleArray = vaRuleHelper.query(vaRuleProps, new QFilter[] {isNotSysPreset});
        // Every entry of every non-preset rule gets an update row, even when none of its values
        // change.
        if (ArrayUtils.isNotEmpty(vaRuleArray)) {
            List<Object[]> updateParamsList = Lists.newArrayList();
            for (DynamicObject obj : vaRuleArray) {
                // 【假期规则】分录
                DynamicObjectCollection entryEntity = obj.getDynamicObjectCollection("entryentity");
                if (!CollectionUtils.isEmpty(entryEntity)) {
                    // The parameters start from the entry's current shift and day item IDs, so
                    // items that are already set are written back as they are.
                    for (DynamicObject entry : entryEntity) {
                        // 一部分更新参数
                        Object[] params = {"0", entry.getLong("timebyshiftitem.id"), entry.getLong("timebydayitem.id"),
                            entry.getPkValue()};
                        // 扣减值
                        if (entry.get("deductrule") != null) {
                            // fisquota becomes "1" whenever the entry has a deduction rule;
                            // otherwise it stays "0".
                            params[0] = "1";
                        }
                        // 假期基础配置
                        DynamicObject vaBaseSetDy = entry.getDynamicObject("vabasesetid");
                        // 按班次和按天的考勤项目均为空时，
                        // 根据【假期规则】 -> 【假期基础配置】 -> 计时方式 来更新 【考勤项目】
                        if (vaBaseSetDy != null && entry.get("timebyshiftitem") == null
                            && entry.get("timebydayitem") == null) {
                            // Base-setting timecalctype "A" puts SHIFT_ITEM_ID into
                            // ftimebyshiftitemid, and "B" puts it into ftimebydayitemid. Any other
                            // value leaves both item columns as read.
                            String timeCalcType = vaBaseSetDy.getString("timecalctype");
                            if ("A".equals(timeCalcType)) {
                                params[1] = SHIFT_ITEM_ID;
                            } else if ("B".equals(timeCalcType)) {
                                params[2] = SHIFT_ITEM_ID;
                            }
                        }

                        updateParamsList.add(params);
                    }
                }
            }
            if (!CollectionUtils.isEmpty(updateParamsList)) {
                DBRoute wtcDbRoute = new DBRoute("wtc");
                // All entry updates go to t_wtp_varuleentry in one batch keyed by fentryid.
                DB.executeBatch(wtcDbRoute, updateSql, updateParamsList);
            }
        }
    }
}
