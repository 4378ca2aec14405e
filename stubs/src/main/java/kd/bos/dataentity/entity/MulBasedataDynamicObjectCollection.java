// Stand-in for the host platform's MulBasedataDynamicObjectCollection, written from this project's calls:
// the rows of a multi-select base-data property.
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {

    private static final long serialVersionUID = 1L;
}
