package kd.wtc.wtp.utils;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import kd.wtc.wtbs.wtp.model.perattperiod.PerAttPeriodSysParamVo;

/**
 * <p>
 * 人员考勤期间工具类
 * </p>
 */
public class PerAttPeriodUtils {

    private static final Log LOG = LogFactory.getLog(PerAttPeriodUtils.class);

    private PerAttPeriodUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 人员考勤期间的系统参数: whether a period is cut at file-version boundaries ("iscult"), which
     * version an uncut period belongs to ("belong": 1 the last, 2 the first, 3 by the custom day)
     * and the custom day ("customday"). They are read from the attendance system parameters of the
     * HR root organisation as recorded in wtp_sysparamrecord, which PerAttPeriodParamMsgConsumer
     * keeps up to date. Without a record a period is not cut and belongs to the last version.
     *
     * @return 系统参数
     */
    @SuppressWarnings("unchecked")
    public static PerAttPeriodSysParamVo getPerAttPeriodSysParams() {
        // There is one parameter set for the whole tenant: the HR default root organisation's.
        long rootOrgId = WTCOrgUnitServiceHelper.getHRDefaultRootOrgId();
        DynamicObject record = new HRBaseServiceHelper("wtp_sysparamrecord").queryOne("data", new QFilter("orgid", "=", rootOrgId));
        // A missing record or null data gives an empty map, so every value below falls back to its
        // default.
        Map<String, Object> data = record == null || record.getString("data") == null ? Collections.emptyMap()
                : (Map<String, Object>) SerializationUtils.fromJsonString(record.getString("data"), Map.class);
        PerAttPeriodSysParamVo vo = new PerAttPeriodSysParamVo();
        // With no "iscult", String.valueOf(null) is "null", which parses as false, so the period
        // is not cut. Only "true", case ignored, means cut.
        vo.setCult(Boolean.parseBoolean(String.valueOf(data.get("iscult"))));
        // Without "belong" the default is "1", the last version.
        vo.setBelongType(data.get("belong") == null ? "1" : String.valueOf(data.get("belong")));
        // Without "customday" the default is 0. A value such as "15" parses, but "15.0" or text
        // throws NumberFormatException.
        vo.setBelongCustomDay(data.get("customday") == null ? 0 : Integer.parseInt(String.valueOf(data.get("customday"))));
        LOG.info("PerAttPeriodUtils.getPerAttPeriodSysParams orgId={}, data={}", rootOrgId, data);
        return vo;
    }
}
