// Part of the backend replacement (stands in for the app's HTTP server): project (楼盘) lists, the collection, deal news and the detail pages.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IntSummaryStatistics;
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
        s.on("rest/project/batchDelByProjectIds", r -> {
            JsonArray follows = Forums.follows(r.needUser());
            for (String id : r.param("project_ids", "").split(",")) {
                follows.remove(new JsonPrimitive(id));
            }
            return Server.ok();
        });
        s.on("rest/project/getProjectImgList", r -> {
            JsonObject p = found(r);
            List<JsonObject> list = new ArrayList<>();
            for (String path : Store.str(detail(r.db, p), "img_list").split(",")) {
                JsonObject i = new JsonObject();
                i.addProperty("path", path);
                list.add(i);
            }
            return Server.with(Server.ok(), "result_list", list);
        });
        s.on("rest/project/projectZoneSynopsis", Projects::synopsis);
        s.on("rest/project/getCommisionSchemeByOne", r -> {
            JsonObject p = found(r), z = zone(r.db, p);
            JsonObject after = new JsonObject(), before = new JsonObject();
            after.addProperty("after_money", Store.str(p, "commission").isEmpty() ? "待定" : Store.str(p, "commission"));
            after.addProperty("after_detail", Store.str(z, "after_detail"));
            before.addProperty("befor_money", z.has("befor_money") ? Store.str(z, "befor_money") : "待定");
            before.addProperty("befor_detail", Store.str(z, "befor_detail"));
            JsonObject o = Server.with(Server.ok(), "after_commision", List.of(after));
            return Server.with(o, "befor_commision", List.of(before));
        });
        s.on("rest/project/getProjectManager", r -> {
            JsonObject p = found(r), z = zone(r.db, p), m = new JsonObject();
            m.addProperty("name", Store.str(z, "manager_name"));
            m.addProperty("phone", Store.str(p, "project_tel"));
            m.addProperty("link_desc", Store.str(z, "manager_desc"));
            return Server.with(Server.ok(), "resident_manager", List.of(m));
        });
        s.on("rest/project/getProjectNewDynamics", r -> {
            String id = Store.str(found(r), "project_id");
            return Server.with(Server.ok(), "news_dynamic", r.db.list("project_news").stream()
                    .filter(n -> Store.str(n, "project_id").equals(id))
                    .sorted(Comparator.comparing((JsonObject n) -> Store.str(n, "create_time")).reversed()).toList());
        });
        s.on("rest/project/getProjectHoseType", r -> {
            JsonObject p = found(r);
            JsonArray types = detail(r.db, p).getAsJsonArray("house_type");
            List<JsonObject> houses = houses(p), list = new ArrayList<>();
            for (int i = 0; i < houses.size(); i++) {
                JsonObject t = new JsonObject();
                t.addProperty("name", Store.str(houses.get(i), "name"));
                t.addProperty("icon", types != null && i < types.size() ? Store.str(types.get(i).getAsJsonObject(), "icon")
                        : "/upload/house/p" + Store.str(p, "project_id") + "_" + i + ".jpg");
                list.add(t);
            }
            return Server.with(Server.ok(), "result_list", list);
        });
        s.on("rest/project/newProjectDetail", r -> {
            JsonObject p = found(r), z = zone(r.db, p), d = detail(r.db, p), o = new JsonObject();
            IntSummaryStatistics areas = houses(p).stream().mapToInt(h -> h.get("area").getAsInt()).summaryStatistics();
            o.addProperty("project_name", Store.str(p, "project_name"));
            o.addProperty("sale_ace", d.has("sale_project") ? Store.str(d, "sale_project") : "在售");
            o.addProperty("area_segment", areas.getMin() + "-" + areas.getMax() + "㎡");
            o.addProperty("per_price", Store.str(p, "avg_price").equals("0") ? "待定" : Store.str(p, "avg_price"));
            o.addProperty("house_type", Store.str(p, "property_type"));
            o.addProperty("sell_point", Store.str(p, "main_language"));
            o.addProperty("intruduction", d.has("intruduction") ? Store.str(d, "intruduction") : Store.str(p, "main_language"));
            o.addProperty("peripheral_config", Store.str(z, "peripheral_config"));
            o.addProperty("total_count", Store.str(z, "total_count"));
            o.addProperty("rest_count", Store.str(z, "rest_count"));
            for (String k : new String[]{"address", "lat", "lng"}) {
                o.add(k, p.get(k));
            }
            o.addProperty("open_time", Store.str(d, "open_time"));
            return Server.with(Server.ok(), "result_list", List.of(o));
        });
    }

    /** The project of the project_id param, or "0001". */
    private static JsonObject found(Request r) {
        JsonObject p = project(r.db, String.valueOf(r.param("project_id")));
        if (p == null) {
            throw new Server.Fail("0001", "楼盘不存在");
        }
        return p;
    }

    /** The operator's detail of the project (project_details), empty when there is none. */
    private static JsonObject detail(Store db, JsonObject p) {
        JsonElement d = db.seed.getAsJsonObject("project_details").get(Store.str(p, "project_id"));
        if (d != null) {
            return d.getAsJsonObject();
        }
        JsonObject o = new JsonObject();
        o.add("img_list", p.get("icon"));
        return o;
    }

    /** The operator's zone data of the project (project_zones), empty when there is none. */
    private static JsonObject zone(Store db, JsonObject p) {
        JsonElement z = db.seed.getAsJsonObject("project_zones").get(Store.str(p, "project_id"));
        return z == null ? new JsonObject() : z.getAsJsonObject();
    }

    /** Brokers following the project: the operator's count plus the agents here that follow it. */
    private static long followers(Store db, JsonObject p) {
        return Integer.parseInt(Store.str(p, "attention_brokers")) + db.users.stream().filter(u -> Forums.follows(u).contains(p.get("project_id"))).count();
    }

    /** The summary of the zone page: customers reported to it, deals made, the agent's follow. */
    private static Object synopsis(Request r) {
        JsonObject u = r.user(), p = found(r), z = zone(r.db, p), o = new JsonObject();
        String id = Store.str(p, "project_id");
        long reported = r.db.preparations.stream().filter(x -> Store.str(x, "project_id").equals(id)).count();
        o.addProperty("project_name", Store.str(p, "project_name"));
        o.addProperty("project_tag", Store.str(p, "project_area"));
        o.addProperty("city", Store.str(p, "city"));
        o.addProperty("per_price", Store.str(p, "avg_price"));
        o.addProperty("intent_customer", Integer.parseInt(Store.str(p, "attention_customer")) + reported);
        o.addProperty("cooperative_broker", followers(r.db, p));
        o.addProperty("recent_turnover", r.db.list("deals").stream().filter(d -> Store.str(d, "project_id").equals(id)).count());
        o.addProperty("on_sale", z.has("on_sale") ? Store.str(z, "on_sale") : "1");
        o.addProperty("open_time", Store.str(detail(r.db, p), "open_time"));
        o.addProperty("launch_time", Store.str(z, "launch_time"));
        o.addProperty("cooperative_validity", Store.str(p, "over_time"));
        o.addProperty("validity_date", z.has("validity_date") ? Store.str(z, "validity_date") : "30");
        o.addProperty("is_preparation", z.has("is_preparation") ? Store.str(z, "is_preparation") : "1");
        o.addProperty("is_attention", u != null && Forums.follows(u).contains(p.get("project_id")) ? 1 : 0);
        o.addProperty("share_project_url", "http://203.0.113.10:8080/fangduoduo/share/project");
        for (String k : new String[]{"address", "lat", "lng"}) {
            o.add(k, p.get(k));
        }
        double lat = r.doubleParam("lat"), lng = r.doubleParam("lng");
        if (lat != 0 || lng != 0) {
            o.addProperty("distance", String.valueOf(metres(lat, lng, p)));
        }
        return Server.with(Server.ok(), "result_list", List.of(o));
    }

    static JsonObject project(Store db, String id) {
        return db.list("projects").stream().filter(p -> Store.str(p, "project_id").equals(id)).findFirst().orElse(null);
    }

    /** Projects of the city (with a token: the ones the agent follows), filtered by project_name and search_map, sorted by its sort_type, paged. */
    private static Object list(Request r) {
        JsonObject f = r.param("search_map") == null ? new JsonObject() : JsonParser.parseString(r.param("search_map")).getAsJsonObject();
        double lat = r.doubleParam("lat"), lng = r.doubleParam("lng");
        boolean located = lat != 0 || lng != 0;
        String city = r.param("city"), name = r.param("project_name");
        JsonObject u = r.user();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : r.db.list("projects")) {
            if (u != null && !Forums.follows(u).contains(p.get("project_id"))) {
                continue;
            }
            JsonObject q = p.deepCopy();
            q.addProperty("attention_brokers", String.valueOf(followers(r.db, p)));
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
