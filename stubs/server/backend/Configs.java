// Part of the backend replacement (stands in for the app's HTTP server): areas, dictionaries, the loading ad and the ad lists.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Configs {

    static void register(Server s) {
        s.on("rest/project/get_config_item", r -> {
            JsonObject o = Server.ok();
            o.add("config_area", zones(r.db.seed.getAsJsonArray("areas"), 0, ""));
            o.add("dic_list", r.db.seed.get("dic_list"));
            return o;
        });
        s.on("rest/pic/getLoadingAdImg", r -> {
            JsonObject o = Server.ok();
            o.add("result_list", r.db.seed.get("loading_ad"));
            return o;
        });
        s.on("rest/knowledge/getAdsList", r -> {
            r.user();
            String type = r.param("type", "1");
            return Server.with(Server.ok(), "list",
                    r.db.list("ads").stream().filter(a -> Store.str(a, "type").equals(type)).toList());
        });
    }

    /** Seed areas ({zone_name, child_list} or a plain name) as zones: zone_name, zone_level (0 province, 1 city, 2 district), parent_name, child_list. */
    private static JsonArray zones(JsonArray seed, int level, String parent) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed) {
            JsonObject z = new JsonObject();
            String name = e.isJsonObject() ? e.getAsJsonObject().get("zone_name").getAsString() : e.getAsString();
            z.addProperty("zone_name", name);
            z.addProperty("zone_level", String.valueOf(level));
            z.addProperty("parent_name", parent);
            z.add("child_list", e.isJsonObject() ? zones(e.getAsJsonObject().getAsJsonArray("child_list"), level + 1, name) : new JsonArray());
            out.add(z);
        }
        return out;
    }
}
