// Stand-in for the sibling module's WTCStringUtils, written from this project's calls.
package kd.wtc.wtbs.common.util;

public final class WTCStringUtils {

    private WTCStringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /** The parts one after another. */
    public static String joinStr(String... parts) {
        return String.join("", parts);
    }

    /** The parts joined by dots, as a property path. */
    public static String joinOnDot(String[] parts) {
        return String.join(".", parts);
    }
}
