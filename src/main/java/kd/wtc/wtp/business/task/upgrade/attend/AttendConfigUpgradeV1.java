/*
 * Moves every attendance config whose attenddays or attenddaysse flag is not "A" over to "A" on
 * both flags. It also adds a default shift-condition JSON where a row needs one. selectConfig
 * loads the candidate rows and upgrade rewrites and saves each one inside a single transaction. A
 * failure on any row rolls back all rows and is rethrown.
 */
package kd.wtc.wtp.business.task.upgrade.attend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.upgrade.UpgradeTask;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class AttendConfigUpgradeV1 implements UpgradeTask {

    /**
     * Serves the wtp_attendconfig entity for both the candidate query and the per-row updateOne
     * calls.
     */
    private final HRBaseServiceHelper configService = new HRBaseServiceHelper("wtp_attendconfig");

    // 查询需要升级的考勤配置
    private List<DynamicObject> selectConfig(){
        // Keeps a row when either flag is not "A". Rows already at "A" on both flags are never
        // loaded, so a second run after a successful one finds nothing to change.
        QFilter filters = new QFilter("attenddays", "!=", "A");
        filters.or(new QFilter("attenddaysse","!=", "A"));
        DynamicObject[] configs = configService.loadDynamicObjectArray(new QFilter[]{filters});
        List<DynamicObject> rets;
        // A null array from the load becomes an empty list, so upgrade loops zero times and still
        // returns true.
        if (configs != null) {
            rets = Arrays.asList(configs);
        } else {
            rets = new ArrayList<>();
        }
        LOGGER.info("selectConfig rets.size: {}", rets.size());
        return rets;
    }

    @Override
    public String uniqueTag() {
        // Returned unchanged on every call, so every run of this task reports the same tag.
        return "kd_1.5.211_wtp_attendconfig_update.task";
    }

    @Override
    public boolean upgrade() {
        // All updateOne calls share this transaction. If any row throws, markRollback undoes the
        // rows already saved, and the error is rethrown as KDBizException. The method therefore
        // returns true only after every selected row is saved.
        try (TXHandle tx = TX.required()) {
            try {
                List<DynamicObject> configs = selectConfig();
                String shiftConditionStr = "{\"conditionList\":[{\"index\":0,\"name\":\"T01\",\"displayParam\":\"日期属性\",\"param\":\"shiftcondition.wtbd_daterangestd.dateattribute\",\"paramType\":\"string\",\"target\":false,\"operators\":\"==\",\"valueType\":\"2\",\"displayValue\":\"工作日\",\"value\":\"DS-0001\",\"valueDataType\":\"enum\",\"objectId\":\"\",\"objectNumber\":\"\"}],\"conditionExpressType\":\"0\",\"conditionExpressList\":[{\"name\":\"T01\"}],\"conditionExpressStr\":\"T01\"}";
                for (DynamicObject config : configs) {
                    String attenddays = config.getString("attenddays");
                    String attenddaysse = config.getString("attenddaysse");
                    String shiftconditionjson = config.getString("shiftconditionjson_tag");
                    boolean setShiftCondition = false;
                    // Because of the query filter, at least one flag is not "A" here. Three cases
                    // follow. Both flags "B" gives true. attenddays "A" and attenddaysse "B" with
                    // an empty JSON gives true through the next check. The same flags with a JSON
                    // already present give false, and that JSON is kept.
                    if (!"A".equals(attenddays) && !"A".equals(attenddaysse)) {
                        // attenddays、attenddaysse 都不为 A 时，设置时间范围为工作日，dateattribute=DS-0001
                        setShiftCondition = true;
                    }

                    if ("A".equals(attenddays) && WTCStringUtils.isEmpty(shiftconditionjson)) {
                        // attenddays 为 A 且未配置班次条件时，设置时间范围为工作日，dateattribute=DS-0001
                        setShiftCondition = true;
                    }

                    if ("A".equals(attenddaysse) && WTCStringUtils.isEmpty(shiftconditionjson)) {
                        // attenddaysse 为 A 且未配置班次条件时，设置时间范围为工作日，dateattribute=DS-0001
                        setShiftCondition = true;
                    }

                    // Both flags are forced to "A" whatever the branches decided, so a saved row
                    // no longer matches the query filter.
                    config.set("attenddays", "A");
                    config.set("attenddaysse", "A");
                    if (setShiftCondition) {
                        // The JSON is written only when one of the checks above fired, so an
                        // existing condition on a row that needs none is left untouched.
                        config.set("shiftconditionjson_tag", "{\"conditionList\":[{\"index\":0,\"name\":\"T01\",\"displayParam\":\"日期属性\",\"param\":\"shiftcondition.wtbd_daterangestd.dateattribute\",\"paramType\":\"string\",\"target\":false,\"operators\":\"==\",\"valueType\":\"2\",\"displayValue\":\"工作日\",\"value\":\"DS-0001\",\"valueDataType\":\"enum\",\"objectId\":\"\",\"objectNumber\":\"\"}],\"conditionExpressType\":\"0\",\"conditionExpressList\":[{\"name\":\"T01\"}],\"conditionExpressStr\":\"T01\"}");
                    }
                    configService.updateOne(config);
                    LOGGER.info("upgrade {}, setShiftCondition: {}", config.getString("name"), setShiftCondition);
                }
            } catch (Exception ex) {
                tx.markRollback();
                LOGGER.error("AttAccountUpgrade error", ex);
                throw new KDBizException(ex, new ErrorCode("", "wtp_attendconfig upgrade exception, " + ex.getMessage()));
            }
        }
        return true;
    }
}
