/*
 * Robolectric tests cover the points features: the mall tab's coupon grid and range filter,
 * exchanging from the grid and from the detail screen with a delivery address, exchange history,
 * sign-in and share points, the point and level rule screens, and the older ProductMallAct grid.
 * Each test signs in a new number, so it starts with 100 register points and no history. Points
 * and stock are checked both on screen and on the server, where stock must drop by one per
 * exchange. Coupon 1 costs 100 points, so one exchange drains a new agent to 0.
 */
package com.welvavo.agent;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvavo.agent.ui.MainAct;
import com.welvavo.agent.ui.new_activity.SignInActivity;
import com.welvavo.agent.ui.point.AddrSetAct;
import com.welvavo.agent.ui.point.ExchangeListAct;
import com.welvavo.agent.ui.point.LevelRuleAct;
import com.welvavo.agent.ui.point.MinePointAct;
import com.welvavo.agent.ui.point.PointRuleAct;
import com.welvavo.agent.ui.point.ProductDetailAct;
import com.welvavo.agent.ui.point.ProductMallAct;
import com.welvavo.agent.ui.user.ScoreLevelAct;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.widget.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    /** Signs in a new agent (100 register points) and opens the app's main screen. */
    private static MainAct signedIn(String tel) throws Exception {
        // The nickname takes the digits from index 9 on, so "13900000001" gives "积分01".
        AppHost.signIn(tel, "积分" + tel.substring(9));
        return AppHost.launch(MainAct.class);
    }

    /** Opens the points-mall tab; waits until its grid and the balance load. */
    private static MainAct mallTab(MainAct main, String balance) {
        // mallTab clicks main_tab_2 before waiting, while mallLoaded only waits, for screens that
        // were switched to the mall some other way.
        main.findViewById(R.id.main_tab_2).performClick();
        return mallLoaded(main, balance);
    }

    private static MainAct mallLoaded(MainAct main, String balance) {
        GridView grid = (GridView) main.findViewById(R.id.mall_grid_view);
        // Ready means all 8 coupons in the adapter, at least one cell laid out and the expected
        // balance shown; 10000 ms allows the grid and the balance to load separately.
        assertTrue(AppHost.waitFor(() -> grid.getAdapter().getCount() == 8 && grid.getChildCount() > 0
                && balance.equals(text(main, R.id.mall_score)), 10000));
        assertTrue(AppHost.settle());
        return main;
    }

    private static MainAct mallTab(String tel) throws Exception {
        return mallTab(signedIn(tel), "100");
    }

    /** Picks a points range in the tab's popup and waits for the grid to show n coupons. */
    private static void filter(MainAct main, int typeId, int n) {
        GridView grid = (GridView) main.findViewById(R.id.mall_grid_view);
        // ll_range opens a popup window, and the option typeId is clicked inside the latest
        // popup's content view.
        main.findViewById(R.id.ll_range).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(typeId).performClick();
        // Waits for exactly n coupons and a laid-out cell, so getChildAt is usable afterwards.
        assertTrue(AppHost.waitFor(() -> grid.getAdapter().getCount() == n && grid.getChildCount() > 0, 5000));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The confirm dialog the screen shows next (not the one it showed before). */
    private static ConfirmDialog confirm(Dialog before) {
        // A one-slot array lets the lambda store the dialog it finds.
        ConfirmDialog[] found = new ConfirmDialog[1];
        assertTrue(AppHost.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Keeps the last shown ConfirmDialog that is still showing and is not before;
                // passing the previous dialog stops a lingering one from being taken as the new
                // prompt.
                if (d instanceof ConfirmDialog && d != before && d.isShowing()) found[0] = (ConfirmDialog) d;
            }
            return found[0] != null;
        }, 5000));
        return found[0];
    }

    private static String say(Dialog d) {
        return ((TextView) d.findViewById(R.id.dialog_confirm_text)).getText().toString();
    }

    private static boolean toast(String text) {
        return AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** Taps the exchange button of a grid cell and confirms. */
    private static void exchangeCell(GridView grid, int pos) {
        // pos is an index among the laid-out cells, which equals the adapter position only while
        // the grid is scrolled to the top.
        grid.getChildAt(pos).findViewById(R.id.mall_item_exchange).performClick();
        ConfirmDialog d = confirm(null);
        assertEquals("确定要兑换此商品?", say(d));
        // The exchange is sent only after the confirm's OK.
        d.findViewById(R.id.btn_ok).performClick();
    }

    /** The coupon's stock as the server holds it. */
    private static int stock(String couponId) throws Exception {
        // Reads left_amount as the server reports it; taken before and after an exchange to show
        // stock moved by exactly one.
        try (InputStream in = new URL("http://203.0.113.10:8080/fangduoduo/rest/point/couponDetail?coupon_id=" + couponId).openStream()) {
            JsonObject o = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            return o.getAsJsonObject("coupon").get("left_amount").getAsInt();
        }
    }

    @Test
    public void mallTabFiltersAndExchangesUntilPointsRunOut() throws Exception {
        MainAct main = mallTab("13900000001");
        GridView grid = (GridView) main.findViewById(R.id.mall_grid_view);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.mall_view_pager)).getAdapter().getCount());
        // Range type 1 shows three coupons, the first being coupon 1.
        filter(main, R.id.tv_type_1, 3);
        assertEquals("话费充值卡10元", ((TextView) grid.getChildAt(0).findViewById(R.id.mall_item_name)).getText().toString());

        int before = stock("1");
        exchangeCell(grid, 0);
        assertTrue(toast("兑换成功"));
        // 100 points minus the 100-point coupon leaves 0, shown on the tab once the success toast
        // appears.
        assertEquals("0", text(main, R.id.mall_score));
        assertEquals(before - 1, stock("1"));

        // A second exchange with 0 points is refused, and neither the balance nor the server stock
        // changes.
        exchangeCell(grid, 0);
        assertTrue(toast("积分不足，无法兑换"));
        assertEquals("0", text(main, R.id.mall_score));
        assertEquals(before - 1, stock("1"));
    }

    @Test
    public void couponDetailAsksForAddressThenExchanges() throws Exception {
        MainAct main = mallTab("13900000002");
        GridView grid = (GridView) main.findViewById(R.id.mall_grid_view);
        // A cell click opens the coupon's detail, whose stock label ends in "个" once loaded.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity detail = AppHost.next(5000);
        assertEquals(ProductDetailAct.class, detail.getClass());
        assertTrue(AppHost.waitFor(() -> text(detail, R.id.product_stock).endsWith("个"), 5000));
        assertEquals("100", text(detail, R.id.product_point));
        int before = stock("1");

        // With no saved address, OK on the first prompt opens AddrSetAct instead of exchanging.
        detail.findViewById(R.id.btn_exchange).performClick();
        ConfirmDialog none = confirm(null);
        assertEquals("未填写地址无法兑换,是否填写地址？", say(none));
        none.findViewById(R.id.btn_ok).performClick();
        Activity addr = AppHost.next(5000);
        assertEquals(AddrSetAct.class, addr.getClass());
        ((EditText) addr.findViewById(R.id.et_addr)).setText("人民路1号");
        // top_text saves; with only the street filled it toasts asking for every field and stays
        // open, while name and phone complete the form so saving closes it.
        addr.findViewById(R.id.top_text).performClick();
        assertEquals("请输入完整", ShadowToast.getTextOfLatestToast());
        ((EditText) addr.findViewById(R.id.et_addr_name)).setText("张三");
        ((EditText) addr.findViewById(R.id.et_addr_tel)).setText("13900000002");
        addr.findViewById(R.id.top_text).performClick();
        assertTrue(AppHost.waitFor(addr::isFinishing, 5000));

        // "修改" opens the saved address again; saving it changes it
        detail.findViewById(R.id.btn_exchange).performClick();
        // The earlier dialog is passed so the new prompt, which quotes the saved address, is found
        // instead.
        ConfirmDialog saved = confirm(none);
        assertEquals("当前地址是：人民路1号 张三 13900000002,是否使用当前地址？", say(saved));
        // Cancel on this prompt opens the address editor prefilled with the saved address; the
        // changed street is saved and the editor closes.
        saved.findViewById(R.id.btn_cancel).performClick();
        Activity edit = AppHost.next(5000);
        assertTrue(AppHost.waitFor(() -> text(edit, R.id.et_addr).equals("人民路1号"), 5000));
        ((EditText) edit.findViewById(R.id.et_addr)).setText("人民路2号");
        edit.findViewById(R.id.top_text).performClick();
        assertTrue(AppHost.waitFor(edit::isFinishing, 5000));

        detail.findViewById(R.id.btn_exchange).performClick();
        ConfirmDialog changed = confirm(saved);
        assertEquals("当前地址是：人民路2号 张三 13900000002,是否使用当前地址？", say(changed));
        // OK with the changed address exchanges: the detail closes, the toast says the exchange is
        // under review with delivery within 7 working days, and server stock drops by one.
        changed.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppHost.waitFor(detail::isFinishing, 5000));
        assertEquals("兑换审核中，我们将在7个工作日内安排发货", ShadowToast.getTextOfLatestToast());
        assertEquals(before - 1, stock("1"));

        // The detail's result is forwarded by hand so the mall tab reloads its balance to 0.
        shadowOf(main).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertTrue(AppHost.waitFor(() -> "0".equals(text(main, R.id.mall_score)), 5000));
    }

    @Test
    public void exchangeHistoryListsWhatWasExchanged() throws Exception {
        MainAct main = mallTab("13900000003");
        exchangeCell((GridView) main.findViewById(R.id.mall_grid_view), 0);
        assertTrue(toast("兑换成功"));
        // The agent's single exchange must show as one history row, processing at -100, with a
        // header balance of 0.
        main.findViewById(R.id.rl_gift_exchange).performClick();
        Activity list = AppHost.next(5000);
        assertEquals(ExchangeListAct.class, list.getClass());
        ListView lv = (ListView) list.findViewById(R.id.exchange_list_view);
        assertTrue(AppHost.waitFor(() -> lv.getChildCount() == 1, 5000));
        assertEquals("0", text(list, R.id.my_point));
        String shown = AppHost.texts(list);
        assertTrue(shown, shown.contains("话费充值卡10元 | 处理中") && shown.contains("-100"));
    }

    @Test
    public void myPointsShowBalanceAndRecords() throws Exception {
        MainAct main = signedIn("13900000004");
        // top_text on the main screen opens the sign-in screen.
        main.findViewById(R.id.top_text).performClick();
        Activity sign = AppHost.next(5000);
        assertEquals(SignInActivity.class, sign.getClass());
        // Signing in and one share add 5 and 10, so the balance becomes 115 before the exchange
        // takes it to 15.
        sign.findViewById(R.id.bt_sign_in).performClick();
        assertTrue(toast("签到成功"));
        ViewHelper.shareGetPoint(sign);
        assertTrue(AppHost.waitFor(() -> shadowOf(sign).getResultCode() == Activity.RESULT_OK, 5000));
        // Clicking ll_exchange_gift and handing RESULT_OK to main switches it to the mall tab,
        // which must then show 115.
        sign.findViewById(R.id.ll_exchange_gift).performClick();
        shadowOf(main).receiveResult(sign.getIntent(), Activity.RESULT_OK, null);
        mallLoaded(main, "115");
        exchangeCell((GridView) main.findViewById(R.id.mall_grid_view), 0);
        assertTrue(toast("兑换成功"));
        assertTrue(AppHost.waitFor(() -> "15".equals(text(main, R.id.mall_score)), 5000));
        main.findViewById(R.id.rl_activite_point).performClick();
        Activity mine = AppHost.next(5000);
        assertEquals(MinePointAct.class, mine.getClass());
        ListView lv = (ListView) mine.findViewById(R.id.record_point_list);
        // Four records, newest first: exchange -100, share +10, sign-in +5, register +100.
        assertTrue(AppHost.waitFor(() -> lv.getChildCount() == 4, 5000));
        assertEquals("15", text(mine, R.id.my_point_point));
        String shown = AppHost.texts(mine);
        // Each optional "\\S+ \\S+ | " group lets a two-token entry, such as a date and a time,
        // sit between a record's label and its amount.
        assertTrue(shown, shown.matches(".*积分兑换 \\| (\\S+ \\S+ \\| )?-100 \\| 分享app \\| (\\S+ \\S+ \\| )?\\+10 \\| 每日签到 \\| (\\S+ \\S+ \\| )?\\+5 \\| 注册奖励 \\| (\\S+ \\S+ \\| )?\\+100"));
    }

    @Test
    public void pointRulesLevelAndLevelRules() throws Exception {
        MainAct main = mallTab("13900000005");
        // rl_earn_point opens the point rules, rendered as HTML in a WebView.
        main.findViewById(R.id.rl_earn_point).performClick();
        Activity rule = AppHost.next(5000);
        assertEquals(PointRuleAct.class, rule.getClass());
        WebView web = (WebView) rule.findViewById(R.id.point_rule_webview);
        assertTrue(AppHost.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("分享app给好友：每次10积分"), 5000));

        main.findViewById(R.id.main_tab_4).performClick();
        // The level entry is clicked after switching to tab 4.
        main.findViewById(R.id.rl_my_level).performClick();
        Activity level = AppHost.next(5000);
        assertEquals(ScoreLevelAct.class, level.getClass());
        assertTrue(AppHost.waitFor(() -> ((ListView) level.findViewById(R.id.point_list)).getChildCount() == 1, 5000));
        // With 100 points the agent sits at the first level, with 铜牌经纪人 next and the progress bar
        // at 50.
        assertEquals("见习经纪人", text(level, R.id.user_level));
        assertEquals("100积分", text(level, R.id.now_point));
        assertEquals("铜牌经纪人", text(level, R.id.next_level));
        assertEquals(50, ((ProgressBar) level.findViewById(R.id.progress_horizontal)).getProgress());
        View nowPoint = level.findViewById(R.id.now_point);
        // now_point must be centred over the bar's midpoint: for a 400-pixel bar and a 60-pixel
        // label, leftMargin is 200 - 30 = 170; polled because widths exist only after layout.
        assertTrue(AppHost.waitFor(() -> ((LinearLayout.LayoutParams) nowPoint.getLayoutParams()).leftMargin
                == level.findViewById(R.id.progress_horizontal).getWidth() / 2 - nowPoint.getWidth() / 2, 5000));
        // The level screen has already set a result carrying the current rating before it is
        // closed.
        assertEquals("见习经纪人", shadowOf(level).getResultIntent().getStringExtra("rating"));
        // top_text opens the level rules: five rows, each pairing a level with its point range.
        level.findViewById(R.id.top_text).performClick();
        Activity rules = AppHost.next(5000);
        assertEquals(LevelRuleAct.class, rules.getClass());
        ListView lv = (ListView) rules.findViewById(R.id.level_rule_list);
        assertTrue(AppHost.waitFor(() -> lv.getChildCount() == 5, 5000));
        assertTrue(AppHost.texts(rules).contains("见习经纪人 | 0~199 | 铜牌经纪人 | 200~999"));
    }

    @Test
    public void oldMallScreenExchangesFromItsGrid() throws Exception {
        AppHost.signIn("13900000006", "积分06");
        ProductMallAct mall = AppHost.launch(ProductMallAct.class);
        GridView grid = (GridView) mall.findViewById(R.id.mall_grid_view);
        // The same readiness check as mallLoaded, on the older screen.
        assertTrue(AppHost.waitFor(() -> grid.getAdapter().getCount() == 8 && grid.getChildCount() > 0 && "100".equals(text(mall, R.id.mall_score)), 10000));
        exchangeCell(grid, 0);
        assertTrue(toast("兑换成功"));
        assertEquals("0", text(mall, R.id.mall_score));
        // The older screen's result intent carries the new balance in the "score" extra.
        assertEquals("0", shadowOf(mall).getResultIntent().getStringExtra("score"));
    }

    @Test
    public void oldMallScreenCellsReusedAfterASoldOutCouponExchangeAgain() throws Exception {
        AppHost.signIn("13900000008", "积分08");
        ProductMallAct mall = AppHost.launch(ProductMallAct.class);
        GridView grid = (GridView) mall.findViewById(R.id.mall_grid_view);
        assertTrue(AppHost.waitFor(() -> grid.getAdapter().getCount() == 8 && grid.getChildCount() > 0 && "100".equals(text(mall, R.id.mall_score)), 10000));
        // 滚到底再滚回顶部：格子被别的商品复用，只有已兑完的（移动电源）不能兑换
        assertTrue(grid.canScrollList(1));
        // Scrolls down in 40-pixel steps to the end, then back up; at most 100 steps each way, so
        // the loop always ends.
        for (int dir : new int[]{1, -1}) {
            for (int n = 0; n < 100 && grid.canScrollList(dir); n++) {
                grid.scrollListBy(dir * 40);
                for (int i = 0; i < grid.getChildCount(); i++) {
                    // Visible child i shows the item at the first visible position plus i; its
                    // exchange button must be enabled exactly when that coupon still has stock,
                    // which catches state left on a recycled cell.
                    ProductMallAct.Product p = (ProductMallAct.Product) grid.getItemAtPosition(grid.getFirstVisiblePosition() + i);
                    TextView cell = (TextView) grid.getChildAt(i).findViewById(R.id.mall_item_exchange);
                    assertEquals(p.getCoupon_name(), p.getLeft_amount() != 0, cell.isEnabled());
                }
            }
        }
        // Ending at position 0 shows the upward pass reached the top.
        assertEquals(0, grid.getFirstVisiblePosition());
    }

    @Test
    public void soldOutCouponCannotBeExchangedAndNoHistoryShowsEmpty() throws Exception {
        MainAct main = mallTab("13900000007");
        GridView grid = (GridView) main.findViewById(R.id.mall_grid_view);
        // Range type 2 shows two coupons; the second is sold out, so its cell button reads 已兑完 and
        // is disabled.
        filter(main, R.id.tv_type_2, 2);
        TextView soldOut = (TextView) grid.getChildAt(1).findViewById(R.id.mall_item_exchange);
        assertEquals("已兑完", soldOut.getText().toString());
        assertFalse(soldOut.isEnabled());
        // Its detail shows stock "0个" and an exchange button with no click listener.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Activity detail = AppHost.next(5000);
        assertTrue(AppHost.waitFor(() -> "0个".equals(text(detail, R.id.product_stock)), 5000));
        assertEquals("已兑完", text(detail, R.id.btn_exchange));
        assertFalse(detail.findViewById(R.id.btn_exchange).hasOnClickListeners());

        // back to all coupons: the cells that showed the sold-out coupon can exchange again
        filter(main, R.id.tv_type_0, 8);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = (TextView) grid.getChildAt(i).findViewById(R.id.mall_item_exchange);
            assertTrue(cell.getText() + " " + i, cell.isEnabled());
        }

        main.findViewById(R.id.rl_gift_exchange).performClick();
        Activity list = AppHost.next(5000);
        // This agent never exchanged, so the history screen shows its no_data view.
        assertTrue(AppHost.waitFor(() -> list.findViewById(R.id.no_data).getVisibility() == View.VISIBLE, 5000));
    }
}
