/*
 * Thin wrappers over android.util.Log that all check one shared switch; String.valueOf turns a
 * null message into the text "null".
 */
package com.welvavo.agent.util;

import android.util.Log;

/**
 * 日志工具类，isDebug为false时不输出
 */
public class LogUtil {

    /**
     * The switch is public and mutable, so setting it to false silences every later call from all
     * classes.
     */
    public static boolean isDebug = true;

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (isDebug) Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (isDebug) Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }
}
