// Part of the backend replacement (stands in for the app's HTTP server): the daily sign-in and the red packets (红包) ads lead to.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Random;

class Rewards {

    private static final Random RND = new Random();

    static void register(Server s) {
        s.on("rest/user/signIn", r -> {
            JsonObject u = r.needUser();
            JsonArray dates = u.getAsJsonArray("sign_in_dates");
            if (dates.contains(new JsonPrimitive(Users.today()))) {
                throw new Server.Fail("0001", "今天已签到");
            }
            dates.add(Users.today());
            r.db.addPoints(u, r.db.seed.getAsJsonObject("point_rules").get("sign_in").getAsInt(), "每日签到");
            return Server.ok();
        });
        s.on("rest/bonusmanage/getBonus", r -> {
            JsonObject u = r.needUser(), b = bonus(r, "no", "no");
            JsonObject o = Server.ok(), bonus = b.deepCopy();
            o.add("states", b.get("states"));
            bonus.addProperty("count", received(u).asList().stream()
                    .filter(x -> Store.str(x.getAsJsonObject(), "bonus_id").equals(Store.str(b, "id"))).count());
            o.add("bonus", bonus);
            return o;
        });
        // states: "1" 未开始, "2" 已结束, 其余进行中；每人每个红包只能抢一次
        s.on("rest/bonusmanage/calculated_bonus", r -> {
            JsonObject u = r.needUser(), b = bonus(r, "id", "bonus_id");
            String id = Store.str(b, "id");
            if (Store.str(b, "states").equals("1") || Store.str(b, "states").equals("2")) {
                throw new Server.Fail("0002", Store.str(b, "states").equals("1") ? "该红包未开始" : "该红包已结束");
            }
            if (received(u).asList().stream().anyMatch(x -> Store.str(x.getAsJsonObject(), "bonus_id").equals(id))) {
                throw new Server.Fail("0003", "已抢过该红包");
            }
            JsonArray amounts = b.getAsJsonArray("amounts");
            JsonObject got = new JsonObject();
            got.addProperty("bonus_id", id);
            got.add("money", amounts.get(RND.nextInt(amounts.size())));
            got.addProperty("time", Users.now());
            received(u).add(got);
            JsonObject o = Server.ok();
            o.add("money", got.get("money"));
            return o;
        });
    }

    /** The seed red packet whose key equals the param, or "0001". */
    private static JsonObject bonus(Request r, String key, String param) {
        String v = String.valueOf(r.param(param));
        return r.db.list("bonuses").stream().filter(b -> Store.str(b, key).equals(v)).findFirst()
                .orElseThrow(() -> new Server.Fail("0001", "红包不存在"));
    }

    /** The red packets the agent has received: bonus_id, money, time. */
    private static JsonArray received(JsonObject u) {
        if (!u.has("bonus_received")) {
            u.add("bonus_received", new JsonArray());
        }
        return u.getAsJsonArray("bonus_received");
    }
}
