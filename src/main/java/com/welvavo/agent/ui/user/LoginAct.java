/*
 * Signs a user in by phone number and password and then sets up the session. actionLogin validates
 * the fields, posts them with the stored location, and on success hands the response to
 * saveUserInfo. saveUserInfo stores the token, name and id in default preferences, in UserConfig
 * and in the in-memory App user, connects the IM client when an IM token comes back, and registers
 * for push, reporting the push token to the server. After saving, the screen either starts MainAct
 * or returns RESULT_OK to its caller, depending on the token_error extra.
 */
package com.welvavo.agent.ui.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.entity.User;
import com.welvavo.agent.ui.MainAct;
import com.welvavo.agent.ui.RongIM.Connect;
import com.welvavo.agent.ui.RongIM.UserConfig;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.widget.ThemeButton;
import com.welvavo.agent.widget.ThemeTextView;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class LoginAct extends BaseAct implements View.OnFocusChangeListener, View.OnClickListener {

    @ViewInject(id = R.id.top_title)
    private ThemeTextView top_title;
    @ViewInject(id = R.id.ic_username)
    private ImageView ic_username;
    @ViewInject(id = R.id.edit_username)
    private EditText edit_username;
    @ViewInject(id = R.id.ic_pwd)
    private ImageView ic_pwd;
    @ViewInject(id = R.id.edit_password)
    private EditText edit_password;
    @ViewInject(id = R.id.btn_login)
    private ThemeButton btn_login;
    @ViewInject(id = R.id.btn_to_register)
    private ThemeButton btn_to_register;
    @ViewInject(id = R.id.forget_pwd)
    private TextView forget_pwd;
    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;

    /**
     * Reapplies the theme to the title and buttons; the register button's text color is set
     * separately because it follows the theme color directly.
     */
    @Override
    public void onThemeSwitch(int index) {
        top_title.switchTheme(index);
        btn_login.switchTheme(index);
        btn_to_register.switchTheme(index);
        btn_to_register.setTextColor(ThemeScheme.getThemeColor(this));
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initData() {
        top_title.setText(R.string.login);
        btn_to_register.setTextColor(ThemeScheme.getThemeColor(this));
    }

    @Override
    protected void initEvent() {
        edit_username.setOnFocusChangeListener(this);
        edit_password.setOnFocusChangeListener(this);
        btn_back.setOnClickListener(this);
        btn_back.setVisibility(View.VISIBLE);
        forget_pwd.setOnClickListener(this);
    }

    /**
     * Checks run in order and stop at the first failure: empty phone, phone format, empty
     * password, then a minimum length of 6; for example a trimmed password "12345" is rejected
     * with pwd_len_error.
     */
    public void actionLogin(View v) {
        String username = edit_username.getText().toString().trim();
        String password = edit_password.getText().toString().trim();
        if (ViewHelper.isWidgetEmpty(this, edit_username, "请输入手机号")) {
            return;
        }
        if (!ViewHelper.isMobileNO(username)) {
            ToastUtil.show(this, "手机号码格式不正确");
            return;
        }
        if (ViewHelper.isWidgetEmpty(this, edit_password, "请输入密码")) {
            return;
        }
        if (password.length() < 6) {
            ToastUtil.show(this, R.string.pwd_len_error);
            return;
        }

        // Constant.lat and Constant.lng are sent as they currently are, whatever location was last
        // stored there.
        AjaxParams ajaxParams = HttpParamsBuilder
                .begin()
                .add("tel", username)
                .add("password", password)
                .add("lat", Constant.lat)
                .add("lng", Constant.lng)
                .end();
        // canCancel(false) keeps the user from cancelling the request while the login is in
        // progress.
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                LogUtil.i(TAG, "登录返回数据已接收");
                saveUserInfo(LoginAct.this, resp);
                // token_error marks a login that was opened because the session was rejected; then
                // MainAct is started, otherwise the caller receives loginSuccess=true with
                // RESULT_OK.
                boolean token_error = getIntent().getBooleanExtra("token_error", false);
                if (token_error) {
                    startActivity(MainAct.class);
                } else {
                    Intent data = new Intent();
                    data.putExtra("loginSuccess", true);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        })
                .canCancel(false)
                .sendRequest("http://203.0.113.10:8080/agent/rest/user/login", ajaxParams);
    }

    /**
     * The login screen is finished so back from registration does not return here.
     */
    public void actionToRegister(View view) {
        startActivity(RegisterAct.class);
        finish();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.edit_username:
                // The field icon shows its selected state only while its field has focus.
                ic_username.setSelected(hasFocus);
                break;
            case R.id.edit_password:
                ic_pwd.setSelected(hasFocus);
                break;
        }
    }

    /**
     * Missing keys become empty strings through optString, so empty values are stored rather than
     * skipped.
     */
    public static void saveUserInfo(final Context context, JSONObject resp) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String token = resp.optString("token");
        String user_name = resp.optString("user_name");
        String user_id = resp.optString("user_id");
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("token", token);
        editor.putString("user_name", user_name);
        editor.putString("user_id", user_id);
        // commit writes synchronously, so the preferences hold the new session before the calls
        // below run.
        editor.commit();

        UserConfig.setMemberId(context, user_id);
        UserConfig.setUserName(context, user_name);

        // Updating the shared App user lets the running process use the new token without reading
        // preferences again.
        User user = App.getInstance().appData.user;
        user.setToken(token);
        user.setUser_id(user_id);
        user.setUser_name(user_name);

        String rong = resp.optString("rongYunToken");
        // optString never returns null, so this effectively tests for a non-empty IM token; only
        // then is it stored and the IM connection opened.
        if (rong != null && rong.length() > 0) {
            UserConfig.setRongToken(context, rong);
            Connect.connectIM(context, rong);
        }

        // Push registration uses user_id as the account; on success the push token is sent to the
        // server with no dialog or toast, and a failed registration is ignored.
        XGPushManager.registerPush(context.getApplicationContext(), user_id, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object push_token, int arg1) {
                // A null push token is only logged and nothing is sent.
                if (null == push_token) {
                    LogUtil.i("XGPush", "push_token is null");
                } else {
                    AjaxParams params = HttpParamsBuilder
                            .begin()
                            .addToken()
                            .add("push_token", push_token)
                            .end();
                    new CommonHttp(context, new CommonHttp.HttpResultHandlerImpl() {
                        @Override
                        public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                        }
                    })
                            .showDialog(false)
                            .showToast(false)
                            .sendRequest("http://203.0.113.10:8080/agent/rest/brokers/savePushToken", params);
                }
            }

            @Override
            public void onFail(Object arg0, int arg1, String arg2) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_pwd:
                startActivity(ForgetPwdAct.class);
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
