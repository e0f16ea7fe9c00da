// Part of the backend replacement (stands in for the app's HTTP server): the property school's channels and articles.
package backend;

import com.google.gson.JsonObject;

import java.util.List;

class Knowledge {

    static void register(Server s) {
        s.on("rest/knowledge/getKnowledgeTypeList", r -> Server.with(Server.ok(), "channel_list", r.db.list("channels")));
        s.on("rest/knowledge/listOneChannel", r -> {
            String channel = r.param("channel_id", "");
            List<JsonObject> list = r.db.list("articles").stream().filter(a -> Store.str(a, "channel_id").equals(channel)).toList();
            JsonObject o = Server.ok();
            o.addProperty("total_count", list.size());
            o.add("share_article_url", r.db.seed.get("share_article_url"));
            return Server.with(o, "knowledge_list", r.page(list, 20));
        });
        s.on("rest/knowledge/getDetail", r -> {
            r.user();
            String id = r.param("article_id", "");
            JsonObject o = Server.ok();
            o.add("article", r.db.list("articles").stream().filter(a -> Store.str(a, "article_id").equals(id)).findFirst()
                    .orElseThrow(() -> new Server.Fail("0001", "文章不存在")));
            o.add("share_article_url", r.db.seed.get("share_article_url"));
            return o;
        });
    }
}
