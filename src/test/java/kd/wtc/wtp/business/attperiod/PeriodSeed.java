package kd.wtc.wtp.business.attperiod;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.business.ExampleSeed;
import standin.Store;

/** The period tests' seed (the start's example/period-seed.json) and short views of what the jobs wrote. */
public final class PeriodSeed {

    private PeriodSeed() {
    }

    public static void load() {
        ExampleSeed.load("period-seed.json");
    }

    /** "file/version/entry start..end status" of each period row (ids shortened to their last two digits). */
    public static List<String> periods() {
        // Sorted by file, start date and status so that period lists compare in a fixed order.
        return rows("wtp_perattperiod", "attfileid, startdate, busistatus").stream()
                .map(p -> p.getLong("attfileid") % 100 + "/" + p.getLong("attfilevid") % 100 + "/" + p.getLong("periodentry") + " "
                        + String.format("%tF..%tF %s", p.getDate("startdate"), p.getDate("enddate"), p.getString("busistatus")))
                .collect(Collectors.toList());
    }

    public static List<DynamicObject> rows(String entity, String orderBy) {
        // A null filter selects every row; a null orderBy leaves store order.
        return Store.get().select(entity, null, null, orderBy, false);
    }

    public static List<String> column(String entity, String property) {
        // Ordered by id so values follow the order rows were written.
        return rows(entity, "id").stream().map(r -> r.getString(property)).collect(Collectors.toList());
    }
}
