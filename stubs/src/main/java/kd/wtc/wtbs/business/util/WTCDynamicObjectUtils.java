// Stand-in for the sibling module's WTCDynamicObjectUtils, written from this project's calls.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;
import standin.Values;

public final class WTCDynamicObjectUtils {

    private WTCDynamicObjectUtils() {
    }

    /** The id held by a reference property, whether it holds the referenced object or its id; 0 for none. */
    public static long getBaseDataId(DynamicObject object, String property) {
        return Values.toLong(object.get(property));
    }

    /** One stored row of the entity, or null. */
    public static DynamicObject getDy(String entityName, long id) {
        return Store.get().find(entityName, id);
    }
}
