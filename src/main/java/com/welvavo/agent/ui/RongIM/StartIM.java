/*
 * Every call, from any screen, just raises the same toast on the activity passed in.
 */
package com.welvavo.agent.ui.RongIM;

import android.app.Activity;

import com.welvavo.agent.util.ToastUtil;

/**
 * 在线咨询入口：聊天服务未接入，只提示暂不可用
 */
public class StartIM {

    public static void startIM(Activity activity) {
        ToastUtil.show(activity, "在线咨询暂不可用");
    }
}
