/*
 * Sends form data by POST and returns the body of the answer as text. When the server answers with
 * anything other than 2xx, or anything fails, it returns an empty string instead, so callers
 * cannot tell an empty body from a failure.
 */
package obtatia.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Posts form data to the outside servers. The setting xsapi.host (a system property, host:port)
 * sends every call to that host over http, keeping the path.
 */
public class XSAPI {

    public String Buffer(String url, String data) {
        try {
            URL target = new URL(url);
            String host = System.getProperty("xsapi.host");
            if (host != null && !host.isEmpty()) {
                // Only the scheme, host and port change; getFile keeps both the path and the query
                // of the given url.
                target = new URL("http://" + host + target.getFile());
            }
            StringBuilder form = new StringBuilder();
            // Each pair is split at its first '=' and both sides are URL-encoded, so the data must
            // come unencoded. A pair without '=' gets an empty value, and an empty data string
            // becomes the single pair '='.
            for (String pair : data.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8"))
                        .append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) target.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // The body of an error answer is never read.
            if (conn.getResponseCode() / 100 != 2) {
                return "";
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                return body.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return "";
        }
    }
}
