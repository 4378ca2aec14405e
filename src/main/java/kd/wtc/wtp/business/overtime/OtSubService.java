package kd.wtc.wtp.business.overtime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 加班子服务
 */
public class OtSubService {

    /**
     * 判断每行的开始结束时间， 如果经度时任意一个时间是 -1，则不校验
     */
    public static boolean checkEachEntryRowStartAndEndTime(DynamicObjectCollection collection, int index) {
        // An empty or null collection passes; otherwise index must be within the collection.
        if (collection == null || collection.isEmpty()) {
            return true;
        }
        DynamicObject dy = collection.get(index);
        long begin = dy.getLong("starttime");
        long end = dy.getLong("endtime");
        // 如果有的时间是 -1，表示没添加，则不校验
        if (begin == -1 || end == -1) {
            return true;
        }
        // Equal start and end also fail, so a row needs a span of positive length.
        if (begin >= end) {
            return false;
        }
        return true;
    }

    /**
     * 校验某一行的开始结束时间不能和 单据中除自身行的其他开始结束时间不能相同
     */
    public static boolean checkNotRepeat(DynamicObjectCollection collection, int index) {
        if (collection == null || collection.isEmpty()) {
            return true;
        }
        DynamicObject verifyDy = collection.get(index);
        long targetBegin = verifyDy.getLong("starttime");
        long targetEnd = verifyDy.getLong("endtime");
        // Here 0 is treated as unset too, not only -1.
        if (targetBegin == -1 || targetBegin == 0 || targetEnd == -1 || targetEnd == 0) {
            return true;
        }
        // Compares the row against every other row, including rows whose times are still -1 or 0.
        for (int i = 0; i < collection.size(); i++) {
            if (i != index) {
                if (hasInEntry(collection.get(i).getLong("starttime"),
                        collection.get(i).getLong("endtime"), targetBegin, targetEnd)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 校验开始结束时间不能和 某一行的时间段重复
     */
    private static boolean hasInEntry(long begin, long end, long targetBegin, long targetEnd) {
        // True when either end of the target lies within [begin, end], or begin lies within the target
        // (the target encloses the row), ends inclusive, e.g. 10-20 against 20-30 counts as a clash.
        return ((targetBegin >= begin && targetBegin <= end) || (targetEnd >= begin) && targetEnd <= end
                || (begin >= targetBegin && begin <= targetEnd));
    }
}
