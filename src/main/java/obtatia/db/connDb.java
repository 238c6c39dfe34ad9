package obtatia.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the application's SQL on the PostgreSQL database named by dbname. One connection per
 * database is shared by every instance, so requests do not open connections of their own.
 * Settings: the environment's PGHOST, PGPORT, PGUSER and PGPASSWORD (default localhost, 5432,
 * postgres, postgres). The connection sends text values untyped (stringtype=unspecified), so a text value
 * stands where a quoted literal stood: a date such as 12/17/2026, a number.
 */
public class connDb {

    private static final Map<String, Connection> CONNECTIONS = new HashMap<>();

    private static String setting(String name, String standard) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? standard : value;
    }

    protected Connection getConnection(String dbname) throws SQLException, ClassNotFoundException {
        Class.forName("org.postgresql.Driver");
        synchronized (CONNECTIONS) {
            Connection conn = CONNECTIONS.get(dbname);
            if (conn == null || !conn.isValid(5)) {
                String url = "jdbc:postgresql://" + setting("PGHOST", "localhost") + ":" + setting("PGPORT", "5432") + "/" + dbname + "?stringtype=unspecified";
                conn = DriverManager.getConnection(url, setting("PGUSER", "postgres"), setting("PGPASSWORD", "postgres"));
                CONNECTIONS.put(dbname, conn);
            }
            return conn;
        }
    }

    public ResultSet listData(String dbname, String sql) throws SQLException, ClassNotFoundException {
        // a new Statement per query, left open so that its ResultSet stays usable beside others
        return getConnection(dbname).createStatement().executeQuery(sql);
    }

    /** The query with the values in place of its ?s, in order. */
    public ResultSet listData(String dbname, String sql, Object... values) throws SQLException, ClassNotFoundException {
        return prepare(dbname, sql, values).executeQuery();
    }

    public int updateData(String dbname, String sql) throws SQLException, ClassNotFoundException {
        try (Statement st = getConnection(dbname).createStatement()) {
            return count(st, st.execute(sql));
        }
    }

    /** The statements with the values in place of their ?s, in order. */
    public int updateData(String dbname, String sql, Object... values) throws SQLException, ClassNotFoundException {
        try (PreparedStatement ps = prepare(dbname, sql, values)) {
            return count(ps, ps.execute());
        }
    }

    private PreparedStatement prepare(String dbname, String sql, Object... values) throws SQLException, ClassNotFoundException {
        PreparedStatement ps = getConnection(dbname).prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            ps.setObject(i + 1, values[i]);
        }
        return ps;
    }

    /** The rows changed by every statement of the string. */
    private int count(Statement st, boolean result) throws SQLException {
        int count = 0;
        while (result || st.getUpdateCount() != -1) {
            if (!result) {
                count += st.getUpdateCount();
            }
            result = st.getMoreResults();
        }
        return count;
    }

    public void updateData0(String dbname, String sql) throws SQLException, ClassNotFoundException {
        updateData(dbname, sql);
    }

    public int SizeRow(String dbname, String sql) throws SQLException, ClassNotFoundException {
        try (Statement st = getConnection(dbname).createStatement();
             ResultSet rset = st.executeQuery("SELECT COUNT(*) FROM (" + sql + ") AS sizerow")) {
            rset.next();
            return rset.getInt(1);
        }
    }
}
