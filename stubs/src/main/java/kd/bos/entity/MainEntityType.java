// Stand-in for the host platform's MainEntityType, written from this project's calls: the type of a
// main entity, by name, and its main organisation property.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    private static final long serialVersionUID = 1L;

    public MainEntityType(String name) {
        super(name);
    }

    /** The property holding the entity's main organisation, as the metadata facts name it, or null. */
    public String getMainOrg() {
        return standin.Meta.mainOrg(getName());
    }
}
