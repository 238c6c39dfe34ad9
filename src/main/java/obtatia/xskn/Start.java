/*
 * Serves every request of the application. It refuses everything while License.LLimit answers
 * tutup, signs staff in at /login, and otherwise maps the path to a public method of a class in
 * obtatia.xskn or obtatia.xskn.acc, which it calls by reflection on a new instance. find chooses
 * the overload the request can fill, value supplies each argument from the request, the session or
 * the dbname setting, and write sends the result as JSON through json.
 */
package obtatia.xskn;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.simple.JSONArray;
import org.json.simple.JSONValue;

import obtatia.db.connDb;

/**
 * The start: signs staff in and calls the classes as the pages did. /login signs in; /Class/method
 * calls obtatia.xskn.Class, /acc/Class/method obtatia.xskn.acc.Class, with the method's parameters
 * filled by name. The answer is JSON.
 */
public class Start extends HttpServlet {

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String dbname = getServletContext().getInitParameter("dbname");
        String path = request.getPathInfo() == null ? "" : request.getPathInfo();
        try {
            // This check runs before login as well, so nothing works, not even signing in, while
            // the answer is tutup.
            if (new License().LLimit(dbname).equals("tutup")) {
                response.sendError(403, "tutup");
                return;
            }
            if (path.equals("/login")) {
                String login = new UserProfile().MyLogin(dbname, request.getParameter("uname"), request.getParameter("pwd"));
                // MyLogin answers the text null when sign-in fails. Otherwise it gives a
                // #-separated text whose fields 1 and 2 become the session's namauser and
                // statususer, and the whole text is sent back as a JSON string.
                if (login.equals("null")) {
                    response.sendError(401);
                    return;
                }
                String[] user = login.split("#");
                HttpSession session = request.getSession(true);
                session.setAttribute("namauser", user[1]);
                session.setAttribute("statususer", user[2]);
                write(response, login);
                return;
            }
            HttpSession session = request.getSession(false);
            if (session == null || session.getAttribute("namauser") == null) {
                response.sendError(401);
                return;
            }
            // The leading slash makes parts[0] empty. /Berkas/tambah gives three parts and class
            // Berkas; /acc/X/m gives four parts and class obtatia.xskn.acc.X. Any other shape
            // leaves target null and ends in 404, as an unknown class does through
            // ClassNotFoundException.
            String[] parts = path.split("/");
            Class<?> target = null;
            if (parts.length == 3 && !parts[1].equals("acc")) {
                target = Class.forName("obtatia.xskn." + parts[1]);
            } else if (parts.length == 4 && parts[1].equals("acc")) {
                target = Class.forName("obtatia.xskn.acc." + parts[2]);
            }
            Method method = target == null ? null : find(target, parts[parts.length - 1], request);
            if (method == null) {
                response.sendError(404);
                return;
            }
            Parameter[] params = method.getParameters();
            Object[] args = new Object[params.length];
            for (int i = 0; i < params.length; i++) {
                args[i] = value(params[i], request, response, session, dbname);
            }
            // The target class needs a public no-argument constructor, and each request gets a
            // fresh object.
            Object result = method.invoke(target.getDeclaredConstructor().newInstance(), args);
            if (!Arrays.asList(method.getParameterTypes()).contains(HttpServletResponse.class)) {
                write(response, result); // a method that takes the response writes it itself
            }
        } catch (InvocationTargetException e) {
            // Reports the message of the exception the called method threw; a null message is sent
            // as the text null.
            response.sendError(500, String.valueOf(e.getCause().getMessage()));
        } catch (ClassNotFoundException e) {
            response.sendError(404);
        } catch (Exception e) {
            response.sendError(500, String.valueOf(e.getMessage()));
        }
    }

    /**
     * The public instance method of that name whose parameters the request fills, the one with most; failing
     * that, the one that misses fewest, where only text parameters are missing (they get null, as a page's
     * missing request parameter does).
     */
    private Method find(Class<?> target, String name, HttpServletRequest request) {
        Method found = null;
        int foundMissing = 0;
        for (Method m : target.getDeclaredMethods()) {
            if (!m.getName().equals(name) || !Modifier.isPublic(m.getModifiers()) || Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            int missing = 0;
            for (Parameter p : m.getParameters()) {
                if (!isGiven(p) && request.getParameter(p.getName()) == null) {
                    // Parameter names come from reflection, so they match request names only when
                    // the classes are compiled with -parameters. A missing text parameter costs 1
                    // and any other missing one costs 1000, which rules the method out. With tomb
                    // and ido sent, m(dbname, tomb, ido) costs 0 and m(dbname, tomb, ido, nmk)
                    // costs 1, so the first wins.
                    missing += p.getType().equals(String.class) ? 1 : 1000;
                }
            }
            if (missing < 1000 && (found == null || missing < foundMissing
                    || missing == foundMissing && m.getParameterCount() > found.getParameterCount())) {
                found = m;
                foundMissing = missing;
            }
        }
        return found;
    }

    private boolean isGiven(Parameter p) {
        return p.getName().equals("dbname") || p.getName().equals("namauser") || p.getName().equals("statususer")
                || p.getType().equals(HttpServletRequest.class) || p.getType().equals(HttpServletResponse.class)
                || p.getType().equals(connDb.class);
    }

    private Object value(Parameter p, HttpServletRequest request, HttpServletResponse response, HttpSession session,
            String dbname) {
        String name = p.getName();
        Class<?> type = p.getType();
        // Types are checked before names, and after them the names dbname, namauser and
        // statususer, so those three never take a value from the request.
        if (type.equals(HttpServletRequest.class)) return request;
        if (type.equals(HttpServletResponse.class)) return response;
        if (type.equals(connDb.class)) return new connDb();
        if (name.equals("dbname")) return dbname;
        if (name.equals("namauser") || name.equals("statususer")) return session.getAttribute(name);
        if (type.equals(String[].class)) return request.getParameterValues(name);
        String text = request.getParameter(name);
        if (text == null) return null;
        // A number that does not parse ends in a 500 through the general catch. Any type other
        // than int, double and String[] gets the text as it came.
        if (type.equals(int.class)) return Integer.parseInt(text.trim());
        if (type.equals(double.class)) return Double.parseDouble(text.trim());
        return text;
    }

    private void write(HttpServletResponse response, Object result) throws IOException, SQLException {
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(JSONValue.toJSONString(json(result)));
    }

    @SuppressWarnings("unchecked")
    private Object json(Object result) throws SQLException {
        if (result instanceof ResultSet) {
            ResultSet rset = (ResultSet) result;
            JSONArray rows = new JSONArray();
            // Every column is read as text, so numbers and dates arrive as JSON strings and SQL
            // NULL as null. The result set is closed once it has been read.
            int columns = rset.getMetaData().getColumnCount();
            while (rset.next()) {
                JSONArray row = new JSONArray();
                for (int i = 1; i <= columns; i++) {
                    row.add(rset.getString(i));
                }
                rows.add(row);
            }
            rset.close();
            return rows;
        }
        // Arrays, including arrays of primitives, become JSON arrays element by element. Other
        // values go to json-simple as they are, so a void method's null is written as null.
        if (result != null && result.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < java.lang.reflect.Array.getLength(result); i++) {
                array.add(json(java.lang.reflect.Array.get(result, i)));
            }
            return array;
        }
        return result;
    }
}
