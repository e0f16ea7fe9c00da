// Part of the backend replacement (stands in for the app's HTTP server): the points mall (coupons and the point balance).
package backend;

import com.google.gson.JsonObject;

import java.util.List;

class Points {

    static void register(Server s) {
        s.on("rest/point/couponList", r -> {
            JsonObject u = r.user();
            JsonObject range = r.db.list("coupon_ranges").stream()
                    .filter(c -> c.get("type").getAsInt() == r.intParam("type", 0)).findFirst().orElse(new JsonObject());
            int min = range.has("min") ? range.get("min").getAsInt() : 0;
            int max = range.has("max") ? range.get("max").getAsInt() : Integer.MAX_VALUE;
            List<JsonObject> list = r.db.list("coupons").stream().filter(c -> {
                int p = c.get("exchange_point").getAsInt();
                return p >= min && p < max;
            }).toList();
            JsonObject o = Server.ok();
            if (u != null) {
                o.addProperty("point_balance", u.get("point_balance").getAsString());
            }
            o.addProperty("total_count", list.size());
            return Server.with(o, "coupon_list", r.page(list, 20));
        });
    }
}
