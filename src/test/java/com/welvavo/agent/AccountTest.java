/*
 * Robolectric tests that drive the account screens end to end against the AppHost test server.
 * They cover registration with image and SMS codes, login, password reset and change, logout, and
 * the path back to login when a saved token is refused. Each test starts from freshProcess, types
 * into the real views, clicks, and waits with AppHost.waitFor for a toast, a finishing activity or
 * a change in server.db. Answers a user would read elsewhere, such as the captcha or SMS code, are
 * read out of the server's records. Each test uses its own phone number so the accounts it creates
 * never collide.
 */
package com.welvavo.agent;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.data.ApplicationData;
import com.welvavo.agent.entity.User;
import com.welvavo.agent.ui.MainAct;
import com.welvavo.agent.ui.RongIM.UserConfig;
import com.welvavo.agent.ui.new_activity.SettingActivity;
import com.welvavo.agent.ui.user.ForgetPwdAct;
import com.welvavo.agent.ui.user.LoginAct;
import com.welvavo.agent.ui.user.ModifyPwdAct;
import com.welvavo.agent.ui.user.RegisterAct;
import com.welvavo.agent.util.DataConfigUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Server;
import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The backend the app talks to. Assertions read its db directly instead of going through the
     * app.
     */
    private Server server;

    /** A fresh process: no user in memory, no server session cookie yet. */
    @Before
    public void freshProcess() throws Exception {
        // Clearing the in-memory user and the cookie keeps a test from inheriting the previous
        // test's session. The cookie is also what imageCode uses to find the server session.
        server = AppHost.server();
        ApplicationData.getInstance().user = new User();
        ApplicationData.getInstance().setCookie("");
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void toast(String text) {
        // Waits up to 10 s for the latest toast to equal the text, and uses the expected text as
        // the failure message.
        assertTrue(text, AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** The code of the captcha image the screen shows, as the server keeps it for the app's cookie. */
    private String imageCode(Activity a) {
        ImageView image = a.findViewById(R.id.iv_net_captcha);
        // A one-element array lets the lambda hand the code it found back out.
        String[] code = new String[1];
        assertTrue(AppHost.waitFor(() -> {
            // The session id is the cookie without its JSESSIONID= prefix. The wait ends only once
            // the image loader has nothing pending for the view and the session holds image_code,
            // so the code belongs to the picture on screen.
            Map<String, String> s = server.db.sessions.get(ApplicationData.getInstance().getCookie().replace("JSESSIONID=", ""));
            return ImageLoader.getInstance().getLoadingUriForView(image) == null && s != null && (code[0] = s.get("image_code")) != null;
        }, 10000));
        return code[0];
    }

    /** Asks for the SMS code through the screen's captcha, as a user reading both would. */
    private String smsCode(Activity a, String tel, String type) {
        type(a, R.id.edit_username, tel);
        type(a, R.id.et_net_captcha, imageCode(a));
        a.findViewById(R.id.btn_send_code).performClick();
        toast("短信已发送，请注意接收");
        // SMS codes are keyed by the type followed by the number; in these tests registration uses
        // 01 and password reset uses 02.
        return server.db.smsCodes.get(type + tel);
    }

    private static void pick(Dialog d, int listId) {
        ListView list = d.findViewById(listId);
        // Clicks the first row, then idles so the next dialog level or the chosen result is in
        // place before the next pick.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppHost.idle();
    }

    /**
     * Returns the same LoginAct so that a refused attempt can be retried on it.
     */
    private static LoginAct logIn(LoginAct login, String tel, String password) {
        type(login, R.id.edit_username, tel);
        type(login, R.id.edit_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void registerWithCaptchaAndSmsCode() throws Exception {
        // The dictionaries are loaded first, and the test waits for a career list, which the
        // career dialog offers later.
        DataConfigUtil.load(RuntimeEnvironment.getApplication(), null);
        assertTrue(AppHost.waitFor(() -> ApplicationData.getInstance().user.getCareer() != null, 10000));
        // An existing account with the number tried first, so sending a code to it must be
        // refused.
        server.account("13400000002", "123456", "已注册");
        AppHost.launch(LoginAct.class).findViewById(R.id.btn_to_register).performClick();
        RegisterAct reg = (RegisterAct) AppHost.next(5000);

        // Registering with nothing typed must be refused before any request is sent.
        reg.findViewById(R.id.btn_register).performClick();
        toast("请输入手机号");
        type(reg, R.id.edit_username, "13400000002");
        type(reg, R.id.et_net_captcha, imageCode(reg));
        reg.findViewById(R.id.btn_send_code).performClick();
        toast("该手机号已注册");

        String tel = "13400000001";
        String sms = smsCode(reg, tel, "01");
        // Once a code has been sent, the send button is disabled.
        assertFalse(reg.findViewById(R.id.btn_send_code).isEnabled());
        type(reg, R.id.edit_nick, "小王");
        type(reg, R.id.edit_password, "123456");
        reg.findViewById(R.id.edit_pos).performClick();
        // The area picker has three levels, and each pick opens the next dialog, so the latest
        // dialog is looked up again every time.
        for (int level = 0; level < 3; level++) pick(ShadowDialog.getLatestDialog(), R.id.choose_addr_list);
        reg.findViewById(R.id.edit_career).performClick();
        ListView careers = ShadowDialog.getLatestDialog().findViewById(R.id.choose_career_list);
        assertEquals("独立经纪人", ((TextView) careers.getAdapter().getView(0, null, careers).findViewById(R.id.area_item_name)).getText().toString());
        pick(ShadowDialog.getLatestDialog(), R.id.choose_career_list);
        assertEquals("独立经纪人", ((TextView) reg.findViewById(R.id.edit_career)).getText().toString());
        // A wrong SMS code is tried first, so the success below proves the server checks the code.
        type(reg, R.id.edit_captcha, "000");
        reg.findViewById(R.id.btn_register).performClick();
        toast("短信验证码错误");
        type(reg, R.id.edit_captcha, sms);
        reg.findViewById(R.id.btn_register).performClick();

        assertTrue(AppHost.waitFor(reg::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        // The token saved in default preferences must belong to the user the server just created.
        JsonObject u = server.db.usersByToken.get(prefs().getString("token", null));
        assertEquals(tel, u.get("tel").getAsString());
        assertEquals("小王", u.get("nick_name").getAsString());
        assertFalse(u.get("area").getAsString().isEmpty());
    }

    @Test
    public void logInKeepsTheAgentAndReturnsToMain() throws Exception {
        server.account("13400000011", "123456", "登录");
        // MainAct goes through the full lifecycle, so its top text shows the logged-out label
        // before the tap.
        ActivityController<MainAct> c = Robolectric.buildActivity(MainAct.class).setup();
        TextView topText = c.get().findViewById(R.id.top_text);
        assertEquals("登录/注册", topText.getText().toString());
        topText.performClick();
        LoginAct login = (LoginAct) AppHost.next(5000);
        // MainAct is paused and stopped as if LoginAct covered it. The restart and resume at the
        // end let it pick up the signed-in state.
        c.pause().stop();

        logIn(login, "13400000011", "654321");
        toast("密码错误");
        logIn(login, "13400000011", "123456");
        assertTrue(AppHost.waitFor(login::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        String token = prefs().getString("token", null);
        JsonObject u = server.db.usersByToken.get(token);
        assertEquals(token, ApplicationData.getInstance().user.getToken());
        assertEquals(u.get("user_id").getAsString(), UserConfig.getMemberId(login));
        assertFalse(UserConfig.getRongToken(login).isEmpty());
        // The push token reaches the server asynchronously, so the test waits for it rather than
        // asserting at once.
        assertTrue(AppHost.waitFor(() -> u.has("push_token"), 10000));

        c.restart().resume();
        assertTrue(AppHost.waitFor(() -> !"登录/注册".equals(topText.getText().toString()), 10000));
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        String tel = "13400000021";
        server.account(tel, "123456", "忘记");
        LoginAct login = AppHost.launch(LoginAct.class);
        login.findViewById(R.id.forget_pwd).performClick();
        ForgetPwdAct forget = (ForgetPwdAct) AppHost.next(5000);
        type(forget, R.id.edit_username, tel);
        // Waiting for the first captcha to arrive keeps the wrong code from racing the first
        // picture's load.
        imageCode(forget); // the first picture has arrived
        type(forget, R.id.et_net_captcha, "abcd");
        forget.findViewById(R.id.btn_send_code).performClick();
        toast("图片验证码错误");
        String sms = smsCode(forget, tel, "02");
        type(forget, R.id.edit_password, "abcdef");
        type(forget, R.id.edit_captcha, sms);
        forget.findViewById(R.id.reset_pwd).performClick();
        toast("密码重置成功");
        assertTrue(forget.isFinishing());

        logIn(login, tel, "123456");
        toast("密码错误");
        logIn(login, tel, "abcdef");
        assertTrue(AppHost.waitFor(login::isFinishing, 10000));
    }

    @Test
    public void changePasswordNeedsTheOldOne() throws Exception {
        String tel = "13400000031";
        // AppHost.signIn makes the account with the password 123456, which the old-password step
        // below relies on.
        AppHost.signIn(tel, "改密");
        MainAct main = AppHost.launch(MainAct.class);
        main.findViewById(R.id.main_tab_4).performClick();
        // gotUserInfo is a flag MainAct sets once the user info has arrived on the me tab.
        assertTrue(AppHost.waitFor(() -> main.gotUserInfo, 10000));
        main.findViewById(R.id.rl_my_setting).performClick();
        SettingActivity setting = (SettingActivity) AppHost.next(5000);
        setting.findViewById(R.id.ll_modify_pwd).performClick();
        ModifyPwdAct modify = (ModifyPwdAct) AppHost.next(5000);

        type(modify, R.id.old_pwd, "111111");
        type(modify, R.id.new_pwd, "abcdef");
        type(modify, R.id.new_pwd_again, "abcdeg");
        modify.findViewById(R.id.btn_modify_pwd).performClick();
        toast("两次输入的新密码不一致");
        type(modify, R.id.new_pwd_again, "abcdef");
        modify.findViewById(R.id.btn_modify_pwd).performClick();
        toast("当前密码错误");
        type(modify, R.id.old_pwd, "123456");
        modify.findViewById(R.id.btn_modify_pwd).performClick();
        toast("修改成功");
        assertTrue(modify.isFinishing());
        assertEquals("abcdef", server.db.userByTel(tel).get("password").getAsString());
    }

    @Test
    public void logOutFromMeTab() throws Exception {
        AppHost.signIn("13400000041", "退出");
        MainAct main = AppHost.launch(MainAct.class);
        main.findViewById(R.id.main_tab_4).performClick();
        assertTrue(AppHost.waitFor(() -> main.gotUserInfo, 10000));
        assertTrue(AppHost.settle()); // the home tab's sign-in state, which a late answer would put back
        main.findViewById(R.id.btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        AppHost.idle();

        assertNull(prefs().getString("token", null));
        assertNull(ApplicationData.getInstance().user.getToken());
        assertNull(UserConfig.getMemberId(main));
        // After logout the Rong token reads as an empty string, not null, unlike the member id.
        assertEquals("", UserConfig.getRongToken(main));
        assertTrue(main.findViewById(R.id.main_tab_1).isSelected());
        assertEquals("登录/注册", ((TextView) main.findViewById(R.id.top_text)).getText().toString());
    }

    @Test
    public void firstMeTapLoggedOutOpensOneLogin() throws Exception {
        MainAct main = AppHost.launch(MainAct.class);
        assertTrue(AppHost.settle());
        main.findViewById(R.id.main_tab_4).performClick();
        assertTrue(AppHost.settle());
        // Exactly one LoginAct is started: after the first one, nextStarted finds nothing.
        assertEquals(LoginAct.class, AppHost.next(5000).getClass());
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void invalidTokenLeadsToLoginAndBackToMain() throws Exception {
        String tel = "13400000051";
        AppHost.signIn(tel, "过期");
        JsonObject u = server.db.userByTel(tel);
        assertTrue(AppHost.waitFor(() -> u.has("push_token"), 10000));
        // Dropping the user from the token map makes the server refuse the saved token while the
        // account itself stays, so logging in again works.
        server.db.usersByToken.values().remove(u);
        MainAct main = AppHost.launch(MainAct.class); // the home tab asks for today's sign-in with the token
        LoginAct login = (LoginAct) AppHost.next(10000);
        // After settle, the empty-bodied loop below drains every remaining started intent, so the
        // repeated LoginAct starts leave nothing behind.
        assertTrue(AppHost.settle()); // each request of the tab that was refused opens LoginAct once more
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The token_error extra marks the LoginAct opened for a refused token.
        assertTrue(login.getIntent().getBooleanExtra("token_error", false));
        assertTrue(main.isFinishing());
        assertNull(prefs().getString("token", null));

        // From that LoginAct, a successful login starts a new MainAct, because the old one is
        // already finishing.
        logIn(login, tel, "123456");
        assertEquals(MainAct.class, AppHost.next(10000).getClass());
        assertTrue(login.isFinishing());
    }
}
