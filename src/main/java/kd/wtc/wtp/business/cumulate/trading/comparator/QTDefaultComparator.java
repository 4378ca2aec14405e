/*
 * Orders line details by use end date, then by use start date, then by modify time, all ascending;
 * for example two details ending on the same day are ordered by the earlier start date first.
 */
package kd.wtc.wtp.business.cumulate.trading.comparator;

import java.util.Date;

import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;

public class QTDefaultComparator implements QTLineDetailComparator {

    @Override
    public int compare(AffluentQTLineDetail detail1, AffluentQTLineDetail detail2) {
        // Use end and start dates are dereferenced directly, so a null one throws a
        // NullPointerException.
        long endTime1 = detail1.getSrc().getUseEndDate().getTime();
        long endTime2 = detail2.getSrc().getUseEndDate().getTime();
        if (endTime1 == endTime2) {
            long startTime1 = detail1.getSrc().getUseStartDate().getTime();
            long startTime2 = detail2.getSrc().getUseStartDate().getTime();
            if (startTime1 == startTime2) {
                Date modify1 = detail1.getSrc().getModifyTime();
                Date modify2 = detail2.getSrc().getModifyTime();
                // Only modify time tolerates null, treating it as 0 so it sorts first.
                long modifyTime1 = modify1 == null ? 0L : modify1.getTime();
                long modifyTime2 = modify2 == null ? 0L : modify2.getTime();
                return compareLongAsc(modifyTime1, modifyTime2);
            } else {
                return compareLongAsc(startTime1, startTime2);
            }
        } else {
            return compareLongAsc(endTime1, endTime2);
        }
    }
}
