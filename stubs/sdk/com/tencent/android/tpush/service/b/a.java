// Stand-in for an obfuscated XG push SDK internal (its message manager) that ReportTask calls: only logs.
package com.tencent.android.tpush.service.b;

import android.content.Context;
import android.util.Log;

public class a {

    public static void access$5200(a manager, Context context, Object data) {
        Log.i("MessageManager", "report type 1");
    }

    public static void access$5700(a manager, Context context, long id) {
        Log.i("MessageManager", "report type 2");
    }
}
