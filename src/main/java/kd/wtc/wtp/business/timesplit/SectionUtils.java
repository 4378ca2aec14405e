/*
 * Detects overlap among numeric intervals. complateCf compares the first interval with every
 * remaining one through legalIf, removes it, and recurses on the shorter list, so the caller's
 * list is consumed as it goes.
 */
package kd.wtc.wtp.business.timesplit;

import java.util.List;

public class SectionUtils {

    /***
     * 校验集合中是否有重叠区间（会逐个移除传入集合的元素）
     */
    public static boolean complateCf(List<Section> boundaries) {
        if (boundaries.size() > 1) {
            Section tempInternal = boundaries.get(0);
            boundaries.remove(0);
            for (int j = 0; j < boundaries.size(); j++) {
                if (legalIf(tempInternal, boundaries.get(j))) {
                    return true;
                }
            }
            return complateCf(boundaries);

        } else {
            return false;
        }
    }

    /**
     * 两个区间是否重叠，仅端点相接（如 [1-2] [2-3]）不视为重叠
     */
    public static boolean legalIf(Section sa, Section sb) {
        double max = Math.max(sa.getStart().doubleValue(), sb.getStart().doubleValue());
        double min = Math.min(sa.getEnd().doubleValue(), sb.getEnd().doubleValue());
        // Two intervals overlap only if the later start lies strictly before the earlier end:
        // [1,3] and [2,4] give 2 < 3, which is true, while [1,2] and [2,3] give 2 < 2, which is
        // false.
        return max < min;
    }

}
