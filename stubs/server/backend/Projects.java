// Part of the backend replacement (stands in for the app's HTTP server): project (楼盘) lists and deal news.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Projects {

    static void register(Server s) {
        s.on("rest/project/getProjectList", Projects::list);
        s.on("rest/project/projectDealList", r -> {
            r.user();
            JsonArray news = new JsonArray();
            r.db.list("deals").stream().sorted(Comparator.comparing((JsonObject d) -> Store.str(d, "time")).reversed())
                    .forEach(d -> news.add("恭喜" + Store.str(d, "broker") + "成功成交【"
                            + Store.str(project(r.db, Store.str(d, "project_id")), "project_name") + "】" + Store.str(d, "house")));
            JsonObject o = Server.ok();
            o.add("business_news", news);
            return o;
        });
    }

    static JsonObject project(Store db, String id) {
        return db.list("projects").stream().filter(p -> Store.str(p, "project_id").equals(id)).findFirst().orElse(null);
    }

    /** Projects of the city, filtered by project_name and search_map, sorted by its sort_type, paged. */
    private static Object list(Request r) {
        JsonObject f = r.param("search_map") == null ? new JsonObject() : JsonParser.parseString(r.param("search_map")).getAsJsonObject();
        double lat = r.doubleParam("lat"), lng = r.doubleParam("lng");
        boolean located = lat != 0 || lng != 0;
        String city = r.param("city"), name = r.param("project_name");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : r.db.list("projects")) {
            JsonObject q = p.deepCopy();
            if (located) {
                q.addProperty("distance", String.valueOf(metres(lat, lng, q)));
            }
            int price = Integer.parseInt(Store.str(q, "avg_price"));
            if ((city == null || city.equals(Store.str(q, "city")))
                    && (name == null || Store.str(q, "project_name").contains(name))
                    && (!f.has("area") || get(f, "area").equals(Store.str(q, "project_area")))
                    && (!f.has("price") || price > 0 && inRange(r.db.dic("project_price", get(f, "price")), price))
                    && (!f.has("property_type") || named(r.db.dic("property_type", get(f, "property_type")), q.get("property_type")))
                    && (!f.has("keywords") || named(r.db.dic("project_keywords", get(f, "keywords")), q.get("keywords")))
                    && (!f.has("house_type") || houses(q).stream().anyMatch(h -> named(r.db.dic("project_house_type", get(f, "house_type")), h.get("name"))))
                    && (!f.has("widespread") || houses(q).stream().anyMatch(h -> inRange(r.db.dic("widespread", get(f, "widespread")), h.get("area").getAsInt())))
                    && (!f.has("distance_range") || located && inRange(r.db.dic("distance", get(f, "distance_range")), Integer.parseInt(Store.str(q, "distance"))))) {
                list.add(q);
            }
        }
        String sort = f.has("sort_type") ? f.get("sort_type").getAsString() : "0";
        Comparator<JsonObject> byPrice = Comparator.comparingInt(p -> Integer.parseInt(Store.str(p, "avg_price")));
        switch (sort) {
            case "1" -> list.sort(Comparator.comparingInt(p -> located ? Integer.parseInt(Store.str(p, "distance")) : 0));
            case "2" -> list.sort(byPrice);
            case "3" -> list.sort(byPrice.reversed());
            default -> list.sort(Comparator.comparing((JsonObject p) -> !Store.str(p, "is_recommend").equals("1")));
        }
        JsonObject o = Server.ok();
        o.addProperty("total_count", list.size());
        return Server.with(o, "project_list", r.page(list, 20));
    }

    private static List<JsonObject> houses(JsonObject p) {
        List<JsonObject> out = new ArrayList<>();
        p.getAsJsonArray("house_list").forEach(h -> out.add(h.getAsJsonObject()));
        return out;
    }

    private static String get(JsonObject f, String key) {
        return f.get(key).getAsString();
    }

    /** Whether the name of the dictionary item d is part of value. */
    private static boolean named(JsonObject d, JsonElement value) {
        return d != null && value != null && value.getAsString().contains(d.get("name").getAsString());
    }

    /** min <= n < max, where a missing or 0 max is open. */
    private static boolean inRange(JsonObject d, int n) {
        if (d == null) {
            return false;
        }
        int max = d.has("max") ? d.get("max").getAsInt() : 0;
        return n >= (d.has("min") ? d.get("min").getAsInt() : 0) && (max == 0 || n < max);
    }

    private static long metres(double lat, double lng, JsonObject p) {
        double la = Math.toRadians(Double.parseDouble(Store.str(p, "lat"))), lo = Math.toRadians(Double.parseDouble(Store.str(p, "lng")));
        double dLa = la - Math.toRadians(lat), dLo = lo - Math.toRadians(lng);
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLo / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }
}
