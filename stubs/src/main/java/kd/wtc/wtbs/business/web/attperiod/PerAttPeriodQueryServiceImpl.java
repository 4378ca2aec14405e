// Stand-in for the sibling module's PerAttPeriodQueryServiceImpl, written from this project's calls:
// queries of personal attendance periods (wtp_perattperiod) in the stand-in host's entity store.
package kd.wtc.wtbs.business.web.attperiod;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;

public class PerAttPeriodQueryServiceImpl {

    private static final PerAttPeriodQueryServiceImpl INSTANCE = new PerAttPeriodQueryServiceImpl();

    public static PerAttPeriodQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The periods in the given business status (any when none is given), with the given properties. */
    public List<DynamicObject> queryPerAttPeriodDy(PerAttPeriodQueryParam param) {
        QFilter filter = param.getBusiStatus() == null ? null : new QFilter("busistatus", "=", param.getBusiStatus());
        return Arrays.asList(new HRBaseServiceHelper("wtp_perattperiod").query(param.getProperties(), new QFilter[]{filter}));
    }
}
