/*
 * Process-wide hook for uncaught exceptions. init remembers the previous default handler and
 * installs the singleton in its place. Each crash is then logged with the version name and thread
 * name before being passed on to the remembered handler, so that handler's normal handling still
 * runs.
 */
package com.welvavo.agent.util;

import android.content.Context;
import android.util.Log;

/**
 * 捕获未处理的异常：记录日志后交给系统默认的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;

    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        // This must be read before setDefaultUncaughtExceptionHandler replaces it, or the previous
        // handler is lost.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.e(TAG, "版本" + AppUtil.getVersionName(mContext) + "，线程" + thread.getName() + "崩溃：\n"
                + Log.getStackTraceString(ex));
        // This is null when no default handler existed before init; in that case the exception is
        // only logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
