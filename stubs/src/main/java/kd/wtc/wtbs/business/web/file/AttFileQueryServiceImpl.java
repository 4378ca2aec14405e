// Stand-in for the sibling module's AttFileQueryServiceImpl, written from this project's calls: queries of
// attendance files (wtp_attfilebase) in the stand-in host's entity store. A file has one current row
// (iscurrentversion true, id = boid) and its time-slice versions (iscurrentversion false); a file query
// gives the rows of the kind asked for (beCurrent true or false; null set on purpose: both kinds) with a valid
// data status, and, when an attendance status is asked for, with an attendance tag (atttag) of that status.
// Left unset, it gives the versions, which the callers then read as the file's time slices; only a query that
// names its rows through a filter of its own (ids it was handed: file boids in the nightly sync, rows selected
// in a list) gets the rows it names, of either kind. The permission stand-in grants the current user every
// organisation, so the permission check lets every row through.
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public class AttFileQueryServiceImpl {

    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("wtp_attfilebase");

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** Rows of the given boids, persons and attendance persons (current rows, versions or both) that pass the
     * filter and whose bsed..bsled meets the date range. */
    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(WTCHisServiceHelper.dataStatusValidQFilter());
        filters.add(param.getqFilter());
        if (param.getSetBoIds() != null) {
            filters.add(new QFilter("boid", "in", param.getSetBoIds()));
        }
        if (param.getAttPersonSetIds() != null) {
            filters.add(new QFilter("attperson", "in", param.getAttPersonSetIds()));
        }
        if (param.getPersonSetIds() != null) {
            filters.add(new QFilter("person", "in", param.getPersonSetIds()));
        }
        // Left unset: versions, unless the caller names its rows through a filter of its own (see above).
        Boolean beCurrent = param.isBeCurrentSet() || param.getqFilter() != null ? param.getBeCurrent() : Boolean.FALSE;
        if (beCurrent != null) {
            filters.add(WTCHisServiceHelper.isCurrentVersion(beCurrent));
        }
        if (param.getAttStatus() != null) {
            filters.add(new QFilter("atttag.attendstatus", "=", param.getAttStatus().getCode()));
        }
        if (param.getEndDate() != null) {
            filters.add(new QFilter("bsed", "<=", param.getEndDate()));
        }
        if (param.getStartDate() != null) {
            filters.add(new QFilter("bsled", ">=", param.getStartDate()));
        }
        return new ArrayList<>(Arrays.asList(HELPER.query(param.getProperties(), filters.toArray(new QFilter[0]))));
    }

    /** The rows with the given ids, current rows or versions. */
    public List<DynamicObject> queryAttFileByIds(String properties, List<?> ids) {
        return new ArrayList<>(Arrays.asList(HELPER.query(properties, new QFilter[]{new QFilter("id", "in", ids)})));
    }

    /** A page of the current rows of the given boids, as a selection list shows them. */
    public Page<DynamicObject> queryAttFileF7WithPerm(AttFileF7QueryParam param, int start, int limit) {
        QFilter filter = WTCHisServiceHelper.isCurrentVersion(true);
        if (param.getSetBoIds() != null) {
            filter.and(new QFilter("boid", "in", param.getSetBoIds()));
        }
        List<DynamicObject> rows = Arrays.asList(HELPER.query(param.getProperties(), new QFilter[]{filter, param.getqFilter()}));
        return new Page<>(new ArrayList<>(rows.subList(Math.min(start, rows.size()), Math.min(rows.size(), start + limit))));
    }
}
