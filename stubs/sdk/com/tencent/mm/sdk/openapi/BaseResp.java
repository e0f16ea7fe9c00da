// Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request of the app.
package com.tencent.mm.sdk.openapi;

public class BaseResp {

    public interface ErrCode {
        /**
         * Only success is named here; the WeChat SDK also names failure codes such as user cancel.
         */
        int ERR_OK = 0;
    }

    public int errCode;
    public String transaction;
}
