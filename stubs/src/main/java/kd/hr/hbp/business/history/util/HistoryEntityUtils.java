// Stand-in for the HR layer's HistoryEntityUtils, written from this project's calls.
package kd.hr.hbp.business.history.util;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Values;

public final class HistoryEntityUtils {

    private HistoryEntityUtils() {
    }

    /** The id a reference field holds (a data object or a bare id), 0 when empty. */
    public static Long getDynamicObjectFieldId(DynamicObject object, String field) {
        return Values.toLong(object.get(field));
    }
}
