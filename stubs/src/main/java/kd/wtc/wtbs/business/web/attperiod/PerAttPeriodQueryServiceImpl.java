// Stand-in for the sibling module's PerAttPeriodQueryServiceImpl, written from this project's calls:
// queries of personal attendance periods (wtp_perattperiod) in the stand-in host's entity store, as rows or
// as period models; a model names the period entry (wtp_attperiodentry) it lies in and gives its start.
package kd.wtc.wtbs.business.web.attperiod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import standin.Store;

public class PerAttPeriodQueryServiceImpl {

    private static final PerAttPeriodQueryServiceImpl INSTANCE = new PerAttPeriodQueryServiceImpl();

    public static PerAttPeriodQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The periods of the given files (any when none are given) in the given business status (any when none is
     * given) that meet the given date range, by start date.
     */
    public List<PerAttPeriod> queryPerAttPeriodEntity(PerAttPeriodQueryParam param) {
        QFilter filter = new QFilter("1", "=", 1);
        if (param.getAttFileBoIdSet() != null) {
            filter.and(new QFilter("attfileid", "in", param.getAttFileBoIdSet()));
        }
        if (param.getEndDate() != null) {
            filter.and(new QFilter("startdate", "<=", param.getEndDate()));
        }
        if (param.getStartDate() != null) {
            filter.and(new QFilter("enddate", ">=", param.getStartDate()));
        }
        if (param.getBusiStatus() != null) {
            filter.and(new QFilter("busistatus", "=", param.getBusiStatus()));
        }
        List<PerAttPeriod> periods = new ArrayList<>();
        for (DynamicObject row : Store.get().select("wtp_perattperiod", null, new QFilter[]{filter}, "startdate", false)) {
            PerAttPeriod period = new PerAttPeriod();
            period.setPrimaryId(row.getLong("id"));
            period.setNumber(row.getString("number"));
            period.setFileBoId(row.getLong("attfileid"));
            period.setFileId(row.getLong("attfilevid"));
            period.setPersonId(row.getLong("personid"));
            period.setPeriodId(row.getLong("period"));
            period.setAttPeriodId(row.getLong("periodentry"));
            period.setPerAttBeginDate(row.getDate("startdate"));
            period.setPerAttEndDate(row.getDate("enddate"));
            period.setFirstNotStorage(row.getBoolean("firstnotstorage"));
            period.setLastStorage(row.getBoolean("laststorage"));
            DynamicObject entry = Store.get().find("wtp_attperiodentry", row.getLong("periodentry"));
            if (entry != null) {
                period.setPerAttPeriodName(entry.getString("name"));
                period.setAttPeriodStartDate(entry.getDate("begindate"));
            }
            periods.add(period);
        }
        return periods;
    }

    /** The periods in the given business status (any when none is given), with the given properties. */
    public List<DynamicObject> queryPerAttPeriodDy(PerAttPeriodQueryParam param) {
        QFilter filter = param.getBusiStatus() == null ? null : new QFilter("busistatus", "=", param.getBusiStatus());
        return Arrays.asList(new HRBaseServiceHelper("wtp_perattperiod").query(param.getProperties(), new QFilter[]{filter}));
    }
}
