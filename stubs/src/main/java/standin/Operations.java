// Stand-in host part: the operation registry, src/main/resources/operations.properties. An operation of the
// host's pipeline runs the project's own service method the registry names for it, with the arguments it
// lists: "data" (the operation's objects), "entity" (its entity) or an option variable (text, a Long, or a
// boolean that is true for "true"). A service of the application answers by the methods of the class the
// registry names for it. Both act on the instance the class's getInstance() gives.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

public final class Operations {

    private static final Properties REGISTRY = new Properties();

    static {
        try (InputStream in = Operations.class.getClassLoader().getResourceAsStream("operations.properties")) {
            REGISTRY.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Operations() {
    }

    /** Runs operation op of the entity on the objects; what the service throws comes out as it is. */
    public static void run(String op, String entity, DynamicObject[] data, OperateOption option) throws Throwable {
        String target = REGISTRY.getProperty(entity + "." + op);
        if (target == null) {
            throw new IllegalStateException("no operation " + op + " of " + entity + " in operations.properties");
        }
        String[] names = target.substring(target.indexOf('(') + 1, target.length() - 1).split(",");
        Method method = method(target.substring(0, target.indexOf('#')), target.substring(target.indexOf('#') + 1, target.indexOf('(')), names.length);
        Object[] args = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            Class<?> type = method.getParameterTypes()[i];
            String value = option.getVariableValue(names[i]);
            args[i] = "data".equals(names[i]) ? data : "entity".equals(names[i]) ? entity
                    : type == boolean.class ? "true".equals(value) : type == Long.class && value != null ? Long.valueOf(value) : value;
        }
        invoke(method, args);
    }

    /** Calls a method of the service the application offers. */
    public static Object service(String app, String service, String methodName, Object[] args) {
        String type = REGISTRY.getProperty(app + "." + service);
        if (type == null) {
            throw new IllegalStateException("no service " + service + " of " + app + " in operations.properties");
        }
        try {
            return invoke(method(type, methodName, args.length), args);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    private static Method method(String type, String name, int count) {
        try {
            for (Method method : Class.forName(type).getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == count) {
                    return method;
                }
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no method " + name + " with " + count + " arguments in " + type);
    }

    private static Object invoke(Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(method.getDeclaringClass().getMethod("getInstance").invoke(null), args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
