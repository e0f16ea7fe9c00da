// Stand-in for the WeChat SDK's WXAPIFactory: its client keeps the last request in lastReq and, as WeChat does
// once a share is done, starts the app's <package>.wxapi.WXEntryActivity with the answer.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

    /** 最近一次 sendReq 收到的请求 */
    public static volatile SendMessageToWX.Req lastReq;

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                lastReq = req;
                // Always answers success at once; in the WeChat SDK the user can cancel the share.
                Intent answer = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity")
                        .putExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_OK)
                        .putExtra("_wxapi_baseresp_transaction", req.transaction)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (context.getPackageManager().resolveActivity(answer, 0) != null) {
                    context.startActivity(answer);
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // onReq is never called here; the WeChat SDK also passes on requests that WeChat
                // sends.
                if (!intent.hasExtra("_wxapi_baseresp_errcode")) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", -1);
                resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
