// Stand-in for the host platform's AbstractFormDataModel, written from this project's calls: the data
// model of a form; standin.FormModel is the in-memory one.
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {

    /** Removes the entry rows that hold no data. */
    public abstract void clearNoDataRow();

    /** Appends one entry row per row of the setter, with its values. */
    public abstract void batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter);
}
