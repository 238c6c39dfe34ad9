package obtatia.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the application's SQL on the PostgreSQL database named by dbname. One connection per
 * database is shared by every instance, so requests do not open connections of their own.
 * Settings: the environment's PGHOST, PGPORT, PGUSER and PGPASSWORD (default localhost, 5432,
 * postgres, postgres).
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
                String url = "jdbc:postgresql://" + setting("PGHOST", "localhost") + ":" + setting("PGPORT", "5432") + "/" + dbname;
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

    public int updateData(String dbname, String sql) throws SQLException, ClassNotFoundException {
        int count = 0;
        try (Statement st = getConnection(dbname).createStatement()) {
            boolean result = st.execute(sql);
            while (result || st.getUpdateCount() != -1) {
                if (!result) {
                    count += st.getUpdateCount();
                }
                result = st.getMoreResults();
            }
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
