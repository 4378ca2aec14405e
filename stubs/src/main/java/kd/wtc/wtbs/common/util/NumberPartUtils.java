// Stand-in for the sibling module's NumberPartUtils, written from this project's calls.
package kd.wtc.wtbs.common.util;

import kd.wtc.wtbs.common.model.ex.NumberPartVO;

public final class NumberPartUtils {

    private NumberPartUtils() {
    }

    /** Whether the two ranges share no number; ranges that touch share it only where both ends are closed. */
    public static boolean noInsection(NumberPartVO first, NumberPartVO second) {
        return endsBefore(first, second) || endsBefore(second, first);
    }

    private static boolean endsBefore(NumberPartVO first, NumberPartVO second) {
        if (first.getNumberEnd() == null || second.getNumberBegin() == null) {
            return false;
        }
        int order = first.getNumberEnd().compareTo(second.getNumberBegin());
        return order < 0 || order == 0 && !(first.isRightInterval() && second.isLeftInterval());
    }
}
