// Stand-in host helper: value conversion and comparison shared by DynamicObject, QFilter and raw SQL rows.
package standin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

public final class Values {

    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}([ T]\\d{2}:\\d{2}(:\\d{2})?)?");

    private Values() {
    }

    /** Id of a reference value: a DynamicObject gives its key, a number itself; a multi-language value its current text. */
    public static Object unref(Object value) {
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    public static long toLong(Object value) {
        value = unref(value);
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        String text = value.toString().trim();
        return text.isEmpty() ? 0L : new BigDecimal(text).longValue();
    }

    public static BigDecimal toDecimal(Object value) {
        value = unref(value);
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    public static boolean toBoolean(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        String text = value.toString().trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    public static String toText(Object value) {
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value == null ? null : value.toString();
    }

    public static boolean isDateText(Object value) {
        return value instanceof String && DATE.matcher((String) value).matches();
    }

    public static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim().replace('T', ' ');
        if (text.isEmpty()) {
            return null;
        }
        String pattern = text.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + value, e);
        }
    }

    private static boolean blank(Object value) {
        return value == null || (value instanceof CharSequence || value instanceof Character) && value.toString().trim().isEmpty();
    }

    /**
     * Compares a stored value with a filter or parameter value the way a database column would:
     * numbers by value (null as 0), booleans against "1"/"0", dates by time, blank strings equal to null.
     * Returns null when the two cannot be ordered.
     */
    public static Integer compare(Object stored, Object given) {
        stored = unref(stored);
        given = unref(given);
        if (given instanceof Character) {
            given = given.toString();
        }
        if (blank(stored) && blank(given)) {
            return 0;
        }
        if (given instanceof Boolean || stored instanceof Boolean) {
            return Boolean.compare(toBoolean(stored), toBoolean(given));
        }
        if (given instanceof Date || stored instanceof Date) {
            Date a = toDate(stored);
            Date b = toDate(given);
            if (a == null || b == null) {
                return a == b ? Integer.valueOf(0) : null;
            }
            return a.compareTo(b);
        }
        if (given instanceof Number || stored instanceof Number) {
            try {
                return toDecimal(stored).compareTo(toDecimal(given));
            } catch (NumberFormatException e) {
                return stored == null || given == null ? null : stored.toString().compareTo(given.toString());
            }
        }
        if (stored == null || given == null) {
            return null;
        }
        return stored.toString().compareTo(given.toString());
    }

    public static boolean same(Object stored, Object given) {
        Integer result = compare(stored, given);
        return result != null && result == 0;
    }

    /** A record as the HR services give it: its fields, a reference x (an object, or an id the metadata names one) as x_id with its id. */
    public static Map<String, Object> hrMap(DynamicObject record) {
        Map<String, Object> map = new HashMap<>();
        new ArrayList<>(record.values().keySet()).forEach(key -> {
            Object field = record.get(key);
            map.put(field instanceof DynamicObject ? key + "_id" : key, unref(field));
        });
        return map;
    }
}
