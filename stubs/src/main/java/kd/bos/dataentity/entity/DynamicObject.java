// Stand-in for the host platform's DynamicObject, written from this project's calls: a map-backed,
// schemaless data object with case-insensitive property names.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.Meta;
import standin.Store;
import standin.Values;

public class DynamicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private DynamicObjectType type;

    private final Map<String, Object> values = new LinkedHashMap<>();

    private transient Object parent;

    /** A reference whose absent fields are read from the store row of its entity. */
    private boolean shell;

    /** Read from the entity store, as loads and queries give rows. */
    private boolean fromDatabase;

    public DynamicObject() {
        this((DynamicObjectType) null);
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType(null) : type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    /** A loaded property, or for a reference shell one its store row holds. */
    public boolean containsProperty(String name) {
        if (values.containsKey(key(name))) {
            return true;
        }
        DynamicObject row = storeRow();
        return row != null && row.values.containsKey(key(name));
    }

    private DynamicObject storeRow() {
        return shell && type.getName() != null ? Store.get().find(type.getName(), getPkValue()) : null;
    }

    public Object get(String name) {
        String key = key(name);
        if (Meta.names("locales", type).contains(key) && !(values.get(key) instanceof ILocaleString)) {
            return getLocaleString(key);
        }
        if (values.containsKey(key)) {
            return reference(key, values.get(key));
        }
        DynamicObject row = storeRow();
        if (row != null && row.values.containsKey(key)) {
            return row.get(key);
        }
        if (key.endsWith("_id") && containsProperty(key.substring(0, key.length() - 3))) {
            return Values.unref(get(key.substring(0, key.length() - 3)));
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            Object head = get(key.substring(0, dot));
            String rest = key.substring(dot + 1);
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(rest);
            }
            if (head != null && "id".equals(rest)) {
                return head;
            }
        }
        return null;
    }

    /**
     * A bare id, or an object holding only its id, under a property that the metadata names as a
     * reference becomes a reference shell.
     */
    private Object reference(String key, Object value) {
        Object id = value instanceof DynamicObject && !((DynamicObject) value).shell
                && ((DynamicObject) value).values.keySet().equals(Set.of("id")) ? ((DynamicObject) value).getPkValue() : value;
        if (id instanceof Number || id instanceof String && !((String) id).isEmpty()) {
            String refEntity = Meta.ref(type, key);
            if (refEntity != null && Values.toLong(id) != 0L) {
                DynamicObject ref = new DynamicObject(new DynamicObjectType(refEntity));
                ref.set("id", Values.toLong(id));
                ref.shell = true;
                values.put(key, ref);
                return ref;
            }
        }
        return value;
    }

    /** "x_id" is the id of the reference x: setting it sets x to that bare id. */
    public void set(String name, Object value) {
        if (value instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) value).setParent(this);
        }
        String key = key(name);
        values.put(key.endsWith("_id") && key.length() > 3 ? key.substring(0, key.length() - 3) : key, value);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return Values.toText(((DynamicObject) value).getPkValue());
        }
        return Values.toText(value);
    }

    public long getLong(String name) {
        return Values.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) Values.toLong(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        return Values.toDecimal(get(name));
    }

    public boolean getBoolean(String name) {
        return Values.toBoolean(get(name));
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        if (Values.toLong(value) == 0L) {
            return null;
        }
        DynamicObject ref = new DynamicObject();
        ref.set("id", Values.toLong(value));
        return ref;
    }

    /** The multi-language value of a property; a plain text becomes the current language's value, held from then on. */
    public ILocaleString getLocaleString(String name) {
        Object value = Meta.names("locales", type).contains(key(name)) ? values.get(key(name)) : get(name);
        if (value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        LocaleString locale = new OrmLocaleValue();
        if (value != null) {
            locale.setLocaleValue(value.toString());
        }
        set(name, locale);
        return locale;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection entries = new DynamicObjectCollection(new DynamicObjectType(key(name), type), this);
        values.put(key(name), entries);
        return entries;
    }

    /** Stand-in internals: the raw property map, read by the store, filters and the runner. */
    public Map<String, Object> values() {
        return values;
    }

    /** Stand-in internals: marks this object as a reference whose absent fields come from the store. */
    public void markShell() {
        this.shell = true;
    }

    public boolean isShell() {
        return shell;
    }

    public DataEntityState getDataEntityState() {
        return new DataEntityState(fromDatabase);
    }

    /** Stand-in internals: marks a row the store handed out. */
    public void markFromDatabase() {
        this.fromDatabase = true;
    }

    @Override
    public String toString() {
        return (type.getName() == null ? "" : type.getName()) + values;
    }
}
