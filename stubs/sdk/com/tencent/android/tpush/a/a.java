// Stand-in for an obfuscated XG push SDK internal (its logger) that ReportTask calls: writes a log line.
package com.tencent.android.tpush.a;

import android.util.Log;

public class a {

    public static void h(String tag, String msg) {
        Log.w(tag, msg);
    }
}
