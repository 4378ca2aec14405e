/*
 * Checks the rows of a shift combination for duplicated markers and reports any duplicate through
 * one shared boolean field. verifyShiftPeriod hands each row to checkConflict once for each start,
 * end or rest-point flag set on its linked shift. checkConflict records that flag name in a
 * per-call map and ticks the matching column on the row. verifyTargetTypePeriod loads the full
 * shift type for rows whose type has datatype "C" and looks for repeated week values across them.
 * Neither method resets the shared field, so a true result stays true for later calls on the same
 * instance.
 */
package kd.wtc.wtp.business.timecombination;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TimeCombinationUtils {

    /**
     * 标志变量 建校验用
     */
    private boolean tipflag = false;

    /**
     * 校验班次的开始点、结束点、休息点是否重复，并在班次行上打勾标记
     *
     * @param dynamicObjectCollection 班次实体
     * @return 是否存在重复
     */
    public boolean verifyShiftPeriod(DynamicObjectCollection dynamicObjectCollection) {
        // The map is keyed by field name, not by row, so a second row with the same point flagged
        // counts as a duplicate: if rows A and B both have shiftstarttime set, B's call finds the
        // key and sets tipflag.
        Map<String, Boolean> shiftTimeMap = new HashMap<>(16);
        //存入班次的集合
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            DynamicObject dynamicObjectTime = dynamicObject.getDynamicObject("shiftinner");
            if (dynamicObjectTime == null) {
                continue;
            }
            //开始点是否存在点
            if (dynamicObjectTime.getBoolean("shiftstarttime")) {
                checkConflict(dynamicObject, shiftTimeMap, "shiftstarttime", "shiftstart", true);
            }
            //结束点是否存在点
            if (dynamicObjectTime.getBoolean("shiftendtime")) {
                checkConflict(dynamicObject, shiftTimeMap, "shiftendtime", "shiftend", true);
            }
            //休息点是否存在点
            if (dynamicObjectTime.getBoolean("shiftofftime")) {
                checkConflict(dynamicObject, shiftTimeMap, "shiftofftime", "shiftoff", true);
            }
        }
        return tipflag;
    }

    /**
     * 目标班次时间段校验
     *
     * @param dynamicObjectCollection 班次类型实体
     * @return 是否存在重复
     */
    public boolean verifyTargetTypePeriod(DynamicObjectCollection dynamicObjectCollection) {
        Map<String, Boolean> monthmap = new HashMap<>(16);
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            DynamicObject dynamicObjectTime = dynamicObject.getDynamicObject("typeid");
            if (dynamicObjectTime == null) {
                continue;
            }
            String datatype = dynamicObjectTime.getString("datatype");
            if ("C".equals(datatype)) {
                HRBaseServiceHelper hisServiceHelper = new HRBaseServiceHelper("wtam_shift_type");
                QFilter boFilter = new QFilter("id", "in", dynamicObjectTime.get("masterid"));
                DynamicObject[] oldBoDatas = hisServiceHelper.loadDynamicObjectArray(new QFilter[]{boFilter});
                //星期进行遍历
                DynamicObjectCollection entryentity3 = oldBoDatas[0].getDynamicObjectCollection("entryentity3");
                for (DynamicObject dynamicObject2 : entryentity3) {
                    String month = dynamicObject2.getString("week");
                    if (monthmap.get(month) == null) {
                        monthmap.put(month, true);
                    } else {
                        tipflag = true;
                    }
                }
            }
        }
        return tipflag;
    }

    private void checkConflict(DynamicObject dynamicObject, Map map, String key, String shiftKey, boolean flag) {
        if (map.containsKey(key)) {
            tipflag = true;
        } else {
            map.put(key, true);
        }
        if (flag) {
            dynamicObject.set(shiftKey, "✔");
        }
    }

}
