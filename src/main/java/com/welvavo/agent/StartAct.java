/*
 * Launch screen that picks the next screen and restores the signed-in user from saved preferences.
 * initData posts a message to the handler, and the handler starts the guide or the countdown
 * screen and always finishes this activity.
 */
package com.welvavo.agent;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;

import com.umeng.analytics.MobclickAgent;
import com.welvavo.agent.base.App;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.entity.User;
import com.welvavo.agent.ui.GuideAct;
import com.welvavo.agent.ui.new_activity.CountSecondAct;
import com.welvavo.agent.util.AppUtil;
import com.welvavo.agent.util.CustomHandler;
import com.welvavo.agent.util.DataConfigUtil;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;

public class StartAct extends BaseAct {
    /**
     * Message 1 opens the guide and message 2 opens the countdown screen. Any other value starts
     * nothing but still finishes.
     */
    private CustomHandler mHandler = new CustomHandler(this) {
        @Override
        protected void handleCustomMessage(Message msg) {
            switch (msg.what) {
                case 1: // version update, first welcome
                    startActivity(GuideAct.class);
                    break;

                case 2: // welcome again
                    startActivity(CountSecondAct.class);
                    break;

            }
            finish();
        }

    };

    private SharedPreferences preferences;

    /**
     * Delay in milliseconds before a returning user moves on to the countdown screen.
     */
    public static final int INTERVAL = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resets the app-wide activity stack before the base onCreate runs, so this screen starts
        // from an empty stack.
        App.getInstance().activityStack.clear();
        App.getInstance().activityStackIndex = 0;
        MobclickAgent.setDebugMode(false);
        MobclickAgent.openActivityDurationTrack(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_start);
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initData() {
        // cache the screen size
        AppUtil.getScreenSize(this);
        // Configuration is requested only while DataConfigUtil.hasLoad is false.
        if (!DataConfigUtil.hasLoad) {
            LogUtil.i(TAG, "请求配置数据");
            DataConfigUtil.load(this, null);
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean firstStartApp = preferences.getBoolean("first_open_app", true); // default is true
        // Code version of historical records
        int my_version_code = preferences.getInt("my_version_code", -1);
        int now_version_code = AppUtil.getVersionCode(this);


        // A stored code of -1 (none saved) skips the update branch. For example, stored 5 with
        // installed 6 sends message 1 at once, while stored 6 with installed 6 falls through to
        // the first-open check.
        if (my_version_code != -1 && my_version_code < now_version_code) { // version updated
            mHandler.obtainMessage(1).sendToTarget();
        } else {
            if (firstStartApp) { // if is first open, show welcome; if not, continue after a delay
                mHandler.obtainMessage(1).sendToTarget();
            } else {
                // Returning users get message 2 after INTERVAL, so the start layout stays visible
                // for about two seconds.
                Message msg = mHandler.obtainMessage(2);
                mHandler.sendMessageDelayed(msg, INTERVAL);
            }
        }

        User user = App.getInstance().appData.user;
        String token = user.getToken();
        // When the in-memory user has no token, the saved token, id and name are copied onto it,
        // and any of these may be null.
        if (StringUtil.isEmpty(token)) {
            String savedToken = preferences.getString("token", null);
            String user_id = preferences.getString("user_id", null);
            String user_name = preferences.getString("user_name", null);


            user.setToken(savedToken);
            user.setUser_id(user_id);
            user.setUser_name(user_name);
        }
    }

    @Override
    public void onThemeSwitch(int theme) {
    }

}
