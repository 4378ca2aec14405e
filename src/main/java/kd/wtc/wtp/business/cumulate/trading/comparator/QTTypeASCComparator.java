/*
 * Orders line details by the position of their type id in a given list: listed types come before
 * unlisted ones, and unlisted types are ordered by ascending id.
 */
package kd.wtc.wtp.business.cumulate.trading.comparator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;

public class QTTypeASCComparator implements QTLineDetailComparator {

    private final Map<Long, Integer> indexMap = new HashMap<>(16);

    /**
     * The first id gets 0; a duplicate id keeps the later position because put overwrites.
     */
    public QTTypeASCComparator(List<Long> qtTypeIdList) {
        int idx = 0;
        for (Long typeId : qtTypeIdList) {
            indexMap.put(typeId, idx++);
        }
    }

    @Override
    public int compare(AffluentQTLineDetail o1, AffluentQTLineDetail o2) {
        long qtTypeId1 = o1.getSrc().getQtTypeId();
        long qtTypeId2 = o2.getSrc().getQtTypeId();
        Integer idx1 = indexMap.get(qtTypeId1);
        Integer idx2 = indexMap.get(qtTypeId2);
        // Example with list [30, 10, 20]: type 10 has rank 1 and sorts before type 20 with rank 2,
        // and an unlisted type 99 sorts after both.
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
