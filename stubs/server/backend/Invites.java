// Part of the backend replacement (stands in for the app's HTTP server): invited friends and the operator's activities (邀约) that agents join.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Invites {

    static void register(Server s) {
        // 用我的邀请码注册的经纪人；注册时间即注册奖励积分的时间
        s.on("rest/bonus/getList", r -> {
            JsonObject u = r.needUser();
            String code = Store.str(u, "invitation_code");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject f : r.db.users) {
                if (code.equals(Store.str(f, "be_invitation_code"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("name", Store.str(f, "nick_name"));
                    o.addProperty("tel", Store.str(f, "tel"));
                    o.addProperty("crate_date", Store.str(f.getAsJsonArray("point_list").get(0).getAsJsonObject(), "getTime"));
                    list.add(o);
                }
            }
            JsonObject o = Server.ok();
            o.addProperty("invitation_code", code);
            o.addProperty("bonus_share_content", String.format(r.db.seed.get("bonus_share_content").getAsString(), "{0}"));
            o.addProperty("invite_marked_words", r.db.seed.get("invite_marked_words").getAsString());
            return Server.with(o, "invite_list", r.page(list, 20));
        });
        s.on("rest/activity/getActivityList", r -> {
            JsonObject u = r.needUser();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : r.db.list("activities")) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "icon", "title", "introduction", "is_overdue"}) {
                    o.add(k, a.get(k));
                }
                o.addProperty("accept_status", Store.str(answers(u), Store.str(a, "id")));
                list.add(o);
            }
            return Server.with(Server.ok(), "activity_list", r.page(list, 20));
        });
        // 已加入的经纪人看到加入名单，其余看到报名表（已知的昵称、从业年限带出）
        s.on("rest/activity/getActivityDetailById", r -> {
            JsonObject u = r.needUser();
            JsonObject a = activity(r);
            JsonObject o = Server.ok();
            JsonObject act = new JsonObject();
            for (String k : new String[]{"title", "end_time", "level", "content"}) {
                act.add(k, a.get(k));
            }
            o.add("activity", act);
            o.add("project", Projects.project(r.db, Store.str(a, "project_id")));
            String id = Store.str(a, "id");
            if ("1".equals(Store.str(answers(u), id))) {
                JsonArray joined = new JsonArray();
                for (JsonObject b : r.db.users) {
                    if ("1".equals(Store.str(answers(b), id))) {
                        JsonObject j = new JsonObject();
                        for (String k : new String[]{"nick_name", "city", "area", "working_life"}) {
                            j.add(k, b.get(k));
                        }
                        joined.add(j);
                    }
                }
                o.add("act_brokers_list", joined);
            } else {
                JsonObject b = new JsonObject();
                b.add("nick_name", u.get("nick_name"));
                b.add("working_life", u.get("working_life"));
                o.add("brokers", b);
            }
            return o;
        });
        // accept_status 1加入 0拒绝；加入时补全经纪人资料里缺的昵称和从业年限
        s.on("rest/activity/is_join", r -> {
            JsonObject u = r.needUser();
            JsonObject a = activity(r);
            String status = r.param("accept_status", "");
            if (!status.matches("[01]")) {
                throw new Server.Fail("0002", "参数错误");
            }
            if ("0".equals(Store.str(a, "is_overdue"))) {
                throw new Server.Fail("0003", "该邀约已结束");
            }
            if (status.equals("1")) {
                for (String k : new String[]{"nick_name", "working_life"}) {
                    if (Store.str(u, k).isEmpty() && r.param(k) == null) {
                        throw new Server.Fail("0004", k.equals("nick_name") ? "请填写你的昵称" : "请填写你的从业年限");
                    }
                    if (Store.str(u, k).isEmpty()) {
                        u.addProperty(k, r.param(k));
                    }
                }
            }
            answers(u).addProperty(Store.str(a, "id"), status);
            return Server.ok();
        });
    }

    private static JsonObject activity(Request r) {
        return r.db.list("activities").stream().filter(a -> Store.str(a, "id").equals(r.param("activity_id")))
                .findFirst().orElseThrow(() -> new Server.Fail("0001", "邀约不存在"));
    }

    /** The user's answers to activities: activity id -> "1" joined, "0" refused. */
    private static JsonObject answers(JsonObject u) {
        if (!u.has("activity_answers")) {
            u.add("activity_answers", new JsonObject());
        }
        return u.getAsJsonObject("activity_answers");
    }
}
