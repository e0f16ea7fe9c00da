// Stand-in for the Weibo SDK's IWeiboShareAPI: the client the app registers and sends share requests through.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {

    boolean registerApp();

    boolean sendRequest(Activity activity, SendMessageToWeiboRequest request);
}
