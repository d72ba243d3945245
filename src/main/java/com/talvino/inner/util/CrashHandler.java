/*
 * Process-wide uncaught exception handler. init() remembers the current default handler and
 * installs this one. On a crash it logs the thread name, device, SDK level and stack trace, then
 * passes the crash on to the previous handler or kills the process.
 */
package com.talvino.inner.util;

import android.content.Context;
import android.os.Build;

import com.prirator.android.lib.capability.log.L;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理: 打印异常堆栈, 并把异常和设备信息写入日志.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private final L l = new L(CrashHandler.class.getSimpleName());
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A repeated init() would find this handler already installed; skipping it keeps the first
        // previous handler and stops the handler from calling itself.
        if (previous != this) {
            mDefaultHandler = previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        try {
            StringWriter writer = new StringWriter();
            ex.printStackTrace(new PrintWriter(writer));
            // Any failure while logging is swallowed, so the crash still reaches the previous
            // handler or the process exit.
            l.e("crash in thread " + thread.getName() + ", " + Build.MANUFACTURER + " " + Build.MODEL
                    + " sdk " + Build.VERSION.SDK_INT + "\n" + writer);
        } catch (Throwable ignore) {
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // With no previous handler, the process is ended directly.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
