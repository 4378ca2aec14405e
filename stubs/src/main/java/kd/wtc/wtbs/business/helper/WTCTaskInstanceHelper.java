// Stand-in for the sibling module's WTCTaskInstanceHelper, written from this project's calls: the object
// factory of a task category, read from the registry src/main/resources/taskcategory.properties.
package kd.wtc.wtbs.business.helper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kd.wtc.wtbs.business.task.WTCTaskObjectFactory;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;

public final class WTCTaskInstanceHelper {

    private static final Map<String, WTCTaskObjectFactory> FACTORIES = new ConcurrentHashMap<>();

    private WTCTaskInstanceHelper() {
    }

    public static WTCTaskObjectFactory getObjectFactory(String category) {
        return FACTORIES.computeIfAbsent(category, c -> new WTCTaskObjectFactory(c, registry()));
    }

    public static WTCCalTaskRepository getRepository(String category) {
        return getObjectFactory(category).getRepository();
    }

    private static Properties registry() {
        Properties registry = new Properties();
        try (InputStream in = WTCTaskInstanceHelper.class.getClassLoader().getResourceAsStream("taskcategory.properties")) {
            if (in != null) {
                registry.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return registry;
    }
}
