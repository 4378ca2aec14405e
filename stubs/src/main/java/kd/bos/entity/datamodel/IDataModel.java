// Stand-in for the host platform's IDataModel, written from this project's calls: the data of a shown
// form, one data object with its entries. standin.FormModel is the in-memory implementation.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel extends IEntryOperate {

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    DynamicObjectCollection getEntryEntity(String entryKey);

    /** A header field, or an entry field at its entry's current row. */
    Object getValue(String key);

    void setValue(String key, Object value);

    /** A field of the entry row with this index. */
    void setValue(String key, Object value, int row);

    /** Starts writing values as initial data, raising no change events until endInit. */
    void beginInit();

    void endInit();
}
