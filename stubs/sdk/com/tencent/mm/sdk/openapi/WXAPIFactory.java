// Stand-in for the WeChat SDK's WXAPIFactory: its client keeps the last request in lastReq (no WeChat app here; WeChat reports back through a WXEntryActivity this app has none of).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    /** 最近一次 sendReq 收到的请求 */
    public static volatile SendMessageToWX.Req lastReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                lastReq = req;
                return true;
            }
        };
    }
}
