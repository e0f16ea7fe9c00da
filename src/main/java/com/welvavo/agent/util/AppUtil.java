/*
 * Static helpers for device and package facts: converting dp to pixels, finding a process name by
 * pid, recording the screen size into the shared ApplicationData singleton, and reading this app's
 * version code and name. The version readers return a fallback value instead of throwing when the
 * package lookup fails.
 */
package com.welvavo.agent.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.welvavo.agent.data.ApplicationData;

public class AppUtil {

    private static final String TAG = "AppUtil";

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5f before the int cast rounds to the nearest pixel instead of truncating. For
        // example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5, where a plain cast
        // would give 4.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 根据pid取进程名，找不到时返回null */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only processes that the system reports as running are scanned; when no pid matches, the
        // loop falls through to null.
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    /** 读取屏幕宽高，存入ApplicationData */
    public static void getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A width of 0 in this data is treated by ConfirmDialog as not yet recorded, and
        // ConfirmDialog then calls this method to fill it in.
        ApplicationData.getInstance().setWidth(dm.widthPixels);
        ApplicationData.getInstance().setHeight(dm.heightPixels);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.w(TAG, e.toString());
            // 0 is the fallback for an unknown version, so callers always get a number instead of
            // an exception.
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.w(TAG, e.toString());
            return "";
        }
    }
}
