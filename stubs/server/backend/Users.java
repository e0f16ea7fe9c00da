// Part of the backend replacement (stands in for the app's HTTP server): accounts, login, captcha and SMS codes, user info, sign-in.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class Users {

    private static final Random RND = new Random();

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** Sign-in dates are kept as yyyy-M-d. */
    static String today() {
        return LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-M-d"));
    }

    static void register(Server s) {
        s.on("util/getValidateCode", r -> {
            String code = String.format("%04d", RND.nextInt(10000));
            r.session().put("image_code", code);
            System.out.println("[captcha] " + code);
            return Images.captcha(code);
        });
        s.on("rest/user/getCaptcha", Users::sendSms);
        s.on("rest/user/register", Users::signUp);
        s.on("rest/user/login", r -> {
            JsonObject u = r.db.userByTel(String.valueOf(r.param("tel")));
            if (u == null) {
                throw new Server.Fail("0001", "该手机号未注册");
            }
            if (!u.get("password").getAsString().equals(r.param("password"))) {
                throw new Server.Fail("0002", "密码错误");
            }
            return loginAnswer(r.db, u);
        });
        s.on("rest/user/retrievePassword", r -> {
            String tel = String.valueOf(r.param("tel"));
            JsonObject u = r.db.userByTel(tel);
            if (u == null) {
                throw new Server.Fail("0001", "该手机号未注册");
            }
            if (r.param("captcha") == null || !r.param("captcha").equals(r.db.smsCodes.get("02" + tel))) {
                throw new Server.Fail("0003", "短信验证码错误");
            }
            r.db.smsCodes.remove("02" + tel);
            u.addProperty("password", r.param("password"));
            return Server.ok();
        });
        s.on("rest/user/modifyPassword", r -> {
            JsonObject u = r.needUser();
            if (!u.get("password").getAsString().equals(r.param("old_password"))) {
                throw new Server.Fail("0002", "当前密码错误");
            }
            u.addProperty("password", r.param("password"));
            return Server.ok();
        });
        s.on("rest/user/queryUserInfo", r -> info(r.db, r.needUser()));
        s.on("rest/user/signInCalendar", r -> {
            JsonObject u = r.needUser();
            JsonArray dates = u.getAsJsonArray("sign_in_dates");
            JsonArray list = new JsonArray();
            for (JsonElement d : dates) {
                JsonObject o = new JsonObject();
                o.add("sign_in_date", d);
                list.add(o);
            }
            JsonObject o = Server.ok();
            o.addProperty("is_sign_in", dates.contains(new JsonPrimitive(today())) ? 1 : 0);
            o.add("list", list);
            return o;
        });
        s.on("rest/brokers/savePushToken", r -> {
            r.needUser().addProperty("push_token", r.param("push_token"));
            return Server.ok();
        });
    }

    /** The image code must match the session's; the SMS code issued goes to the log. */
    private static Object sendSms(Request r) {
        String image = r.session().remove("image_code");
        String code = r.param("code");
        if (image == null || !image.equalsIgnoreCase(code)) {
            throw new Server.Fail("0001", "图片验证码错误");
        }
        String tel = String.valueOf(r.param("tel"));
        String type = String.valueOf(r.param("type"));
        boolean known = r.db.userByTel(tel) != null;
        if (type.equals("01") && known) {
            throw new Server.Fail("0002", "该手机号已注册");
        }
        if (type.equals("02") && !known) {
            throw new Server.Fail("0003", "该手机号未注册");
        }
        String sms = String.format("%06d", RND.nextInt(1000000));
        r.db.smsCodes.put(type + tel, sms);
        System.out.println("[sms] " + tel + " -> " + sms);
        return Server.ok();
    }

    private static Object signUp(Request r) {
        String tel = r.param("tel");
        String password = r.param("password");
        if (tel == null || password == null) {
            throw new Server.Fail("0001", "请输入手机号和密码");
        }
        if (r.db.userByTel(tel) != null) {
            throw new Server.Fail("0002", "该手机号已注册");
        }
        if (r.param("captcha") == null || !r.param("captcha").equals(r.db.smsCodes.get("01" + tel))) {
            throw new Server.Fail("0003", "短信验证码错误");
        }
        String invitedBy = r.param("be_invitation_code");
        if (invitedBy != null && r.db.users.stream().noneMatch(u -> u.get("invitation_code").getAsString().equals(invitedBy))) {
            throw new Server.Fail("0004", "邀请码不存在");
        }
        r.db.smsCodes.remove("01" + tel);
        Map<String, String> fields = new HashMap<>();
        for (String k : new String[]{"nick_name", "province", "city", "area", "career", "be_invitation_code"}) {
            fields.put(k, r.param(k, ""));
        }
        return loginAnswer(r.db, create(r.db, tel, password, fields));
    }

    /** A new agent with its register points; fields holds what the register form sent. */
    static JsonObject create(Store db, String tel, String password, Map<String, String> fields) {
        JsonObject u = new JsonObject();
        String id = db.newId();
        u.addProperty("user_id", id);
        u.addProperty("tel", tel);
        u.addProperty("password", password);
        u.addProperty("name", fields.getOrDefault("nick_name", ""));
        for (Map.Entry<String, String> e : fields.entrySet()) {
            u.addProperty(e.getKey(), e.getValue());
        }
        for (String k : new String[]{"nick_name", "province", "city", "area", "career", "be_invitation_code"}) {
            if (!u.has(k)) u.addProperty(k, "");
        }
        for (String k : new String[]{"sex", "working_life", "work_place", "work_company", "trade", "icon", "app_personal_info_bgimg"}) {
            u.addProperty(k, "");
        }
        u.addProperty("invitation_code", "YQ" + id);
        u.addProperty("point_balance", 0);
        u.addProperty("point_grade", 0);
        u.add("point_list", new JsonArray());
        u.add("sign_in_dates", new JsonArray());
        db.users.add(u);
        db.addPoints(u, db.seed.getAsJsonObject("point_rules").get("register").getAsInt(), "注册奖励");
        return u;
    }


    /** A new token for the user; the one it had before is no longer valid. */
    static JsonObject loginAnswer(Store db, JsonObject u) {
        db.usersByToken.values().remove(u);
        String token = UUID.randomUUID().toString().replace("-", "");
        db.usersByToken.put(token, u);
        JsonObject o = Server.ok();
        o.addProperty("token", token);
        o.addProperty("user_id", u.get("user_id").getAsString());
        o.addProperty("user_name", u.get("nick_name").getAsString());
        o.addProperty("rongYunToken", "rong-" + u.get("user_id").getAsString());
        return o;
    }

    /** The user's profile, without what is private to the server, with the level (rating) of point_grade. */
    static JsonObject info(Store db, JsonObject u) {
        JsonObject o = Server.ok();
        for (String k : u.keySet()) {
            if (!k.matches("password|point_list|sign_in_dates|push_token|goods_address|exchanges")) {
                o.add(k, u.get(k));
            }
        }
        int grade = u.get("point_grade").getAsInt();
        for (JsonObject l : db.list("levels")) {
            if (grade >= l.get("min").getAsInt() && grade <= l.get("max").getAsInt()) {
                o.addProperty("rating", l.get("text").getAsString());
            }
        }
        o.addProperty("bonus_share_content", String.format(db.seed.get("bonus_share_content").getAsString(),
                u.get("invitation_code").getAsString()));
        return o;
    }
}
