/*
 * Boots one Jetty server for the whole JVM against a freshly recreated PostgreSQL database and
 * offers an HTTP client plus raw SQL helpers for the tests. start() drops and recreates the
 * database through the postgres maintenance database, loads schema.sql, seeds one profile and
 * login, writes an override descriptor that points the app's dbname context parameter at the test
 * database, and starts the web app on a free port. call() runs start() first, so a test may begin
 * with any client method. exec, rows and one each open a new JDBC connection. Each TestApp
 * instance keeps its own cookie, so two instances act as two separate browsers.
 */
package obtatia.xskn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.simple.JSONValue;

/**
 * Test helper: a fresh test database (system property test.db, default xskn_test) made from the
 * schema, the web app started on the project's web.xml against it, and an HTTP client that keeps
 * its session cookie. Staff member "Tester" (uname tester, pwd rahasia, status superadmin) exists.
 */
public class TestApp {
    /**
     * The name goes unquoted into DROP and CREATE DATABASE, the JDBC URL and the override
     * descriptor, so it must be usable as a bare SQL identifier.
     */
    public static final String DB = System.getProperty("test.db", "xskn_test");
    /**
     * Stays null until start() assigns it, and doubles as the flag that makes later start() calls
     * return at once.
     */
    static Server server;
    /**
     * Read back after start because the server binds to a port the system picks.
     */
    static int port;

    /**
     * The name=value part of the last Set-Cookie header seen; null until the server sets one, then
     * sent with every later request of this client.
     */
    public String cookie;

    public static synchronized void start() throws Exception {
        if (server != null) return;
        // Connects to the postgres database because the test database cannot be dropped from a
        // session on itself; WITH (FORCE) ends other sessions on it, such as those of a previous
        // run.
        try (Connection c = jdbc("postgres"); Statement st = c.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
            st.execute("CREATE DATABASE " + DB);
        }
        // Paths are relative to the working directory, so the tests must run from the project
        // root.
        exec(new String(Files.readAllBytes(Paths.get("src/main/resources/schema.sql")), StandardCharsets.UTF_8));
        // The password is hashed by the database's md5 function; the tests sign in with rahasia
        // against this row.
        exec("INSERT INTO profil VALUES ('9001','Tester','Jl. Uji 1','0800'); "
                + "INSERT INTO login VALUES ('9001','tester',md5('rahasia'),'superadmin')");
        File override = new File("target/test-override-web.xml");
        // Jetty applies an override descriptor after web.xml, so this dbname value replaces the
        // one in the project's web.xml and the app talks to the test database.
        Files.write(override.toPath(), ("<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"4.0\">"
                + "<context-param><param-name>dbname</param-name><param-value>" + DB + "</param-value></context-param>"
                + "</web-app>").getBytes(StandardCharsets.UTF_8));
        // Port 0 asks for any free port, so parallel or leftover servers do not clash.
        server = new Server(0);
        WebAppContext ctx = new WebAppContext("src/main/webapp", "/");
        ctx.setDescriptor("src/main/webapp/WEB-INF/web.xml");
        ctx.addOverrideDescriptor(override.getPath());
        server.setHandler(ctx);
        server.start();
        port = server.getURI().getPort();
    }

    static Connection jdbc(String db) throws Exception {
        String env = System.getenv("PGPASSWORD");
        // User postgres on localhost:5432; the password comes from PGPASSWORD when set, otherwise
        // postgres.
        return DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + db, "postgres", env == null ? "postgres" : env);
    }

    /** Runs SQL on the test database. */
    public static void exec(String sql) throws Exception {
        try (Connection c = jdbc(DB); Statement st = c.createStatement()) {
            st.execute(sql);
        }
    }

    /** The rows of a query on the test database, each column as a string. */
    public static List<List<String>> rows(String sql) throws Exception {
        List<List<String>> rows = new ArrayList<>();
        try (Connection c = jdbc(DB); Statement st = c.createStatement(); ResultSet r = st.executeQuery(sql)) {
            while (r.next()) {
                List<String> row = new ArrayList<>();
                // getString renders every column as text, with SQL NULL as null, which is why
                // dates compare as strings such as yyyy-mm-dd.
                for (int i = 1; i <= r.getMetaData().getColumnCount(); i++) row.add(r.getString(i));
                rows.add(row);
            }
        }
        return rows;
    }

    /** The first column of the first row, or null. */
    public static String one(String sql) throws Exception {
        List<List<String>> r = rows(sql);
        // Only the first cell of the first row is returned; an empty result gives null rather than
        // an exception.
        return r.isEmpty() ? null : r.get(0).get(0);
    }

    /** A client signed in as Tester. */
    public static TestApp signedIn() throws Exception {
        start();
        Thread.sleep(1100); // many ids are the clock to the second: each test starts in a new second
        TestApp app = new TestApp();
        // Fails fast when sign-in is refused, for example while a limited licence row is present.
        if (app.call("POST", "/login", "uname", "tester", "pwd", "rahasia").status != 200) throw new AssertionError("login");
        return app;
    }

    /**
     * One HTTP response: status code, body as UTF-8 text and as raw bytes, and the Content-Type
     * header.
     */
    public static class Answer {
        public int status;
        public String body;
        public byte[] bytes;
        public String type;

        /** The body parsed as JSON. */
        public Object json() {
            // json-simple gives Long for integers, String, a List for arrays, or null when the
            // body is not JSON, which is why tests compare against 1L.
            return JSONValue.parse(body);
        }
    }

    public Answer get(String path, String... params) throws Exception {
        return call("GET", path, params);
    }

    public Answer post(String path, String... params) throws Exception {
        return call("POST", path, params);
    }

    /** Calls the app with name/value pairs as the request's parameters. */
    public Answer call(String method, String path, String... params) throws Exception {
        start();
        StringBuilder q = new StringBuilder();
        // Parameters come as name, value pairs, so an odd count throws on the missing value; both
        // halves are URL-encoded, e.g. nm and Budi S become nm=Budi+S.
        for (int i = 0; i < params.length; i += 2) {
            q.append(q.length() == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // GET carries the parameters in the query string and POST carries them as a form body; any
        // other method sends none.
        String url = "http://localhost:" + port + path + (method.equals("GET") && q.length() > 0 ? "?" + q : "");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (method.equals("POST")) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(q.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        Answer a = new Answer();
        // Reading the status sends the request; the body written above must already be complete.
        a.status = c.getResponseCode();
        a.type = c.getContentType();
        String set = c.getHeaderField("Set-Cookie");
        if (set != null) cookie = set.split(";")[0];
        // For status 400 and above getInputStream throws, so the error stream is read instead; it
        // can be null, which leaves an empty body.
        try (InputStream in = a.status < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            if (in != null) in.transferTo(b);
            a.bytes = b.toByteArray();
            a.body = b.toString(StandardCharsets.UTF_8);
        }
        return a;
    }
}
