// Stand-in for the sibling module's WTCDateUtils, written from this project's calls: day arithmetic on dates.
package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class WTCDateUtils {

    private WTCDateUtils() {
    }

    public static String date2Str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DATE, days);
    }

    public static Date getNextDate(Date date) {
        return addDays(date, 1);
    }

    /** 00:00:00 of the day. */
    public static Date getZeroDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getDayStartTime(Date date) {
        return getZeroDate(date);
    }

    /** 23:59:59 of the day. */
    public static Date getDayLastDate(Date date) {
        return new Date(getZeroDate(date).getTime() + 86_399_000L);
    }

    /** Whole days from the day of begin to the day of end. */
    public static int daysBetween(Date begin, Date end) {
        Calendar from = Calendar.getInstance();
        from.setTime(getZeroDate(begin));
        int days = 0;
        Date last = getZeroDate(end);
        int step = from.getTime().after(last) ? -1 : 1;
        while (!from.getTime().equals(last)) {
            from.add(Calendar.DATE, step);
            days += step;
        }
        return days;
    }

    /** Whether the day of date lies in [start, end], by day. */
    public static boolean betweenDay(Date date, Date start, Date end) {
        Date day = getZeroDate(date);
        return !day.before(getZeroDate(start)) && !day.after(getZeroDate(end));
    }

    /** Whether [start1, end1] and [start2, end2], both ends closed, share a moment. */
    public static boolean hasIntersectionLCRC(Date start1, Date end1, Date start2, Date end2) {
        return !start1.after(end2) && !start2.after(end1);
    }

    public static int getDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int getNowYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static Date getLastDayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /** The open end of a time-versioned row: 2999-12-31. */
    public static Date getMaxEndDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2999, Calendar.DECEMBER, 31);
        return calendar.getTime();
    }

    public static Date getMaxDate(Date first, Date second) {
        if (first == null || second == null) {
            return first == null ? second : first;
        }
        return first.after(second) ? first : second;
    }

    public static Date getMinDate(Date first, Date second) {
        if (first == null || second == null) {
            return first == null ? second : first;
        }
        return first.before(second) ? first : second;
    }

}
