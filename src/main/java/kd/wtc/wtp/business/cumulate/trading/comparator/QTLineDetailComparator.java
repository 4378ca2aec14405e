/*
 * Comparator over line details, with a helper that reduces the sign of a long difference to -1, 0
 * or 1.
 */
package kd.wtc.wtp.business.cumulate.trading.comparator;

import java.util.Comparator;

import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;

public interface QTLineDetailComparator extends Comparator<AffluentQTLineDetail> {

    default int compareLongAsc(long val1, long val2) {
        long l = val1 - val2;
        return l == 0L ? 0 : (l < 0L ? -1 : 1);
    }

}
