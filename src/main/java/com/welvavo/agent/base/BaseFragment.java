/*
 * Base for fragments that builds its view in a fixed order: the subclass inflates it in initView,
 * the afinal injector fills @ViewInject fields from that view, and then initData and initEvent
 * run. So initData and initEvent may use injected fields, while initView may not. getContext
 * returns the host activity, and the startActivity helpers build an explicit Intent from it.
 */
package com.welvavo.agent.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.tsz.afinal.FinalActivity;

public abstract class BaseFragment extends Fragment implements IThemeListener {

    /** 当前Fragment类名 */
    protected String TAG = this.getClass().getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = this.initView(inflater, container, savedInstanceState);
        // Injection needs the inflated view, so it must come after initView and before anything
        // that reads injected fields.
        FinalActivity.initInjectedView(this, view);
        this.initData();
        this.initEvent();
        return view;
    }

    /** 初始化布局 */
    protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** 初始化数据 */
    protected abstract void initData();

    /** 初始化事件监听 */
    protected abstract void initEvent();

    /** 刷新页面，由子类按需实现 */
    public void refreshView() {
    }

    /** support-v4 19.1.0的Fragment没有getContext() */
    public Context getContext() {
        // Returns null before the fragment is attached and after it is detached, the same as
        // getActivity.
        return getActivity();
    }

    /** start a new activity */
    public void startActivity(Class<? extends Activity> desClass) {
        startActivity(new Intent(getActivity(), desClass));
    }

    /** start a new activity with bundle */
    public void startActivity(Class<? extends Activity> desClass, Bundle bundle) {
        Intent intent = new Intent(getActivity(), desClass);
        // The bundle's entries are copied into the intent's extras before it is started.
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
