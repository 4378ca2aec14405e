// Stand-in for the host platform's IEntryOperate, written from this project's calls: row operations on
// the entries of a form's data.
package kd.bos.entity.datamodel;

public interface IEntryOperate {

    int getEntryCurrentRowIndex(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int row);

    /** Appends count empty rows; returns their indexes. */
    int[] batchCreateNewEntryRow(String entryKey, int count);

    void deleteEntryData(String entryKey);

    /** Removes the rows with these indexes. */
    void deleteEntryRows(String entryKey, int[] rows);
}
