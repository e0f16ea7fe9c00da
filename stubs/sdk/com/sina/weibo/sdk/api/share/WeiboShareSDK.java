// Stand-in for the Weibo SDK's WeiboShareSDK: its client keeps the last request in lastRequest (no Weibo app here).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

public class WeiboShareSDK {

    /** 最近一次 sendRequest 收到的请求 */
    public static volatile SendMessageToWeiboRequest lastRequest;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
                lastRequest = request;
                return true;
            }
        };
    }
}
