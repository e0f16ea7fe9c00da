// Stand-in for the WeChat SDK's IWXAPIEventHandler: what the app's WXEntryActivity is told by WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
