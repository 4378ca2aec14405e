// Stand-in for the HR layer's HRDateTimeUtils, written from this project's calls.
package kd.hr.hbp.common.util;

import java.util.Date;

import kd.wtc.wtbs.common.util.WTCDateUtils;

public final class HRDateTimeUtils {

    private HRDateTimeUtils() {
    }

    public static Date addDay(Date date, long days) {
        return WTCDateUtils.addDays(date, (int) days);
    }

    /** Whether the day of first is after the day of second. */
    public static boolean dayAfter(Date first, Date second) {
        return WTCDateUtils.getZeroDate(first).after(WTCDateUtils.getZeroDate(second));
    }

    /** Whether the day of first is before the day of second. */
    public static boolean dayBefore(Date first, Date second) {
        return WTCDateUtils.getZeroDate(first).before(WTCDateUtils.getZeroDate(second));
    }

    public static String format(Date date, String pattern) {
        return WTCDateUtils.date2Str(date, pattern);
    }
}
