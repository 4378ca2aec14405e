// Stand-in for the sibling module's WTCValidatorHelper, written from this project's calls: checks the
// @NotNull fields of an object (and of its superclasses) and throws a KDBizException naming the empty ones.
package kd.wtc.wtbs.common.helper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;

import kd.bos.exception.KDBizException;

public final class WTCValidatorHelper {

    private WTCValidatorHelper() {
    }

    public static void verify(Object object) {
        if (object == null) {
            throw new KDBizException("the object to verify is null");
        }
        List<String> empty = new ArrayList<>();
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(NotNull.class)) {
                    try {
                        field.setAccessible(true);
                        if (field.get(object) == null) {
                            empty.add(field.getName());
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        if (!empty.isEmpty()) {
            throw new KDBizException(object.getClass().getSimpleName() + " " + empty + " must not be null");
        }
    }
}
