/*
 * FragmentActivity counterpart of BaseAct with the same contract: subclass hooks run as initView,
 * injection, initData and initEvent. After them the activity is entered in App's registry and
 * listens on the pre_theme preferences. A change to pre_theme_index is passed to onThemeSwitch and
 * to the title bar if present, and onDestroy reverses both registrations.
 */
package com.welvavo.agent.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;
import com.welvavo.agent.R;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.widget.ThemeRelativeLayout;

import net.tsz.afinal.FinalActivity;

public abstract class BaseFragmentAct extends FragmentActivity implements
        IThemeListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /** 当前Activity类名 */
    protected String TAG;

    /**
     * Key taken from App.activityStackIndex in onCreate and used to remove this same entry in
     * onDestroy.
     */
    private int stackIndex;

    private SharedPreferences themeSP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = this.getClass().getSimpleName();
        this.initView();
        // Runs after initView, so the layout it sets exists for injection, and before initData and
        // initEvent, so they see injected fields.
        FinalActivity.initInjectedView(this);
        this.initData();
        this.initEvent();
        stackIndex = App.getInstance().activityStackIndex++;
        App.getInstance().activityStack.put(stackIndex, this);
        LogUtil.i(TAG, TAG + " is onCreate---------");
        themeSP = this.getSharedPreferences("pre_theme", Context.MODE_PRIVATE);
        themeSP.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * 初始化布局，定义布局中需要初始的实体类
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化事件监听
     */
    protected abstract void initEvent();

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("pre_theme_index".equals(key)) {
            int themeIndex = sharedPreferences.getInt(key, 0);
            this.onThemeSwitch(themeIndex);
            ThemeRelativeLayout trl = (ThemeRelativeLayout) this.findViewById(R.id.top_title_layout);
            if (trl != null) {
                // Only a view with id top_title_layout gets the new index; a layout without one
                // just logs.
                trl.switchTheme(themeIndex);
            } else {
                LogUtil.i(TAG, "没有标题栏");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getInstance().activityStack.remove(stackIndex);
        LogUtil.i(TAG, TAG + " is onDestroy---------");
        themeSP.unregisterOnSharedPreferenceChangeListener(this);
    }

    /** start a new activity */
    public void startActivity(Class<? extends Activity> desClass) {
        Intent intent = new Intent(this, desClass);
        this.startActivity(intent);
    }

    /**
     * start a new activity with bundle
     */
    public void startActivity(Class<? extends Activity> desClass, Bundle bundle) {
        Intent intent = new Intent(this, desClass);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the session is reported here; unlike BaseAct, no page start or end is recorded
        // under TAG.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
