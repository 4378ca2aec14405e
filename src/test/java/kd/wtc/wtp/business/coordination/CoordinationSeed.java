package kd.wtc.wtp.business.coordination;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.business.ExampleSeed;
import standin.Store;

/**
 * The coordination tests' seed (example/coordination-seed.json): HR persons Alice 601, Bob 602, Carol 603 (entering
 * on 2024-07-01) and Dan 604 with position relations (Bob's new one in org 402 from 2024-07-01), HR change records
 * 7001-7006, attendance persons and files (Dan's stopped from 2024-07-01 by event 8801, his last period locked),
 * coordination rules for entries into org 100 and transfers into org 200 with their rule-engine scenes and policies,
 * and the business-event logs 8101-8106 (Carol's entry, Bob's resignation, Alice's info change, Bob's entry revoked,
 * Dan's resignation revoked, Bob's transfer).
 */
public final class CoordinationSeed {

    public static final String LICENCE_REFUSED = "No licence is available";

    private CoordinationSeed() {
    }

    public static void load() {
        ExampleSeed.load("coordination-seed.json");
    }

    public static DynamicObject row(String entity, long id) {
        return Store.get().find(entity, id);
    }

    /** Changes one field of a stored row. */
    public static void change(String entity, long id, String field, Object value) {
        DynamicObject row = row(entity, id);
        row.set(field, value);
        Store.get().save(entity, row);
    }

    public static List<DynamicObject> rows(String entity, QFilter... filters) {
        return Store.get().select(entity, null, filters, "id", false);
    }

    /** The task of a log, or null. */
    public static DynamicObject task(long logId) {
        List<DynamicObject> tasks = rows("wtp_coordinationtask", new QFilter("coordinationlog", "=", logId));
        return tasks.isEmpty() ? null : tasks.get(0);
    }
}
