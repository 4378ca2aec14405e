/*
 * Orders line details ascending by the date the supplied getter extracts, comparing millisecond
 * values.
 */
package kd.wtc.wtp.business.cumulate.trading.comparator;

import java.util.Date;
import java.util.function.Function;

import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;

public class QTDateAscComparator implements QTLineDetailComparator {
    private final Function<AffluentQTLineDetail, Date> dateGetter;

    public QTDateAscComparator(Function<AffluentQTLineDetail, Date> dateGetter) {
        this.dateGetter = dateGetter;
    }

    @Override
    public int compare(AffluentQTLineDetail o1, AffluentQTLineDetail o2) {
        Date date1 = dateGetter.apply(o1);
        Date date2 = dateGetter.apply(o2);
        // A null date counts as 0, so it sorts before any date after the epoch.
        long time1 = date1 == null ? 0L : date1.getTime();
        long time2 = date2 == null ? 0L : date2.getTime();
        return compareLongAsc(time1, time2);
    }
}
