// Stand-in for the host platform's TableValueSetter, written from this project's calls: the values of
// entry rows to create in one go.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {

    private final List<Map<String, Object>> rows = new ArrayList<>();

    public TableValueSetter addRow() {
        rows.add(new LinkedHashMap<>());
        return this;
    }

    public void set(String field, Object value, int row) {
        rows.get(row).put(field, value);
    }

    /** Stand-in internals: the rows, read by the model. */
    public List<Map<String, Object>> getRows() {
        return rows;
    }
}
