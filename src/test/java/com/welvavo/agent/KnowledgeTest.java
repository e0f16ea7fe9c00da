/*
 * Robolectric tests cover the college and knowledge article screens: switching channels and paging
 * article lists, article details rendered into a WebView, quick-know pages reached from the
 * agreement screen, and articles opened from a push. fromMine signs in, switches MainAct to tab 3
 * and clicks an entry, returning the screen it starts. pushedArticle delivers a push and takes the
 * intent out of the notification without firing it, so each test launches the detail itself,
 * either through AppHost or through a bare Robolectric build that leaves the reply unprocessed.
 */
package com.welvavo.agent;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.welvavo.agent.ui.MainAct;
import com.welvavo.agent.ui.new_activity.EconomyCollegeActivity;
import com.welvavo.agent.ui.other.KnowledgeDetailAct;
import com.welvavo.agent.ui.other.KnowlegeAct;
import com.welvavo.agent.ui.other.QuickKnowAct;
import com.welvavo.agent.ui.other.ToolsAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 我的页里点 id 对应的入口，打开的页面 */
    private static Activity fromMine(String tel, int entry) throws Exception {
        AppHost.signIn(tel, "学院");
        MainAct main = AppHost.launch(MainAct.class);
        // Idling after setTab lets the Me tab's views exist before the entry id is clicked.
        main.setTab(3);
        AppHost.idle();
        main.findViewById(entry).performClick();
        return AppHost.next(5000);
    }

    private static Activity tap(ListView list, int position) throws Exception {
        // A freshly built row is passed as the clicked view, and the position also serves as the
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return AppHost.next(5000);
    }

    /** 推送一篇文章（售楼宝典 5）给登录的经纪人，返回点通知打开详情的 intent */
    private static Intent pushedArticle(String tel) throws Exception {
        AppHost.signIn(tel, "推送");
        Application app = RuntimeEnvironment.getApplication();
        XGPushManager.deliver(app, "售楼宝典", "公积金贷款新政要点", KnowledgeDetailAct.class.getName(), "{\"article_id\":\"5\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSavedIntent returns the intent wrapped in the notification's PendingIntent, with
        // nothing sent.
        return shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    private static String html(Activity a, int id) {
        // Reads the data of the last loadDataWithBaseURL call; throws if the WebView has loaded
        // nothing yet, which is why quickKnowFromAgreement waits for a load first.
        return shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void collegeLoadsFirstChannelPagedAndOpensArticle() throws Exception {
        Activity college = fromMine("13100000001", R.id.rl_my_college);
        assertEquals(EconomyCollegeActivity.class, college.getClass());
        ListView list = (ListView) college.findViewById(R.id.lv_info_list);
        // The list counts one row beyond the articles, so a first page of 20 articles gives 21.
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - 1 == 20, 5000));
        assertEquals("新房资讯", text(college, R.id.tv_new_title));
        assertEquals("销售技巧", text(college, R.id.tv_second_title));
        // Selecting the last article row fetches the next page, bringing the total to 22 articles.
        list.setSelection(19);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() - 1 == 22, 5000));

        // The second channel holds three articles; the one opened from row 1 shows that channel's
        // name as its title.
        college.findViewById(R.id.rl_second_college).performClick();
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() - 1 == 3, 5000));
        Activity detail = tap(list, 1);
        assertEquals(KnowledgeDetailAct.class, detail.getClass());
        assertEquals("销售技巧", text(detail, R.id.top_title));
        assertEquals("如何在首次带看中赢得客户信任", text(detail, R.id.knowledge_title));
        assertTrue(html(detail, R.id.knowledge_context).contains("赢得客户信任"));
    }

    @Test
    public void collegeTabSwitchDropsTheOldChannelsRowsAtOnce() throws Exception {
        Activity college = fromMine("13100000005", R.id.rl_my_college);
        ListView list = (ListView) college.findViewById(R.id.lv_info_list);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getCount() - 1 == 20, 5000));
        // 第二个栏目的文章回来之前，列表里已没有第一个栏目的行（它们的数据已清空，点了就取不到）
        college.findViewById(R.id.rl_second_college).performClick();
        // Checked right after the click, without waiting: only the extra row remains while the new
        // channel loads.
        assertEquals(1, list.getCount());
        assertTrue(AppHost.waitFor(() -> list.getCount() - 1 == 3, 5000));
    }

    @Test
    public void knowledgeListChannelsArticlesAndTools() throws Exception {
        Activity act = AppHost.launch(KnowlegeAct.class);
        RadioGroup channels = (RadioGroup) act.findViewById(R.id.radio_knowlege);
        ListView list = (ListView) act.findViewById(R.id.knowlege_list_view);
        // The channel buttons and the first channel's 20 articles load asynchronously, so both are
        // polled together.
        assertTrue(AppHost.waitFor(() -> channels.getChildCount() == 4 && list.getAdapter().getCount() == 20, 5000));
        assertEquals("有问必答", ((TextView) channels.getChildAt(3)).getText().toString());
        // RadioGroup.check takes a view id, not a child index.
        channels.check(2);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
        Activity detail = tap(list, 0);
        assertEquals("政策解读", text(detail, R.id.top_title));
        assertEquals("公积金贷款新政要点", text(detail, R.id.knowledge_title));

        act.findViewById(R.id.ic_tools).performClick();
        assertEquals(ToolsAct.class, AppHost.next(5000).getClass());
    }

    @Test
    public void articleFromPushIsLoadedAndShared() throws Exception {
        Intent open = pushedArticle("13100000003");
        Application app = RuntimeEnvironment.getApplication();
        // Launched with the push's intent, so back leads to MainAct, as checked at the end.
        Activity detail = AppHost.launch(KnowledgeDetailAct.class, open);
        assertTrue(AppHost.waitFor(() -> text(detail, R.id.knowledge_title).equals("公积金贷款新政要点"), 5000));
        assertEquals("政策解读", text(detail, R.id.top_title));
        assertTrue(html(detail, R.id.knowledge_context).contains("公积金"));

        detail.findViewById(R.id.ic_share).performClick();
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_grid);
        // Grid position 0 sends a WX request whose link carries the pushed article_id 5.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("http://203.0.113.10:8080/app/share/article.html?article_id=5",
                ((WXWebpageObject) WXAPIFactory.lastReq.message.mediaObject).webpageUrl);

        detail.onBackPressed();
        assertEquals(MainAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** 推送打开的详情还没有回答时，用户按返回关掉加载框后点分享：不崩溃，详情随后照常显示 */
    @Test
    public void shareTappedBeforePushedArticleLoads() throws Exception {
        Intent open = pushedArticle("13100000005");
        // 不让主线程处理回答：详情请求已发出，回答尚未到达页面
        KnowledgeDetailAct detail = Robolectric.buildActivity(KnowledgeDetailAct.class, open).create().start().resume().get();
        // Dismisses the loading dialog with back while the detail request is still pending.
        ShadowDialog.getLatestDialog().onBackPressed();
        detail.findViewById(R.id.ic_share).performClick();
        // The detail must still fill in once the queued reply is processed.
        assertTrue(AppHost.waitFor(() -> text(detail, R.id.knowledge_title).equals("公积金贷款新政要点"), 5000));
    }

    @Test
    public void quickKnowFromAgreement() throws Exception {
        Activity agreement = fromMine("13100000004", R.id.rl_my_rule);
        ViewGroup quick = (ViewGroup) agreement.findViewById(R.id.quick_layout);
        // The agreement screen adds its quick-know entries asynchronously; the second one opens
        // QuickKnowAct titled with that entry.
        assertTrue(AppHost.waitFor(() -> quick.getChildCount() == 2, 5000));
        quick.getChildAt(1).performClick();
        Activity know = AppHost.next(5000);
        assertEquals(QuickKnowAct.class, know.getClass());
        assertEquals("佣金何时结算", text(know, R.id.top_title));
        assertTrue(AppHost.waitFor(() -> shadowOf((WebView) know.findViewById(R.id.quick_webview)).getLastLoadDataWithBaseURL() != null, 5000));
        assertTrue(html(know, R.id.quick_webview).contains("佣金按楼盘的结算周期"));
    }

    @Test
    public void unknownArticleIsRefused() {
        // An id with no article on the server makes QuickKnowAct toast that the article does not
        // exist.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickKnowAct.class).putExtra("id", "999").putExtra("title", "不存在");
        AppHost.launch(QuickKnowAct.class, intent);
        assertTrue(AppHost.waitFor(() -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
