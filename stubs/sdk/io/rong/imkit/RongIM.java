// Stand-in for the RongCloud IM kit's RongIM: there is no chat server here, so connect always reports a network error.
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;

public class RongIM {

    public static void init(Context context) {
    }

    /** 没有融云服务器可连，在主线程回调 onError */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE));
    }
}
