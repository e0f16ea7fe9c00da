// Stand-in for the XG push SDK's XGPushShowedResult: a notification that was shown, as the app's receiver gets it.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushShowedResult {

    /**
     * Title and content only feed toString here; the XG SDK class also has getTitle and
     * getContent.
     */
    private final String title;
    private final String content;
    private final String customContent;
    private final String activity;

    XGPushShowedResult(Intent intent) {
        title = intent.getStringExtra(XGPushManager.EXTRA_TITLE);
        content = intent.getStringExtra(XGPushManager.EXTRA_CONTENT);
        customContent = intent.getStringExtra(XGPushManager.EXTRA_CUSTOM_CONTENT);
        activity = intent.getStringExtra(XGPushManager.EXTRA_ACTIVITY);
    }

    public String getCustomContent() {
        return customContent;
    }

    public String getActivity() {
        return activity;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult [title=" + title + ", content=" + content + ", customContent=" + customContent
                + ", activity=" + activity + "]";
    }
}
