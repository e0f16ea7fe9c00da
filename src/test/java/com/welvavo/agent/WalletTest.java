/*
 * Robolectric tests of the wallet and commission screens against the local backend. They cover
 * balance display, saving the fund account, withdrawals and their refusals, paged money records
 * (also opened from a push notification), commission tabs and orders, and confirming a commission
 * method. Each test signs in its own phone number, whose balance the backend supplies. Screens the
 * test finishes are handed back to their caller with AppHost.returnResult, and the caller's
 * reaction, such as a lower balance, is awaited.
 */
package com.welvavo.agent;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushManager;
import com.welvavo.agent.ui.MainAct;
import com.welvavo.agent.ui.commission.AccountSetAct;
import com.welvavo.agent.ui.commission.CommissionExtractAct;
import com.welvavo.agent.ui.commission.CommissionHomeAct;
import com.welvavo.agent.ui.commission.CommissionOrderAct;
import com.welvavo.agent.ui.new_activity.CommisionDetailAct;
import com.welvavo.agent.ui.new_activity.MoneyRecordActivity;
import com.welvavo.agent.ui.new_activity.MyBurseActivity;
import com.welvavo.agent.ui.new_activity.WithdrawCashActivity;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits up to 5 seconds for a toast that comes after a server reply. Refusals made before any
     * request are read at once with assertEquals instead.
     */
    private static boolean toast(String text) {
        return AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** 钱包（余额读到 balance 即已加载） */
    private static MyBurseActivity burse(String balance) {
        // The expected balance doubles as the loaded signal, so a different value times out and
        // fails the assertTrue.
        MyBurseActivity burse = AppHost.launch(MyBurseActivity.class);
        assertTrue(AppHost.waitFor(() -> text(burse, R.id.tv_account_surplus).equals(balance), 5000));
        return burse;
    }

    /** 钱包里点账户管理，填写并保存资金账号（checkId：先填错身份证号），结果交回钱包 */
    private static void setAccount(Activity burse, boolean checkId) throws Exception {
        setAccount(burse, R.id.ll_account_manage, checkId);
    }

    /** 同上，由 button 打开账户设置页（佣金页的提取按钮） */
    private static void setAccount(Activity burse, int button, boolean checkId) throws Exception {
        // ids and values are paired by index and must stay the same length. With checkId, the
        // first save uses the 10-character ID number and must be refused. The save with the
        // 18-character number must then finish the screen after the server replies, and its result
        // goes back to the caller.
        burse.findViewById(button).performClick();
        Activity set = AppHost.next(5000);
        assertEquals(AccountSetAct.class, set.getClass());
        String[] values = {"招商银行", "6225880000001234", "张三", "4201061990", "zhangsan@example.com", "张三"};
        int[] ids = {R.id.et_union_bank, R.id.et_union_account, R.id.et_union_name, R.id.et_id_code, R.id.et_alipay_account, R.id.et_alipay_name};
        for (int i = 0; i < ids.length; i++) ((EditText) set.findViewById(ids[i])).setText(values[i]);
        if (checkId) {
            set.findViewById(R.id.bt_save).performClick();
            assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        }
        ((EditText) set.findViewById(R.id.et_id_code)).setText("42010619900101123X");
        set.findViewById(R.id.bt_save).performClick();
        assertTrue(AppHost.waitFor(set::isFinishing, 5000));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        AppHost.returnResult(burse, set);
    }

    /** 点提现，直到钱包重新读到已设置账户而打开提现页，并等提现页加载完 */
    private static Activity openWithdraw(Activity burse) throws Exception {
        // The wallet opens the withdraw screen only after re-reading the saved account, so the
        // click is repeated until a started intent with a component appears.
        // peekNextStartedActivity leaves that intent queued, so next() launches it, and settle
        // then waits for the screen's requests.
        assertTrue(AppHost.waitFor(() -> {
            burse.findViewById(R.id.ll_extraction_money).performClick();
            Intent top = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return top != null && top.getComponent() != null; // not MainAct's permission dialog
        }, 5000));
        Activity cash = AppHost.next(1000);
        assertTrue(AppHost.settle()); // 提现页已读到资金账号
        return cash;
    }

    /**
     * The wallet is reached through MainAct's tab 3. Withdrawing before an account exists is
     * refused; once an account is saved with the ID check, withdrawing opens WithdrawCashActivity.
     */
    @Test
    public void walletShowsBalanceAndAccountSetShowsAtOnce() throws Exception {
        AppHost.signIn("13800000001", "钱包一");
        MainAct main = AppHost.launch(MainAct.class);
        main.setTab(3);
        AppHost.idle();
        main.findViewById(R.id.rl_my_burse).performClick();
        Activity burse = AppHost.next(5000);
        assertTrue(AppHost.waitFor(() -> text(burse, R.id.tv_account_surplus).equals("3200.00"), 5000));
        assertEquals("3200.00", text(burse, R.id.my_total_money));
        burse.findViewById(R.id.ll_extraction_money).performClick();
        assertEquals("请先设置账户", ShadowToast.getTextOfLatestToast());

        setAccount(burse, true);
        assertEquals(WithdrawCashActivity.class, openWithdraw(burse).getClass());
    }

    /**
     * After withdrawing 300, the balance is 1088.00 - 300 = 788.00, while the total stays 1088.00.
     * A further 100 withdrawn from the account screen gives 788.00 - 100 = 688.00.
     */
    @Test
    public void withdrawWithinBalanceLowersIt() throws Exception {
        AppHost.signIn("13800000002", "钱包二");
        MyBurseActivity burse = burse("1088.00");
        setAccount(burse, false);
        Activity cash = openWithdraw(burse);
        ((EditText) cash.findViewById(R.id.et_money)).setText("300");
        cash.findViewById(R.id.bt_withdraw_cash).performClick();
        assertTrue(AppHost.waitFor(cash::isFinishing, 5000));
        assertEquals("申请提现成功,金额将在两个工作日内到账", ShadowToast.getTextOfLatestToast());
        AppHost.returnResult(burse, cash);
        assertTrue(AppHost.waitFor(() -> text(burse, R.id.tv_account_surplus).equals("788.00"), 5000));
        assertEquals("1088.00", text(burse, R.id.my_total_money));

        // 账户管理里提现，回到钱包时余额同样立即减少
        burse.findViewById(R.id.ll_account_manage).performClick();
        Activity set = AppHost.next(5000);
        // A filled account number shows the saved account has loaded before the amount is
        // submitted.
        assertTrue(AppHost.waitFor(() -> text(set, R.id.et_union_account).length() > 0, 5000));
        ((EditText) set.findViewById(R.id.edit_amount)).setText("100");
        set.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppHost.waitFor(set::isFinishing, 5000));
        AppHost.returnResult(burse, set);
        assertTrue(AppHost.waitFor(() -> text(burse, R.id.tv_account_surplus).equals("688.00"), 5000));
    }

    /**
     * On CommissionExtractAct with 500 passed in, 600 exceeds that amount, "." counts as no
     * amount, and 200 passes both checks but then draws an awaited toast asking for a fund
     * account. With a 0.00 balance, 100 is too much. WithdrawCashActivity with 1000 passed in
     * refuses 50 as under the 100 minimum and "." as no amount. It then still answers 500, which
     * is within 1000, with an awaited insufficient-balance toast, and the screen stays open.
     */
    @Test
    public void withdrawRefusals() throws Exception {
        AppHost.signIn("13800000005", "钱包五");
        Intent extractIntent = new Intent(RuntimeEnvironment.getApplication(), CommissionExtractAct.class).putExtra("amount", "500");
        Activity extract = AppHost.launch(CommissionExtractAct.class, extractIntent);
        ((EditText) extract.findViewById(R.id.edit_alipay)).setText("zhangsan@example.com");
        ((EditText) extract.findViewById(R.id.edit_amount)).setText("600");
        extract.findViewById(R.id.btn_submit).performClick();
        assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());
        ((EditText) extract.findViewById(R.id.edit_amount)).setText(".");
        extract.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        ((EditText) extract.findViewById(R.id.edit_amount)).setText("200");
        extract.findViewById(R.id.btn_submit).performClick();
        assertTrue(toast("请先设置资金账号"));

        MyBurseActivity burse = burse("0.00");
        setAccount(burse, false);
        Activity cash = openWithdraw(burse);
        ((EditText) cash.findViewById(R.id.et_money)).setText("100");
        cash.findViewById(R.id.bt_withdraw_cash).performClick();
        assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());

        Intent cashIntent = new Intent(RuntimeEnvironment.getApplication(), WithdrawCashActivity.class).putExtra("amount", "1000");
        Activity cash2 = AppHost.launch(WithdrawCashActivity.class, cashIntent);
        ((EditText) cash2.findViewById(R.id.et_money)).setText("50");
        cash2.findViewById(R.id.bt_withdraw_cash).performClick();
        assertEquals("提现额度100元起", ShadowToast.getTextOfLatestToast());
        ((EditText) cash2.findViewById(R.id.et_money)).setText(".");
        cash2.findViewById(R.id.bt_withdraw_cash).performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000)); // 资金账号已读到
        ((EditText) cash2.findViewById(R.id.et_money)).setText("500");
        cash2.findViewById(R.id.bt_withdraw_cash).performClick();
        assertTrue(toast("账户余额不足"));
        assertTrue(!cash2.isFinishing());
    }

    /**
     * The test counts rows as the adapter count minus one. The first page brings 20 rows, and
     * selecting row 19, the last, loads the next page, here one more for 21. The push part
     * delivers a message naming MoneyRecordActivity and expects a stored flag and a notification
     * whose intent opens the records. Back from that screen must start MainAct.
     */
    @Test
    public void moneyRecordsPagedFromWalletAndPush() throws Exception {
        AppHost.signIn("13800000003", "钱包三");
        MyBurseActivity burse = burse("1050.00");
        burse.findViewById(R.id.ll_money_record).performClick();
        Activity records = AppHost.next(5000);
        ListView list = (ListView) records.findViewById(R.id.lv_record_list);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() - 1 == 20, 5000));
        list.setSelection(19);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() - 1 == 21, 5000));
        assertTrue(AppHost.texts(records).contains("业务奖励"));

        android.app.Application app = RuntimeEnvironment.getApplication();
        XGPushManager.deliver(app, "资金变动", "您有一笔佣金到账", MoneyRecordActivity.class.getName(), "{}");
        AppHost.idle();
        assertTrue(app.getSharedPreferences("push_message", Context.MODE_PRIVATE).getBoolean("key_2", false));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        Activity pushed = AppHost.launch(MoneyRecordActivity.class, open);
        ListView list2 = (ListView) pushed.findViewById(R.id.lv_record_list);
        assertTrue(AppHost.waitFor(() -> list2.getAdapter().getCount() - 1 == 20, 5000));
        pushed.onBackPressed();
        assertEquals(MainAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A customer is first registered for project 1 through CommonHttp; the one-element array lets
     * the anonymous handler set the flag. The home screen should then show six tabs, one row
     * naming that customer, and 2916.00. The radio buttons with ids 1001 and 1000 give 0 and 1
     * rows, and the orders screen shows one row.
     */
    @Test
    public void commissionHomeStatesCustomersAndOrders() throws Exception {
        AppHost.signIn("13800000004", "佣金四");
        android.app.Application app = RuntimeEnvironment.getApplication();
        boolean[] saved = {false};
        new CommonHttp(app, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(org.json.JSONObject resp, android.os.Bundle extras) {
                saved[0] = true;
            }
        }).showDialog(false).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/preparation/preparationCustomer",
                HttpParamsBuilder.begin().addToken().add("tel", "13800004444").add("customer_name", "孙先生").add("project_id", "1").end());
        assertTrue(AppHost.waitFor(() -> saved[0], 5000));

        Activity home = AppHost.launch(CommissionHomeAct.class);
        RadioGroup tabs = (RadioGroup) home.findViewById(R.id.commission_type_radio);
        ListView list = (ListView) home.findViewById(R.id.commission_list);
        assertTrue(AppHost.waitFor(() -> tabs.getChildCount() == 6 && list.getAdapter().getCount() - 1 == 1, 5000));
        assertEquals("2916.00", text(home, R.id.my_commission_num));
        assertTrue(AppHost.texts(home).contains("孙先生"));
        tabs.check(1000 + 1);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() - 1 == 0, 5000));
        tabs.check(1000);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() - 1 == 1, 5000));

        home.findViewById(R.id.top_text).performClick();
        Activity orders = AppHost.next(5000);
        assertEquals(CommissionOrderAct.class, orders.getClass());
        ListView rows = (ListView) orders.findViewById(R.id.commission_list);
        // The orders adapter may not be set yet when the wait starts, hence the null check.
        assertTrue(AppHost.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 5000));
        assertTrue(AppHost.texts(orders).contains("¥2500"));
        ((RadioGroup) orders.findViewById(R.id.commission_type_radio)).check(4);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(orders).contains("带看奖励"), 5000));
        ((RadioGroup) orders.findViewById(R.id.commission_type_radio)).check(3);
        assertTrue(AppHost.waitFor(() -> rows.getAdapter().getCount() == 0, 5000));
    }

    /**
     * This account has 0.00. After the account is saved from the commission screen, a second visit
     * loads it, then refuses "." as no amount and 100 as too much, both at once.
     */
    @Test
    public void commissionHomeWithdrawsOnceTheAccountIsSaved() throws Exception {
        AppHost.signIn("13800000006", "佣金六");
        Activity home = AppHost.launch(CommissionHomeAct.class);
        assertTrue(AppHost.waitFor(() -> text(home, R.id.my_commission_num).equals("0.00"), 5000));
        assertTrue(AppHost.settle());
        setAccount(home, R.id.my_commission_extraction, false);
        assertTrue(AppHost.settle());

        // 再次进入：账户已保存，提现走到余额检查
        home.findViewById(R.id.my_commission_extraction).performClick();
        Activity set = AppHost.next(5000);
        assertTrue(AppHost.waitFor(() -> text(set, R.id.et_union_account).length() > 0, 5000));
        ((EditText) set.findViewById(R.id.edit_amount)).setText(".");
        set.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        ((EditText) set.findViewById(R.id.edit_amount)).setText("100");
        set.findViewById(R.id.btn_submit).performClick();
        assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Needs no sign-in or server. The screen shows before_detail, and confirming in the dialog
     * gives a success toast and finishes the screen.
     */
    @Test
    public void commissionDetailIsConfirmed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommisionDetailAct.class)
                .putExtra("after_detail", "成交后一次性结算").putExtra("before_detail", "认购付30%，签约付70%");
        Activity detail = AppHost.launch(CommisionDetailAct.class, intent);
        assertEquals("认购付30%，签约付70%", text(detail, R.id.tv_detail));
        detail.findViewById(R.id.btn_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("选择该佣金方法成功", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }
}
