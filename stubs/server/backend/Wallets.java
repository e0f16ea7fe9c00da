// Part of the backend replacement (stands in for the app's HTTP server): the agent's wallet: fund accounts, commissions, withdrawals.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Serves the agent's wallet endpoints on Server from the shared r.db store: saving and reading
 * fund accounts, listing customers with totals, listing commissions and withdrawals, and applying
 * for a withdrawal. The balance is derived each time, not stored: commissions from the seed's
 * "commissions" list whose tel matches the user's, minus every withdrawal of that user whose state
 * is not 2. A withdrawal needs a saved account whose "account" equals the request's, a positive
 * amount and enough balance (with 1e-6 slack), and is then put first in db.withdrawals with state
 * 0. With no type, statisticsCommission merges both into signed records sorted by descending time
 * string.
 */
class Wallets {

    /** The kinds of the seed's commissions (the operator settles them per agent tel), by statisticsCommission type. */
    private static final Map<Integer, String> KINDS = Map.of(2, "已结佣金", 3, "佣金奖励", 4, "红包奖励", 6, "业务奖励");

    static void register(Server s) {
        s.on("rest/brokers/getBrokerFundAccount", r -> {
            JsonObject o = Server.ok();
            o.add("json_data", r.db.fundAccounts.getOrDefault(uid(r), new JsonObject()));
            return o;
        });
        s.on("rest/brokers/setBrokerAccount", r -> {
            String uid = uid(r);
            JsonObject in = JsonParser.parseString(r.param("json_data", "{}")).getAsJsonObject();
            JsonObject bank = in.getAsJsonObject("1"), alipay = in.getAsJsonObject("2");
            if (missing(bank, "bank_open_account", "account", "account_name", "id_code") || missing(alipay, "account", "account_name")) {
                throw new Server.Fail("0001", "请输入完整");
            }
            if (!Store.str(bank, "id_code").matches("\\d{15}|\\d{17}[\\dXx]")) {
                throw new Server.Fail("0002", "请输入正确的身份证号");
            }
            for (JsonObject a : new JsonObject[]{bank, alipay}) {
                if (!a.has("id")) a.addProperty("id", r.db.newId());
            }
            r.db.fundAccounts.put(uid, in);
            return Server.ok();
        });
        s.on("rest/commissionwithdraw/getOngoingCustomerList", r -> {
            JsonObject u = r.needUser();
            String uid = u.get("user_id").getAsString();
            int state = r.intParam("state", -2);
            JsonObject o = Customers.page(r, c -> state == -2 || r.db.preparations.stream()
                    .anyMatch(p -> Store.str(p, "customer_id").equals(Store.str(c, "customer_id")) && p.get("state").getAsInt() == state));
            double income = income(r.db, u);
            o.addProperty("total_money", income);
            o.addProperty("balance_money", income - withdrawn(r.db, uid));
            o.addProperty("is_set_account", r.db.fundAccounts.containsKey(uid) ? 1 : 0);
            return o;
        });
        // type 2..6: one kind (5 the withdrawals); no type: every income and withdrawal as a money record
        s.on("rest/commissionwithdraw/statisticsCommission", r -> {
            JsonObject u = r.needUser();
            int type = r.intParam("type", 0);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : incomes(r.db, u)) {
                int kind = c.get("type").getAsInt();
                if (type == 0) list.add(record(amount(c), time(c), KINDS.get(kind)));
                else if (type == kind) list.add(c);
            }
            for (JsonObject w : mine(r.db, u.get("user_id").getAsString())) {
                if (type == 0) list.add(record(-Double.parseDouble(Store.str(w, "money")), Store.str(w, "create_time"), "提现"));
                else if (type == 5) list.add(w);
            }
            list.sort(Comparator.comparing((JsonObject c) -> type == 0 ? Store.str(c, "finish_time") : time(c)).reversed());
            JsonObject o = Server.ok();
            o.addProperty("total_count", list.size());
            return Server.with(o, "statistics_list", r.page(list, 20));
        });
        s.on("rest/commissionwithdraw/withdrawApply", r -> {
            JsonObject u = r.needUser();
            String uid = u.get("user_id").getAsString(), account = r.param("account");
            JsonObject accounts = r.db.fundAccounts.get(uid);
            if (accounts == null || account == null || accounts.entrySet().stream()
                    .noneMatch(e -> Store.str(e.getValue().getAsJsonObject(), "account").equals(account))) {
                throw new Server.Fail("0001", "请先设置资金账号");
            }
            double money = r.doubleParam("money");
            if (money <= 0) {
                throw new Server.Fail("0002", "请输入提现金额");
            }
            if (money > income(r.db, u) - withdrawn(r.db, uid) + 1e-6) {
                throw new Server.Fail("0003", "账户余额不足");
            }
            JsonObject w = new JsonObject();
            w.addProperty("user_id", uid);
            w.addProperty("account", account);
            w.addProperty("money", String.format("%.2f", money));
            w.addProperty("state", 0);
            w.addProperty("create_time", Users.now());
            r.db.withdrawals.add(0, w);
            return Server.ok();
        });
    }

    private static String uid(Request r) {
        return r.needUser().get("user_id").getAsString();
    }

    private static boolean missing(JsonObject o, String... keys) {
        if (o == null) return true;
        for (String k : keys) {
            if (Store.str(o, k).trim().isEmpty()) return true;
        }
        return false;
    }

    /** The seed's commissions settled to this agent (without the tel they are keyed by). */
    private static List<JsonObject> incomes(Store db, JsonObject u) {
        return db.list("commissions").stream().filter(c -> Store.str(c, "tel").equals(Store.str(u, "tel"))).map(c -> {
            JsonObject o = c.deepCopy();
            o.remove("tel");
            return o;
        }).toList();
    }

    private static double income(Store db, JsonObject u) {
        return incomes(db, u).stream().mapToDouble(Wallets::amount).sum();
    }

    private static double amount(JsonObject c) {
        return Double.parseDouble(Store.str(c, c.has("commission") ? "commission" : "money"));
    }

    private static String time(JsonObject c) {
        return Store.str(c, c.has("note_time") ? "note_time" : "create_time");
    }

    private static List<JsonObject> mine(Store db, String uid) {
        return db.withdrawals.stream().filter(w -> Store.str(w, "user_id").equals(uid)).toList();
    }

    /** What the agent's withdrawals take from the balance (a failed one gives it back). */
    private static double withdrawn(Store db, String uid) {
        return mine(db, uid).stream().filter(w -> w.get("state").getAsInt() != 2).mapToDouble(w -> Double.parseDouble(Store.str(w, "money"))).sum();
    }

    private static JsonObject record(double money, String time, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("money", String.format("%.2f", money));
        o.addProperty("finish_time", time);
        o.addProperty("type_name", name);
        return o;
    }
}
