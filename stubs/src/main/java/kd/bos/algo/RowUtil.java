// Stand-in for the host platform's RowUtil, written from this project's calls.
package kd.bos.algo;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.algo.dataset.AbstractRow;

public final class RowUtil {

    private RowUtil() {
    }

    /** Column name -> value of a row that knows its columns. */
    public static Map<String, Object> toMap(Row row) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Field field : ((AbstractRow) row).getRowMeta().getFields()) {
            map.put(field.getName(), row.get(field.getName()));
        }
        return map;
    }
}
