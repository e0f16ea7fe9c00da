// Part of the backend replacement (stands in for the app's HTTP server): the user's customers and their reports (报备) to projects.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

class Customers {

    /** What the customer forms send and the customer keeps, as text. */
    private static final String[] FIELDS = {"customer_name", "tel", "sex", "marriag", "work_company", "trade", "domicile",
            "remark", "area", "intention_area", "house_natrue", "peripheral_config", "purpose_home_purchase", "widespread",
            "property_type", "absorb_total_price_begin", "absorb_total_price_end", "absorb_price_begin", "absorb_price_end"};
    /** The customer's intention, repeated on each project it was reported to. */
    private static final String[] PURPOSE = {"intention_area", "house_natrue", "widespread", "property_type",
            "absorb_total_price_begin", "absorb_total_price_end"};

    static void register(Server s) {
        s.on("rest/customer/customerList", r -> {
            int state = r.intParam("state", -2);
            String name = r.param("customer_name", "");
            return page(r, c -> (Store.str(c, "customer_name").contains(name) || Store.str(c, "tel").contains(name))
                    && (state == -2 || preps(r.db, c).stream().anyMatch(p -> p.get("state").getAsInt() == state)));
        });
        s.on("rest/commissionwithdraw/statisticsPreparationStateCount", r -> {
            List<JsonObject> mine = mine(r);
            JsonArray list = new JsonArray();
            for (JsonObject st : r.db.list("preparation_states")) {
                int state = st.get("state").getAsInt();
                JsonObject o = st.deepCopy();
                o.addProperty("count", mine.stream().filter(c -> state == -2
                        || preps(r.db, c).stream().anyMatch(p -> p.get("state").getAsInt() == state)).count());
                list.add(o);
            }
            JsonObject o = Server.ok();
            o.add("list", list);
            return o;
        });
        s.on("rest/customer/customerDetail", r -> {
            JsonObject c = customer(r, r.param("customer_id")), info = view(r.db, c);
            info.addProperty("id", Store.str(c, "customer_id"));
            JsonArray projects = new JsonArray();
            for (JsonObject p : preps(r.db, c)) {
                JsonObject project = Projects.project(r.db, Store.str(p, "project_id")), o = new JsonObject();
                o.addProperty("project_id", Store.str(p, "project_id"));
                o.addProperty("project_name", project == null ? "" : Store.str(project, "project_name"));
                o.addProperty("project_tel", project == null ? "" : Store.str(project, "project_tel"));
                o.addProperty("is_overdue", 0);
                o.addProperty("create_date", Store.str(p, "create_date"));
                for (String k : PURPOSE) {
                    o.addProperty(k, Store.str(c, k));
                }
                o.add("note_list", p.get("note_list"));
                projects.add(o);
            }
            info.add("project_list", projects);
            JsonObject o = Server.ok();
            o.add("customer_info", info);
            return o;
        });
        s.on("rest/customer/getCustomerByTel", r -> {
            String tel = r.param("tel", "");
            JsonObject o = Server.ok();
            mine(r).stream().filter(c -> Store.str(c, "tel").equals(tel)).findFirst()
                    .ifPresentOrElse(c -> o.add("customer_info", view(r.db, c)), () -> o.addProperty("customer_info", ""));
            return o;
        });
        s.on("rest/customer/editCustomer", r -> {
            JsonObject c = customer(r, r.param("id"));
            List<JsonObject> projects = projects(r);
            if (r.param("customer_name") == null) {
                throw new Server.Fail("0001", "客户姓名不能为空");
            }
            projects.removeIf(p -> preps(r.db, c).stream().anyMatch(q -> Store.str(q, "project_id").equals(Store.str(p, "project_id"))));
            fill(r, c);
            projects.forEach(p -> prepare(r, c, p));
            return Server.ok();
        });
        s.on("rest/preparation/preparationCustomer", Customers::prepare);
        s.on("rest/customer/delPreparationByPreparationId", r -> {
            String id = r.param("customer_preparation_id", "");
            JsonObject p = r.db.preparations.stream().filter(q -> Store.str(q, "customer_preparation_id").equals(id)
                    && mine(r).stream().anyMatch(c -> Store.str(c, "customer_id").equals(Store.str(q, "customer_id"))))
                    .findFirst().orElseThrow(() -> new Server.Fail("0001", "报备记录不存在"));
            r.db.preparations.remove(p);
            // 客户没有报备记录了，客户也一并删除
            r.db.customers.removeIf(c -> Store.str(c, "customer_id").equals(Store.str(p, "customer_id")) && preps(r.db, c).isEmpty());
            return Server.ok();
        });
        s.on("rest/customer/notPreparatonProCustomer", r -> {
            String project = r.param("project_id", "");
            return page(r, c -> preps(r.db, c).stream().noneMatch(p -> Store.str(p, "project_id").equals(project)));
        });
        s.on("rest/customer/notQuickPreparatonCustomer", r -> page(r, c -> preps(r.db, c).stream().noneMatch(p -> Store.str(p, "project_id").isEmpty())));
        s.on("rest/project/searchPreparationProject", r -> {
            String city = r.param("city");
            List<JsonObject> list = r.db.list("projects").stream().filter(p -> (city == null || city.equals(Store.str(p, "city")))
                    && any(r, "intention_area", null, a -> Store.str(a, "name").equals(Store.str(p, "project_area")))
                    && any(r, "property_type", "property_type", t -> Store.str(p, "property_type").contains(Store.str(t, "name")))
                    && any(r, "house_type", "project_house_type", h -> houses(p).stream().anyMatch(e -> Store.str(e, "name").contains(Store.str(h, "name"))))
                    && any(r, "widespread", "widespread", w -> houses(p).stream().anyMatch(e -> inRange(w, e.get("area").getAsInt())))).toList();
            JsonObject o = Server.ok();
            o.addProperty("total_count", list.size());
            return Server.with(o, "project_list", r.page(list, 20));
        });
    }

