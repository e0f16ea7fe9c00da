// Part of the backend replacement (stands in for the app's HTTP server): profile changes, app version, information pages, questions and feedback.
package backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class Profiles {

    private static final String[] FIELDS = {"name", "sex", "province", "city", "area", "trade", "career",
            "nick_name", "working_life", "work_place", "work_company"};

    static void register(Server s) {
        s.on("rest/brokers/upload_personal_info_bg_img", r -> {
            JsonObject u = r.needUser();
            u.addProperty("app_personal_info_bgimg", image(r));
            return Server.ok();
        });
        // 只改请求带来的字段；icon为空文件时头像不变
        s.on("rest/user/modifyUserInfo", r -> {
            JsonObject u = r.needUser();
            if (r.param("name") == null) {
                throw new Server.Fail("0001", "姓名不能为空");
            }
            if (r.param("career") != null && r.db.dic("career", r.param("career")) == null) {
                throw new Server.Fail("0002", "职业不存在");
            }
            for (String k : FIELDS) {
                if (r.param(k) != null) {
                    u.addProperty(k, r.param(k));
                }
            }
            if (r.file("icon") != null && r.file("icon").length > 0) {
                u.addProperty("icon", image(r));
            }
            return Server.ok();
        });
        s.on("rest/appversion/getLatestVersion", r -> {
            JsonObject o = Server.ok();
            o.add("appVersion", r.db.seed.get("app_version"));
            return o;
        });
        // 最新版本的安装包（运营上传的文件的替身）
        s.on("download/agent.apk", r -> {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(b)) {
                ZipEntry entry = new ZipEntry("version.txt");
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(r.db.seed.getAsJsonObject("app_version").toString().getBytes(StandardCharsets.UTF_8));
            }
            return b.toByteArray();
        });
        s.on("rest/knowledge/cooperation_agreement", r -> {
            JsonObject a = r.db.seed.getAsJsonObject("agreement");
            List<String> ids = a.getAsJsonArray("quick").asList().stream().map(e -> e.getAsString()).toList();
            JsonObject o = Server.ok();
            o.add("article", a);
            return Server.with(o, "list", r.db.list("articles").stream()
                    .filter(x -> ids.contains(Store.str(x, "article_id"))).map(x -> {
                        JsonObject q = new JsonObject();
                        q.add("id", x.get("article_id"));
                        q.add("title", x.get("title"));
                        return q;
                    }).toList());
        });
        s.on("rest/contactus/getContractInfo", r -> {
            JsonObject o = Server.ok();
            r.db.seed.getAsJsonObject("contact").entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            return o;
        });
        s.on("rest/knowledge/getNewCourse", r -> {
            JsonObject o = Server.ok();
            o.add("article", r.db.seed.get("novice_course"));
            return o;
        });
        s.on("rest/knowledge/faq_list", r -> Server.with(Server.ok(), "ask_list", r.page(r.db.list("faqs"), 20)));
        s.on("rest/systemmsg/getList", r -> Server.with(Server.ok(), "list", r.page(r.db.list("system_messages"), 20)));
        s.on("rest/knowledge/ask_list", r -> {
            String id = r.needUser().get("user_id").getAsString();
            return Server.with(Server.ok(), "ask_list", r.page(r.db.asks.stream()
                    .filter(q -> Store.str(q, "user_id").equals(id)).toList(), 20));
        });
        s.on("rest/knowledge/ask_system", r -> {
            JsonObject u = r.needUser();
            String content = r.param("content");
            if (content == null) {
                throw new Server.Fail("0001", "请输入您的问题");
            }
            JsonObject q = new JsonObject();
            q.add("user_id", u.get("user_id"));
            q.addProperty("content", content);
            q.addProperty("reply", answer(r.db, content));
            r.db.asks.add(0, q);
            return Server.ok();
        });
        s.on("rest/user/feedback", r -> {
            JsonObject u = r.needUser();
            String content = r.param("content", "").trim();
            if (content.length() < 5) {
                throw new Server.Fail("0001", "反馈内容不能少于5个字");
            }
            JsonObject f = new JsonObject();
            f.add("user_id", u.get("user_id"));
            f.addProperty("type", r.param("type", "01"));
            f.addProperty("content", content);
            f.addProperty("phone", r.param("phone", ""));
            System.out.println("[feedback] " + f); // 运营在日志中查看反馈
            return Server.ok();
        });
    }

    /** The uploaded "icon" file, kept by the server; its path. */
    private static String image(Request r) {
        byte[] bytes = r.file("icon");
        if (bytes == null || bytes.length == 0) {
            throw new Server.Fail("0003", "请选择图片");
        }
        return r.db.saveFile(bytes, ".jpg");
    }

    /** 系统自动回复：问题提到某个常见问题时答以其解答，否则留待人工回复（空）。 */
    private static String answer(Store db, String question) {
        for (JsonObject f : db.list("faqs")) {
            if (question.contains(Store.str(f, "keyword"))) {
                return Store.str(f, "content");
            }
        }
        return "";
    }
}
