/*
 * Robolectric tests of the customer screens: the customer tab's list, search and detail, the full
 * and short edit forms, recommending, reporting to projects, and the city, district and project
 * pickers. Each test signs in its own agent with agent and seeds customers by posting to the
 * server the way the app does, through call and report. It then drives the real activities and
 * checks both what they show and what customers() reads back from the server. When a screen
 * started for a result finishes, back passes its result to the caller by hand.
 */
package com.welvavo.agent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavo.agent.entity.ConfigEntity;
import com.welvavo.agent.entity.Customer;
import com.welvavo.agent.base.App;
import com.welvavo.agent.ui.MainAct;
import com.welvavo.agent.ui.customer.ChooseProjectAct;
import com.welvavo.agent.ui.customer.CustomerDetailAct;
import com.welvavo.agent.ui.customer.CustomerEditAct;
import com.welvavo.agent.ui.customer.CustomerSearchAct;
import com.welvavo.agent.ui.customer.PreparationAct;
import com.welvavo.agent.ui.customer.QuickPreparationAct;
import com.welvavo.agent.ui.new_activity.CustomSwitchAreaAct;
import com.welvavo.agent.ui.new_activity.CustomSwitchZoneAct;
import com.welvavo.agent.ui.new_activity.EditCustomerActivity;
import com.welvavo.agent.ui.new_activity.RecommendCustomerAct;
import com.welvavo.agent.ui.new_fragment.CustomFragment;
import com.welvavo.agent.util.DataConfigUtil;
import com.welvavo.agent.widget.ChooseZoneDialog;
import com.welvavo.agent.widget.ConfirmDialog;
import com.welvavo.agent.widget.QuickIndexBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

    /**
     * The signed-in agent's token, set by agent and sent first in every form call posts. It is
     * static, so each test must call agent before call.
     */
    private static String token;

    /** A new agent signed in on the phone, with the areas and dictionaries loaded as StartAct loads them. */
    private static void agent(String tel) throws Exception {
        // The nickname ends with the number's last two digits, so each test's agent has its own
        // name.
        token = AppHost.signIn(tel, "客户" + tel.substring(9)).optString("token");
        DataConfigUtil.load(RuntimeEnvironment.getApplication(), null);
        // Waits for both the dictionary flag and the user's widespread choices, which the forms'
        // choice lists read.
        assertTrue(AppHost.waitFor(() -> DataConfigUtil.hasLoad && App.getInstance().appData.user.getWidespread() != null, 5000));
    }

    /** Calls an endpoint of the server as the signed-in agent, the way the app sends its forms. */
    private static JSONObject call(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder("token=" + token);
        // kv alternates keys and values, so an odd count throws on the missing value. Values are
        // URL-encoded as UTF-8 and keys are sent as given.
        for (int i = 0; i < kv.length; i += 2) form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        // Proxy.NO_PROXY keeps the request on the loopback address even when a system proxy is
        // set.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.server().port() + "/fangduoduo/rest/" + path).openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        // Reads the whole answer as one JSON object; an error status throws from getInputStream.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A customer reported to a project, as a recommendation sends it; answers its customer_id. */
    private static String report(String name, String tel, String project, String... kv) throws Exception {
        // Defaults come first and extra pairs are appended after them, so a test can add fields
        // such as sex or intention_area.
        List<String> a = new ArrayList<>(Arrays.asList("customer_name", name, "tel", tel, "project_id", project, "is_exist", "0"));
        a.addAll(Arrays.asList(kv));
        assertEquals("0000", call("preparation/preparationCustomer", a.toArray(new String[0])).getString("result_code"));
        // The id is looked up by phone, so each customer in a test needs its own number.
        return call("customer/getCustomerByTel", "tel", tel).getJSONObject("customer_info").getString("customer_id");
    }

    private static JSONArray customers(String... kv) throws Exception {
        return call("customer/customerList", kv).getJSONArray("customer_list");
    }

    private static boolean toast(String text) {
        // Unlike AccountTest, returns the result of the wait so that callers assert on it.
        return AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    private static void back(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        // receiveResult replays onActivityResult on the caller with the callee's start intent,
        // result code and data. The idle afterwards lets any reload the caller starts run.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        AppHost.idle();
    }

    /** Taps a row that opens a choice list (AddCustomerDialog) and picks the choice with this text (null: the first). */
    private static void choose(Activity a, int row, String choice) {
        // Remembers the dialog already on top, so the wait ends only for the dialog this tap opens
        // and once its list is there.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(row).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.list_view) != null, 5000));
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        for (int i = 0; i < list.getCount(); i++) {
            if (choice == null || choice.equals(list.getItemAtPosition(i))) {
                // Items are compared to the text with equals, so the list must hold the strings
                // themselves. The first match wins, and a null choice takes position 0.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(choice + " is not offered");
    }

    private static int position(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            // Rows are matched by customer name, by ConfigEntity name, or else by the item's
            // string form.
            String s = o instanceof Customer ? ((Customer) o).getCustomer_name()
                    : o instanceof ConfigEntity ? ((ConfigEntity) o).getName() : String.valueOf(o);
            if (s.equals(text)) return i;
        }
        throw new AssertionError(text + " is not listed");
    }

    /** Taps a letter of the index bar and waits until the list shows the row the app scrolled to at the top. */
    private static int touchLetter(Activity a, ListView list, String letter) {
        QuickIndexBar bar = (QuickIndexBar) a.findViewById(R.id.quickIndexBar);
        // The bar is treated as 27 equal bands, A to Z and then #, and the touch lands in the
        // middle of the letter's band. Example: K has index 10, so y is 10.5/27 of the bar height.
        float y = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) * bar.getHeight() / 27;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
        int before = list.getFirstVisiblePosition();
        // If the list is already at that row, the wait simply times out after 2 s and the current
        // position is returned.
        AppHost.waitFor(() -> list.getFirstVisiblePosition() != before, 2000);
        return list.getFirstVisiblePosition();
    }

    private static MainAct customerTab() {
        MainAct main = AppHost.launch(MainAct.class);
        main.findViewById(R.id.main_tab_3).performClick();
        // gotCustomerList is MainAct's flag for the customer list having arrived.
        assertTrue(AppHost.waitFor(() -> main.gotCustomerList, 5000));
        return main;
    }

    @Test
    public void customerTabSortsByPinyinJumpsFiltersSearchesOpensAndDeletes() throws Exception {
        agent("13700000001");
        String[] names = {"王五", "安琪", "白云", "陈晨", "陈东", "邓飞", "方圆", "郭靖", "黄蓉", "金鑫", "孔明", "李雷", "马丽", "牛顿",
                "潘安", "钱多", "任我", "孙悟", "唐僧", "谢逊"};
        // Twenty customers on project 1, each with its own number, in an order unlike the sorted
        // one.
        for (int i = 0; i < names.length; i++) report(names[i], "137000011" + (10 + i), "1");
        MainAct main = customerTab();
        ListView list = (ListView) main.findViewById(R.id.lv_customListView);
        // The adapter counts 21 rows for the 20 customers. The same one extra row shows in every
        // count below.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 21, 5000));
        // The list is sorted by pinyin, so the customer entered first moves down and the first row
        // starts with A.
        assertEquals("安琪", ((Customer) list.getItemAtPosition(0)).getCustomer_name());
        assertEquals("谢逊", ((Customer) list.getItemAtPosition(19)).getCustomer_name());

        // the A-Z bar puts the first customer of the letter (its letter header) at the top
        assertEquals(position(list, "孔明"), touchLetter(main, list, "K"));

        // the name search
        ((EditText) main.findViewById(R.id.et_search_custom)).setText("陈");
        // The name search leaves the two matching customers plus the extra row, in pinyin order.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 3, 5000));
        assertEquals("陈东", ((Customer) list.getItemAtPosition(1)).getCustomer_name());
        ((EditText) main.findViewById(R.id.et_search_custom)).setText("");
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 21, 5000));

        // the state filter: nobody has been shown round yet, all are reported
        main.findViewById(R.id.rl_select).performClick();
        CustomFragment tab = (CustomFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The state filter offers six choices; here choice 2 matches nobody and choice 1 shows
        // everyone.
        assertTrue(AppHost.waitFor(() -> tab.mLv_select.getCount() == 6, 5000));
        tab.mLv_select.performItemClick(null, 2, 2);
        // With nobody matching, only the extra row is left and the empty-state view shows.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 1
                && tab.getView().findViewById(R.id.ic_no_data).getVisibility() == View.VISIBLE, 5000));
        main.findViewById(R.id.rl_select).performClick();
        tab.mLv_select.performItemClick(null, 1, 1);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 21, 5000));

        // a tap opens that customer's detail
        list.performItemClick(null, position(list, "陈东"), 0);
        // The tap only starts the detail, so the test reads the intent instead of waiting for an
        // activity.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustomerDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals(customers("customer_name", "陈东").getJSONObject(0).getString("customer_id"), detail.getStringExtra("customer_id"));

        // a long press deletes that customer after confirming
        list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, "陈东"), 0);
        // The long-click listener is called directly with a null view, and it must open a
        // ConfirmDialog.
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除该客户？", text(confirm, R.id.dialog_confirm_text));
        confirm.findViewById(R.id.btn_ok).performClick();
        assertTrue(toast("删除客户成功"));
        // The deleted row is gone from the list at once, and its neighbours close up around the
        // gap.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("陈晨", ((Customer) list.getItemAtPosition(2)).getCustomer_name());
        assertEquals("邓飞", ((Customer) list.getItemAtPosition(3)).getCustomer_name());
        // The server keeps 19 customers, one fewer than were reported.
        assertEquals(19, customers().length());
    }

    /** Taps a row that opens a picker screen for a result, picks the row with this text there and hands it back. */
    private static void pickOn(Activity a, int row, String text) throws Exception {
        // The row starts a picker screen for a result; the picker's list is matched by row text.
        a.findViewById(row).performClick();
        Activity picker = AppHost.next(5000);
        ListView list = (ListView) picker.findViewById(R.id.area_list_view);
        list.performItemClick(null, position(list, text), 0);
        // The picker has set its result and finished, and back hands that result to the form.
        back(a, picker);
    }

    @Test
    public void recommendACustomerFromTheTab() throws Exception {
        agent("13700000002");
        MainAct main = customerTab();
        main.findViewById(R.id.iv_add_custom).performClick();
        RecommendCustomerAct rec = (RecommendCustomerAct) AppHost.next(5000);

        // name and phone picked from the contacts
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        // Fake content providers: the contact URI answers one row with an id and a display name,
        // and the phone query answers one formatted number.
        RoboCursor person = new RoboCursor(), phones = new RoboCursor();
        person.setColumnNames(Arrays.asList(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME));
        person.setResults(new Object[][]{{"7", "刘备"}});
        phones.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.NUMBER));
        phones.setResults(new Object[][]{{"+86 137-0000-2001"}});
        shadowOf(rec.getContentResolver()).setCursor(contact, person);
        shadowOf(rec.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phones);
        rec.findViewById(R.id.iv_address_list).performClick();
        // The contacts button starts an ACTION_PICK intent, and the test answers it with the
        // contact URI.
        Intent pick = shadowOf(rec).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(rec).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals("刘备", text(rec, R.id.et_user_name));
        // The formatted number comes back as plain digits, without the country prefix, spaces or
        // dashes.
        assertEquals("13700002001", text(rec, R.id.et_phone));

        // sex, city and business district, the choices from the dictionaries, a project that fits them, its commission
        choose(rec, R.id.rl_sex, "女士");
        // City and district come from picker screens, while the other choices come from dialog
        // lists.
        pickOn(rec, R.id.rl_city, "武汉市");
        pickOn(rec, R.id.rl_attention, "洪山区");
        choose(rec, R.id.rl_yixiang, "高");
        choose(rec, R.id.rl_type, "住宅");
        choose(rec, R.id.rl_house, "二室");
        choose(rec, R.id.rl_price, "8000-12000");
        choose(rec, R.id.rl_acreage, "90-120㎡");
        // The project offered must fit the city, district and choices picked before.
        choose(rec, R.id.rl_project, "光谷·未来城");
        // A null choice takes the first commission offered.
        choose(rec, R.id.rl_commision, null);
        ((EditText) rec.findViewById(R.id.et_bei_zhu)).setText("周末看房");
        rec.findViewById(R.id.btn_save2).performClick();
        assertTrue(toast("推荐客户成功"));

        // the customer is listed in the tab, with what was chosen
        back(main, rec);
        ListView list = (ListView) main.findViewById(R.id.lv_customListView);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
        assertEquals("刘备", ((Customer) list.getItemAtPosition(0)).getCustomer_name());
        JSONObject c = customers().getJSONObject(0);
        // One joined string compares ten server fields at once. The price field holds the lower
        // bound of the chosen range.
        assertEquals("13700002001 女 武汉市 洪山区 住宅 二室 90-120㎡ 8000 周末看房 光谷·未来城",
                String.join(" ", c.getString("tel"), c.getString("sex"), c.getString("area"), c.getString("intention_area"),
                        c.getString("property_type"), c.getString("house_natrue"), c.getString("widespread"),
                        c.getString("absorb_price_begin"), c.getString("remark"), c.getString("latest_project_name")));
        list.performItemClick(null, 0, 0);
        Activity detail = AppHost.next(5000);
        // The detail shows the whole price range with its unit, padded by spaces on both sides.
        assertTrue(AppHost.waitFor(() -> text(detail, R.id.customer_purpose).contains(" 8000-12000元/㎡ "), 5000));
    }

    private static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        // extras alternate keys and values as strings, just as call's kv does.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return AppHost.launch(type, i);
    }

    private static String dialled() {
        // The next started intent must be ACTION_DIAL. Its data is a tel URI whose scheme-specific
        // part is the number.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial.getData().getSchemeSpecificPart();
    }

    @Test
    public void customerDetailShowsDataProjectsAndDials() throws Exception {
        agent("13700000003");
        // Reported to project 1 together with the customer fields the detail shows.
        String id = report("赵云", "13700003001", "1", "sex", "男", "work_company", "常山公司", "intention_area", "江岸区",
                "house_natrue", "三室", "widespread", "120-144㎡", "property_type", "住宅");
        // A second report adds project 2 to the same customer id.
        assertEquals("0000", call("preparation/preparationCustomer", "customer_id", id, "project_id", "2").getString("result_code"));
        // Without project_id, the report adds a third row. The detail lists it first, named after
        // the intention area and with no phone.
        assertEquals("0000", call("preparation/preparationCustomer", "customer_id", id).getString("result_code"));
        CustomerDetailAct detail = open(CustomerDetailAct.class, "customer_id", id, "customer_state", "0");
        assertTrue(AppHost.waitFor(() -> "赵云".equals(text(detail, R.id.customer_name)), 5000));
        assertEquals("13700003001 男 常山公司", text(detail, R.id.customer_tel) + " " + text(detail, R.id.customer_sex) + " " + text(detail, R.id.customer_company));
        assertEquals("江岸区 三室 120-144㎡ 住宅", text(detail, R.id.customer_purpose).trim());
        ViewGroup projects = (ViewGroup) detail.findViewById(R.id.customer_project_layout);
        // Three rows, one for each report above.
        assertEquals(3, projects.getChildCount());
        View quick = projects.getChildAt(0), latest = projects.getChildAt(1);
        assertEquals("江岸区", ((TextView) quick.findViewById(R.id.project_name)).getText().toString());
        assertEquals("汉口·城市之光", ((TextView) latest.findViewById(R.id.project_name)).getText().toString());
        assertEquals(View.VISIBLE, latest.findViewById(R.id.customer_item_state).getVisibility());
        // The time varies, so only the label and the start of the year are checked.
        assertTrue(((TextView) latest.findViewById(R.id.customer_project_time)).getText().toString().startsWith("报备客户(20"));
        assertTrue(((TextView) latest.findViewById(R.id.custome_project_note)).getText().toString().startsWith("已报备 20"));

        detail.findViewById(R.id.btn_customer_detail_tel).performClick();
        assertEquals("13700003001", dialled());
        latest.findViewById(R.id.ic_customer_pro_tel).performClick();
        assertEquals("027-81003571", dialled());
        quick.findViewById(R.id.ic_customer_pro_tel).performClick();
        // Tapping the phone on the row without a number shows a toast instead of dialling.
        assertTrue(toast("电话号码为空"));
        // Nothing was started after that tap.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void editACustomerFromItsDetail() throws Exception {
        agent("13700000004");
        // The total price is sent as two bounds, and the detail later shows them as a range.
        String id = report("钱七", "13700004001", "1", "sex", "女", "intention_area", "江岸区", "house_natrue", "二室",
                "widespread", "90-120㎡", "property_type", "住宅", "absorb_total_price_begin", "80", "absorb_total_price_end", "120");
        CustomerDetailAct detail = open(CustomerDetailAct.class, "customer_id", id, "customer_state", "0");
        assertTrue(AppHost.waitFor(() -> "钱七".equals(text(detail, R.id.customer_name)), 5000));
        detail.findViewById(R.id.btn_edit).performClick();
        CustomerEditAct edit = (CustomerEditAct) AppHost.next(5000);

        // loaded: the form shows the customer and its choices
        assertEquals("编辑客户", text(edit, R.id.top_title));
        assertEquals("钱七", text(edit, R.id.customer_name));
        // The phone number cannot be edited on an existing customer.
        assertFalse(edit.findViewById(R.id.customer_tel).isEnabled());
        assertTrue(((CompoundButton) edit.findViewById(R.id.customer_sex_female)).isChecked());
        GridView widespread = (GridView) edit.findViewById(R.id.customer_widespread_grid), type = (GridView) edit.findViewById(R.id.customer_type_grid);
        // Loading selects the saved widespread tag in its grid.
        assertTrue(((ConfigEntity) widespread.getItemAtPosition(position(widespread, "90-120㎡"))).isSelect());

        // changed and saved
        ((EditText) edit.findViewById(R.id.customer_name)).setText("钱七七");
        ((EditText) edit.findViewById(R.id.customer_company)).setText("光谷软件");
        // Tapping a tag in each grid replaces the saved choice, as the purpose line below shows.
        widespread.performItemClick(null, position(widespread, "120-144㎡"), 0);
        type.performItemClick(null, position(type, "公寓"), 0);
        edit.findViewById(R.id.btn_customer_submit).performClick();
        assertTrue(toast("修改客户成功"));

        // the detail shows the change
        back(detail, edit);
        assertTrue(AppHost.waitFor(() -> "钱七七".equals(text(detail, R.id.customer_name)), 5000));
        assertEquals("光谷软件", text(detail, R.id.customer_company));
        // Purpose line order: total price, area, house, widespread, type.
        assertEquals("¥80-120万 江岸区 二室 120-144㎡ 公寓", text(detail, R.id.customer_purpose).trim());
    }

    @Test
    public void editACustomerOnTheShortFormAndLoadAKnownPhoneNumber() throws Exception {
        agent("13700000005");
        // Both price ranges and a remark are reported, so the short form has them to load.
        String id = report("孙权", "13700005001", "1", "sex", "男", "remark", "老客户", "absorb_price_begin", "8000", "absorb_price_end", "12000",
                "intention_area", "江岸区", "absorb_total_price_begin", "80", "absorb_total_price_end", "120");

        // the short form, started with the customer's id: loaded, changed, saved
        EditCustomerActivity form = open(EditCustomerActivity.class, "customer_id", id);
        assertTrue(AppHost.waitFor(() -> "孙权".equals(text(form, R.id.et_user_name)) && "老客户".equals(text(form, R.id.et_bei_zhu)), 5000));
        // The short form also locks the phone of a loaded customer.
        assertFalse(form.findViewById(R.id.et_phone).isEnabled());
        ((EditText) form.findViewById(R.id.et_user_name)).setText("孙仲谋");
        ((EditText) form.findViewById(R.id.et_bei_zhu)).setText("想换大房子");
        choose(form, R.id.rl_house, "四室");
        // A null choice takes the first commission, whose text then starts with the after-sale
        // label.
        choose(form, R.id.rl_commision, null);
        assertTrue(text(form, R.id.tv_commision).startsWith("后佣:"));
        form.findViewById(R.id.btn_save2).performClick();
        assertTrue(toast("编辑客户成功"));
        CustomerDetailAct detail = open(CustomerDetailAct.class, "customer_id", id);
        assertTrue(AppHost.waitFor(() -> "孙仲谋".equals(text(detail, R.id.customer_name)), 5000));
        assertEquals("想换大房子", text(detail, R.id.customer_remark));
        // Without a widespread or type, the purpose line ends with the unit price range.
        assertEquals("¥80-120万 江岸区 四室 8000-12000元/㎡", text(detail, R.id.customer_purpose).trim());

        // a known phone number loads that customer into the full form, which then keeps name and phone
        CustomerEditAct edit = open(CustomerEditAct.class, "tel", "13700005001");
        // Opened with only a phone number, the full form loads the matching customer.
        assertTrue(AppHost.waitFor(() -> "孙仲谋".equals(text(edit, R.id.customer_name)), 5000));
        // Once a known customer is loaded, the name is locked as well as the phone.
        assertFalse(edit.findViewById(R.id.customer_name).isEnabled());
        assertEquals("13700005001", text(edit, R.id.customer_tel));
        // Each pair is a grid id and the only index that must be selected there. Every other row
        // of that grid must be unselected.
        for (int[] g : new int[][]{{R.id.customer_total_grid, 2}, {R.id.customer_area_grid, 0}, {R.id.customer_house_grid, 3}}) {
            GridView grid = (GridView) edit.findViewById(g[0]);
            for (int i = 0; i < grid.getCount(); i++) assertEquals(i == g[1], ((ConfigEntity) grid.getItemAtPosition(i)).isSelect());
        }
    }

    @Test
    public void theShortFormSavesNothingWhenTheCustomerDidNotLoad() throws Exception {
        agent("13700000012");
        // a customer that is gone (deleted elsewhere): the detail fails and a tap on save does nothing
        EditCustomerActivity form = open(EditCustomerActivity.class, "customer_id", "0");
        // The id 0 belongs to no customer, so the detail request fails with this toast.
        assertTrue(toast("客户不存在"));
        form.findViewById(R.id.btn_save2).performClick();
        AppHost.idle();
        // With no customer loaded, save neither sends nor finishes.
        assertFalse(form.isFinishing());
    }

    @Test
    public void searchCustomersOpenAndDelete() throws Exception {
        agent("13700000006");
        report("周瑜", "13700006001", "1");
        report("周泰", "13700006002", "1");
        report("黄盖", "13700006003", "1");
        CustomerSearchAct search = open(CustomerSearchAct.class);
        EditText box = (EditText) search.findViewById(R.id.et_customer_search);
        // Searching with an empty box is refused with a toast.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(toast("请输入搜索内容"));
        box.setText("周");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = (ListView) search.findViewById(R.id.customer_list_view);
        // Only the two customers whose names match are listed; the third is not.
        assertTrue(AppHost.waitFor(() -> list.getCount() == 2, 5000));

        list.performItemClick(null, position(list, "周泰"), 0);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustomerDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals(customers("customer_name", "周泰").getJSONObject(0).getString("customer_id"), detail.getStringExtra("customer_id"));

        // The long-click listener is called directly, then the delete is confirmed on the latest
        // dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, "周泰"), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(toast("删除客户成功"));
        // The list drops the deleted customer at once, and the server keeps the other two.
        assertEquals(1, list.getCount());
        assertEquals(2, customers().length());
        search.findViewById(R.id.btn_cancel).performClick();
        // After a deletion, cancelling returns RESULT_OK so the caller reloads.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
    }

    @Test
    public void searchDeleteThenBackKeyRefreshesTheCaller() throws Exception {
        agent("13700000012");
        report("鲁肃", "13700012001", "1");
        CustomerSearchAct search = open(CustomerSearchAct.class);
        EditText box = (EditText) search.findViewById(R.id.et_customer_search);
        box.setText("鲁");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = (ListView) search.findViewById(R.id.customer_list_view);
        assertTrue(AppHost.waitFor(() -> list.getCount() == 1, 5000));
        // Deleting the only result and then pressing back must also finish with RESULT_OK.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(toast("删除客户成功"));
        search.onBackPressed();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
    }

    @Test
    public void prepareCustomersForAProject() throws Exception {
        agent("13700000007");
        report("刘一", "13700007001", "1");
        report("陈二", "13700007002", "1");
        report("张三", "13700007003", "2");
        PreparationAct prep = open(PreparationAct.class, "project_id", "2", "project_name", "汉口·城市之光");
        ListView list = (ListView) prep.findViewById(R.id.customer_list_view);
        // Project 2's candidates are the two customers reported only to project 1. The wait also
        // needs both rows laid out so that their check boxes can be tapped.
        assertTrue(AppHost.waitFor(() -> list.getCount() == 2 && list.getChildCount() == 2, 5000));
        // actionPreparation is called directly with a null view; with nothing checked it only
        // toasts.
        prep.actionPreparation(null);
        assertTrue(toast("请选择客户"));
        // Checking both rows updates the count label before reporting.
        for (int i = 0; i < 2; i++) list.getChildAt(i).findViewById(R.id.customer_item_check).performClick();
        assertEquals("已选择2位客户", text(prep, R.id.select_customer_count));
        prep.actionPreparation(null);
        assertTrue(toast("报备成功"));
        // Afterwards no customer is left unreported for project 2.
        assertEquals(0, call("customer/notPreparatonProCustomer", "project_id", "2").getJSONArray("customer_list").length());

        // quick report: the button goes, and so does the customer from the candidates
        QuickPreparationAct quick = open(QuickPreparationAct.class);
        ListView qlist = (ListView) quick.findViewById(R.id.customer_list_view);
        // All three customers are quick-report candidates before the tap.
        assertTrue(AppHost.waitFor(() -> qlist.getCount() == 3 && qlist.getChildCount() == 3, 5000));
        View button = qlist.getChildAt(0).findViewById(R.id.customer_item_preparation);
        button.performClick();
        assertTrue(toast("快速报备成功"));
        // The button of the reported row hides at once, and the server lists one candidate fewer.
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(2, call("customer/notQuickPreparatonCustomer").getJSONArray("customer_list").length());
    }

    /** Taps the row of a grid of the full form that shows this text. */
    private static void tag(Activity a, int grid, String text) {
        GridView g = (GridView) a.findViewById(grid);
        // Grid rows are matched by ConfigEntity name through position.
        g.performItemClick(null, position(g, text), 0);
    }

    @Test
    public void recommendOnTheFullFormWithAProjectChosenInChooseProjectAct() throws Exception {
        agent("13700000008");
        PreparationAct prep = open(PreparationAct.class, "project_id", "3", "project_name", "古田·新天地");
        // Adding a customer from PreparationAct opens the full form in add mode.
        prep.actionAddCustomer(null);
        CustomerEditAct edit = (CustomerEditAct) AppHost.next(5000);
        assertEquals("添加客户", text(edit, R.id.top_title));
        ((EditText) edit.findViewById(R.id.customer_name)).setText("吕布");
        ((EditText) edit.findViewById(R.id.customer_tel)).setText("13700008001");
        tag(edit, R.id.customer_total_grid, "80-120万");
        tag(edit, R.id.customer_area_grid, "洪山区");
        tag(edit, R.id.customer_house_grid, "二室");
        tag(edit, R.id.customer_widespread_grid, "90-120㎡");
        tag(edit, R.id.customer_type_grid, "住宅");
        edit.findViewById(R.id.btn_customer_submit).performClick();
        // Saving without any project is refused.
        assertTrue(toast("请至少选择一个意向楼盘"));

        // ChooseProjectAct offers the projects that fit the intention; the one chosen comes back to the form
        edit.actionAddProject(null);
        // actionAddProject opens ChooseProjectAct, which lists only the projects fitting the tags
        // picked.
        ChooseProjectAct choose = (ChooseProjectAct) AppHost.next(5000);
        ListView projects = (ListView) choose.findViewById(R.id.choose_project_list_view);
        // Two projects fit; the first is checked, and actionChooseDone returns it.
        assertTrue(AppHost.waitFor(() -> projects.getCount() == 2, 5000));
        projects.performItemClick(null, 0, 0);
        choose.actionChooseDone(null);
        // back delivers the chosen project, which the form shows as one row.
        back(edit, choose);
        ViewGroup chosen = (ViewGroup) edit.findViewById(R.id.customer_project_root);
        assertEquals(1, chosen.getChildCount());
        assertEquals("光谷·未来城", ((TextView) chosen.getChildAt(0).findViewById(R.id.customer_project_item_name)).getText().toString());

        edit.findViewById(R.id.btn_customer_submit).performClick();
        assertTrue(toast("推荐客户成功"));
        back(prep, edit);
        ListView candidates = (ListView) prep.findViewById(R.id.customer_list_view);
        // Back in PreparationAct, the new customer appears as a candidate for the project it was
        // opened with.
        assertTrue(AppHost.waitFor(() -> candidates.getCount() == 1, 5000));
        JSONObject c = customers().getJSONObject(0);
        // Total price bounds, tags and project reach the server as picked.
        assertEquals("吕布 80 120 洪山区 二室 90-120㎡ 住宅 光谷·未来城", String.join(" ", c.getString("customer_name"),
                c.getString("absorb_total_price_begin"), c.getString("absorb_total_price_end"), c.getString("intention_area"),
                c.getString("house_natrue"), c.getString("widespread"), c.getString("property_type"), c.getString("latest_project_name")));
    }

    /**
     * The 300dp-tall screen keeps the whole area list from fitting, so tapping a letter has to
     * scroll it.
     */
    @Test
    @Config(qualifiers = "w320dp-h300dp")
    public void chooseACityAndABusinessDistrict() throws Exception {
        agent("13700000009");
        CustomSwitchAreaAct cities = open(CustomSwitchAreaAct.class);
        ListView list = (ListView) cities.findViewById(R.id.area_list_view);
        // The G tap puts the first city under G at the top.
        assertEquals("广州市", String.valueOf(list.getItemAtPosition(touchLetter(cities, list, "G"))));
        list.performItemClick(null, position(list, "武汉市"), 0);
        assertEquals("武汉市", shadowOf(cities).getResultIntent().getStringExtra("city"));

        CustomSwitchZoneAct zones = open(CustomSwitchZoneAct.class, "city", "武汉市");
        ListView zlist = (ListView) zones.findViewById(R.id.area_list_view);
        // This city has ten districts in the loaded data.
        assertEquals(10, zlist.getCount());
        assertEquals("东西湖区", String.valueOf(zlist.getItemAtPosition(touchLetter(zones, zlist, "D"))));
        zlist.performItemClick(null, position(zlist, "洪山区"), 0);
        assertEquals("洪山区", shadowOf(zones).getResultIntent().getStringExtra("zone"));

        // the area dialog: a province's cities come back with its name
        List<Object> got = new ArrayList<>();
        // At level 1, the dialog lists provinces. Picking one calls back with the level, the
        // number of its children and its name, and then closes the dialog.
        ChooseZoneDialog dialog = new ChooseZoneDialog(zones, 1, App.getInstance().appData.user.getZones(),
                (level, children, name) -> got.addAll(Arrays.asList(level, children.size(), name)));
        dialog.show();
        assertEquals("选择省份", text(dialog, R.id.dialog_title));
        ListView provinces = (ListView) dialog.findViewById(R.id.choose_addr_list);
        provinces.performItemClick(null, position(provinces, "湖南省"), 0);
        // The callback saw level 1, two cities and the province's name.
        assertEquals(Arrays.asList(1, 2, "湖南省"), got);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void recommendingRefusesAMissingNameABadPhoneAndATwiceReportedCustomer() throws Exception {
        agent("13700000010");
        RecommendCustomerAct rec = open(RecommendCustomerAct.class, "project_name", "滨江·水岸花园", "project_id", "1",
                "city", "武汉市", "area", "江岸区");
        // When a project is passed in, the first save row is shown.
        assertEquals(View.VISIBLE, rec.findViewById(R.id.ll_save1).getVisibility());
        rec.findViewById(R.id.btn_save1).performClick();
        assertTrue(toast("姓名不能为空"));
        ((EditText) rec.findViewById(R.id.et_user_name)).setText("貂蝉");
        ((EditText) rec.findViewById(R.id.et_phone)).setText("1370001");
        rec.findViewById(R.id.btn_save1).performClick();
        assertTrue(toast("手机号码格式不正确"));
        // The two refused saves sent nothing to the server.
        assertEquals(0, customers().length());

        ((EditText) rec.findViewById(R.id.et_phone)).setText("13700010001");
        choose(rec, R.id.rl_sex, "女士");
        // A null choice takes the first commission.
        choose(rec, R.id.rl_commision, null);
        rec.findViewById(R.id.btn_save1).performClick();
        assertTrue(toast("推荐客户成功"));
        JSONObject c = customers().getJSONObject(0);
        // The project passed in becomes the customer's latest project.
        assertEquals("貂蝉 女 滨江·水岸花园", c.getString("customer_name") + " " + c.getString("sex") + " " + c.getString("latest_project_name"));

        RecommendCustomerAct again = open(RecommendCustomerAct.class, "project_name", "滨江·水岸花园", "project_id", "1",
                "city", "武汉市", "area", "江岸区");
        ((EditText) again.findViewById(R.id.et_user_name)).setText("貂蝉");
        ((EditText) again.findViewById(R.id.et_phone)).setText("13700010001");
        choose(again, R.id.rl_commision, null);
        again.findViewById(R.id.btn_save1).performClick();
        // The same phone reported again to the same project is refused, and the toast names both.
        assertTrue(toast("貂蝉已报备过滨江·水岸花园"));
        // The form stays open after the refusal.
        assertFalse(again.isFinishing());
    }

    @Test
    public void chooseProjectChecksExactlyTheProjectsChosenBefore() throws Exception {
        agent("13700000011");
        // reopened with project 12 chosen: only that one is checked, not project 1
        ChooseProjectAct choose = open(ChooseProjectAct.class, "project_ids", "12,");
        ListView list = (ListView) choose.findViewById(R.id.choose_project_list_view);
        // The list must hold 20 projects with some rows laid out.
        assertTrue(AppHost.waitFor(() -> list.getCount() == 20 && list.getChildCount() > 0, 5000));
        choose.actionChooseDone(null);
        // The check is by whole id: project 1 stays unchecked although its id begins project 12's.
        assertEquals("[{\"project_id\":\"12\",\"project_name\":\"将军路·悦府\"}]", shadowOf(choose).getResultIntent().getStringExtra("projects"));

    }

    @Test
    public void chooseProjectKeepsTheChoiceWhileTheListScrolls() throws Exception {
        agent("13700000013");
        ChooseProjectAct choose = open(ChooseProjectAct.class, "project_ids", "12,");
        ListView list = (ListView) choose.findViewById(R.id.choose_project_list_view);
        assertTrue(AppHost.waitFor(() -> list.getCount() == 20 && list.getChildCount() > 0, 5000));
        // Fewer child views than projects means rows are reused as the list scrolls.
        assertTrue(list.getChildCount() < 20);
        // 滚到底再滚回顶部：行被别的楼盘复用
        for (int dir : new int[]{1, -1}) {
            // Scrolls down in 40 px steps until the list can go no further, at most 100 steps,
            // then back up the same way.
            for (int n = 0; n < 100 && list.canScrollList(dir); n++) list.scrollListBy(dir * 40);
        }
        // Back at the top, the checked project must still be the only one checked.
        assertEquals(0, list.getFirstVisiblePosition());
        choose.actionChooseDone(null);
        assertTrue(choose.isFinishing()); // 不是“最多选择1个楼盘”
        assertEquals("[{\"project_id\":\"12\",\"project_name\":\"将军路·悦府\"}]", shadowOf(choose).getResultIntent().getStringExtra("projects"));
    }

    @Test
    public void purchaseHeaderCollapsesAndExpandsThePurchaseSection() throws Exception {
        agent("13700000014");
        String id = report("诸葛亮", "13700014001", "1", "widespread", "90-120㎡");
        CustomerDetailAct detail = open(CustomerDetailAct.class, "customer_id", id, "customer_state", "0");
        assertTrue(AppHost.waitFor(() -> "诸葛亮".equals(text(detail, R.id.customer_name)), 5000));
        detail.findViewById(R.id.btn_edit).performClick();
        CustomerEditAct edit = (CustomerEditAct) AppHost.next(5000);
        // The purpose header shows for a loaded customer, and each tap toggles the purchase
        // section.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.action_purpose).getVisibility());
        edit.findViewById(R.id.action_purpose).performClick();
        // One tap hides both the money and the widespread sections.
        assertEquals(View.GONE, edit.findViewById(R.id.customer_money_layout).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.customer_widespread_layout).getVisibility());
        edit.findViewById(R.id.action_purpose).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.customer_money_layout).getVisibility());
        // A second tap shows both sections again.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.customer_widespread_layout).getVisibility());
    }
}
