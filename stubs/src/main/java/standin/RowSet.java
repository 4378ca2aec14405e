// Stand-in host helper: the DataSet and Row of the stand-in host over materialised rows.
package standin;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.AbstractRow;

public class RowSet implements DataSet {

    private final List<Map<String, Object>> rows;

    private int position;

    public RowSet(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    @Override
    public boolean hasNext() {
        return position < rows.size();
    }

    @Override
    public Row next() {
        return new MapRow(rows.get(position++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public void close() {
        position = rows.size();
    }

    /** One row; values converted the way the typed getters of the host's rows do. */
    public static class MapRow extends AbstractRow {

        private final Map<String, Object> values;

        public MapRow(Map<String, Object> values) {
            this.values = values;
        }

        @Override
        public RowMeta getRowMeta() {
            return new RowMeta(values.keySet().stream().map(Field::new).toArray(Field[]::new));
        }

        @Override
        public Object get(String field) {
            String key = field.toLowerCase(Locale.ROOT);
            if (!values.containsKey(key)) {
                throw new IllegalArgumentException("no field " + field + " in row " + values.keySet());
            }
            return values.get(key);
        }

        @Override
        public String getString(String field) {
            return Values.toText(get(field));
        }

        @Override
        public Long getLong(String field) {
            Object value = get(field);
            return value == null ? null : Values.toLong(value);
        }

        @Override
        public Integer getInteger(String field) {
            Object value = get(field);
            return value == null ? null : (int) Values.toLong(value);
        }

        @Override
        public BigDecimal getBigDecimal(String field) {
            Object value = get(field);
            return value == null ? null : Values.toDecimal(value);
        }

        @Override
        public Date getDate(String field) {
            Object value = get(field);
            return value == null ? null : new Date(Values.toDate(value).getTime());
        }
    }
}
