/*
 * Companion for activities that can be opened from a push notification; call onStart and onStop
 * from the matching Activity callbacks. onStart asks XGPushManager whether the start came from a
 * notification click; if so, it records that and parses the click's custom content to JSON.
 * onBackPressed then sends a screen opened this way to MainAct instead of plain back handling.
 */
package com.welvavo.agent.util;

import android.app.Activity;
import android.content.Intent;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.welvavo.agent.ui.MainAct;

import org.json.JSONObject;

/**
 * 可由信鸽通知直接打开的页面用：取通知的自定义内容，返回时回到首页
 */
public class XGViewHelper {

    private final Activity mActivity;

    /** 是否由信鸽通知打开 */
    private boolean openFromXg;

    public XGViewHelper(Activity activity) {
        mActivity = activity;
    }

    /** 在Activity.onStart中调用：由通知打开时返回通知的自定义内容，否则返回null */
    public JSONObject onStart() {
        XGPushClickedResult result = XGPushManager.onActivityStarted(mActivity);
        if (result == null) {
            return null;
        }
        // The flag is set here and never cleared, so it holds for the rest of this helper's life.
        openFromXg = true;
        return JSONUtil.toJsonObject(result.getCustomContent());
    }

    public void onStop() {
        XGPushManager.onActivityStoped(mActivity);
    }

    public boolean getOpenFromXgStatus() {
        return openFromXg;
    }

    /** 返回true时按默认返回处理；由通知打开时改为回到首页并返回false */
    public boolean onBackPressed() {
        if (!openFromXg) {
            return true;
        }
        Intent intent = new Intent(mActivity, MainAct.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing MainAct and removes the screens
        // above it, instead of creating a second MainAct.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mActivity.startActivity(intent);
        mActivity.finish();
        return false;
    }
}
