/*
 * Null-tolerant comparison helpers for quota amounts and dates; every numeric test funnels through
 * one private compare that maps null to zero.
 */
package kd.wtc.wtp.business.cumulate.calculate.util;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 额度计算校验工具：数值按 compareTo 比较（null 视为 0），日期取较早或较晚者
 */
public final class CheckUtils {

    private CheckUtils() {
    }

    /**
     * compareTo ignores scale, so 1.0 and 1.00 compare equal here, unlike BigDecimal.equals; null
     * on either side stands for zero, so compare(null, -2) is positive.
     */
    private static int compare(BigDecimal num1, BigDecimal num2) {
        return (num1 == null ? BigDecimal.ZERO : num1).compareTo(num2 == null ? BigDecimal.ZERO : num2);
    }

    public static boolean isZero(BigDecimal num) {
        return compare(num, BigDecimal.ZERO) == 0;
    }

    /**
     * Null counts as zero, so isNonZero(null) is false.
     */
    public static boolean isNonZero(BigDecimal num) {
        return !isZero(num);
    }

    public static boolean isPositive(BigDecimal num) {
        return compare(num, BigDecimal.ZERO) > 0;
    }

    public static boolean isNonPositive(BigDecimal num) {
        return !isPositive(num);
    }

    public static boolean isNegative(BigDecimal num) {
        return compare(num, BigDecimal.ZERO) < 0;
    }

    public static boolean isNonNegative(BigDecimal num) {
        return !isNegative(num);
    }

    public static boolean isEqual(BigDecimal num1, BigDecimal num2) {
        return compare(num1, num2) == 0;
    }

    public static boolean isNotEqual(BigDecimal num1, BigDecimal num2) {
        return !isEqual(num1, num2);
    }

    /** num1 大于 num2 */
    public static boolean isLarge(BigDecimal num1, BigDecimal num2) {
        return compare(num1, num2) > 0;
    }

    /** num1 大于等于 num2 */
    public static boolean isLargeEqual(BigDecimal num1, BigDecimal num2) {
        return compare(num1, num2) >= 0;
    }

    /** 负数截为 0，null 也为 0 */
    public static BigDecimal cutToZeroIfNegative(BigDecimal num) {
        // Returns the argument itself when it is zero or positive; -3 and null both give
        // BigDecimal.ZERO.
        return num == null || isNegative(num) ? BigDecimal.ZERO : num;
    }

    /** 较早的日期；任一为 null 时取另一个 */
    public static Date getMinDate(Date date1, Date date2) {
        // When both are null the result is null.
        if (date1 == null || date2 == null) {
            return date1 == null ? date2 : date1;
        }
        // For equal dates neither before nor after holds, so date2 is returned.
        return date1.before(date2) ? date1 : date2;
    }

    /** 较晚的日期；任一为 null 时取另一个 */
    public static Date getMaxDate(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return date1 == null ? date2 : date1;
        }
        // Likewise, equal dates yield date2.
        return date1.after(date2) ? date1 : date2;
    }
}
