// Stand-in for the sibling module's AttFileScheduleServiceImpl, written from this project's calls: queries
// of attendance-file schedules in the stand-in host's entity store. A schedule query gives, for the given
// files, the valid versions (iscurrentversion false, valid data status) of a time-history kind, or the
// current rows of a plain-history kind, grouped by file boid; or, when asked to ignore the current-version
// flag, the valid current rows and versions of a time-history kind, every row of a plain one. A date range
// keeps the rows whose bsed..bsled (time history) or startdate..enddate (plain history) meet it.
package kd.wtc.wtbs.business.web.file.schedule;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;

public class AttFileScheduleServiceImpl {

    private static final AttFileScheduleServiceImpl INSTANCE = new AttFileScheduleServiceImpl();

    public static AttFileScheduleServiceImpl getInstance() {
        return INSTANCE;
    }

    public Map<Long, List<DynamicObject>> queryAttFileSchedule(Set<Long> fileBoIds, AttFileScheduleEnum scheduleEnum, boolean load) {
        AttFileScheduleQueryParam param = new AttFileScheduleQueryParam();
        param.setFileBoIdSet(fileBoIds);
        param.setLoad(load);
        return queryAttFileSchedule(scheduleEnum, param);
    }

    public Map<Long, List<DynamicObject>> queryAttFileSchedule(AttFileScheduleEnum scheduleEnum, AttFileScheduleQueryParam param) {
        return queryAttFileScheduleByList(scheduleEnum, param).stream()
                .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid")));
    }

    /** Whole rows when loading or when no properties are named, else rows of the named properties. */
    public List<DynamicObject> queryAttFileScheduleByList(AttFileScheduleEnum scheduleEnum, AttFileScheduleQueryParam param) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(scheduleEnum.getPageId());
        QFilter filter = scheduleEnum.isTimeHis() ? WTCHisServiceHelper.dataStatusValidQFilter() : new QFilter("1", "=", 1);
        if (!param.isIgnoreIsCurrentVersion()) {
            filter.and(WTCHisServiceHelper.isCurrentVersion(!scheduleEnum.isTimeHis()));
        }
        if (param.getEndDate() != null) {
            filter.and(new QFilter(AttFileScheduleEnum.getDateStrByPageId(true, scheduleEnum.getPageId()), "<=", param.getEndDate()));
        }
        if (param.getStartDate() != null) {
            filter.and(new QFilter(AttFileScheduleEnum.getDateStrByPageId(false, scheduleEnum.getPageId()), ">=", param.getStartDate()));
        }
        if (param.getFileBoIdSet() != null) {
            filter.and(new QFilter("attfileid", "in", param.getFileBoIdSet()));
        }
        QFilter[] filters = {filter, param.getqFilter()};
        return Arrays.asList(Boolean.TRUE.equals(param.getLoad()) || param.getProperties() == null
                ? helper.loadDynamicObjectArray(filters) : helper.query(param.getProperties(), filters));
    }
}
