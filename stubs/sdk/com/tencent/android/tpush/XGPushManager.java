// Stand-in for the XG push SDK's XGPushManager: registers without a push service, and deliver() hands the app a notification the way the service would.
package com.tencent.android.tpush;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class XGPushManager {

    static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    static final String EXTRA_FROM_PUSH = "tag.tpush.NOTIFIC";
    static final String EXTRA_TITLE = "tpush.title";
    static final String EXTRA_CONTENT = "tpush.content";
    static final String EXTRA_CUSTOM_CONTENT = "tpush.custom_content";
    static final String EXTRA_ACTIVITY = "tpush.activity";
    private static final String CHANNEL_ID = "xg_push";
    private static int notificationId;

    /** token 由包名与账号决定，在主线程回调 onSuccess */
    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        // Never calls onFail and contacts no push service here; the XG SDK gets its token from its
        // servers and can report a failure.
        String token = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + account)
                .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(token, 0));
    }

    public static void unregisterPush(Context context, XGIOperateCallback callback) {
        // Always succeeds here; the XG SDK can report a failure through onFail.
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(null, 0));
    }

    /** activity 由通知打开时返回该通知（每个 intent 只返回一次），否则返回 null */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !intent.getBooleanExtra(EXTRA_FROM_PUSH, false)) {
            return null;
        }
        intent.removeExtra(EXTRA_FROM_PUSH);
        return new XGPushClickedResult(intent);
    }

    public static void onActivityStoped(Activity activity) {
    }

    /**
     * 代替信鸽服务投递一条通知：在通知栏显示（点击即打开 activityClassName，intent 带上自定义内容），
     * 并以 FEEDBACK 广播交给应用在清单中声明的 XGPushBaseReceiver。
     */
    public static void deliver(Context context, String title, String content, String activityClassName,
                               String customContentJson) {
        Intent open = new Intent().setClassName(context, activityClassName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_FROM_PUSH, true)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_CONTENT, content)
                .putExtra(EXTRA_CUSTOM_CONTENT, customContentJson)
                .putExtra(EXTRA_ACTIVITY, activityClassName);
        int id = ++notificationId;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "XG push",
                NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(id, new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
        context.sendBroadcast(new Intent(ACTION_FEEDBACK).setPackage(context.getPackageName()).putExtras(open));
    }
}
