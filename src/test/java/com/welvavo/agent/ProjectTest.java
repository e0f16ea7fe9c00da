/*
 * Robolectric tests that drive the project screens against the local backend reached through
 * AppHost: the detail page with its parameter, commission and house-type screens, following a
 * project, news and notices, forum posts with pictures, likes and replies, input refusals, and the
 * project list's price sort. Each test signs in its own phone number, and the backend lives for
 * the whole JVM, so what a test writes is read back by fresh activities later in that same test.
 * Screens opened by a click are launched with AppHost.next, and network results are awaited with
 * AppHost.waitFor rather than assumed ready.
 */
package com.welvavo.agent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvavo.agent.entity.Forum;
import com.welvavo.agent.entity.House;
import com.welvavo.agent.entity.Project;
import com.welvavo.agent.ui.MainAct;
import com.welvavo.agent.ui.main.ProjectFragment;
import com.welvavo.agent.ui.project.ProjectCommissionAct;
import com.welvavo.agent.ui.project.ProjectDetailAct;
import com.welvavo.agent.ui.project.ProjectForumAct;
import com.welvavo.agent.ui.project.ProjectForumAddAct;
import com.welvavo.agent.ui.project.ProjectForumNewAct;
import com.welvavo.agent.ui.project.ProjectNoticeAct;
import com.welvavo.agent.ui.project.ProjectParameterAct;
import com.welvavo.agent.ui.project.ProjectTypeAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProjectTest {

    /**
     * AppHost.server starts the backend only while none exists. From the second test on, this just
     * returns the running server, and data written by earlier tests stays on it.
     */
    @Before
    public void server() throws Exception {
        AppHost.server();
    }

    /**
     * Extras alternate key and value, so intent(X, "type", "3", "project_id", "1") adds two string
     * extras; an odd count makes extras[k + 1] run past the array.
     */
    private static Intent intent(Class<?> type, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return i;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits up to 10 seconds for a non-empty address, the sign that the detail response has been
     * bound. If it never comes the assertTrue fails, which is why the unknown-project case
     * launches the screen directly.
     */
    private static ProjectDetailAct detail(String id) {
        ProjectDetailAct a = AppHost.launch(ProjectDetailAct.class, intent(ProjectDetailAct.class, "project_id", id));
        assertTrue(AppHost.waitFor(() -> !text(a, R.id.projct_address).isEmpty(), 10000));
        return a;
    }

    /** The first page of a full-screen ImageDialog got its picture (a remote one from the server). */
    private static boolean dialogImageLoaded() {
        // Reads whichever dialog was shown last, so this must follow the click that opened it. It
        // passes once the first page is an ImageView with a drawable set.
        ViewPager pager = (ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.imgs_view_pager);
        return AppHost.waitFor(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null, 10000);
    }

    /**
     * Project 1 should show three header pictures, two commission rows, two house types with the
     * first selected ("1/2") and its two newest headlines. The sub-screens are then checked by
     * their whole visible text.
     */
    @Test
    public void detailShowsProjectAndOpensParametersCommissionAndHouseType() throws Exception {
        AppHost.signIn("13600000001", "周一");
        ProjectDetailAct a = detail("1");
        assertEquals("滨江·水岸花园", text(a, R.id.top_title));
        assertEquals("待定", text(a, R.id.project_price));
        assertEquals(3, ((ViewPager) a.findViewById(R.id.icon_view_pager)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.commission_layout)).getChildCount());
        assertEquals("1/2", text(a, R.id.type_index));
        assertEquals("3号楼加推88套", text(a, R.id.id_forum_text1));
        assertEquals("样板间开放", text(a, R.id.id_forum_text2));

        a.findViewById(R.id.lpcs_layout).performClick();
        // AppHost.texts joins all visible texts with " | ", so contains matches a value anywhere
        // on the screen. Passing the joined text as the message shows the whole screen on failure.
        String params = AppHost.texts(AppHost.next(2000));
        assertTrue(params, params.contains("武汉滨江置业有限公司") && params.contains("126000平方米") && params.contains("35%"));
        a.findViewById(R.id.hzgf_layout).performClick();
        Activity commission = AppHost.next(2000);
        assertEquals(ProjectCommissionAct.class, commission.getClass());
        String scheme = AppHost.texts(commission);
        assertTrue(scheme, scheme.contains("成交佣金") && scheme.contains("5000元/套") && scheme.contains("报备后30天内带看有效"));

        ViewPager types = (ViewPager) a.findViewById(R.id.type_view_pager);
        // Pager pages become child views only after layout, so the click waits for the first one.
        AppHost.waitFor(() -> types.getChildCount() > 0, 2000);
        types.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("二室两厅一卫 89㎡", ((TextView) dialog.findViewById(R.id.top_title)).getText().toString());
        assertTrue("house type picture from the server", dialogImageLoaded());

        ArrayList<House> houses = new Gson().fromJson("[{\"name\":\"A户型\",\"house_describe\":\"南向\",\"icon\":\"/upload/house/a.jpg\"},"
                + "{\"name\":\"B户型\",\"house_describe\":\"双卫\",\"icon\":\"/upload/house/b.jpg\"}]", new TypeToken<ArrayList<House>>() {}.getType());
        // index is zero-based: 1 selects the second house, so the title and description below come
        // from the B entry. The TypeToken above makes Gson build House objects, not maps.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProjectTypeAct.class).putExtra("house_list", houses).putExtra("index", 1);
        ProjectTypeAct type = AppHost.launch(ProjectTypeAct.class, i);
        assertEquals("B户型", text(type, R.id.top_title));
        assertEquals("双卫", text(type, R.id.type_desc));
    }

    /**
     * With this fresh account, project 2 starts unfollowed with 12 brokers. After following, a new
     * detail screen re-fetches it and must show the followed label and 12 + 1 = 13. Unfollowing
     * must also survive another fresh load.
     */
    @Test
    public void followAndUnfollowStayAfterReload() throws Exception {
        AppHost.signIn("13600000002", "周二");
        ProjectDetailAct a = detail("2");
        assertEquals("收藏楼盘", text(a, R.id.project_is_attention));
        assertEquals("关注经纪人：12人", text(a, R.id.attention_brokers));
        a.findViewById(R.id.id_collection_layout).performClick();
        assertTrue(AppHost.waitFor(() -> text(a, R.id.project_is_attention).equals("已收藏"), 10000));
        // The activity must have set a result intent carrying index -1. Because it is checked
        // against a default of 0, a missing extra fails too, and no result intent at all ends in a
        // NullPointerException.
        assertEquals(-1, shadowOf(a).getResultIntent().getIntExtra("index", 0));

        ProjectDetailAct again = detail("2");
        assertEquals("已收藏", text(again, R.id.project_is_attention));
        assertEquals("关注经纪人：13人", text(again, R.id.attention_brokers));
        again.findViewById(R.id.id_collection_layout).performClick();
        assertTrue(AppHost.waitFor(() -> text(again, R.id.project_is_attention).equals("收藏楼盘"), 10000));
        assertEquals("收藏楼盘", text(detail("2"), R.id.project_is_attention));
    }

    /**
     * Project 1's news screen should list three posts under a title built from the project name.
     * The forum's two entries open the system notices (one) and the reminders, which are empty for
     * this new account.
     */
    @Test
    public void newsListAndNotices() throws Exception {
        AppHost.signIn("13600000003", "周三");
        detail("1").findViewById(R.id.zxdt_layout).performClick();
        ProjectForumNewAct news = (ProjectForumNewAct) AppHost.next(2000);
        ListView list = (ListView) news.findViewById(R.id.forum_list);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 3, 10000));
        assertEquals("滨江·水岸花园动态", text(news, R.id.top_title));
        assertTrue(AppHost.texts(news).contains("3号楼加推88套"));

        ProjectForumAct forum = AppHost.launch(ProjectForumAct.class);
        forum.findViewById(R.id.notify_layout).performClick();
        ProjectNoticeAct system = (ProjectNoticeAct) AppHost.next(2000);
        ListView notices = (ListView) system.findViewById(R.id.id_forum_list);
        assertTrue(AppHost.waitFor(() -> notices.getAdapter().getCount() == 1, 10000));
        assertEquals("系统通知", text(system, R.id.top_title));
        assertTrue(AppHost.texts(system).contains("春节期间报备规则不变"));

        forum.findViewById(R.id.btn_notice).performClick();
        ProjectNoticeAct reminders = (ProjectNoticeAct) AppHost.next(2000);
        assertEquals("提醒", text(reminders, R.id.top_title));
        assertTrue(AppHost.waitFor(() -> reminders.findViewById(R.id.list_empty_layout).getVisibility() == View.VISIBLE, 10000));
    }

    /**
     * Each call is a new activity that re-reads project 1's posts (type "3"). It waits for
     * laid-out child views as well as adapter items, because row() reads rows with getChildAt,
     * which sees only laid-out children.
     */
    private static ProjectForumAct projectForum() {
        ProjectForumAct a = AppHost.launch(ProjectForumAct.class, intent(ProjectForumAct.class, "type", "3", "project_id", "1", "project_name", "滨江·水岸花园"));
        ListView list = (ListView) a.findViewById(R.id.id_forum_list);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0, 10000));
        return a;
    }

    /** The row of the post with this content (on screen). */
    private static View row(ProjectForumAct a, String content) {
        ListView list = (ListView) a.findViewById(R.id.id_forum_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter positions map to on-screen children by subtracting the first visible
            // position: position 3 with the list scrolled to 1 is child 2, and an off-screen post
            // gives null. Putting the known string first means posts with null content simply do
            // not match.
            if (content.equals(((Forum) list.getAdapter().getItem(i)).getContent())) return list.getChildAt(i - list.getFirstVisiblePosition());
        }
        throw new AssertionError("no post " + content);
    }

    /**
     * Every check looks its row up again with row(), because the list can rebuild row views when
     * its data changes, leaving an earlier View with old content. A like puts the signed-in name
     * before the existing liker's name, and an unlike removes it. A reply typed with spaces around
     * it is shown trimmed, and after a reload it is the first reply row.
     */
    @Test
    public void forumPostsLikeAndReplyShowAtOnceAndAfterReload() throws Exception {
        AppHost.signIn("13600000004", "周四");
        String post = "本周末3号楼加推，欢迎带客户来看房。";
        ProjectForumAct a = projectForum();
        View row = row(a, post);
        GridView imgs = (GridView) row.findViewById(R.id.add_img_grid);
        assertEquals(2, imgs.getAdapter().getCount());
        imgs.performItemClick(null, 0, 0);
        assertTrue("forum picture from the server", dialogImageLoaded());

        row.findViewById(R.id.btn_like).performClick();
        assertTrue(AppHost.waitFor(() -> ((TextView) row(a, post).findViewById(R.id.id_like_name)).getText().toString().equals("周四、王顾问"), 10000));
        ProjectForumAct b = projectForum();
        View liked = row(b, post);
        assertEquals("周四、王顾问", ((TextView) liked.findViewById(R.id.id_like_name)).getText().toString());
        liked.findViewById(R.id.btn_like).performClick();
        assertTrue(AppHost.waitFor(() -> ((TextView) row(b, post).findViewById(R.id.id_like_name)).getText().toString().equals("王顾问"), 10000));
        assertEquals("王顾问", ((TextView) row(projectForum(), post).findViewById(R.id.id_like_name)).getText().toString());

        ProjectForumAct c = projectForum();
        row(c, post).findViewById(R.id.btn_reply).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.dialog_edit)).setText(" 我也带客户来 ");
        reply.findViewById(R.id.dialog_submit).performClick();
        assertTrue(AppHost.waitFor(() -> ((LinearLayout) row(c, post).findViewById(R.id.reply_list)).getChildCount() == 2, 10000));
        assertTrue(AppHost.texts(c).contains("我也带客户来"));
        ViewGroup replies = (ViewGroup) row(projectForum(), post).findViewById(R.id.reply_list);
        assertEquals("周四:", ((TextView) replies.getChildAt(0).findViewById(R.id.reply_name)).getText().toString());
        assertEquals("我也带客户来", ((TextView) replies.getChildAt(0).findViewById(R.id.reply_content)).getText().toString());
    }

    /** Picks a picture in the gallery the way the system answers ProjectForumAddAct's request. */
    private static void pick(ProjectForumAddAct a, int n) throws Exception {
        // Clicks the last cell, which is the add cell after the picked pictures, and expects a
        // start-for-result with request code 11. It then writes a small file to the cache
        // directory, answers with RESULT_OK and the file's Uri as data, and idles so the result is
        // handled. n keeps the files distinct.
        GridView grid = (GridView) a.findViewById(R.id.add_img_grid);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(11, req.requestCode);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + n + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(("picture " + n).getBytes());
        }
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        AppHost.idle();
    }

    @Test
    public void newPostWithPicturesIsListedInTheForum() throws Exception {
        AppHost.signIn("13600000005", "周五");
        projectForum().findViewById(R.id.add_icon).performClick();
        ProjectForumAddAct add = (ProjectForumAddAct) AppHost.next(2000);
        ((EditText) add.findViewById(R.id.forum_content)).setText("样板间周末开放，欢迎预约");
        pick(add, 1);
        pick(add, 2);
        GridView grid = (GridView) add.findViewById(R.id.add_img_grid);
        // Two picked pictures plus the add cell give 3. Deleting one and confirming leaves 1 + 1 =
        // 2. The forum list shows only the stored picture, hence 1 below.
        assertEquals(3, grid.getAdapter().getCount());
        // Idling lays out the grid so that getChildAt(0) finds the first picture cell.
        AppHost.idle();
        grid.getChildAt(0).findViewById(R.id.grid_img_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        AppHost.idle();
        assertEquals(2, grid.getAdapter().getCount());
        add.findViewById(R.id.top_text).performClick();
        assertTrue(AppHost.waitFor(() -> "sus".equals(ShadowToast.getTextOfLatestToast()), 10000));

        ProjectForumAct forum = projectForum();
        View row = row(forum, "样板间周末开放，欢迎预约");
        assertEquals("周五", ((TextView) row.findViewById(R.id.creator_name)).getText().toString());
        assertEquals(1, ((GridView) row.findViewById(R.id.add_img_grid)).getAdapter().getCount());

        row.findViewById(R.id.btn_like).performClick();
        assertTrue(AppHost.waitFor(() -> ((TextView) row(forum, "样板间周末开放，欢迎预约").findViewById(R.id.id_like_name)).getText().toString().equals("周五"), 10000));
        ProjectNoticeAct reminders = AppHost.launch(ProjectNoticeAct.class, intent(ProjectNoticeAct.class, "type", "4"));
        assertTrue(AppHost.waitFor(() -> ((ListView) reminders.findViewById(R.id.id_forum_list)).getAdapter().getCount() == 1, 10000));
        assertEquals(View.GONE, reminders.findViewById(R.id.list_empty_layout).getVisibility());
    }

    /**
     * Project 999 does not exist, so detail() would wait in vain for an address, and the refusal
     * toast is awaited instead. A spaces-only reply and an empty post are refused at once: their
     * toasts are read without waiting, and the reply dialog stays open.
     */
    @Test
    public void unknownProjectBlankReplyAndEmptyPostAreRefused() throws Exception {
        AppHost.signIn("13600000006", "周六");
        AppHost.launch(ProjectDetailAct.class, intent(ProjectDetailAct.class, "project_id", "999"));
        assertTrue(AppHost.waitFor(() -> "楼盘不存在".equals(ShadowToast.getTextOfLatestToast()), 10000));

        ProjectForumAct forum = projectForum();
        row(forum, "本周末3号楼加推，欢迎带客户来看房。").findViewById(R.id.btn_reply).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.dialog_edit)).setText("   ");
        reply.findViewById(R.id.dialog_submit).performClick();
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
        assertTrue(reply.isShowing());

        ProjectForumAddAct add = AppHost.launch(ProjectForumAddAct.class, intent(ProjectForumAddAct.class, "project_id", "1"));
        add.findViewById(R.id.top_text).performClick();
        assertEquals("请输入帖子内容", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The fragment is added by hand, and executePendingTransactions commits it at once so that
     * getView() is non-null below.
     */
    @Test
    public void projectFragmentSortsByPriceThroughTheFilterTool() throws Exception {
        AppHost.signIn("13600000007", "周日");
        MainAct main = AppHost.launch(MainAct.class);
        ProjectFragment f = new ProjectFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_content, f).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        f.getView().findViewById(R.id.project_filter_3).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView sorts = (ListView) pop.getContentView().findViewById(R.id.pop_list_view);
        // Clicking position 2 of the sort popup is expected to close the popup, sort the list by
        // price and store "2" in filter_sort.
        sorts.performItemClick(null, 2, 2);
        assertFalse(pop.isShowing());
        ListView list = (ListView) f.getView().findViewById(R.id.project_list_view);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(), 10000));
        int last = -1;
        // Only positions between the headers and footers are projects. last starts at -1, so any
        // non-negative first price passes, and no later price may drop: 300, 300, 450 passes,
        // while 450, 300 fails. A price that is not a whole number fails in Integer.parseInt.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            int price = Integer.parseInt(((Project) list.getAdapter().getItem(i)).getAvg_price());
            assertTrue(price >= last);
            last = price;
        }
        assertEquals("2", f.filter_sort);
    }
}
