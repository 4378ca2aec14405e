// Stand-in for the sibling module's HAOSMServiceImpl, written from this project's calls: the HR
// organisation service over the entity store. The versions of an administrative organisation are the
// haos_adminorghr rows of its boid (bsed..bsled, an empty bsled open).
package kd.wtc.wtbs.business.web.mservice;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import standin.Store;

public class HAOSMServiceImpl {

    private static final HAOSMServiceImpl INSTANCE = new HAOSMServiceImpl();

    public static HAOSMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The versions of the organisations that meet start..end, as maps of their fields, by organisation boid. */
    public Map<Long, List<Map<String, Object>>> batchGetOrgInfo(Date start, Date end, List<Long> orgIds) {
        QFilter filter = new QFilter("boid", "in", orgIds).and(new QFilter("bsed", "<=", end))
                .and(new QFilter("bsled", ">=", start).or(new QFilter("bsled", "is null", null)));
        return Store.get().select("haos_adminorghr", null, new QFilter[]{filter}, "bsed", false).stream()
                .collect(Collectors.groupingBy(row -> row.getLong("boid"), LinkedHashMap::new,
                        Collectors.mapping(row -> (Map<String, Object>) new HashMap<>(row.values()), Collectors.toList())));
    }
}
