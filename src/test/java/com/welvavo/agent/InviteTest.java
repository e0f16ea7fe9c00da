/*
 * Robolectric tests drive the agent app's invitation list, invite sharing, invitation activities
 * and push notifications, checking each screen against the local Server that AppHost runs, whose
 * in-memory db the tests read and seed directly. Every test signs in its own phone number first,
 * so the points, answers and customers it checks belong only to that user. Helpers click a view,
 * then use AppHost.next to take the activity the click started and AppHost.waitFor to poll
 * asynchronous loads up to a timeout. Share checks read the last request each SDK class records
 * (Tencent, WXAPIFactory, WeiboShareSDK) rather than any UI.
 */
package com.welvavo.agent;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welvavo.agent.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;
import com.welvavo.agent.ui.MainAct;
import com.welvavo.agent.ui.commission.CommissionOrderAct;
import com.welvavo.agent.ui.customer.CustomerDetailAct;
import com.welvavo.agent.ui.new_activity.MoneyRecordActivity;
import com.welvavo.agent.ui.other.KnowledgeDetailAct;
import com.welvavo.agent.ui.other.MessageAct;
import com.welvavo.agent.ui.user.InvitationAct;
import com.welvavo.agent.ui.user.InviteDetailAct;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import backend.Server;
import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /**
     * Both the QQ share and the WX session share of the invite must carry exactly this link,
     * compared verbatim.
     */
    private static final String APP_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.welvavo.agent&g_f=991653";

    /** Posts a form to an endpoint of the server the way the app sends it. */
    private static JSONObject post(String path, String... kv) throws Exception {
        // Keys and values alternate in kv, so an odd count throws on kv[i + 1]; each pair gets a
        // leading '&' and only the value is URL-encoded, so post("p", "tel", "1", "nick", "a b")
        // sends "&tel=1&nick=a+b".
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        // Proxy.NO_PROXY keeps the loopback request away from any JVM-wide proxy; the port is read
        // from AppHost.server() on every call.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.server().port() + "/fangduoduo/rest/" + path).openConnection(Proxy.NO_PROXY);
        // Enabling output and writing a body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        // The whole reply is parsed as one JSON object; an HTTP error status makes getInputStream
        // throw, which fails the calling test.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean toast(String text) {
        // Only the most recent toast is compared, so a later toast hides an earlier one from the
        // poll; returns false after 5000 ms, and callers wrap it in assertTrue.
        return AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    private static boolean shows(Activity a, String text) {
        // A substring match on the screen's joined texts, so a longer text containing the wanted
        // one also passes.
        return AppHost.waitFor(() -> AppHost.texts(a).contains(text), 5000);
    }

    /** The main screen on the Me tab once it shows the points. */
    private static MainAct meTab(String points) {
        MainAct main = AppHost.launch(MainAct.class);
        // The Me tab's mine_score loads asynchronously, hence the wait for the expected balance;
        // the tests pass "100" right after signing in.
        main.actionTab3(null);
        assertTrue(AppHost.waitFor(() -> points.equals(text(main, R.id.mine_score)), 5000));
        return main;
    }

    private static InvitationAct invitation(MainAct main) throws Exception {
        main.findViewById(R.id.invite_friend_layout).performClick();
        // The cast fails if the click started any other screen; next waits up to 5000 ms.
        return (InvitationAct) AppHost.next(5000);
    }

    /** Opens the share dialog with the invite button and picks a target by its grid position. */
    private static void share(InvitationAct inv, int position) {
        // The grid is looked up in the latest dialog, so the invite button must be clicked first;
        // in these tests position 0 yields the QQ share, 2 the WX session request, 4 the Weibo
        // request and 5 an SMS intent.
        inv.findViewById(R.id.btn_invite).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((AdapterView<?>) d.findViewById(R.id.share_grid)).performItemClick(null, position, 0);
        // Running queued main-looper work lets the share's callbacks and toasts happen before the
        // caller asserts.
        AppHost.idle();
    }

    private static boolean badge(MainAct main, int tab) {
        // The badge is taken to be the tab's second child; a tab with a single child makes
        // getChildAt return null and this call throw.
        return ((ViewGroup) main.findViewById(tab)).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    /** Hands a message to the XG stand-in, then taps its notification and opens what it starts. */
    private static Activity push(String activity, String custom) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        XGPushManager.deliver(app, "经纪人", "您有一条新消息", activity, custom);
        // Idling lets the delivery post its notification before the manager is read.
        AppHost.idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent tap = shadowOf(nm).getAllNotifications().get(0).contentIntent;
        // Cancelling after reading index 0 means the next push call again finds its own
        // notification at index 0, not a stale one.
        nm.cancelAll();
        // Firing the saved intent acts like a tap; next returns the screen it starts.
        tap.send();
        return AppHost.next(5000);
    }

    /** Back from a screen opened by a push goes to the main screen, not to what was under it. */
    private static void backToMain(Activity a) {
        // The screen must finish on back and start MainAct, rather than just revealing whatever
        // lay below it.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void inviteFriendsAndShareForPoints() throws Exception {
        Server server = AppHost.server();
        // The inviter signs in, and its invitation_code is read straight from the server db by its
        // token.
        String token = AppHost.signIn("13200000001", "邀请人").getString("token");
        String code = server.db.usersByToken.get(token).get("invitation_code").getAsString();
        // Seeds the server's SMS code store so the "123456" captcha in the register call below is
        // accepted.
        server.db.smsCodes.put("0113200000002", "123456");
        // Registering the friend with be_invitation_code links it to the inviter; "0000" is the
        // result_code these tests treat as success.
        assertEquals("0000", post("user/register", "tel", "13200000002", "nick_name", "好友甲", "password", "123456",
                "captcha", "123456", "be_invitation_code", code).getString("result_code"));

        MainAct main = meTab("100");
        InvitationAct inv = invitation(main);
        // The invitation list loads asynchronously; once the friend's nickname appears, the phone
        // number is checked without waiting.
        assertTrue(shows(inv, "好友甲"));
        assertTrue(AppHost.texts(inv).contains("13200000002"));
        assertEquals("我的邀请码：" + code, text(inv, R.id.invite_code_text));
        assertTrue(AppHost.texts(inv).contains("好友注册时填写您的邀请码，即成为您邀请的经纪人。"));

        // The expected share text embeds the inviter's code, and every share below must carry it
        // unchanged.
        String content = "我在这里推荐客户赚佣金，注册时填写我的邀请码 " + code + "，一起来吧！";
        share(inv, 0);
        assertTrue(toast("分享成功"));
        assertEquals(content, Tencent.lastQQShare.getString("summary"));
        assertEquals(APP_URL, Tencent.lastQQShare.getString("targetUrl"));
        share(inv, 2);
        // The WX share starts WXEntryActivity, which is taken with next before lastReq is read.
        assertEquals(WXEntryActivity.class, AppHost.next(5000).getClass());
        SendMessageToWX.Req wx = WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneSession, wx.scene);
        assertEquals(content, wx.message.description);
        assertEquals(APP_URL, ((WXWebpageObject) wx.message.mediaObject).webpageUrl);
        share(inv, 4);
        assertEquals(content, ((TextObject) WeiboShareSDK.lastRequest.message.mediaObject).text);
        share(inv, 5);
        // Position 5 starts an activity for result whose intent holds the text in sms_body.
        ShadowActivity.IntentForResult sms = shadowOf(inv).getNextStartedActivityForResult();
        assertEquals(content, sms.intent.getStringExtra("sms_body"));
        // The SMS screen returns RESULT_CANCELED, and the wait below still expects the share
        // points.
        shadowOf(inv).receiveResult(sms.intent, Activity.RESULT_CANCELED, null);
        // From the 100 starting points the server balance must reach 130 after these shares;
        // polled because crediting is asynchronous.
        assertTrue(AppHost.waitFor(() -> server.db.userByTel("13200000001").get("point_balance").getAsInt() == 130, 5000));

        inv.findViewById(R.id.btn_back).performClick();
        // Back from the invitation screen sets RESULT_OK; Robolectric does not deliver it, so it
        // is handed to main by hand, which then reloads mine_score to the new balance.
        assertEquals(Activity.RESULT_OK, shadowOf(inv).getResultCode());
        shadowOf(main).receiveResult(inv.getIntent(), Activity.RESULT_OK, null);
        assertTrue(AppHost.waitFor(() -> "130".equals(text(main, R.id.mine_score)), 5000));
    }

    private static String state(ListView list, int row) {
        // Builds a fresh row from the adapter with no convertView, so it reflects the adapter's
        // current data even for rows not laid out.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.project_item_state)).getText().toString();
    }

    private static InviteDetailAct openActivity(ListView list, int row) throws Exception {
        // performItemClick with a null view passes the position as the row and 0 as the id.
        list.performItemClick(null, row, 0);
        InviteDetailAct detail = (InviteDetailAct) AppHost.next(5000);
        ListView project = detail.findViewById(R.id.project_detail_list);
        // A single item in project_detail_list is taken as the sign that the detail has loaded.
        assertTrue(AppHost.waitFor(() -> project.getAdapter().getCount() == 1, 5000));
        return detail;
    }

    @Test
    public void activitiesListDetailAndJoin() throws Exception {
        AppHost.signIn("13200000011", "小李");
        InvitationAct inv = invitation(meTab("100"));
        // btn_invitation switches the screen to its activities list, expected to hold three rows:
        // row 0 still open, row 2 ended.
        inv.findViewById(R.id.btn_invitation).performClick();
        AppHost.idle();
        ListView list = inv.findViewById(R.id.project_list);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 3, 5000));
        assertTrue(AppHost.texts(inv).contains("首义·府前公馆年终冲刺(已结束)"));
        assertEquals("查看项目", state(list, 0));

        InviteDetailAct ended = openActivity(list, 2);
        // An ended activity has both answer buttons disabled.
        assertFalse(ended.findViewById(R.id.join_ok).isEnabled());
        assertFalse(ended.findViewById(R.id.join_cancel).isEnabled());

        InviteDetailAct detail = openActivity(list, 0);
        assertEquals("光谷·未来城经纪人招募", text(detail, R.id.project_title));
        assertEquals("报名截止时间：2026-12-31", text(detail, R.id.end_time));
        assertEquals("等级要求：铜牌经纪人", text(detail, R.id.min_level));
        assertTrue(AppHost.texts(detail).contains("光谷·未来城"));
        // The name comes from the signed-in agent and cannot be edited.
        assertEquals("小李", text(detail, R.id.edit_name));
        assertFalse(detail.findViewById(R.id.edit_name).isEnabled());
        detail.findViewById(R.id.join_ok).performClick();
        // Joining without edit_age is refused with a toast asking for years in the trade; entering
        // "3" then lets the join succeed and close the detail.
        assertTrue(toast("请填写你的从业年限"));
        ((TextView) detail.findViewById(R.id.edit_age)).setText("3");
        detail.findViewById(R.id.join_ok).performClick();
        assertTrue(toast("加入成功"));
        assertTrue(detail.isFinishing());
        // The detail's result is handed to the invitation screen by hand, after which row 0 shows
        // as joined.
        shadowOf(inv).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("已加入邀约", state(list, 0));

        InviteDetailAct again = openActivity(list, 0);
        // Reopening a joined activity shows the brokers section, listing the agent with the "3年"
        // entered above.
        assertEquals(View.VISIBLE, again.findViewById(R.id.act_brokers_layout).getVisibility());
        assertTrue(shows(again, "3年"));
        assertTrue(AppHost.texts(again).contains("小李"));
    }

    @Test
    public void shareArticleToEveryTarget() throws Exception {
        AppHost.signIn("13200000031", "分享");
        // Opens the college screen from the Me tab; its first channel gets 15000 ms to load more
        // than two rows.
        meTab("100").findViewById(R.id.rl_my_college).performClick();
        Activity college = AppHost.next(5000);
        ListView articles = college.findViewById(R.id.lv_info_list);
        assertTrue(AppHost.waitFor(() -> articles.getAdapter() != null && articles.getAdapter().getCount() > 2, 15000));
        articles.performItemClick(null, 0, 0);
        KnowledgeDetailAct article = (KnowledgeDetailAct) AppHost.next(5000);
        // The expected share link targets article_id 1, the article in row 0.
        String title = text(article, R.id.knowledge_title), link = "http://203.0.113.10:8080/app/share/article.html?article_id=1";
        assertEquals("武汉光谷片区三个新盘本月开盘", title);

        // Each round reopens the dialog and picks the next of the first five grid positions; the
        // assertions after the loop rely only on the last request each SDK recorded and on the
        // latest toast.
        for (int target = 0; target < 5; target++) {
            article.findViewById(R.id.ic_share).performClick();
            ((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.share_grid)).performItemClick(null, target, 0);
            AppHost.idle();
        }
        SendMessageToWX.Req wx = WXAPIFactory.lastReq;
        // The article share goes to the WX timeline scene, unlike the invite's session scene, and
        // uses the fixed title as its text.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, wx.scene);
        assertEquals("售楼宝典", wx.message.title);
        assertEquals(link, ((WXWebpageObject) wx.message.mediaObject).webpageUrl);
        assertTrue(toast("分享成功"));
        assertEquals("售楼宝典", Tencent.lastQQShare.getString("summary"));
        assertEquals(link, Tencent.lastQQShare.getString("targetUrl"));
        assertEquals(link, Tencent.lastQzoneShare.getString("targetUrl"));
        WebpageObject wb = (WebpageObject) WeiboShareSDK.lastRequest.message.mediaObject;
        assertEquals("售楼宝典", wb.description);
        assertEquals(link, wb.actionUrl);
    }

    @Test
    public void pushFlagsShowAsBadgesUntilTheTabIsSelected() throws Exception {
        AppHost.signIn("13200000041", "推送");
        Context app = RuntimeEnvironment.getApplication();
        MainAct main = AppHost.launch(MainAct.class);
        // Two pushes naming different screens arrive while MainAct is shown; each posts its own
        // notification and flags a tab badge.
        XGPushManager.deliver(app, "客户", "客户已到访", CustomerDetailAct.class.getName(), "{\"customer_id\":\"77\"}");
        XGPushManager.deliver(app, "资金", "佣金已到账", MoneyRecordActivity.class.getName(), "{}");
        AppHost.idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        assertTrue(badge(main, R.id.main_tab_3));
        assertTrue(badge(main, R.id.main_tab_4));

        // After tab 3 is selected, main_tab_4's badge is hidden and iv_dot_3 is visible; a message
        // push then shows iv_dot_4 without bringing that badge back.
        main.actionTab3(null);
        assertFalse(badge(main, R.id.main_tab_4));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_dot_3).getVisibility());
        XGPushManager.deliver(app, "消息", "系统消息", MessageAct.class.getName(), "{}");
        AppHost.idle();
        assertFalse(badge(main, R.id.main_tab_4));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_dot_4).getVisibility());
        // Selecting tab 2 clears tab 3's badge.
        main.actionTab2(null);
        assertFalse(badge(main, R.id.main_tab_3));

        // A freshly launched MainAct shows neither badge, so the flags do not outlive the screen.
        MainAct restarted = AppHost.launch(MainAct.class);
        assertFalse(badge(restarted, R.id.main_tab_3));
        assertFalse(badge(restarted, R.id.main_tab_4));
    }

    @Test
    public void tappingPushOpensItsScreenAndBackGoesHome() throws Exception {
        Server server = AppHost.server();
        String token = AppHost.signIn("13200000051", "推送").getString("token");
        // Creates the customer through the server API so it gets a real customer_id, which is then
        // looked up in the db for the push payload.
        post("preparation/preparationCustomer", "token", token, "customer_name", "王先生", "tel", "13200000052", "project_id", "1", "is_exist", "0");
        String customer = server.db.customers.stream().filter(c -> c.get("tel").getAsString().equals("13200000052"))
                .findFirst().get().get("customer_id").getAsString();
        AppHost.launch(MainAct.class);

        // Each push below opens its screen from the notification, and backToMain checks that back
        // starts MainAct.
        Activity a = push(CustomerDetailAct.class.getName(), "{\"customer_id\":\"" + customer + "\"}");
        assertTrue(shows(a, "王先生"));
        backToMain(a);
        a = push(KnowledgeDetailAct.class.getName(), "{\"article_id\":\"2\"}");
        assertTrue(shows(a, "积分商城上新，百种好礼等你兑"));
        backToMain(a);
        a = push(MessageAct.class.getName(), "{}");
        assertTrue(shows(a, "系统将于本周六凌晨2点至4点升级维护。"));
        backToMain(a);
        // A separate final variable is needed because the lambda below cannot capture a, which is
        // reassigned.
        Activity records = push(MoneyRecordActivity.class.getName(), "{}");
        assertTrue(AppHost.waitFor(() -> records.findViewById(R.id.tv_record_empty).getVisibility() == View.VISIBLE, 5000));
        backToMain(records);
        a = push(CommissionOrderAct.class.getName(), "{}");
        assertTrue(shows(a, "收支记录"));
        backToMain(a);

        // Activity 3 has ended, so cancelling only toasts and the screen stays; activity 2 is
        // open, so cancelling refuses it, closes the screen, starts MainAct and stores "0" under
        // "2" in the agent's activity_answers.
        a = push(InviteDetailAct.class.getName(), "{\"activity_id\":\"3\"}");
        assertTrue(shows(a, "首义·府前公馆年终冲刺"));
        a.findViewById(R.id.join_cancel).performClick();
        assertTrue(toast("该邀约已结束"));
        a = push(InviteDetailAct.class.getName(), "{\"activity_id\":\"2\"}");
        assertTrue(shows(a, "滨江·水岸花园开盘带看"));
        a.findViewById(R.id.join_cancel).performClick();
        assertTrue(toast("拒绝成功"));
        assertTrue(a.isFinishing());
        assertEquals(MainAct.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", server.db.userByTel("13200000051").getAsJsonObject("activity_answers").get("2").getAsString());
    }
}
