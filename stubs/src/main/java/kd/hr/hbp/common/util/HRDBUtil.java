// Stand-in for the HR layer's HRDBUtil, written from this project's calls: raw SQL on the in-memory H2
// database of the stand-in host, inside the current transaction when there is one.
package kd.hr.hbp.common.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import standin.RowSet;
import standin.Sql;

public final class HRDBUtil {

    private HRDBUtil() {
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    /**
     * The algo key and route are ignored here: every query runs on the one H2 database.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return new RowSet(Sql.query(sql, params));
    }

    /** Runs a query and hands its JDBC result to the handler. */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) throws Exception {
        try (PreparedStatement statement = Sql.connection().prepareStatement(sql)) {
            Sql.bind(statement, params);
            try (ResultSet resultSet = statement.executeQuery()) {
                return handler.handle(resultSet);
            }
        }
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        Sql.execute(sql, params);
        return true;
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        return Sql.executeBatch(sql, paramsList);
    }
}
