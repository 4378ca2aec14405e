// Stand-in for the host platform's DynamicObjectType, written from this project's calls: the entity (or
// entry) name, and for an entry the type of the object that holds it.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import standin.Meta;

public class DynamicObjectType implements IDataEntityType, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final DynamicObjectType parent;

    public DynamicObjectType(String name) {
        this(name, null);
    }

    public DynamicObjectType(String name, DynamicObjectType parent) {
        this.name = name;
        this.parent = parent;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Stand-in internals: the metadata key, "entity" or "entity.entry". */
    public String getFullName() {
        return parent == null || parent.getName() == null ? name : parent.getFullName() + "." + name;
    }

    /** An entity's extended form is the entity itself here. */
    public String getExtendName() {
        return name;
    }

    /** A new data object of this type, its boolean properties ("booleans") false, as a new object's defaults. */
    public Object createInstance() {
        kd.bos.dataentity.entity.DynamicObject object = new kd.bos.dataentity.entity.DynamicObject(this);
        Meta.names("booleans", this).forEach(property -> object.set(property, false));
        return object;
    }

    /**
     * The properties that the metadata facts list for this type ("props"), its base-data properties ("refs"),
     * its entries ("entries") and multi-select properties ("mulbasedata").
     */
    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        for (String property : Meta.names("props", this)) {
            properties.add((IDataEntityProperty) () -> property);
        }
        Meta.refs(this).forEach((property, entity) -> properties.add(new BasedataProp(property, (String) entity)));
        for (String entry : Meta.names("entries", this)) {
            properties.add(new EntryProp(new EntryType(entry, this)));
        }
        for (String name : Meta.names("mulbasedata", this)) {
            properties.add(new MulBasedataProp(new DynamicObjectType(name, this)));
        }
        return properties;
    }

    public IDataEntityProperty getProperty(String name) {
        return getProperties().get(name);
    }

    /** The stand-in host has one database: every entity of this application is on the "wtc" route. */
    @Override
    public String getDBRouteKey() {
        return "wtc";
    }

    @Override
    public String toString() {
        return name;
    }
}
