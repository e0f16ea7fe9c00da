// Part of the backend replacement (stands in for the app's HTTP server): routing, sessions and answers.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Server {

    /** An endpoint answers a JsonObject (JSON) or a byte[] (PNG image). */
    public interface Endpoint {
        Object answer(Request r) throws Exception;
    }

    /** Thrown by an endpoint to answer {result_code, result_msg}. */
    public static class Fail extends RuntimeException {
        final String code;

        public Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final Set<String> ROOTS = Set.of("fangduoduo", "app", "agent", "server", "imgserver");

    public final Store db;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private HttpServer http;

    /** For the host: an agent that has registered, logged in at once; answers what user/login answers. */
    public synchronized JsonObject account(String tel, String password, String name) {
        return Users.loginAnswer(db, Users.create(db, tel, password, java.util.Map.of("nick_name", name)));
    }

    private Server(Store db) {
        this.db = db;
    }

    /** Registers an endpoint by its path after the context root, e.g. "rest/user/login". */
    public void on(String path, Endpoint e) {
        endpoints.put(path, e);
    }

    public static Server start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Server s = new Server(Store.load(System.getProperty("backend.seed", "stubs/server/seed.json")));
        Users.register(s);
        Configs.register(s);
        Projects.register(s);
        Rewards.register(s);
        Points.register(s);
        Customers.register(s);
        Forums.register(s);
        Profiles.register(s);
        Wallets.register(s);
        Knowledge.register(s);
        Invites.register(s);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[server] listening on 127.0.0.1:" + s.port());
    }

    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result_code", "0000");
        o.addProperty("result_msg", "成功");
        return o;
    }

    /** The path after the context root, whatever the host: "/app//rest/x" and "http://h/app/rest/x" give "rest/x". */
    static String route(String rawPath) {
        String p = rawPath.replaceAll("/+", "/").replaceFirst("^/", "");
        int i = p.indexOf('/');
        if (i > 0 && ROOTS.contains(p.substring(0, i))) {
            p = p.substring(i + 1);
        }
        return p;
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body;
        try {
            Request r = new Request(ex, db);
            String path = route(ex.getRequestURI().getRawPath());
            Endpoint e = endpoints.get(path);
            Object out;
            if (e != null) {
                out = e.answer(r);
            } else if (path.matches("(?i).*\\.(png|jpe?g|gif)") || path.contains("upload/")) {
                out = db.files.getOrDefault("/" + path, Images.placeholder());
            } else {
                System.out.println("[server] no endpoint for " + path);
                status = 404;
                out = new JsonObject();
            }
            if (r.newSession != null) {
                ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + r.newSession + "; Path=/");
            }
            if (out instanceof byte[] bytes) {
                type = bytes.length > 0 && bytes[0] == (byte) 0xFF ? "image/jpeg" : "image/png";
                ex.getResponseHeaders().add("Cache-Control", "no-cache");
                body = bytes;
            } else {
                body = out.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            JsonObject o = new JsonObject();
            o.addProperty("result_code", f.code);
            o.addProperty("result_msg", f.getMessage());
            body = o.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception x) {
            x.printStackTrace();
            status = 500;
            body = String.valueOf(x).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Puts a list under key, always as an array. */
    static JsonObject with(JsonObject o, String key, Iterable<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        o.add(key, a);
        return o;
    }
}
