/*
 * Loads deduct rules from wtp_qtdeducrule by id and parses each into a QTDeductRule keyed by that
 * id.
 */
package kd.wtc.wtp.business.cumulate;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;

public class QTService {
    public static final HRBaseServiceHelper deductRuleDao = new HRBaseServiceHelper("wtp_qtdeducrule");

    public static Map<Long, QTDeductRule> loadDeductRuleWithVId(Collection<Long> vidList){
        // Null or empty input returns an empty mutable map without querying.
        if (vidList == null || vidList.isEmpty()) {
            return new HashMap<>(16);
        }
        // Ids with no matching row are simply absent from the result.
        DynamicObject[] arr = deductRuleDao.loadDynamicObjectArray(new QFilter("id", "in", vidList).toArray());
        Map<Long, QTDeductRule> res = new HashMap<>(arr.length);
        for (DynamicObject dyn : arr) {
            long vid = dyn.getLong("id");
            // If an id comes back more than once, the first row parsed wins.
            if (!res.containsKey(vid)){
                res.put(vid, QTDeductRule.parse(dyn));
            }

        }
        return res;
    }
}
