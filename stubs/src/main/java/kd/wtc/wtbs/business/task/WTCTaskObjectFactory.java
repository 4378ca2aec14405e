// Stand-in for the sibling module's WTCTaskObjectFactory, written from this project's calls: the objects of
// one task category, made from the classes and entities the registry names for it.
package kd.wtc.wtbs.business.task;

import java.util.Properties;

import kd.wtc.wtbs.business.task.converter.std.WTCTaskConverterStd;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;

public class WTCTaskObjectFactory {

    private final String category;

    private final Properties registry;

    private final WTCTaskConverterStd converter;

    private final WTCCalTaskRepository repository;

    public WTCTaskObjectFactory(String category, Properties registry) {
        this.category = category;
        this.registry = registry;
        this.converter = newInstance("converter");
        this.repository = new WTCCalTaskRepository(name("task"), name("subtask"), name("detail"), converter);
    }

    private String name(String role) {
        String name = registry.getProperty(category + "." + role);
        if (name == null) {
            throw new IllegalStateException("task category " + category + " has no " + role + " in taskcategory.properties");
        }
        return name;
    }

    public WTCCalTaskRepository getRepository() {
        return repository;
    }

    /** Stand-in internals: the category's converter. */
    public WTCTaskConverterStd getConverter() {
        return converter;
    }

    /** Stand-in internals: a new instance of the class registered for a role (processor, consumer, converter, callback). */
    @SuppressWarnings("unchecked")
    public <T> T newInstance(String role) {
        try {
            return (T) Class.forName(name(role)).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create the " + role + " of task category " + category, e);
        }
    }
}
