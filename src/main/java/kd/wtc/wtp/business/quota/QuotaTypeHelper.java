/*
 * Loads a quota type record of entity "wtp_qttype" by primary key through HRBaseServiceHelper.
 * queryUnitByPK reuses that lookup to return the record's "unit" field.
 */
package kd.wtc.wtp.business.quota;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 定额类型服务类
 **/
public class QuotaTypeHelper {

    /**
     * 根据PK获取定额类型
     */
    public static DynamicObject queryById(Long pkId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_qttype");
        return serviceHelper.loadDynamicObject(new QFilter("id", "=", pkId));
    }

    /**
     * 根据PK查询定额单位
     *
     */
    public static String queryUnitByPK(Long pkId) {
        DynamicObject dyn = queryById(pkId);
        // When no record has that id, null is returned instead of failing on the field read.
        if (dyn == null) {
            return null;
        }
        return dyn.getString("unit");
    }
}
