// Stand-in for the host platform's MulBasedataProp, written from this project's calls: a multi-select
// base-data property and the type of its rows (each row's fbasedataid is the selected base data).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp implements IDataEntityProperty {

    private final DynamicObjectType itemType;

    public MulBasedataProp(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    @Override
    public String getName() {
        return itemType.getName();
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }
}
