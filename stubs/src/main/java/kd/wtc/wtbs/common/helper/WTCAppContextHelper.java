// Stand-in for the sibling module's WTCAppContextHelper, written from this project's calls: one bean
// per class, made with its no-argument constructor.
package kd.wtc.wtbs.common.helper;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class WTCAppContextHelper {

    private static final Map<Class<?>, Object> BEANS = new HashMap<>();

    private WTCAppContextHelper() {
    }

    public static synchronized <T> T getBean(Class<T> type) {
        Object bean = BEANS.get(type);
        if (bean == null) {
            try {
                Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                bean = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create bean " + type.getName(), e);
            }
            BEANS.put(type, bean);
        }
        return type.cast(bean);
    }
}
