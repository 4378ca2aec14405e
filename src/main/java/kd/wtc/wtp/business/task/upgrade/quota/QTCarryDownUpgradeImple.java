/*
 * Backfills the departure-related fields of wtp_qtcarrydown records that have none of them set.
 * process selects those records and reads a unit from the attendance item that matches each
 * record's cdmode. It hands the record and unit to setDepartInfo, which fills all three fields.
 * The whole result array is then written back in one updateDatas call.
 */
package kd.wtc.wtp.business.task.upgrade.quota;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;

public class QTCarryDownUpgradeImple extends AbstractWtcTaskUpgrade {

    private HRBaseServiceHelper qtCarryDownHelper = new HRBaseServiceHelper("wtp_qtcarrydown");
    private final Long DEPART_DAY_ITEM = 1757284541065605120L;
    private final Long DEPART_HOUR_ITEM = 1757285565029428224L;
    @Override
    protected String getJobId() {
        return "3HXTY5X/5UGS";
    }

    @Override
    protected String getScheduleId() {
        return "3HXVKLQ5XQAP";
    }

    /**
     * 为离职相关字段未设置的结转数据补全默认值
     */
    @Override
    protected boolean process() {
        // The three conditions are ANDed, so a record with any one of the fields already filled in
        // is left out of the query.
        QFilter qFilter = new QFilter("dpvestday", QCP.equals, ' ');
        qFilter.and(new QFilter("dpvdelay", QCP.equals, ' '));
        qFilter.and(new QFilter("departduration", QCP.equals, 0));
        DynamicObject[] dynamicObjects = qtCarryDownHelper.query("id,cdmode,pastduration,cdduration,cdpastduration,dpvestday,dpvdelay,departduration",
                new QFilter[]{qFilter});
        if(dynamicObjects != null && dynamicObjects.length > 0) {
            for(DynamicObject dynamicObject : dynamicObjects) {
                String cdmode = dynamicObject.getString("cdmode");
                // Mode A takes its unit from pastduration, and modes B and C take it from
                // cdduration. Other modes, or a missing item, leave the record unchanged, although
                // it is still passed to updateDatas.
                switch (cdmode) {
                    case "A" :
                        DynamicObject attItemdy = dynamicObject.getDynamicObject("pastduration");
                        if(attItemdy != null) {
                            String unit = attItemdy.getString("unit");
                            setDepartInfo(dynamicObject, unit);
                        }
                        break;
                    case "B" :
                    case "C" :
                        attItemdy = dynamicObject.getDynamicObject("cdduration");
                        if(attItemdy != null) {
                            String unit = attItemdy.getString("unit");
                            setDepartInfo(dynamicObject, unit);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        qtCarryDownHelper.updateDatas(dynamicObjects);
        return true;
    }

    /**
     * dpvestday is always set to "A" and dpvdelay to "0". Only a unit of exactly "hour" selects
     * DEPART_HOUR_ITEM; any other unit, including null, falls back to DEPART_DAY_ITEM.
     */
    private void setDepartInfo(DynamicObject dy, String unit){
        dy.set("dpvestday", "A");
        dy.set("dpvdelay", "0");
        if("hour".equals(unit)) {
            dy.set("departduration", DEPART_HOUR_ITEM);
        } else {
            dy.set("departduration", DEPART_DAY_ITEM);
        }
    }
}
