// Stand-in for the sibling module's WTCHisServiceHelper, written from this project's calls: the filters and
// dates of the history model. A business object has one current row (iscurrentversion true, id = boid) and
// its version rows (iscurrentversion false, boid, bsed/bsled, datastatus); a valid version has datastatus
// 0, 1 or 2; an open end is 2999-12-31, the earliest start 1900-01-01. Copies between versions leave out
// the history-control keys (id, iscurrentversion, datastatus, sourcevid, hisversion): a copy keeps the boid
// of its business object and its target's identity.
package kd.wtc.wtbs.business.history.service;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public final class WTCHisServiceHelper {

    private WTCHisServiceHelper() {
    }

    /** Rows that are (true) or are not (false) the current row of their business object. */
    public static QFilter isCurrentVersion(boolean current) {
        return new QFilter("iscurrentversion", "=", current);
    }

    public static QFilter dataStatusValidQFilter() {
        return new QFilter("datastatus", "in", Arrays.asList("0", "1", "2"));
    }

    public static Date getMaxEndDate() {
        return WTCDateUtils.getMaxEndDate();
    }

    public static Date getMinEndDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(1900, Calendar.JANUARY, 1);
        return calendar.getTime();
    }

    public static Set<String> getHisIgnoreKeysSet() {
        return new HashSet<>(Arrays.asList("id", "iscurrentversion", "datastatus", "sourcevid", "hisversion"));
    }

    /** Rows whose start..end properties meet the range start..end. */
    public static QFilter getDateQFilter(Date start, Date end, String startProperty, String endProperty) {
        return new QFilter(startProperty, "<=", end).and(new QFilter(endProperty, ">=", start));
    }
}
