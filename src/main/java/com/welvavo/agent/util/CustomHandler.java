/*
 * Base Handler that holds its Activity only through a weak reference, so queued messages do not
 * keep the Activity alive. handleMessage drops a message when the Activity has been collected or
 * is finishing, and otherwise forwards it to the subclass's handleCustomMessage.
 */
package com.welvavo.agent.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用Activity的Handler：Activity已销毁或正在结束时丢弃消息。
 * 构造时Activity为null（如PointMallFragment在onAttach前创建）则不绑定，消息照常处理。
 */
public abstract class CustomHandler extends Handler {

    private final WeakReference<Activity> mActivity;

    public CustomHandler(Activity activity) {
        // A null field marks the handler as unbound, and handleMessage tests this to skip the
        // Activity check entirely.
        mActivity = activity == null ? null : new WeakReference<Activity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        if (mActivity != null) {
            Activity act = mActivity.get();
            if (act == null || act.isFinishing()) {
                return;
            }
        }
        handleCustomMessage(msg);
    }

    protected abstract void handleCustomMessage(Message msg);
}
