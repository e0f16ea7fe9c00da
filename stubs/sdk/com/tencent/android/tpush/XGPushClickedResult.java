// Stand-in for the XG push SDK's XGPushClickedResult: the notification that opened an activity.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushClickedResult {

    private final String customContent;

    XGPushClickedResult(Intent intent) {
        customContent = intent.getStringExtra(XGPushManager.EXTRA_CUSTOM_CONTENT);
    }

    public String getCustomContent() {
        return customContent;
    }
}
