// Part of the backend replacement (stands in for the app's HTTP server): the points mall (coupons, exchanges, the
// delivery address), the point records, the point rules and the broker levels.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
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
        s.on("rest/point/couponDetail", r -> {
            JsonObject c = coupon(r).deepCopy();
            c.addProperty("coupon_content", "<p>" + c.get("content").getAsString() + "</p>");
            JsonObject o = Server.ok();
            o.add("coupon", c);
            return o;
        });
        // 扣积分、减库存并记下兑换；不带address时用经纪人保存的收货地址
        s.on("rest/point/couponExchange", r -> {
            JsonObject u = r.needUser();
            JsonObject c = coupon(r);
            int point = c.get("exchange_point").getAsInt();
            int left = c.get("left_amount").getAsInt();
            if (left <= 0) {
                throw new Server.Fail("0002", "该商品已兑完");
            }
            if (u.get("point_balance").getAsInt() < point) {
                throw new Server.Fail("0003", "积分不足，无法兑换");
            }
            c.addProperty("left_amount", left - 1);
            r.db.addPoints(u, -point, "积分兑换");
            JsonObject e = new JsonObject();
            e.addProperty("coupon_id", c.get("coupon_id").getAsString());
            e.addProperty("coupon_name", c.get("coupon_name").getAsString());
            e.addProperty("exchange_point", String.valueOf(point));
            e.addProperty("exchange_time", Users.now());
            e.addProperty("check_state", 0);
            e.addProperty("address", r.param("address", addressText(u)));
            records(u, "exchanges").add(e);
            return Server.ok();
        });
        s.on("rest/point/exchangeList", r ->
                Server.with(Server.ok(), "exchange_list", r.page(newestFirst(records(r.needUser(), "exchanges")), 20)));
        s.on("rest/point/pointGetList", r ->
                Server.with(Server.ok(), "pointGet_list", r.page(newestFirst(r.needUser().getAsJsonArray("point_list")), 20)));
        s.on("rest/point/getTurnOverPointList", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : r.page(newestFirst(r.needUser().getAsJsonArray("point_list")), 20)) {
                JsonObject t = new JsonObject();
                t.addProperty("event_name", p.get("bussinessTypeName").getAsString());
                t.addProperty("get_date", p.get("getTime").getAsString());
                t.addProperty("points", (p.get("is_spend").getAsInt() == 1 ? "-" : "+") + p.get("point").getAsString());
                list.add(t);
            }
            return Server.with(Server.ok(), "data_list", list);
        });
        s.on("rest/point/share_get_point", r -> {
            r.db.addPoints(r.needUser(), r.db.seed.getAsJsonObject("point_rules").get("share").getAsInt(), "分享app");
            return Server.ok();
        });
        s.on("rest/point/point_rule", r -> {
            r.user();
            JsonObject o = Server.ok();
            o.addProperty("content", r.db.seed.get("point_rule").getAsString());
            return o;
        });
        s.on("rest/brokers/getDegreeList", r -> {
            r.user();
            return Server.with(Server.ok(), "list", r.db.list("levels"));
        });
        s.on("rest/brokers/getBrokerAddress", r -> {
            JsonObject u = r.needUser();
            JsonObject o = Server.ok();
            if (u.has("goods_address")) {
                o.add("address", u.get("goods_address"));
            }
            return o;
        });
        // 带id为修改已保存的地址，不带id为新增
        s.on("rest/brokers/setBrokerAddress", r -> {
            JsonObject u = r.needUser();
            String id = r.param("id");
            JsonObject a = u.has("goods_address") ? u.getAsJsonObject("goods_address") : null;
            if (id != null && (a == null || !a.get("id").getAsString().equals(id))) {
                throw new Server.Fail("0001", "地址不存在");
            }
            if (r.param("address") == null || r.param("link_man") == null || r.param("link_tel") == null) {
                throw new Server.Fail("0002", "请输入完整");
            }
            a = new JsonObject();
            a.addProperty("id", id != null ? id : r.db.newId());
            for (String k : new String[]{"address", "link_man", "link_tel"}) {
                a.addProperty(k, r.param(k));
            }
            u.add("goods_address", a);
            return Server.ok();
        });
        s.on("rest/point/getGoodsAddress", r -> {
            JsonObject u = r.needUser();
            JsonObject o = Server.ok();
            o.addProperty("status", u.has("goods_address") ? 1 : 0);
            o.addProperty("address", addressText(u));
            return o;
        });
    }

    private static JsonObject coupon(Request r) {
        return r.db.list("coupons").stream().filter(c -> c.get("coupon_id").getAsString().equals(r.param("coupon_id")))
                .findFirst().orElseThrow(() -> new Server.Fail("0001", "商品不存在"));
    }

    /** The delivery address as one line, "" when none is saved. */
    private static String addressText(JsonObject u) {
        if (!u.has("goods_address")) {
            return "";
        }
        JsonObject a = u.getAsJsonObject("goods_address");
        return a.get("address").getAsString() + " " + a.get("link_man").getAsString() + " " + a.get("link_tel").getAsString();
    }

    private static JsonArray records(JsonObject u, String key) {
        if (!u.has(key)) {
            u.add(key, new JsonArray());
        }
        return u.getAsJsonArray(key);
    }

    private static List<JsonObject> newestFirst(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) {
            list.add(e.getAsJsonObject());
        }
        Collections.reverse(list);
        return list;
    }
}
