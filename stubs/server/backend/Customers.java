// Part of the backend replacement (stands in for the app's HTTP server): the user's customers and their report (准佣) states.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

class Customers {

    static void register(Server s) {
        s.on("rest/customer/customerList", r -> {
            String owner = r.needUser().get("user_id").getAsString();
            int state = r.intParam("state", -2);
            String name = r.param("customer_name", "");
            List<JsonObject> list = mine(r.db, owner).stream()
                    .filter(c -> Store.str(c, "customer_name").contains(name) || Store.str(c, "tel").contains(name))
                    .filter(c -> state == -2 || r.db.preparations.stream().anyMatch(p -> Store.str(p, "customer_id")
                            .equals(Store.str(c, "customer_id")) && p.get("state").getAsInt() == state))
                    .toList();
            JsonObject o = Server.ok();
            o.addProperty("total_count", list.size());
            return Server.with(o, "customer_list", r.page(list, 20));
        });
        s.on("rest/commissionwithdraw/statisticsPreparationStateCount", r -> {
            List<JsonObject> mine = mine(r.db, r.needUser().get("user_id").getAsString());
            JsonArray list = new JsonArray();
            for (JsonObject st : r.db.list("preparation_states")) {
                int state = st.get("state").getAsInt();
                JsonObject o = st.deepCopy();
                o.addProperty("count", state == -2 ? mine.size() : r.db.preparations.stream().filter(p -> p.get("state").getAsInt() == state
                        && mine.stream().anyMatch(c -> Store.str(c, "customer_id").equals(Store.str(p, "customer_id")))).count());
                list.add(o);
            }
            JsonObject o = Server.ok();
            o.add("list", list);
            return o;
        });
    }

    /** The owner's customers, the last updated first (without the owner field). */
    static List<JsonObject> mine(Store db, String owner) {
        return db.customers.stream().filter(c -> Store.str(c, "owner").equals(owner))
                .sorted((a, b) -> Store.str(b, "update_time").compareTo(Store.str(a, "update_time")))
                .map(c -> {
                    JsonObject o = c.deepCopy();
                    o.remove("owner");
                    return o;
                }).toList();
    }
}
