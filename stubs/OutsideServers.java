// A STAND-IN for the outside servers that the app calls through obtatia.api.XSAPI, for tests and local
// runs only: NOT the real licence, draft-template or archive server. Start it beside the app with
//     java stubs/OutsideServers.java <port> <folder> [drafts-file]
// and start the app with -Dxsapi.host=127.0.0.1:<port>. It serves, by path:
//   /xs/required/module/xskn/api.jsp     licence and registration server: always refuses (403), prints the form
//   /xs/required/class/api/server/xskn.jsp  draft-template server: the drafts held in the data file
//                                        (default stubs/drafts.json)
//   /xskn_arsip/indexApi.jsp             archive server: hdd=1 gives the disk figures of <folder>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OutsideServers {

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path folder = Paths.get(args.length > 1 ? args[1] : ".");
        Path drafts = Paths.get(args.length > 2 ? args[2] : "stubs/drafts.json");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/xs/required/module/xskn/api.jsp", ex -> {
            System.out.println("licence server stand-in, refused: " + form(ex));
            System.out.flush();
            send(ex, 403, "text/plain", "refused: this is a stand-in, not the licence server");
        });
        server.createContext("/xs/required/class/api/server/xskn.jsp", ex -> {
            Map<String, String> f = form(ex);
            List<Object> all = (List<Object>) new Json(Files.readString(drafts)).value();
            List<Object> out = new ArrayList<>();
            for (Object o : all) {
                Map<String, Object> d = (Map<String, Object>) o;
                if (f.containsKey("iddraftorder")) {
                    if (d.get("iddraftorder").equals(f.get("iddraftorder"))) out.addAll((List<Object>) d.get("kerja"));
                } else if ("1".equals(f.get("draftorder"))) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("iddraftorder", d.get("iddraftorder"));
                    row.put("draftorder", d.get("draftorder"));
                    out.add(row);
                }
            }
            send(ex, 200, "application/json", Json.write(out));
        });
        server.createContext("/xskn_arsip/indexApi.jsp", ex -> {
            if (!"1".equals(form(ex).get("hdd"))) {
                send(ex, 404, "text/plain", "no such call");
                return;
            }
            FileStore store = Files.getFileStore(folder);
            long full = store.getTotalSpace(), free = store.getUsableSpace(), used = full - store.getUnallocatedSpace();
            long persen = used + free == 0 ? 0 : (long) Math.ceil(used * 100.0 / (used + free)); // the share in use, as df gives it
            // the colour classes the pages use (admNotaris/UlangTahun.warnaText): success, warning-400, danger
            String warna = persen < 75 ? "success" : persen < 90 ? "warning-400" : "danger";
            send(ex, 200, "application/json", "{\"drive\":" + Json.write(folder.toAbsolutePath().normalize() + " (" + store.name() + ")")
                    + ",\"warna\":\"" + warna + "\",\"persen\":\"" + persen + "\",\"spacefree\":" + free + ",\"spacefull\":" + full + "}");
        });
        server.start();
        System.out.println("outside servers stand-in on 127.0.0.1:" + port + ", disk of " + folder.toAbsolutePath() + ", drafts " + drafts);
        System.out.flush();
    }

    /** The form data of the request (body and query), decoded. */
    static Map<String, String> form(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> f = new LinkedHashMap<>();
        for (String pair : ((query == null ? "" : query + "&") + body).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            f.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return f;
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** Just enough JSON: objects, arrays, strings; other scalars are kept as their text (the app reads all as strings). */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                while (skip() != '}') {
                    String k = (String) value();
                    skip();
                    i++; // ':'
                    m.put(k, value());
                    if (skip() == ',') i++;
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                while (skip() != ']') {
                    l.add(value());
                    if (skip() == ',') i++;
                }
                i++;
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'u' ? (char) Integer.parseInt(s.substring(i + 1, (i += 4) + 1), 16) : ch;
                    }
                    b.append(ch);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            return s.substring(start, i);
        }

        char skip() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            return s.charAt(i);
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            if (o instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.append(b.length() == 0 ? "{" : ",").append(write(e.getKey())).append(':').append(write(e.getValue()));
                }
                return b.length() == 0 ? "{}" : b.append('}').toString();
            }
            if (o instanceof List) {
                for (Object v : (List<?>) o) b.append(b.length() == 0 ? "[" : ",").append(write(v));
                return b.length() == 0 ? "[]" : b.append(']').toString();
            }
            b.append('"');
            for (char c : String.valueOf(o).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"').toString();
        }
    }
}
