// Stand-in for the host platform's Row, written from this project's calls: one row of a DataSet,
// columns looked up by name ignoring case.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public interface Row {

    Object get(String field);

    String getString(String field);

    Long getLong(String field);

    Date getDate(String field);

    Integer getInteger(String field);

    BigDecimal getBigDecimal(String field);
}
