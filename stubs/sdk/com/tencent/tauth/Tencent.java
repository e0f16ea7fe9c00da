// Stand-in for the QQ SDK's Tencent: keeps the last QQ/Qzone share in a static field and reports it complete on the main thread (no QQ app here).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Tencent {

    /** 最近一次分享到 QQ / QQ 空间的参数 */
    public static volatile Bundle lastQQShare;
    public static volatile Bundle lastQzoneShare;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastQQShare = params;
        complete(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        lastQzoneShare = params;
        complete(listener);
    }

    /** 分享结果已由 share 方法直接回调，这里不再有结果可取 */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void complete(IUiListener listener) {
        // onComplete always receives an empty JSONObject here, while the QQ SDK passes on the
        // response that QQ returned.
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(new JSONObject()));
    }
}
