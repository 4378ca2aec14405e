/*
 * Queries attendance periods (name and id) from wtp_attperiod. Each row must be audited, it must
 * be enabled unless disabled ones are requested, and when an org id is given the platform's base
 * data filter for that org is applied.
 */
package kd.wtc.wtp.business.attperiod;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.enums.DataStatus;

/**
 * <p>
 * 考勤期间
 * 公共查询服务类
 * </p>
 */
public class AttPeriodF7Service {

    /**
     * 根据使用组织的id，获取其归属组织下可用的考勤期间列表
     * @param useOrg 使用组织id
     * @param isShowDisable 是否显示不可用的期间, true: 显示, false: 不显示
     * @return 考勤期间列表
     */
    public static DynamicObject[] getAttPeriod(String useOrg, boolean isShowDisable) {
        HRBaseServiceHelper attPeriodHelper = new HRBaseServiceHelper("wtp_attperiod");
        String selects = "name,id";
        // Each condition has a fixed slot, and a slot stays null when its condition does not
        // apply.
        QFilter[] qFilters = new QFilter[3];
        qFilters[0] = new QFilter("status", "=", DataStatus.AUDIT.getCode());
        if(!isShowDisable) {
            qFilters[1] = new QFilter("enable", "=", Boolean.TRUE);
        }
        if(HRStringUtils.isNotEmpty(useOrg)){
            long orgLong = Long.parseLong(useOrg);
            // An empty string or an id of 0 adds no org filter, so periods of every org match. A
            // non-numeric string makes parseLong throw NumberFormatException.
            if(orgLong != 0L) {
                QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("wtp_attperiod", orgLong);
                qFilters[2] = baseDataFilter;
            }
        }
        return attPeriodHelper.query(selects, qFilters);
    }
}
