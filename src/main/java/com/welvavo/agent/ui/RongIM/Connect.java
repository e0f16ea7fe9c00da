/*
 * Starts a RongIM connection with the given token. The callback only logs the result: token
 * rejected, connected with a user id, or an error code. Nothing is returned, so the caller cannot
 * wait for or react to the result.
 */
package com.welvavo.agent.ui.RongIM;

import android.content.Context;

import com.welvavo.agent.util.LogUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 用token连接融云服务器
 */
public class Connect {

    public static void connectIM(Context context, String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                LogUtil.i("Connect", "融云token无效");
            }

            @Override
            public void onSuccess(String userId) {
                LogUtil.i("Connect", "融云连接成功:" + userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtil.i("Connect", "融云连接失败:" + errorCode);
            }
        });
    }
}
