/*
 * Robolectric tests that drive the agent app's home screen and the screens it opens against the
 * server that AppHost provides: the paged project list, the ad carousel and red packets, city
 * switching, daily sign-in, list filters, search, the project detail, following and the map. Each
 * test starts from a fresh server (server), and most start from a signed-in home screen built by
 * home or houseList. The small helpers convert data-row indices into adapter positions by adding
 * the list's header count, and every simulated tap is followed by AppHost.idle so its effects are
 * applied before the next assertion. Tests that change the server's seed data restore it in a
 * finally block so later tests see the full set.
 */
package com.welvavo.agent;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonArray;
import com.welvavo.agent.base.App;
import com.welvavo.agent.entity.Ad;
import com.welvavo.agent.entity.Project;
import com.welvavo.agent.ui.AdDetailAct;
import com.welvavo.agent.ui.ChangeAreaAct;
import com.welvavo.agent.ui.HbDetailAct;
import com.welvavo.agent.ui.HbReceiveAct;
import com.welvavo.agent.ui.MainAct;
import com.welvavo.agent.ui.calendar.DPCManager;
import com.welvavo.agent.ui.calendar.DPInfo;
import com.welvavo.agent.ui.new_activity.HouseActivity;
import com.welvavo.agent.ui.new_activity.HouseDetailActivity;
import com.welvavo.agent.ui.new_activity.ImgZoomActivity;
import com.welvavo.agent.ui.new_activity.SignInActivity;
import com.welvavo.agent.ui.new_activity.SwitchAreaAct;
import com.welvavo.agent.ui.new_tool.HouseFilterTool;
import com.welvavo.agent.ui.new_fragment.HomePageFragment;
import com.welvavo.agent.ui.project.NavigationAct;
import com.welvavo.agent.ui.project.ProjectCollectionAct;
import com.welvavo.agent.ui.project.ProjectMapAct;
import com.welvavo.agent.ui.project.ProjectSearchAct;
import com.welvavo.agent.ui.user.LoginAct;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.Predicate;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric supplies the Android framework, so activities, popups, toasts and the main looper
 * can be driven and inspected from plain JUnit.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs before every test, so each test starts from the server state AppHost.server sets up;
     * the same call is used later to reach that server's seed data.
     */
    @Before
    public void server() throws Exception {
        AppHost.server();
    }

    /** A signed-in agent on the home tab with its first page of projects, the config loaded as StartAct does. */
    private static MainAct home(String tel) throws Exception {
        // The display name is built from the last four characters of the phone number, so an
        // eleven-digit number gives a name ending in its last four digits; each test uses its own
        // number so accounts do not share follows, sign-ins or red packets.
        AppHost.signIn(tel, "经纪人" + tel.substring(7));
        DataConfigUtil.load(RuntimeEnvironment.getApplication(), null);
        // The home list depends on the loaded config, so the test waits for DataConfigUtil's
        // static hasLoad flag to turn true before launching MainAct; if it never does, the
        // assertion fails here rather than later in a confusing place.
        assertTrue(AppHost.waitFor(() -> DataConfigUtil.hasLoad, 10000));
        MainAct main = AppHost.launch(MainAct.class);
        // Both conditions are needed: gotProjectList alone can be true before the adapter has
        // rows, and rows alone would also count rows left over from an earlier load.
        assertTrue(AppHost.waitFor(() -> main.gotProjectList && rows(list(main, R.id.xl_list_view)) > 0, 10000));
        return main;
    }

    /** 首页点区域进入楼盘列表，等第一页20个楼盘 */
    private static HouseActivity houseList(String tel) throws Exception {
        MainAct main = home(tel);
        // Tapping the area sort entry opens HouseActivity; the cast on the next line fails at once
        // if a different screen was started.
        click(main, R.id.ll_sort_area);
        HouseActivity house = (HouseActivity) AppHost.next(5000);
        // The first page is exactly 20 rows, so anything else means the page was not fully loaded
        // or the paging changed.
        assertTrue(AppHost.waitFor(() -> rows(list(house, R.id.project_list_view)) == 20, 10000));
        return house;
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** Data rows of a list, without its header and footer views. */
    private static int rows(ListView l) {
        // Subtracts the header and footer views that ListView counts in its adapter; for example
        // an adapter count of 22 with one header and one footer gives 20 data rows. A list with no
        // adapter yet counts as empty.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    private static Project row(ListView l, int i) {
        // Data index i sits after the header views, so with one header, row 3 is adapter position
        // 4.
        return (Project) l.getAdapter().getItem(l.getHeaderViewsCount() + i);
    }

    private static void tapRow(ListView l, int i) {
        int p = l.getHeaderViewsCount() + i;
        // performItemClick passes a null view and the adapter's own id, which is enough for
        // OnItemClickListeners that only read the position or id; the idle call then applies any
        // activity start or request the click caused.
        l.performItemClick(null, p, l.getAdapter().getItemId(p));
        AppHost.idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppHost.idle();
    }

    /** Taps the carousel page whose ad matches, once the carousel holds the city's five ads (getAdsList). */
    private static void tapAd(MainAct main, Predicate<Ad> which) {
        // Needs exactly five pages for the current city; until the ads arrive, the pager may hold
        // fewer pages and the match below could be missed.
        ViewPager pager = (ViewPager) main.findViewById(R.id.home_view_pager);
        assertTrue(AppHost.waitFor(() -> pager.getAdapter().getCount() == 5, 10000));
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // ViewPager keeps only the current page and its neighbours as children, and the child
            // order need not follow page order, so each page is selected without animation and the
            // live children are scanned for the one whose tag is the matching Ad.
            pager.setCurrentItem(i, false);
            AppHost.idle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                View v = pager.getChildAt(c);
                if (v.getTag() instanceof Ad && which.test((Ad) v.getTag())) {
                    v.performClick();
                    AppHost.idle();
                    return;
                }
            }
        }
        // Reached only when no loaded page carries a matching ad, so a test asking for an ad the
        // seed lacks fails clearly instead of silently tapping nothing.
        throw new AssertionError("no such ad");
    }

    private static void touch(View v, int action, float y) {
        // Both timestamps are the current uptime and x is fixed at 100, so only y and the action
        // vary between the events of a simulated drag; the event is recycled once the view has
        // consumed it.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static HouseDetailActivity detailFromHome(MainAct main, String projectId) throws Exception {
        ListView l = list(main, R.id.xl_list_view);
        int i = 0;
        while (!row(l, i).getProject_id().equals(projectId)) i++;
        tapRow(l, i);
        HouseDetailActivity d = (HouseDetailActivity) AppHost.next(5000);
        assertEquals(projectId, d.getIntent().getStringExtra("project_id"));
        // The detail is ready only when it shows the project's name and its image list has rows,
        // both of which come from the server.
        assertTrue(AppHost.waitFor(() -> text(d, R.id.tv_project_name).length() > 0 && rows(list(d, R.id.lv_img)) > 0, 10000));
        assertTrue(AppHost.settle()); // the screen's own requests too (the phone number, the follow state)
        return d;
    }

    @Test
    public void homeListsTheCityProjectsPagedAndOpensOne() throws Exception {
        // The home list shows the signed-in city with a first page of 20 projects, and the deal
        // ticker text appears once deals are loaded.
        MainAct main = home("13500000001");
        ListView l = list(main, R.id.xl_list_view);
        assertEquals("武汉市", text(main, R.id.top_left_text));
        assertEquals(20, rows(l));
        assertTrue(AppHost.waitFor(() -> AppHost.texts(main).contains("成功成交【"), 5000));

        // Selecting a row two before the end scrolls the list near its footer, which triggers
        // loading the next page; the city has 23 projects in all, so the second page adds 3.
        l.setSelection(l.getCount() - 2);
        assertTrue(AppHost.waitFor(() -> rows(l) == 23, 10000)); // 武汉市的全部楼盘，不含其他城市的6个
        l.setSelection(0);
        assertTrue(AppHost.waitFor(() -> l.getFirstVisiblePosition() == 0, 5000));
        // Sends a drag from y 300 to 700: a DOWN at 300, then MOVE events every 50 pixels through
        // 700, and an UP at 700, a 400-pixel pull from the top of the list that reloads it back to
        // the first page of 20 rows.
        for (int y = 300; y <= 700; y += 50) touch(l, y == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, y);
        touch(l, MotionEvent.ACTION_UP, 700);
        assertTrue(AppHost.waitFor(() -> rows(l) == 20, 10000));

        // The project is read before the tap so the test can check that the detail was opened for
        // that exact row's id.
        Project p = row(l, 3);
        tapRow(l, 3);
        Activity detail = AppHost.next(5000);
        assertEquals(HouseDetailActivity.class, detail.getClass());
        assertEquals(p.getProject_id(), detail.getIntent().getStringExtra("project_id"));
    }

    @Test
    public void dealTickerRunsWithFewDeals() throws Exception {
        // 只有3条成交喜报时也能轮播
        JsonArray deals = AppHost.server().db.seed.getAsJsonArray("deals");
        // The deals array is the one held inside the server's seed, so it is trimmed in place to
        // three entries; deepCopy keeps the full list to restore later.
        JsonArray all = deals.deepCopy();
        while (deals.size() > 3) deals.remove(deals.size() - 1);
        try {
            MainAct main = home("13500000012");
            assertTrue(AppHost.waitFor(() -> AppHost.texts(main).contains("成功成交【"), 5000));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // 喜报每3秒换一条，轮播中不出错
        } finally {
            while (deals.size() > 0) deals.remove(0);
            deals.addAll(all);
        }
    }

    @Test
    public void dealTickerStopsWhenHomeIsDestroyed() throws Exception {
        AppHost.signIn("13500000013", "经纪人0013");
        // Built directly through Robolectric instead of AppHost.launch so the controller is
        // available to drive pause, stop and destroy.
        ActivityController<MainAct> c = Robolectric.buildActivity(MainAct.class).setup();
        MainAct main = c.get();
        assertTrue(AppHost.waitFor(() -> AppHost.texts(main).contains("成功成交【"), 10000));
        // The screen's other requests must finish first, so nothing still pending changes the
        // ticker after the snapshot.
        assertTrue(AppHost.settle());
        TextSwitcher atv = (TextSwitcher) main.findViewById(R.id.atv1);
        c.pause().stop().destroy();
        // Snapshot of the ticker taken after destroy; waiting 4 seconds covers more than one
        // 3-second step, so any change means the ticker kept running after the screen was gone.
        String shown = ticker(atv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(shown, ticker(atv));
    }

    private static String ticker(TextSwitcher atv) {
        // A TextSwitcher holds two TextViews and flips between them, so the displayed index and
        // both texts together capture its full visible state.
        return atv.getDisplayedChild() + " " + ((TextView) atv.getChildAt(0)).getText() + " " + ((TextView) atv.getChildAt(1)).getText();
    }

    @Test
    public void homeListIsFilteredByItsFilters() throws Exception {
        MainAct main = home("13500000014");
        ListView l = list(main, R.id.xl_list_view);
        // The home fragment lives in main_content; the test sets its public filter_area field and
        // then asks it to reload with that filter.
        HomePageFragment f = (HomePageFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        f.filter_area = "洪山区";
        f.getFilterHttpData(false, false);
        // The seed has four projects in that district, and every returned row must carry the
        // district name.
        assertTrue(AppHost.waitFor(() -> rows(l) == 4, 10000));
        for (int i = 0; i < rows(l); i++) assertEquals("洪山区", row(l, i).getProject_area());
    }

    @Test
    public void adTapOpensWhatTheAdNames() throws Exception {
        MainAct main = home("13500000002");
        // An ad with an article id opens AdDetailAct, which loads the article's title from the
        // server.
        tapAd(main, ad -> "1".equals(ad.getArticle_id()));
        Activity article = AppHost.next(5000);
        assertEquals(AdDetailAct.class, article.getClass());
        assertTrue(AppHost.waitFor(() -> text(article, R.id.ad_title).equals("武汉光谷片区三个新盘本月开盘"), 10000));

        // An ad whose outlink starts with http starts an ACTION_VIEW intent for that link instead
        // of an in-app screen.
        tapAd(main, ad -> ad.getOutlink().startsWith("http"));
        Intent link = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.company.example/join", link.getDataString());

        tapAd(main, ad -> "#".equals(ad.getOutlink()));
        // An outlink of "#" must start nothing, so nextStarted returns null.
        assertNull(AppHost.nextStarted());

        // An ad marked as in-app module switches MainAct to tab 3 and deselects tab 1, with no new
        // activity.
        tapAd(main, ad -> ad.getIs_within_module() == 1);
        assertTrue(main.findViewById(R.id.main_tab_3).isSelected());
        assertFalse(main.findViewById(R.id.main_tab_1).isSelected());
    }

    @Test
    public void redPacketIsReceivedOnce() throws Exception {
        MainAct main = home("13500000003");
        // An outlink starting with "#hb" leads to the red packet cover screen, whose receive
        // button is enabled for an account that has not yet received it.
        tapAd(main, ad -> ad.getOutlink().startsWith("#hb"));
        Activity cover = AppHost.next(10000);
        assertEquals(HbReceiveAct.class, cover.getClass());
        assertTrue(cover.findViewById(R.id.btn_receive).isEnabled());
        click(cover, R.id.btn_receive);
        Activity result = AppHost.next(5000);
        assertEquals(HbDetailAct.class, result.getClass());
        // The amount is not fixed, so the text must match one of the three amounts the regex
        // allows.
        assertTrue(AppHost.waitFor(() -> text(result, R.id.receive_amount).matches("恭喜您抢到(1\\.88|6\\.66|8\\.88)元红包"), 10000));

        // A second tap on the same ad shows the cover with the button disabled and relabelled as
        // already received.
        tapAd(main, ad -> ad.getOutlink().startsWith("#hb"));
        Activity again = AppHost.next(10000);
        assertEquals("已抢过该红包", text(again, R.id.btn_receive));
        assertFalse(again.findViewById(R.id.btn_receive).isEnabled());
        // 服务端同样只让抢一次
        Activity twice = AppHost.launch(HbDetailAct.class, new Intent(RuntimeEnvironment.getApplication(), HbDetailAct.class).putExtra("bonus_id", "1"));
        assertTrue(AppHost.waitFor(() -> "已抢过该红包".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("", text(twice, R.id.receive_amount));
    }

    @Test
    public void switchedCityIsKeptAndTheListReloads() throws Exception {
        MainAct main = home("13500000004");
        ListView l = list(main, R.id.xl_list_view);
        click(main, R.id.top_left_text);
        Activity sw = AppHost.next(5000);
        assertEquals(SwitchAreaAct.class, sw.getClass());
        ListView cities = list(sw, R.id.area_list_view);
        int i = 0;
        while (!"长沙市".equals(((com.welvavo.agent.entity.Zone) cities.getAdapter().getItem(cities.getHeaderViewsCount() + i)).getZone_name())) i++;
        tapRow(cities, i);
        // Choosing a city finishes SwitchAreaAct at once; returnResult then hands its result to
        // MainAct, which sets the title and reloads a city list of three projects.
        assertTrue(sw.isFinishing());
        AppHost.returnResult(main, sw);
        assertTrue(AppHost.waitFor(() -> "长沙市".equals(text(main, R.id.top_left_text)) && rows(l) == 3, 10000));
        for (int k = 0; k < 3; k++) assertTrue(row(l, k).getProject_name().length() > 0);
        // The chosen city and its province are stored in the default shared preferences under
        // user_city and user_province.
        assertEquals("长沙市", PreferenceManager.getDefaultSharedPreferences(main).getString("user_city", null));
        assertEquals("湖南省", PreferenceManager.getDefaultSharedPreferences(main).getString("user_province", null));

        // 旧的城市列表：省份行不可选，选中城市后广播让首页重新加载
        Activity change = AppHost.launch(ChangeAreaAct.class, new Intent(main, ChangeAreaAct.class).putExtra("user_area", "长沙市"));
        ListView all = list(change, R.id.area_list_view);
        // Row 0 is a province row, so tapping it must neither choose anything nor finish the
        // screen.
        tapRow(all, 0);
        assertFalse(change.isFinishing());
        int y = 0;
        while (!"宜昌市".equals(((com.welvavo.agent.entity.Zone) all.getAdapter().getItem(y)).getZone_name())) y++;
        tapRow(all, y);
        assertTrue(change.isFinishing());
        // The city change reaches the home screen without a returned result, so the test waits for
        // the home title, its three rows and the app's stored user city to change together.
        assertTrue(AppHost.waitFor(() -> "宜昌市".equals(text(main, R.id.top_left_text)) && rows(l) == 3
                && "宜昌市".equals(App.getInstance().appData.user.getCity()), 10000));
    }

    @Test
    public void dailySignInMarksTheDayAndEarnsPoints() throws Exception {
        MainAct main = home("13500000005");
        // The sign-in entry appears in the home top bar only after the user data is loaded;
        // clicking it opens SignInActivity.
        assertTrue(AppHost.waitFor(() -> "签到".equals(text(main, R.id.top_text)), 10000));
        click(main, R.id.top_text);
        SignInActivity sign = (SignInActivity) AppHost.next(5000);
        assertTrue(AppHost.settle());
        // The account starts with 100 points and signing in adds 5, so the total must become 105
        // together with the success toast and the button's signed label.
        assertEquals("100", text(sign, R.id.tv_total_point));
        assertEquals("签到", text(sign, R.id.bt_sign_in));
        // The date is taken before the click and used to find today's cell in the calendar below.
        Calendar c = Calendar.getInstance();
        click(sign, R.id.bt_sign_in);
        assertTrue(AppHost.waitFor(() -> "105".equals(text(sign, R.id.tv_total_point)), 10000));
        assertTrue(AppHost.settle());
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已签到", text(sign, R.id.bt_sign_in));
        boolean marked = false;
        // Calendar.MONTH is zero-based, so one is added for obtainDPInfo; the month comes back as
        // weeks of cells where empty cells are null, and the cell whose day text equals today's
        // day of month must carry the decor background.
        for (DPInfo[] week : DPCManager.getInstance().obtainDPInfo(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1))
            for (DPInfo d : week)
                if (d != null && d.strG.equals(String.valueOf(c.get(Calendar.DAY_OF_MONTH)))) marked = d.isDecorBG;
        assertTrue(marked);

        click(sign, R.id.ll_exchange_gift);
        // Choosing the gift exchange finishes sign-in with a result that makes MainAct select tab
        // 2.
        AppHost.returnResult(main, sign);
        assertTrue(main.findViewById(R.id.main_tab_2).isSelected());
    }

    @Test
    public void signInNeedsLogin() throws Exception {
        // Launched without signIn, so the top bar offers login instead of sign-in and clicking it
        // opens LoginAct.
        MainAct main = AppHost.launch(MainAct.class);
        assertEquals("登录/注册", text(main, R.id.top_text));
        click(main, R.id.top_text);
        assertEquals(LoginAct.class, AppHost.next(5000).getClass());
    }

    @Test
    public void propertyListIsFilteredByTheServer() throws Exception {
        MainAct main = home("13500000006");
        click(main, R.id.ll_sort_price);
        HouseActivity house = (HouseActivity) AppHost.next(5000);
        // The price sort entry passes sort_by "price", and the screen opens the price popup itself
        // when it gains window focus, which the test triggers by hand.
        assertEquals("price", house.getIntent().getStringExtra("sort_by"));
        ListView l = list(house, R.id.project_list_view);
        assertTrue(AppHost.waitFor(() -> rows(l) == 20, 10000));
        house.onWindowFocusChanged(true);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView prices = (ListView) pop.getContentView().findViewById(R.id.pop_price_list);
        tapRow(prices, 2); // 12000-16000
        assertFalse(pop.isShowing());
        // Five seed projects fall in the chosen band; the bound check keeps the lower limit
        // inclusive and the upper limit exclusive.
        assertTrue(AppHost.waitFor(() -> rows(l) == 5, 10000));
        for (int i = 0; i < rows(l); i++) {
            int price = Integer.parseInt(row(l, i).getAvg_price());
            assertTrue(price >= 12000 && price < 16000);
        }

        click(house, R.id.ll_sort_type);
        // Row 1 of the type popup is the apartment type, which leaves two projects whose property
        // type mentions it.
        tapRow((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_type_list), 1); // 公寓
        assertTrue(AppHost.waitFor(() -> rows(l) == 2, 10000));
        for (int i = 0; i < rows(l); i++) assertTrue(row(l, i).getProperty_type().contains("公寓"));

        // 更多：切到“户型”页签不选就关掉，再打开时显示的是范围列表，选中的行应写进范围条件
        click(house, R.id.ll_more);
        View more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Row 1 of the tab list switches the popup to the house-type tab; closing it with pop_down
        // without a choice leaves the tab unchosen.
        tapRow((ListView) more.findViewById(R.id.pop_list_view), 1);
        more.findViewById(R.id.pop_down).performClick();
        click(house, R.id.ll_more);
        more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Row 0 of the range list must set filter_distance to "1" and leave filter_house_type
        // unset; no project matches, so the list empties and the no-data view shows.
        tapRow((ListView) more.findViewById(R.id.pop_sort_more_list), 0);
        assertEquals("1", house.filter_distance);
        assertNull(house.filter_house_type);
        assertTrue(AppHost.waitFor(() -> rows(l) == 0 && house.findViewById(R.id.ic_no_data).getVisibility() == View.VISIBLE, 10000));
    }

    @Test
    public void rangeFilterListsTheProjectsNearThePhone() throws Exception {
        MainAct main = home("13500000011");
        AppHost.allowLocation(main); // 汉口：滨江·水岸花园 2.42km，汉口·城市之光 2.87km，其余都在3km以外
        // Distances come from the phone's location once it is allowed; the home row shows each
        // distance in kilometres with two decimals.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(main).contains("滨江·水岸花园 | 2.42km"), 10000));
        click(main, R.id.ll_more);
        HouseActivity house = (HouseActivity) AppHost.next(5000);
        ListView l = list(house, R.id.project_list_view);
        assertTrue(AppHost.waitFor(() -> rows(l) == 20, 10000));
        house.onWindowFocusChanged(true);
        // Row 1 of the range list sets filter_distance to "2", which keeps only the two nearest
        // projects.
        tapRow((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_sort_more_list), 1);
        assertEquals("2", house.filter_distance);
        assertTrue(AppHost.waitFor(() -> rows(l) == 2, 10000));
        // Distances are kept in metres and shown in kilometres with two decimals, so 2421 becomes
        // 2.42km and 2871 becomes 2.87km; rows come nearest first.
        assertEquals("滨江·水岸花园 2421 汉口·城市之光 2871", row(l, 0).getProject_name() + " " + row(l, 0).getDistance() + " " + row(l, 1).getProject_name() + " " + row(l, 1).getDistance());
        assertTrue(AppHost.texts(house).contains("2.87km"));
    }

    @Test
    public void oldMoreFilterWindowWritesTheTabItShows() throws Exception {
        HouseActivity house = houseList("13500000012");
        // 旧的更多窗（HouseFilterTool）：切到“户型”不选就关掉，再打开显示范围，选中的格子写进范围条件
        HouseFilterTool tool = new HouseFilterTool(house, house.findViewById(R.id.project_line));
        // Opens the grid variant of the more window for the same list screen, anchored to the
        // sort-more icon.
        tool.showFilterWindow(4, (ImageView) house.findViewById(R.id.iv_sort_more));
        View more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tapRow((ListView) more.findViewById(R.id.pop_list_view), 1);
        more.findViewById(R.id.pop_down).performClick();
        tool.showFilterWindow(4, (ImageView) house.findViewById(R.id.iv_sort_more));
        GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_sort_more_grid);
        // The grid's second cell, position 1 and id 1, must write filter_distance "2", as row 1
        // does in the list version, while the house type stays unset.
        grid.performItemClick(null, 1, 1);
        AppHost.idle();
        assertEquals("2", house.filter_distance);
        assertNull(house.filter_house_type);
    }

    @Test
    public void reusedHouseRowDropsTheLastProjectsCommissionPriceAndType() throws Exception {
        HouseActivity house = houseList("13500000013");
        ListView l = list(house, R.id.project_list_view);
        // 滚动时行被复用给一个还没填佣金、均价、物业类型的楼盘
        Project bare = new Project();
        bare.setProject_name("新盘");
        bare.setCommission("");
        bare.setAvg_price("");
        bare.setProperty_type("");
        // An inner-class adapter is built on the real project from row 1 and on a project with
        // empty commission, price and type, so a view made for the first can be reused for the
        // second.
        HouseActivity.ProjectAdapter a = house.new ProjectAdapter(house, R.layout.new_project_item, java.util.Arrays.asList(row(l, 1), bare));
        View v = a.getView(0, null, l);
        // A filled commission is shown with the yuan suffix appended.
        assertEquals(row(l, 1).getCommission() + "元", ((TextView) v.findViewById(R.id.tv_charge)).getText().toString());
        // Passing v as convertView makes the adapter reuse it; the three fields must be cleared
        // rather than keep the previous project's values.
        v = a.getView(1, v, l);
        assertEquals("", ((TextView) v.findViewById(R.id.tv_charge)).getText().toString());
        assertEquals("", ((TextView) v.findViewById(R.id.tv_per_price)).getText().toString());
        assertEquals("", ((TextView) v.findViewById(R.id.tv_type)).getText().toString());
    }

    @Test
    public void searchFindsProjectsByName() throws Exception {
        MainAct main = home("13500000007");
        click(main, R.id.tv_search);
        Activity search = AppHost.next(5000);
        assertEquals(ProjectSearchAct.class, search.getClass());
        ListView l = list(search, R.id.project_list_view);
        // The search screen first lists a full page of 20 projects before any query is typed.
        assertTrue(AppHost.waitFor(() -> rows(l) == 20, 10000));
        ((EditText) search.findViewById(R.id.et_project_search)).setText("光谷");
        // Typing updates the list without a submit; the partial name matches exactly one project,
        // and tapping it opens a screen for id "8".
        assertTrue(AppHost.waitFor(() -> rows(l) == 1, 10000));
        assertEquals("光谷·未来城", row(l, 0).getProject_name());
        tapRow(l, 0);
        assertEquals("8", AppHost.next(5000).getIntent().getStringExtra("project_id"));
        ((EditText) search.findViewById(R.id.et_project_search)).setText("没有这个楼盘");
        // A query that matches nothing empties the list and shows the no-data view.
        assertTrue(AppHost.waitFor(() -> rows(l) == 0 && search.findViewById(R.id.no_data).getVisibility() == View.VISIBLE, 10000));
    }

    @Test
    public void detailShowsItsThreePagesAndConsults() throws Exception {
        MainAct main = home("13500000008");
        HouseDetailActivity d = detailFromHome(main, "1");
        assertEquals("滨江·水岸花园", text(d, R.id.tv_project_name));
        // Project 1 shows a pending price label instead of a number, while its two commission
        // amounts, manager name and news list come from separate requests, hence the wait.
        assertEquals("待定", text(d, R.id.tv_per_price));
        assertTrue(AppHost.waitFor(() -> "2000".equals(text(d, R.id.before_money)) && "15000".equals(text(d, R.id.after_money))
                && text(d, R.id.tv_manager_name).endsWith("李明") && rows(list(d, R.id.lv_new)) > 0, 10000));
        assertTrue(((ViewPager) d.findViewById(R.id.detail_view_pager)).getAdapter().getCount() == 3);
        click(d, R.id.ll_commission2);
        // Tapping the commission block opens a dialog whose title and text describe the front
        // commission with its amount.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_text)).getText().toString().contains("前佣2000"));
        assertEquals("前佣", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_title)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        click(d, R.id.tv_hu_xing);
        ListView types = list(d, R.id.lv_img);
        // The house-type tab shows two layouts; the row view is built straight from the adapter,
        // and tapping its image opens ImgZoomActivity with the image's upload path.
        assertEquals(2, rows(types));
        View first = types.getAdapter().getView(0, null, types);
        first.findViewById(R.id.iv_img).performClick();
        Activity zoom = AppHost.next(5000);
        assertEquals(ImgZoomActivity.class, zoom.getClass());
        assertTrue(zoom.getIntent().getStringExtra("url").endsWith("/upload/house/p1_a.jpg"));

        click(d, R.id.tv_detail);
        // The details tab fills type and remaining/total units from the server; its map holds one
        // marker whose click opens ProjectMapAct.
        assertTrue(AppHost.waitFor(() -> "住宅".equals(text(d, R.id.tv_type)) && "132/860".equals(text(d, R.id.tv_remainder_and_total)), 10000));
        BaiduMap map = ((MapView) d.findViewById(R.id.map_view)).getMap();
        assertEquals(1, map.markers.size());
        map.performMarkerClick(map.markers.get(0));
        assertEquals(ProjectMapAct.class, AppHost.next(5000).getClass());

        click(d, R.id.tv_contact_phone);
        // The phone button starts ACTION_DIAL with a tel: URI built from the project's contact
        // number.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:027-81000000", dial.getDataString());
        click(d, R.id.tv_consult);
        // Online consult only shows a toast and starts no screen.
        assertEquals("在线咨询暂不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTheBackKeyLeavesTheDetail() throws Exception {
        AppHost.signIn("13500000014", "经纪人0014");
        // formWhere names the screen the detail was opened from; with this value, back must finish
        // it and start MainAct.
        HouseDetailActivity d = AppHost.launch(HouseDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), HouseDetailActivity.class)
                .putExtra("project_id", "1").putExtra("formWhere", "CountSecondAct"));
        assertTrue(AppHost.settle());
        // A key other than back must leave the detail open and start nothing.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        AppHost.idle();
        assertFalse(d.isFinishing());
        assertNull(AppHost.nextStarted());
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.idle();
        assertTrue(d.isFinishing());
        assertEquals(MainAct.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void followIsCountedInTheListAndCollected() throws Exception {
        MainAct main = home("13500000009");
        click(main, R.id.ll_sort_area);
        HouseActivity house = (HouseActivity) AppHost.next(5000);
        // Gaining focus opens a popup on this screen; pop_down closes it before the list is used.
        house.onWindowFocusChanged(true);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_down).performClick();
        ListView l = list(house, R.id.project_list_view);
        assertTrue(AppHost.waitFor(() -> rows(l) == 20, 10000));
        int i = 0;
        while (!row(l, i).getProject_id().equals("8")) i++;
        // The project's follower count before following, compared after the result returns.
        int brokers = Integer.parseInt(row(l, i).getAttention_brokers());
        tapRow(l, i);
        HouseDetailActivity d = (HouseDetailActivity) AppHost.next(5000);
        assertTrue(AppHost.waitFor(() -> text(d, R.id.tv_project_name).length() > 0, 10000));
        assertEquals("收藏楼盘", text(d, R.id.tv_collect));
        click(d, R.id.tv_collect);
        assertTrue(AppHost.waitFor(() -> "已收藏".equals(text(d, R.id.tv_collect)), 10000));
        // Returning the detail's result to HouseActivity reloads the list, and the followed
        // project's count must be one higher.
        AppHost.returnResult(house, d);
        // The lambda below needs an effectively final copy of the loop index i.
        final int at = i;
        assertTrue(AppHost.waitFor(() -> rows(l) == 20 && Integer.parseInt(row(l, at).getAttention_brokers()) == brokers + 1, 10000));

        main.setTab(3);
        // The collection entry lives on tab 3; the followed project must be the only one
        // collected.
        click(main, R.id.project_collection_layout);
        Activity collection = AppHost.next(5000);
        assertEquals(ProjectCollectionAct.class, collection.getClass());
        ListView c = list(collection, R.id.project_list_view);
        assertTrue(AppHost.waitFor(() -> rows(c) == 1, 10000));
        assertEquals("光谷·未来城", row(c, 0).getProject_name());
    }

    @Test
    public void collectionListsAndRemovesFollowedProjects() throws Exception {
        MainAct main = home("13500000010");
        for (int i = 0; i < 3; i++) {
            // Collects the first three home projects one after another, each confirmed by its
            // button changing to the collected label.
            HouseDetailActivity d = detailFromHome(main, row(list(main, R.id.xl_list_view), i).getProject_id());
            click(d, R.id.tv_collect);
            assertTrue(AppHost.waitFor(() -> "已收藏".equals(text(d, R.id.tv_collect)), 10000));
        }
        main.setTab(3);
        click(main, R.id.project_collection_layout);
        ProjectCollectionAct col = (ProjectCollectionAct) AppHost.next(5000);
        ListView l = list(col, R.id.project_list_view);
        assertTrue(AppHost.waitFor(() -> rows(l) == 3, 10000));

        // 勾选一个取消收藏
        View r0 = l.getAdapter().getView(0, null, l);
        ((android.widget.CheckBox) r0.findViewById(R.id.select_project)).setChecked(true);
        String removed = row(l, 0).getProject_id();
        click(col, R.id.btn_cancel);
        // Cancelling removes the checked project from the list, leaving two rows and neither of
        // them the removed one.
        assertTrue(AppHost.waitFor(() -> rows(l) == 2, 10000));
        for (int i = 0; i < 2; i++) assertFalse(row(l, i).getProject_id().equals(removed));

        // 在详情里取消收藏，回到列表时这一行被移除
        String other = row(l, 1).getProject_id();
        tapRow(l, 1);
        HouseDetailActivity d = (HouseDetailActivity) AppHost.next(5000);
        assertTrue(AppHost.waitFor(() -> "已收藏".equals(text(d, R.id.tv_collect)), 10000));
        click(d, R.id.tv_collect);
        assertTrue(AppHost.waitFor(() -> "收藏楼盘".equals(text(d, R.id.tv_collect)), 10000));
        // The list drops the row as soon as the result is delivered, so rows are counted right
        // away without waiting.
        AppHost.returnResult(col, d);
        assertEquals(1, rows(l));
        assertFalse(row(l, 0).getProject_id().equals(other));

        // 服务端也只剩这一个
        Activity again = AppHost.launch(ProjectCollectionAct.class);
        assertTrue(AppHost.waitFor(() -> rows(list(again, R.id.project_list_view)) == 1, 10000));

        // Nothing is checked now, so cancelling only shows a toast asking the user to pick a
        // project.
        click(col, R.id.btn_cancel);
        assertEquals("请选择取消收藏的楼盘", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapShowsTheProjectAndRoutesToIt() throws Exception {
        MainAct main = home("13500000011");
        HouseDetailActivity d = detailFromHome(main, "8");
        click(d, R.id.ll_location);
        ProjectMapAct map = (ProjectMapAct) AppHost.next(5000);
        BaiduMap bm = ((MapView) map.findViewById(R.id.project_map_view)).getMap();
        // With a single project, the map shows one marker titled with its name, and the top button
        // that leads to navigation is visible.
        assertTrue(AppHost.waitFor(() -> bm.markers.size() == 1, 5000));
        assertEquals("光谷·未来城", bm.markers.get(0).getTitle());
        assertEquals(View.VISIBLE, map.findViewById(R.id.top_text).getVisibility());
        click(map, R.id.top_text);
        NavigationAct nav = (NavigationAct) AppHost.next(5000);
        // Coordinates reach NavigationAct as strings, and the route map's first marker must sit at
        // the same latitude within 1e-9.
        assertEquals("30.5", nav.getIntent().getStringExtra("latitude"));
        assertEquals("114.42", nav.getIntent().getStringExtra("longitude"));
        BaiduMap route = ((MapView) nav.findViewById(R.id.bdmap_space)).getMap();
        assertEquals(30.5, route.markers.get(0).getPosition().latitude, 1e-9);

        // 多个楼盘：点标注在下方列出该楼盘并可导航
        ListView home = list(main, R.id.xl_list_view);
        ArrayList<Project> two = new ArrayList<>(java.util.Arrays.asList(row(home, 0), row(home, 1)));
        // The project list travels as a Serializable ArrayList extra; with two projects, the map
        // shows two markers and hides the top button until a marker is chosen.
        ProjectMapAct many = AppHost.launch(ProjectMapAct.class, new Intent(map, ProjectMapAct.class).putExtra("project_list", two));
        BaiduMap mm = ((MapView) many.findViewById(R.id.project_map_view)).getMap();
        assertTrue(AppHost.waitFor(() -> mm.markers.size() == 2, 5000));
        assertEquals(View.GONE, many.findViewById(R.id.top_text).getVisibility());
        mm.performMarkerClick(mm.markers.get(1));
        AppHost.idle();
        // Clicking the second marker lists that project alone in the list below the map and shows
        // the top button.
        assertEquals(two.get(1).getProject_id(), row(list(many, R.id.map_list_view), 0).getProject_id());
        assertEquals(View.VISIBLE, many.findViewById(R.id.top_text).getVisibility());

        // 没有楼盘时按用户所在城市地理编码定位
        ProjectMapAct empty = AppHost.launch(ProjectMapAct.class, new Intent(map, ProjectMapAct.class).putExtra("project_list", new ArrayList<Project>()));
        BaiduMap em = ((MapView) empty.findViewById(R.id.project_map_view)).getMap();
        // With an empty list there are no markers, yet the map still receives a status from the
        // city lookup.
        assertTrue(AppHost.waitFor(() -> em.getMapStatus() != null, 5000));
        assertTrue(em.markers.isEmpty());
    }
}
