// Stand-in for the sibling module's IDateRangeService, written from this project's calls.
package kd.wtc.wtbs.business.daterange;

import java.util.List;

public interface IDateRangeService {

    /** Whether the dates the condition describes meet the dates of any of the others. */
    Boolean isContentDateRange(List<String> conditionList, String condition);
}