    /** The user's customers, the last updated first. */
    private static List<JsonObject> mine(Request r) {
        String owner = r.needUser().get("user_id").getAsString();
        return r.db.customers.stream().filter(c -> Store.str(c, "owner").equals(owner))
                .sorted(Comparator.comparing((JsonObject c) -> Store.str(c, "update_time")).reversed()).toList();
    }

    /** The user's customer with this id, or the business failure the app shows. */
    private static JsonObject customer(Request r, String id) {
        return mine(r).stream().filter(c -> Store.str(c, "customer_id").equals(id)).findFirst()
                .orElseThrow(() -> new Server.Fail("0001", "客户不存在"));
    }

    /** The customer's reports, the newest first. */
    private static List<JsonObject> preps(Store db, JsonObject c) {
        List<JsonObject> out = new ArrayList<>(db.preparations.stream()
                .filter(p -> Store.str(p, "customer_id").equals(Store.str(c, "customer_id"))).toList());
        out.sort(Comparator.comparing((JsonObject p) -> Integer.parseInt(Store.str(p, "customer_preparation_id"))).reversed());
        return out;
    }

    /** The customer as the app reads it: its fields and its latest report. */
    private static JsonObject view(Store db, JsonObject c) {
        JsonObject o = c.deepCopy();
        o.remove("owner");
        List<JsonObject> preps = preps(db, c);
        JsonObject latest = preps.get(0), project = Projects.project(db, Store.str(latest, "project_id"));
        o.addProperty("customer_preparation_id", Store.str(latest, "customer_preparation_id"));
        o.addProperty("is_overdue", "0");
        o.addProperty("latest_project_name", project == null ? "" : Store.str(project, "project_name"));
        o.addProperty("latest_project_phase", stateName(db, latest.get("state").getAsInt()));
        o.addProperty("preparation_count", String.valueOf(preps.size()));
        o.addProperty("quick_preparation", preps.stream().anyMatch(p -> Store.str(p, "project_id").isEmpty()));
        return o;
    }

    static JsonObject page(Request r, Predicate<JsonObject> filter) {
        List<JsonObject> list = mine(r).stream().filter(filter).map(c -> view(r.db, c)).toList();
        JsonObject o = Server.ok();
        o.addProperty("total_count", list.size());
        return Server.with(o, "customer_list", r.page(list, 20));
    }

