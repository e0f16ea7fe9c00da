// Stand-in for the WeChat SDK's BaseReq: a request that WeChat sends to the app.
package com.tencent.mm.sdk.openapi;

public class BaseReq {

    public String transaction;
}
