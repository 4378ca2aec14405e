// Stand-in for the host platform's EntryType, written from this project's calls: the type of the rows of
// an entry.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryType extends DynamicObjectType {

    private static final long serialVersionUID = 1L;

    public EntryType(String name, DynamicObjectType parent) {
        super(name, parent);
    }
}
