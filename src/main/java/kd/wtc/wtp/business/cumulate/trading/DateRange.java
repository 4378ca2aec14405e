/*
 * Represents a closed date span and builds a QFilter that matches records whose own start and end
 * span overlaps it.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.Date;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 时间范围
 */
public class DateRange {
    /**
     * 开始时间
     */
    private Date begin;
    /**
     * 结束时间
     */
    private Date end;

    /**
     * 查询时间范围[begin,end]与如下范围相交： [startDateKey,endDateKey]
     */
    public QFilter getFilterIntersectionLCRC(String startDateKey, String endDateKey) {
        // Example: this range covers days 10 to 15 and a record spans 8 to 11. The record's end,
        // 11, is >= 10 and its start, 8, is <= 15, so it matches. A record spanning 16 to 20 fails
        // the second test.
        return new QFilter(endDateKey, ">=", begin).and(startDateKey, "<=", end);
    }

    /**
     * Returns null if either bound is null. Otherwise begin goes through WTCDateUtils.getZeroDate
     * and end through getDayLastDate.
     */
    public static DateRange range(Date begin, Date end) {
        if (begin == null || end == null) {
            return null;
        }
        return new DateRange(WTCDateUtils.getZeroDate(begin), WTCDateUtils.getDayLastDate(end));
    }

    public static DateRange singleDay(Date date) {
        if (date == null) {
            return null;
        }
        return new DateRange(WTCDateUtils.getZeroDate(date), WTCDateUtils.getDayLastDate(date));
    }

    public DateRange(Date begin, Date end) {
        this.begin = begin;
        this.end = end;
    }

    public Date getBegin() {
        return begin;
    }

    public Date getEnd() {
        return end;
    }
}
