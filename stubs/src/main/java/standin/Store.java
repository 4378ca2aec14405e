// Stand-in host helper: the in-memory entity store behind every data helper (entity number -> rows by id),
// with the one id counter of the stand-in host.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static final Store INSTANCE = new Store();

    private static final long FIRST_ID = 1_000_000L;

    private Map<String, Map<Long, DynamicObject>> tables = new LinkedHashMap<>();

    private long nextId = FIRST_ID;

    private Map<String, Integer> numbers = new LinkedHashMap<>();

    private Store() {
    }

    public static Store get() {
        return INSTANCE;
    }

    public synchronized void reset() {
        tables = new LinkedHashMap<>();
        nextId = FIRST_ID;
        numbers = new LinkedHashMap<>();
    }

    // ---------------------------------------------------------------- ids

    public synchronized long nextId() {
        return nextId++;
    }

    public synchronized long[] nextIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = nextId++;
        }
        return ids;
    }

    /** The next code-rule number of an entity: its name in capitals and a six-digit sequence. */
    public synchronized String nextNumber(String entity) {
        int next = numbers.merge(entity, 1, Integer::sum);
        return String.format("%s-%06d", entity.toUpperCase(Locale.ROOT), next);
    }

    /** Keeps the counter above an id that was seeded. */
    public synchronized void bump(long seededId) {
        nextId = Math.max(nextId, seededId + 1);
    }

    // ---------------------------------------------------------------- rows

    private Map<Long, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity.toLowerCase(Locale.ROOT), k -> new LinkedHashMap<>());
    }

    public synchronized boolean knows(String entity) {
        return entity != null && tables.containsKey(entity.toLowerCase(Locale.ROOT));
    }

    /** A detached copy of one row, or null. */
    public synchronized DynamicObject find(String entity, Object id) {
        DynamicObject row = table(entity).get(Values.toLong(id));
        return row == null ? null : fromStore((DynamicObject) copy(row, false));
    }

    /**
     * Rows of an entity that pass the filters, ordered. With a select list the rows hold just those
     * fields, dotted names kept as given (or their alias); flat rows give references as ids and one row
     * per entry row when a field goes through an entry, as a query would. Without one, whole rows.
     */
    public synchronized List<DynamicObject> select(String entity, String fields, QFilter[] filters, String orderBy, boolean flat) {
        List<DynamicObject> matched = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (Filters.test(filters, row)) {
                matched.add(row);
            }
        }
        sort(matched, orderBy);
        List<DynamicObject> result = new ArrayList<>();
        List<String[]> columns = columns(fields);
        for (DynamicObject row : matched) {
            if (columns.isEmpty()) {
                result.add(fromStore((DynamicObject) copy(row, false)));
            } else if (flat) {
                result.addAll(flatRows(entity, row, columns));
            } else {
                DynamicObject out = new DynamicObject(new DynamicObjectType(entity));
                out.set("id", row.getPkValue());
                for (String[] column : columns) {
                    String head = column[0].split("\\.")[0];
                    if (row.get(head) instanceof DynamicObjectCollection) {
                        out.set(head, copy(row.get(head), false));
                    } else if (row.get(column[0]) != null) {
                        out.set(column[1], copy(row.get(column[0]), false));
                    }
                }
                result.add(out);
            }
        }
        return result;
    }

    private static DynamicObject fromStore(DynamicObject row) {
        row.markFromDatabase();
        return row;
    }

    private List<DynamicObject> flatRows(String entity, DynamicObject row, List<String[]> columns) {
        String entry = null;
        for (String[] column : columns) {
            String head = column[0].split("\\.")[0];
            if (column[0].contains(".") && row.get(head) instanceof DynamicObjectCollection) {
                entry = head;
                break;
            }
        }
        List<DynamicObject> entryRows = new ArrayList<>();
        if (entry == null) {
            entryRows.add(null);
        } else {
            entryRows.addAll(row.getDynamicObjectCollection(entry));
        }
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject entryRow : entryRows) {
            DynamicObject flatRow = new DynamicObject(new DynamicObjectType(entity));
            for (String[] column : columns) {
                Object value;
                if (entry != null && column[0].toLowerCase(Locale.ROOT).startsWith(entry + ".")) {
                    String rest = column[0].substring(entry.length() + 1);
                    List<Object> found = Filters.resolve(entryRow, rest);
                    value = found.isEmpty() ? null : found.get(0);
                } else {
                    List<Object> found = Filters.resolve(row, column[0]);
                    value = found.isEmpty() ? null : found.get(0);
                }
                flatRow.set(column[1], copy(Values.unref(value), false));
            }
            out.add(flatRow);
        }
        return out;
    }

    /** Select list entries as {path, name}: "a.b", "a.b as c" or "a.b c". */
    private static List<String[]> columns(String fields) {
        List<String[]> columns = new ArrayList<>();
        if (fields == null || fields.isBlank() || "*".equals(fields.trim())) {
            return columns;
        }
        for (String field : fields.split(",")) {
            String[] parts = field.trim().split("\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            columns.add(new String[]{parts[0], parts[parts.length - 1]});
        }
        return columns;
    }

    private static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.isBlank()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> one = (a, b) -> {
                Object x = Values.unref(a.get(words[0]));
                Object y = Values.unref(b.get(words[0]));
                if (x == null || y == null) {
                    return x == y ? 0 : x == null ? -1 : 1;
                }
                Integer result = Values.compare(x, y);
                return result == null ? 0 : result;
            };
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                one = one.reversed();
            }
            order = order == null ? one : order.thenComparing(one);
        }
        rows.sort(order);
    }

    /**
     * Upsert: id 0 gets a new id, written back into the caller's object (entry rows too); a row that
     * exists takes only the properties present on the saved object, an entry collection replacing the
     * stored one.
     */
    public synchronized void save(String entity, DynamicObject object) {
        assignIds(object);
        Map<Long, DynamicObject> table = table(entity);
        long id = Values.toLong(object.getPkValue());
        DynamicObject stored = table.get(id);
        if (stored == null) {
            stored = new DynamicObject(new DynamicObjectType(entity));
            table.put(id, stored);
        }
        for (Map.Entry<String, Object> entry : object.values().entrySet()) {
            if (!entry.getKey().contains(".")) {
                stored.set(entry.getKey(), copy(entry.getValue(), true));
            }
        }
    }

    private void assignIds(DynamicObject object) {
        if (Values.toLong(object.getPkValue()) == 0L) {
            object.set("id", nextId());
        }
        for (Object value : object.values().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (!row.containsProperty("fbasedataid")) {
                        assignIds(row);
                    }
                }
            }
        }
    }

    /** Adds a seeded row as given and keeps the id counter above its ids. */
    public synchronized void seed(String entity, DynamicObject row) {
        bumpAll(row);
        table(entity).put(Values.toLong(row.getPkValue()), row);
    }

    private void bumpAll(DynamicObject row) {
        bump(Values.toLong(row.getPkValue()));
        for (Object value : row.values().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(this::bumpAll);
            }
        }
    }

    public synchronized int delete(String entity, QFilter[] filters) {
        Map<Long, DynamicObject> table = table(entity);
        int before = table.size();
        table.values().removeIf(row -> Filters.test(filters, row));
        return before - table.size();
    }

    // ---------------------------------------------------------------- copies and snapshots

    /**
     * A detached copy. Stored copies keep a reference to a row of a stored entity as a shell holding its
     * id, so later reads see that row as it is then.
     */
    public Object copy(Object value, boolean forStore) {
        if (value instanceof DynamicObject) {
            DynamicObject source = (DynamicObject) value;
            DynamicObject target = new DynamicObject(source.getDataEntityType());
            if (source.isShell() || forStore && source.getParent() == null && knows(source.getDataEntityType().getName())
                    && Values.toLong(source.getPkValue()) != 0L) {
                target.markShell();
                if (forStore) {
                    target.set("id", source.getPkValue());
                    return target;
                }
            }
            for (Map.Entry<String, Object> entry : source.values().entrySet()) {
                target.set(entry.getKey(), copy(entry.getValue(), forStore));
            }
            return target;
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection source = (DynamicObjectCollection) value;
            DynamicObjectCollection target = new DynamicObjectCollection(source.getDynamicObjectType(), null);
            for (DynamicObject row : source) {
                target.add((DynamicObject) copy(row, forStore));
            }
            return target;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).clone();
        }
        return value;
    }

    public synchronized Map<String, Map<Long, DynamicObject>> snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Map<Long, DynamicObject>> table : tables.entrySet()) {
            Map<Long, DynamicObject> rows = new LinkedHashMap<>();
            table.getValue().forEach((id, row) -> rows.put(id, (DynamicObject) copy(row, false)));
            copy.put(table.getKey(), rows);
        }
        return copy;
    }

    public synchronized void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        tables = snapshot;
    }

    /** Every stored row, by entity, for the runner's print-out. */
    public synchronized Map<String, List<DynamicObject>> all() {
        Map<String, List<DynamicObject>> all = new LinkedHashMap<>();
        tables.forEach((entity, rows) -> all.put(entity, new ArrayList<>(rows.values())));
        return all;
    }
}
