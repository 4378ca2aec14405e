// Stand-in host helper: the one in-memory H2 database behind every DB route, created on first use from
// db/schema.sql, and the transactions of the stand-in host (store snapshot plus a JDBC connection).
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public final class Sql {

    private static final String URL = "jdbc:h2:mem:wtp;DB_CLOSE_DELAY=-1;MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE";

    private static Connection shared;

    private static final ThreadLocal<Deque<Tx>> TXS = ThreadLocal.withInitial(ArrayDeque::new);

    private Sql() {
    }

    /** One transaction: the store as it was when it began and its own connection. */
    public static final class Tx {

        private final Map<String, Map<Long, DynamicObject>> snapshot = Store.get().snapshot();

        private final Connection connection = open(false);

        private boolean rollback;

        public void markRollback() {
            rollback = true;
        }

        public void end() {
            TXS.get().remove(this);
            try {
                if (rollback) {
                    Store.get().restore(snapshot);
                    connection.rollback();
                } else {
                    connection.commit();
                }
                connection.close();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static Tx current() {
        return TXS.get().peek();
    }

    public static Tx begin() {
        connection();
        Tx tx = new Tx();
        TXS.get().push(tx);
        return tx;
    }

    private static Connection open(boolean autoCommit) {
        try {
            Connection connection = DriverManager.getConnection(URL, "sa", "");
            connection.setAutoCommit(autoCommit);
            return connection;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The connection of the current transaction, or the shared auto-commit one. */
    public static synchronized Connection connection() {
        if (shared == null) {
            shared = open(true);
            createSchema();
        }
        Tx tx = current();
        return tx == null ? shared : tx.connection;
    }

    private static void createSchema() {
        try (InputStream in = Sql.class.getClassLoader().getResourceAsStream("db/schema.sql")) {
            if (in == null) {
                return;
            }
            runScript(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the schema: statements separated by ";" at line ends. */
    private static void runScript(String script) {
        try (Statement statement = connection().createStatement()) {
            for (String one : script.split(";\\s*(\\r?\\n|$)")) {
                String text = one.replaceAll("(?m)^\\s*--.*$", "").trim();
                if (!text.isEmpty()) {
                    statement.execute(text);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops every table and creates the schema again. */
    public static synchronized void reset() {
        TXS.get().clear();
        try (Statement statement = connection().createStatement()) {
            statement.execute("DROP ALL OBJECTS");
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        createSchema();
    }

    public static void bind(PreparedStatement statement, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            Object value = params[i];
            if (value instanceof Date && !(value instanceof java.sql.Date) && !(value instanceof Timestamp)) {
                value = new Timestamp(((Date) value).getTime());
            } else if (value instanceof Character) {
                value = value.toString();
            }
            statement.setObject(i + 1, value);
        }
    }

    public static int execute(String sql, Object[] params) {
        try (PreparedStatement statement = connection().prepareStatement(sql)) {
            bind(statement, params);
            statement.execute();
            return statement.getUpdateCount();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static int[] executeBatch(String sql, List<Object[]> paramsList) {
        try (PreparedStatement statement = connection().prepareStatement(sql)) {
            for (Object[] params : paramsList) {
                bind(statement, params);
                statement.addBatch();
            }
            return statement.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The result rows, materialised, column names in lower case. */
    public static List<Map<String, Object>> query(String sql, Object[] params) {
        try (PreparedStatement statement = connection().prepareStatement(sql)) {
            bind(statement, params);
            try (ResultSet resultSet = statement.executeQuery()) {
                return rows(resultSet);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static List<Map<String, Object>> rows(ResultSet resultSet) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        ResultSetMetaData meta = resultSet.getMetaData();
        while (resultSet.next()) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                row.put(meta.getColumnLabel(i).toLowerCase(Locale.ROOT), resultSet.getObject(i));
            }
            rows.add(row);
        }
        return rows;
    }

    /** Every non-empty table, for the runner's print-out; seeded ids also keep the id counter above them. */
    public static Map<String, List<Map<String, Object>>> tables() {
        Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
        for (Map<String, Object> table : query("select table_name from information_schema.tables where table_schema = 'public' order by table_name", null)) {
            String name = table.get("table_name").toString();
            List<Map<String, Object>> rows = query("select * from " + name, null);
            if (!rows.isEmpty()) {
                tables.put(name, rows);
            }
        }
        return tables;
    }
}
