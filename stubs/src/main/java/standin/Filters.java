// Stand-in host helper: evaluates QFilter conditions on stored rows.
package standin;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class Filters {

    private static final Pattern LITERAL = Pattern.compile("-?\\d+");

    private Filters() {
    }

    /** True when every non-null filter holds on the row. */
    public static boolean test(QFilter[] filters, DynamicObject row) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !test(filter, row)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** "and" binds tighter than "or", as in the SQL the host would generate. */
    public static boolean test(QFilter filter, DynamicObject row) {
        boolean any = false;
        boolean group = leaf(filter, row);
        for (QFilter.QFilterNest nest : filter.getNests(false)) {
            if ("or".equals(nest.getOp())) {
                any |= group;
                group = test(nest.getFilter(), row);
            } else {
                group = group && test(nest.getFilter(), row);
            }
        }
        return any || group;
    }

    /** The values a property path reaches; entry and multi-select paths reach one value per row. */
    public static List<Object> resolve(DynamicObject row, String path) {
        if (LITERAL.matcher(path.trim()).matches()) {
            return Collections.singletonList(Long.valueOf(path.trim()));
        }
        if (row.values().containsKey(path.toLowerCase(Locale.ROOT))) {
            return Collections.singletonList(row.get(path));
        }
        List<Object> current = Collections.singletonList(row);
        String[] segments = path.split("\\.");
        for (int i = 0; i < segments.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object item : current) {
                if (item instanceof DynamicObject) {
                    Object value = ((DynamicObject) item).get(segments[i]);
                    if (value instanceof DynamicObjectCollection) {
                        for (DynamicObject sub : (DynamicObjectCollection) value) {
                            next.add(i == segments.length - 1 && sub.containsProperty("fbasedataid") ? sub.get("fbasedataid") : sub);
                        }
                    } else {
                        next.add(value);
                    }
                } else if (item != null && "id".equalsIgnoreCase(segments[i])) {
                    next.add(item);
                } else {
                    next.add(null);
                }
            }
            current = next;
        }
        return current;
    }

    static List<Object> given(Object value) {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else {
            list.add(value);
        }
        return list;
    }

    private static boolean contains(List<Object> given, Object stored) {
        for (Object one : given) {
            if (Values.same(stored, one)) {
                return true;
            }
        }
        return false;
    }

    private static boolean leaf(QFilter filter, DynamicObject row) {
        String cp = filter.getCP().trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        List<Object> values = resolve(row, filter.getProperty().trim());
        Object given = filter.getValue();
        if ("is null".equals(cp)) {
            return values.isEmpty() || values.stream().anyMatch(v -> Values.unref(v) == null);
        }
        if ("is not null".equals(cp)) {
            // an entry or multi-select list holds a value only when it has a row
            return values.stream().anyMatch(v -> Values.unref(v) != null && !(v instanceof Collection && ((Collection<?>) v).isEmpty()));
        }
        for (Object stored : values) {
            if (holds(cp, stored, given)) {
                return true;
            }
        }
        return false;
    }

    private static boolean holds(String cp, Object stored, Object given) {
        switch (cp) {
            case "=":
                return Values.same(stored, given);
            case "!=":
            case "<>":
                return !Values.same(stored, given);
            case "in":
                return contains(given(given), stored);
            case "not in":
                return !contains(given(given), stored);
            case "like":
                return like(stored, given);
            case "not like":
                return !like(stored, given);
            default:
                Integer order = Values.compare(stored, given);
                if (order == null) {
                    return false;
                }
                switch (cp) {
                    case "<":
                        return order < 0;
                    case "<=":
                        return order <= 0;
                    case ">":
                        return order > 0;
                    case ">=":
                        return order >= 0;
                    default:
                        throw new IllegalArgumentException("compare operator not supported: " + cp);
                }
        }
    }

    private static boolean like(Object stored, Object given) {
        if (stored == null || given == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (char c : given.toString().toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(Values.unref(stored).toString()).matches();
    }
}
