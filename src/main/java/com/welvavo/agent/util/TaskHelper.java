/*
 * Ends activities and optionally starts others: toNewTask replaces the current task through intent
 * flags, and finishAffinity closes activities through the platform or through App's activityStack.
 */
package com.welvavo.agent.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

import com.welvavo.agent.R;
import com.welvavo.agent.base.App;

/**
 * @Description 启动新任务并关闭原任务
 */
public class TaskHelper {

    public static void toNewTask(Activity c, Intent intent) {
        // CLEAR_TASK takes effect only together with NEW_TASK; the pair clears the task and starts
        // the intent as its root.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
        c.overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    public static void finishAffinity(Activity c, Intent intent) {
        // API 16 and above use ActivityCompat.finishAffinity; older versions walk App's stack
        // instead. The intent is started afterwards, and null means finish only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityCompat.finishAffinity(c);
        } else {
            closeActivityStack();
        }
        if (intent != null) {
            c.startActivity(intent);
        }
    }

    public static void finishAffinity() {
        closeActivityStack();
    }

    private static void closeActivityStack() {
        SparseArray<Activity> stack = App.getInstance().activityStack;
        // Walks keys 0 through activityStackIndex inclusive. Absent keys yield null and are
        // skipped, as are activities already finishing.
        final int end = App.getInstance().activityStackIndex + 1;
        for (int i = 0; i < end; i++) {
            Activity act = stack.get(i);
            if (act != null && !act.isFinishing()) {
                act.finish();
            }
        }
    }
}
