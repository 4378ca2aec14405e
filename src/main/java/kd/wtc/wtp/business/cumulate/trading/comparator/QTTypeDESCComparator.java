/*
 * Orders line details by their type id's position in the given list, reversed, so the last-listed
 * type comes first; listed types still precede unlisted ones, and unlisted types are ordered by
 * ascending id.
 */
package kd.wtc.wtp.business.cumulate.trading.comparator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;

public class QTTypeDESCComparator implements QTLineDetailComparator {

    private final Map<Long, Integer> indexMap = new HashMap<>(16);

    public QTTypeDESCComparator(List<Long> qtTypeIdList) {
        // Ranks count down from size minus one: for list [30, 10, 20], 30 gets 2, 10 gets 1 and 20
        // gets 0, so type 20 sorts first; a duplicate id keeps its later, smaller rank.
        int idx = qtTypeIdList.size() - 1;
        for (Long typeId : qtTypeIdList) {
            indexMap.put(typeId, idx--);
        }
    }

    @Override
    public int compare(AffluentQTLineDetail o1, AffluentQTLineDetail o2) {
        long qtTypeId1 = o1.getSrc().getQtTypeId();
        long qtTypeId2 = o2.getSrc().getQtTypeId();
        Integer idx1 = indexMap.get(qtTypeId1);
        Integer idx2 = indexMap.get(qtTypeId2);
        if (idx1 != null && idx2 != null) {
            return idx1 - idx2;
        }
        if (idx1 != null) {
            return -1;
        }
        if (idx2 != null) {
            return 1;
        }
        return compareLongAsc(qtTypeId1, qtTypeId2);
    }
}