    /** The projects of the project_id param ("1", "1,2,"); none for a quick report. */
    private static List<JsonObject> projects(Request r) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : r.param("project_id", "").split(",")) {
            if (!id.isBlank()) {
                JsonObject p = Projects.project(r.db, id.trim());
                if (p == null) {
                    throw new Server.Fail("0001", "楼盘不存在");
                }
                out.add(p);
            }
        }
        return out;
    }

    /**
     * Reports customers: those of customer_id ("1001,1002,"), or the one the form describes (by id, else by tel,
     * else a new one), to each project of project_id, or quick (without a project) when there is none.
     */
    private static Object prepare(Request r) {
        List<JsonObject> projects = projects(r), customers = new ArrayList<>();
        if (r.param("customer_id") != null) {
            for (String id : r.param("customer_id").split(",")) {
                if (!id.isBlank()) {
                    customers.add(customer(r, id.trim()));
                }
            }
        } else {
            String tel = r.param("tel", "");
            if (r.param("customer_name") == null) {
                throw new Server.Fail("0001", "客户姓名不能为空");
            }
            if (!tel.matches("1[3-9]\\d{9}")) {
                throw new Server.Fail("0001", "手机号码格式不正确");
            }
            String id = r.param("id");
            JsonObject c = mine(r).stream().filter(m -> id != null ? Store.str(m, "customer_id").equals(id)
                    : Store.str(m, "tel").equals(tel)).findFirst().orElse(null);
            if (c == null) {
                c = new JsonObject();
                c.addProperty("customer_id", r.db.newId());
                c.addProperty("owner", r.needUser().get("user_id").getAsString());
            }
            customers.add(c);
        }
        for (JsonObject c : customers) {
            for (JsonObject p : projects.isEmpty() ? Arrays.asList((JsonObject) null) : projects) {
                String pid = p == null ? "" : Store.str(p, "project_id");
                if (preps(r.db, c).stream().anyMatch(q -> Store.str(q, "project_id").equals(pid))) {
                    throw new Server.Fail("0002", Store.str(c, "customer_name") + (p == null ? "已快速报备过" : "已报备过" + Store.str(p, "project_name")));
                }
            }
        }
        for (JsonObject c : customers) {
            if (r.param("customer_id") == null) {
                fill(r, c);
                if (!r.db.customers.contains(c)) {
                    r.db.customers.add(c);
                }
            }
            if (projects.isEmpty()) {
                prepare(r, c, null);
            }
            projects.forEach(p -> prepare(r, c, p));
        }
        return Server.ok();
    }

    /** A new report of the customer to the project (null: a quick report), in the first state. */
    private static void prepare(Request r, JsonObject c, JsonObject project) {
        JsonObject p = new JsonObject(), note = new JsonObject();
        p.addProperty("customer_preparation_id", r.db.newId());
        p.addProperty("customer_id", Store.str(c, "customer_id"));
        p.addProperty("project_id", project == null ? "" : Store.str(project, "project_id"));
        p.addProperty("state", 0);
        p.addProperty("create_date", Users.now().substring(0, 10));
        p.addProperty("commision_scheme", r.param("commision_scheme", ""));
        note.addProperty("state_name", stateName(r.db, 0));
        note.addProperty("note_time", Users.now().substring(0, 16));
        note.addProperty("remark", "");
        JsonArray notes = new JsonArray();
        notes.add(note);
        p.add("note_list", notes);
        r.db.preparations.add(p);
        c.addProperty("update_time", Users.now());
    }

    /** Takes the customer's fields that the request carries. */
    private static void fill(Request r, JsonObject c) {
        for (String k : FIELDS) {
            if (r.param(k) != null) {
                c.addProperty(k, r.param(k));
            }
        }
        c.addProperty("own_home_num", r.intParam("own_home_num", c.has("own_home_num") ? c.get("own_home_num").getAsInt() : 0));
        c.addProperty("live_people_num", r.intParam("live_people_num", c.has("live_people_num") ? c.get("live_people_num").getAsInt() : 0));
        c.addProperty("update_time", Users.now());
    }

    private static String stateName(Store db, int state) {
        return db.list("preparation_states").stream().filter(s -> s.get("state").getAsInt() == state)
                .map(s -> Store.str(s, "state_name")).findFirst().orElse("");
    }

    /** Whether the comma list param is missing or one of its items passes, as the dictionary entry of that id or name. */
    private static boolean any(Request r, String param, String dic, Predicate<JsonObject> test) {
        String v = r.param(param);
        return v == null || Arrays.stream(v.split(",")).filter(s -> !s.isBlank()).anyMatch(s -> {
            JsonObject named = new JsonObject();
            named.addProperty("name", s);
            JsonObject d = dic == null ? named : r.db.seed.getAsJsonObject("dic_list").getAsJsonArray(dic).asList().stream()
                    .map(e -> e.getAsJsonObject()).filter(e -> Store.str(e, "id").equals(s) || Store.str(e, "name").equals(s))
                    .findFirst().orElse(named);
            return test.test(d);
        });
    }

    private static List<JsonObject> houses(JsonObject p) {
        return p.getAsJsonArray("house_list").asList().stream().map(e -> e.getAsJsonObject()).toList();
    }

    private static boolean inRange(JsonObject d, int n) {
        return n >= (d.has("min") ? d.get("min").getAsInt() : 0) && (!d.has("max") || n < d.get("max").getAsInt());
    }
}
