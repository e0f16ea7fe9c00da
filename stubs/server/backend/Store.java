// Part of the backend replacement (stands in for the app's HTTP server): the seed data and what is created at runtime, in memory.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Requests are served one at a time (one dispatcher thread), so nothing here is locked. */
public class Store {

    /** seed.json as read at start: projects, ads, articles, coupons, areas, dictionaries … */
    public final JsonObject seed;
    public final List<JsonObject> users = new ArrayList<>();
    public final Map<String, JsonObject> usersByToken = new HashMap<>();
    public final Map<String, Map<String, String>> sessions = new HashMap<>();
    /** SMS codes issued, by type + tel ("01" register, "02" retrieve password). */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Uploaded files by the path that serves them, e.g. "/upload/3.jpg". */
    public final Map<String, byte[]> files = new HashMap<>();
    /** Customers, each with "owner" = the user_id that saved it. */
    public final List<JsonObject> customers = new ArrayList<>();
    /** Customers reported to projects: customer_preparation_id, customer_id, project_id, state. */
    public final List<JsonObject> preparations = new ArrayList<>();
    /** Questions asked (ask_system), newest first. */
    public final List<JsonObject> asks = new ArrayList<>();
    /** Fund accounts (json_data of setBrokerAccount: "1" bank, "2" Alipay) by user_id. */
    public final Map<String, JsonObject> fundAccounts = new HashMap<>();
    /** Withdrawals, newest first: user_id, account, money, state (0 waiting, 1 done, 2 failed), create_time. */
    public final List<JsonObject> withdrawals = new ArrayList<>();
    private int nextId = 1000;

    private Store(JsonObject seed) {
        this.seed = seed;
    }

    static Store load(String path) throws IOException {
        return new Store(JsonParser.parseString(Files.readString(Path.of(path), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    public String newId() {
        return String.valueOf(++nextId);
    }

    /** A list of the seed by key (each item a JsonObject). */
    public List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        seed.getAsJsonArray(key).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    /** The item of a seed dictionary (dic_list.name) with this id, or null. */
    public JsonObject dic(String name, String id) {
        for (JsonElement e : seed.getAsJsonObject("dic_list").getAsJsonArray(name)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject userByTel(String tel) {
        return users.stream().filter(u -> u.get("tel").getAsString().equals(tel)).findFirst().orElse(null);
    }

    /** Keeps an uploaded file and answers the path that serves it. */
    public String saveFile(byte[] bytes, String ext) {
        String path = "/upload/" + newId() + ext;
        files.put(path, bytes);
        return path;
    }

    /** Adds (or with a negative n takes) points and records it in the user's point_list. */
    public void addPoints(JsonObject user, int n, String reason) {
        user.addProperty("point_balance", user.get("point_balance").getAsInt() + n);
        if (n > 0) {
            user.addProperty("point_grade", user.get("point_grade").getAsInt() + n);
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("getTime", Users.now());
        rec.addProperty("point", String.valueOf(Math.abs(n)));
        rec.addProperty("is_spend", n < 0 ? 1 : 0);
        rec.addProperty("bussinessTypeName", reason);
        user.getAsJsonArray("point_list").add(rec);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
