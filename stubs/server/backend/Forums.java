// Part of the backend replacement (stands in for the app's HTTP server): project detail and follow, project news, the project forum.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class Forums {

    static void register(Server s) {
        s.on("rest/project/getProjectDetail", Forums::detail);
        s.on("rest/project/attentionProject", r -> {
            JsonObject u = r.needUser();
            String id = project(r).get("project_id").getAsString();
            JsonArray follows = follows(u);
            follows.remove(new JsonPrimitive(id));
            if (r.intParam("type", 0) == 1) {
                follows.add(id);
            }
            return Server.ok();
        });
        s.on("rest/project/getProjectForumList", r -> {
            r.user();
            return Server.with(Server.ok(), "forum_list", r.page(news(r.db, r.param("project_id")), 20));
        });
        s.on("rest/forum/forumList", Forums::forumList);
        s.on("rest/forum/forumLike", r -> {
            JsonObject u = r.needUser();
            JsonObject f = forum(r);
            JsonArray likes = f.getAsJsonArray("forum_like_list");
            likes.asList().removeIf(l -> Store.str(l.getAsJsonObject(), "like_id").equals(Store.str(u, "user_id")));
            if (r.intParam("type", 0) == 1) {
                JsonObject like = new JsonObject();
                like.addProperty("like_id", Store.str(u, "user_id"));
                like.addProperty("like_name", Store.str(u, "nick_name"));
                likes.asList().add(0, like);
            }
            return Server.ok();
        });
        s.on("rest/forum/forumReplyAdd", r -> {
            JsonObject u = r.needUser();
            JsonObject f = forum(r);
            JsonObject reply = new JsonObject();
            reply.addProperty("reply_name", Store.str(u, "nick_name"));
            reply.addProperty("content", required(r, "content", "请输入回复内容"));
            f.getAsJsonArray("forum_reply_list").asList().add(0, reply);
            return Server.ok();
        });
        s.on("rest/forum/publicForum", Forums::publish);
    }

    private static JsonObject project(Request r) {
        JsonObject p = Projects.project(r.db, String.valueOf(r.param("project_id")));
        if (p == null) {
            throw new Server.Fail("0001", "楼盘不存在");
        }
        return p;
    }

    /** Ids of the projects the agent follows. */
    static JsonArray follows(JsonObject user) {
        if (!user.has("attention_projects")) {
            user.add("attention_projects", new JsonArray());
        }
        return user.getAsJsonArray("attention_projects");
    }

    /** The project's news, newest first. */
    private static List<JsonObject> news(Store db, String projectId) {
        List<JsonObject> out = new ArrayList<>(db.list("project_news").stream().filter(n -> Store.str(n, "project_id").equals(projectId)).toList());
        out.sort(Comparator.comparing((JsonObject n) -> Store.str(n, "create_time")).reversed());
        return out;
    }

    /** The project with its detail fields; each call counts as a page view. */
    private static Object detail(Request r) {
        JsonObject u = r.user();
        JsonObject p = project(r).deepCopy();
        String id = p.get("project_id").getAsString();
        JsonObject details = r.db.seed.getAsJsonObject("project_details");
        if (!details.has(id)) {
            JsonObject d = new JsonObject();
            d.addProperty("img_list", Store.str(p, "icon"));
            d.addProperty("link_tel", Store.str(p, "project_tel"));
            d.add("commission_list", new JsonArray());
            JsonArray types = new JsonArray();
            p.getAsJsonArray("house_list").forEach(h -> {
                JsonObject t = new JsonObject();
                t.addProperty("name", Store.str(h.getAsJsonObject(), "name"));
                t.addProperty("house_describe", "建筑面积约" + Store.str(h.getAsJsonObject(), "area") + "㎡");
                t.addProperty("icon", "/upload/house/p" + id + "_" + types.size() + ".jpg");
                types.add(t);
            });
            d.add("house_type", types);
            details.add(id, d);
        }
        JsonObject d = details.getAsJsonObject(id);
        d.addProperty("page_view", (d.has("page_view") ? d.get("page_view").getAsInt() : 0) + 1);
        d.entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
        long followers = r.db.users.stream().filter(x -> follows(x).contains(p.get("project_id"))).count();
        p.addProperty("attention_brokers", Integer.parseInt(Store.str(p, "attention_brokers")) + followers);
        p.addProperty("is_attention", u != null && follows(u).contains(p.get("project_id")) ? 1 : 0);
        List<JsonObject> news = news(r.db, id);
        Server.with(p, "forum_list", news.subList(0, Math.min(2, news.size())));
        JsonObject o = Server.ok();
        o.add("project", p);
        return o;
    }

    /** type 2 all agents' posts, 3 one project's, 1 system notices, 4 the agent's own posts that were liked or replied to. */
    private static Object forumList(Request r) {
        JsonObject u = r.needUser();
        String me = Store.str(u, "user_id"), type = r.param("type", "2"), pid = r.param("project_id");
        Predicate<JsonObject> keep = switch (type) {
            case "1" -> f -> Store.str(f, "creator_id").equals("0");
            case "3" -> f -> Store.str(f, "project_id").equals(pid);
            case "4" -> f -> Store.str(f, "creator_id").equals(me)
                    && (!f.getAsJsonArray("forum_like_list").isEmpty() || !f.getAsJsonArray("forum_reply_list").isEmpty());
            default -> f -> !Store.str(f, "creator_id").equals("0");
        };
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject f : r.db.list("forums")) {
            if (keep.test(f)) {
                JsonObject o = f.deepCopy();
                JsonObject p = Projects.project(r.db, Store.str(f, "project_id"));
                o.addProperty("project_name", p == null ? "" : Store.str(p, "project_name"));
                o.addProperty("is_like", f.getAsJsonArray("forum_like_list").asList().stream()
                        .anyMatch(l -> Store.str(l.getAsJsonObject(), "like_id").equals(me)) ? 1 : 0);
                list.add(o);
            }
        }
        list.sort(Comparator.comparing((JsonObject f) -> Store.str(f, "create_time")).reversed());
        return Server.with(Server.ok(), "forum_list", r.page(list, 20));
    }

    private static JsonObject forum(Request r) {
        String id = String.valueOf(r.param("forum_id"));
        return r.db.list("forums").stream().filter(f -> Store.str(f, "id").equals(id)).findFirst()
                .orElseThrow(() -> new Server.Fail("0001", "帖子不存在"));
    }

    private static String required(Request r, String name, String msg) {
        String v = r.param(name);
        if (v == null || v.isBlank()) {
            throw new Server.Fail("0001", msg);
        }
        return v;
    }

    /** A new post; imgs is a zip with one entry per picture (WidgetHelper.mergeStream), empty when there is none. */
    private static Object publish(Request r) throws IOException {
        JsonObject u = r.needUser();
        JsonObject f = new JsonObject();
        f.addProperty("id", "f" + r.db.newId());
        f.addProperty("content", required(r, "content", "请输入帖子内容"));
        f.addProperty("project_id", r.param("project_id") == null ? "" : project(r).get("project_id").getAsString());
        f.addProperty("creator", Store.str(u, "nick_name"));
        f.addProperty("creator_id", Store.str(u, "user_id"));
        f.addProperty("role_name", Store.str(u, "career").isEmpty() ? "经纪人" : Store.str(u, "career"));
        f.addProperty("create_time", Users.now());
        f.addProperty("icon", Store.str(u, "icon"));
        List<String> paths = new ArrayList<>();
        byte[] zip = r.file("imgs");
        if (zip != null && zip.length > 0) {
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    paths.add(r.db.saveFile(in.readAllBytes(), ".jpg"));
                }
            }
        }
        f.addProperty("img_list", String.join(",", paths));
        f.add("forum_like_list", new JsonArray());
        f.add("forum_reply_list", new JsonArray());
        r.db.seed.getAsJsonArray("forums").add(f);
        return Server.ok();
    }
}
