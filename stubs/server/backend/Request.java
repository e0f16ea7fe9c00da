// Part of the backend replacement (stands in for the app's HTTP server): one request's params, files, session and user.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {

    public final Store db;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private String sessionId;
    /** Set when this request opened a session; the answer then carries its cookie. */
    String newSession;

    Request(HttpExchange ex, Store db) throws IOException {
        this.db = db;
        form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && b.find()) {
            multipart(body, b.group(1));
        } else {
            form(new String(body, StandardCharsets.UTF_8));
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = Pattern.compile("JSESSIONID=([\\w-]+)").matcher(String.valueOf(cookie));
        if (m.find() && db.sessions.containsKey(m.group(1))) {
            sessionId = m.group(1);
        }
    }

    private void form(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                params.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Parts with a filename are files (bytes kept); the others are params. */
    private void multipart(byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) {
                continue;
            }
            String head = part.substring(0, h);
            String data = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                files.put(name.group(1), bytes);
            } else {
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** The param, or null when it is missing, empty or "null". */
    public String param(String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() || v.equals("null") ? null : v;
    }

    public String param(String name, String def) {
        String v = param(name);
        return v == null ? def : v;
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public double doubleParam(String name) {
        try {
            return Double.parseDouble(param(name));
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    public byte[] file(String name) {
        return files.get(name);
    }

    /** The session of the JSESSIONID cookie; opened here when there is none. */
    public Map<String, String> session() {
        if (sessionId == null) {
            sessionId = newSession = UUID.randomUUID().toString().replace("-", "");
            db.sessions.put(sessionId, new HashMap<>());
        }
        return db.sessions.get(sessionId);
    }

    /** The user of the token param; null without a token; "1111" for a token that is not valid. */
    public JsonObject user() {
        String token = param("token");
        if (token == null) {
            return null;
        }
        JsonObject u = db.usersByToken.get(token);
        if (u == null) {
            throw new Server.Fail("1111", "登录已失效，请重新登录");
        }
        return u;
    }

    /** The user of the token param; "1111" when it is missing or not valid. */
    public JsonObject needUser() {
        JsonObject u = user();
        if (u == null) {
            throw new Server.Fail("1111", "请先登录");
        }
        return u;
    }

    /** A page of list, by the start and count params. */
    public <T> List<T> page(List<T> list, int defCount) {
        int start = Math.min(Math.max(intParam("start", 0), 0), list.size());
        int count = Math.max(intParam("count", defCount), 0);
        return list.subList(start, Math.min(list.size(), start + count));
    }
}
