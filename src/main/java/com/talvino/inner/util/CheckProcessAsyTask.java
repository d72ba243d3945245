/*
 * Checks off the main thread whether the app's process is not in the foreground. The result is
 * delivered on the main thread to the listener, which must be set before execute(). The check
 * finds the running process whose name equals the package name and reads its importance.
 */
package com.talvino.inner.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import com.talvino.inner.application.TMApplication;

import java.util.List;

/**
 * 在后台线程检查 APP 是否已退到后台(没有前台界面), 结果在主线程回调: true 表示在后台
 */
public class CheckProcessAsyTask extends AsyncTask<String, Void, Boolean> {

    public interface IProcessCheckFinishedListener {
        void onProcessCheckFinished(boolean isInBackground);
    }

    private IProcessCheckFinishedListener mListener;

    public void setProcessCheckFinishedListener(IProcessCheckFinishedListener listener) {
        this.mListener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return isInBackground(TMApplication.getContext());
    }

    @Override
    protected void onPostExecute(Boolean isInBackground) {
        // With no listener set, the result is dropped.
        if (mListener != null) {
            mListener.onProcessCheckFinished(isInBackground);
        }
    }

    private static boolean isInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // If the service or the process list is unavailable, the flag kept in TMApplication is
        // used instead.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return TMApplication.isAppBackground;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(context.getPackageName())) {
                // Any importance other than IMPORTANCE_FOREGROUND, such as visible or service,
                // counts as background.
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // If the app's own process is not in the list, it is treated as background.
        return true;
    }
}
