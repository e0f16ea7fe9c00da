/*
 * Daily sign-in screen: it loads the user's name, points and avatar, and the sign-in calendar, in
 * two independent token requests. The calendar is drawn first with an empty date list, then drawn
 * again once the calendar response fills mCalendarList and sets is_sign_in, which also sets the
 * button text. Pressing sign in while is_sign_in is 0 flips the button at once and posts the
 * sign-in; on success initData runs again, rebuilding the list and repeating both requests.
 * Exchange gift just returns RESULT_OK to the caller.
 */
package com.welvavo.agent.ui.new_activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.ui.calendar.DPCManager;
import com.welvavo.agent.ui.calendar.DPDecor;
import com.welvavo.agent.ui.calendar.DatePicker;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到
 **/
public class SignInActivity extends BaseAct implements View.OnClickListener {
    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.bt_sign_in)
    private Button sign_in;
    @ViewInject(id = R.id.ll_exchange_gift)
    private LinearLayout exchange_gift;
    @ViewInject(id = R.id.tv_user_name)
    private TextView user_name;
    @ViewInject(id = R.id.iv_user_icon)
    private ImageView user_icon;
    @ViewInject(id = R.id.tv_total_point)
    private TextView total_point;
    private DisplayImageOptions dio;
    /**
     * Assigned in initView from the layout; initCalendar relies on it, so initView must run before
     * initData.
     */
    public DatePicker mDatePicker;
    private DPCManager dpcManager;
    /**
     * Sign-in date strings from the server, passed to DPCManager.setDecorBG; recreated in each
     * initData, so repeated loads don't keep old dates.
     */
    private ArrayList<String> mCalendarList;
    private String userScore;
    /**
     * 0 means not yet signed in, 1 means signed in; only 0 lets the button send a request.
     */
    private int is_sign_in = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_sign_in);
        mDatePicker = (DatePicker) findViewById(R.id.my_datepicker);
    }

    @Override
    protected void initData() {
        int r = getResources().getDimensionPixelSize(R.dimen.main_menu);
        dio = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(r)).cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.pho_setting_head).showImageOnFail(R.drawable.pho_setting_head)
                .showImageOnLoading(R.drawable.pho_setting_head).cacheOnDisk(true).build();
        mCalendarList = new ArrayList<String>();
        getUserInfo();
        getCalendar();
        // Draws the current month right away with the still-empty list; getCalendar draws it again
        // when its data arrives.
        initCalendar();
    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        exchange_gift.setOnClickListener(this);
        sign_in.setOnClickListener(this);
    }

    private void showSignIn(int is_sign) {
        if (is_sign == 1) {
            sign_in.setText("已签到");
        } else {
            sign_in.setText("签到");
        }
    }

    private void getUserInfo() {
        AjaxParams params = HttpParamsBuilder.begin().addToken().end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                user_name.setText(resp.optString("name"));
                userScore = resp.optString("point_balance");
                total_point.setText(userScore);
                String url = resp.optString("icon");
                if (StringUtil.isNotEmpty(url)) {
                    ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/fangduoduo" + url, user_icon, dio);
                } else {
                    user_icon.setImageResource(R.drawable.pho_setting_head);
                }
            }
        }).canCancel(false).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/user/queryUserInfo", params);
    }

    private void getCalendar() {
        AjaxParams params = HttpParamsBuilder.begin().addToken().end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // optInt yields 0 when the key is absent, which leaves the button able to sign in.
                is_sign_in = resp.optInt("is_sign_in");
                JSONArray array = resp.optJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    String s;
                    try {
                        // An entry without "sign_in_date" is skipped with a printed stack trace,
                        // and the rest still load.
                        s = array.getJSONObject(i).getString("sign_in_date");
                        mCalendarList.add(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showSignIn(is_sign_in);
                initCalendar();
            }
        }).canCancel(false).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/user/signInCalendar", params);
    }

    private void initCalendar() {
        dpcManager = DPCManager.getInstance();
        // Clears the manager's cached dates before the decor dates are set, so each call starts
        // from mCalendarList alone.
        dpcManager.clearnDATE_CACHE();
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, e.g. March is 2 + 1 = 3.
        int mMonth = c.get(Calendar.MONTH) + 1;
        dpcManager.setDecorBG(mCalendarList);
        mDatePicker.setDate(mYear, mMonth);
        mDatePicker.setLeftTitle(mYear + " 年 " + mMonth + " 月");

        mDatePicker.setDPDecor(new DPDecor() {
            @Override
            public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sign_in);
                int Width = rect.right - rect.left;
                int Height = rect.bottom - rect.top;

                // Centres the stamp horizontally and aligns it to the cell bottom, then shifts it
                // 10 px right and 20 px up. A 100x80 cell with a 40x30 bitmap gives mW 30 and mH
                // 50, so the stamp is drawn at left+40, top+30.
                int mW = (Width - bitmap.getWidth()) / 2;
                int mH = Height - bitmap.getHeight();

                canvas.drawBitmap(bitmap, rect.left + mW + 10, rect.top + mH - 20, paint);
            }
        });
    }

    @Override
    public void onThemeSwitch(int index) {

    }

    private void signIn() {
        AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ToastUtil.show(SignInActivity.this, "签到成功");
                // Reloading everything picks up the new point balance and the stamped date.
                initData();
            }
        }).canCancel(false).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/user/signIn", ajaxParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.bt_sign_in:
                if (is_sign_in == 0) {
                    // Set before the request, so a second tap while the request is pending sends
                    // nothing.
                    is_sign_in = 1;
                    showSignIn(is_sign_in);
                    signIn();
                }
                break;
            case R.id.ll_exchange_gift:
                // Returns RESULT_OK without data, and the caller decides what follows.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }

    }
}
