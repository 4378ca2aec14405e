// Stand-in for the host platform's ResultSetHandler, written from this project's calls: reads the JDBC
// result of a query.
package kd.bos.db;

import java.sql.ResultSet;

public interface ResultSetHandler<T> {

    T handle(ResultSet resultSet) throws Exception;
}
