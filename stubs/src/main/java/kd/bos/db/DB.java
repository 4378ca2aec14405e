// Stand-in for the host platform's DB, written from this project's calls: raw SQL on the in-memory H2
// database and global ids from the stand-in host's one counter.
package kd.bos.db;

import java.util.List;

import kd.bos.algo.DataSet;
import standin.RowSet;
import standin.Sql;
import standin.Store;

public final class DB {

    private DB() {
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return new RowSet(Sql.query(sql, null));
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        return Sql.executeBatch(sql, paramsList);
    }

    public static long genGlobalLongId() {
        return Store.get().nextId();
    }

    public static long[] genGlobalLongIds(int count) {
        return Store.get().nextIds(count);
    }
}
