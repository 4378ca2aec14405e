// Stand-in for the host platform's ksql StringUtil, written from this project's calls.
package kd.bos.ksql.util;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
