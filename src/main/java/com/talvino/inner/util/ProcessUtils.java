/*
 * Queries ActivityManager about this app's own process and tasks: whether it is in the foreground,
 * in the background or running at all, and brings its task forward when it is not in the
 * foreground. Each check scans getRunningAppProcesses for an entry whose process name equals the
 * package name, so only the process named exactly after the package is matched. setTopApp builds
 * on isRunningForeground and then searches up to 100 running tasks for one whose top activity
 * belongs to this package.
 */
package com.talvino.inner.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;

import java.util.List;

public class ProcessUtils {

    /**
     * True only if the matching process has foreground importance; visible or service importance
     * counts as not in the foreground.
     */
    public static boolean isRunningForeground(Context ctx) {
        ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
            if (appProcess.processName.equals(ctx.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * 判断程序是否在后台运行
     */
    public static boolean isRunInBack(Context context) {
        // Starts as false, so a null process list or no matching process reports not in the
        // background.
        boolean isInBack = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningAppProcessInfos = activityManager
                .getRunningAppProcesses();
        if (runningAppProcessInfos == null) {
            return isInBack;
        }
        String name = context.getPackageName();
        for (RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfos) {
            if (runningAppProcessInfo.processName.equals(name)) {
                // Foreground gives false; foreground service, service, background and any other
                // value give true; visible and empty keep the earlier value, which stays false
                // unless an earlier matching entry set it.
                switch (runningAppProcessInfo.importance) {
                //前台可见
                    case RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
                        isInBack = false;
                        break;
                    case RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE:
                        isInBack = true;
                        break;
                    case RunningAppProcessInfo.IMPORTANCE_SERVICE:
                        isInBack = true;
                        break;
                //可见但不在前台,保持原值
                    case RunningAppProcessInfo.IMPORTANCE_VISIBLE:
                        break;
                //后台
                    case RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
                        isInBack = true;
                        break;
                //空进程,保持原值
                    case RunningAppProcessInfo.IMPORTANCE_EMPTY:
                        break;
                    default:
                        isInBack = true;
                        break;
                }

            }
        }
        return isInBack;
    }


    /**
     * <p>判断本app是否已运行
     * <p/>
     */
    public static boolean isAppRun(Context context) {
        // True whenever a process with the package name is listed, whatever its importance.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
            if (appProcess.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * 不在前台时,将本app的任务移到前台
     */
    public static void setTopApp(Context context) {
        boolean isRunFront = ProcessUtils.isRunningForeground(context);
        if (!(isRunFront)) {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Looks at no more than 100 tasks and moves the first whose top activity comes from
            // this package; if none matches, nothing happens.
            List<RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(100);
            for (RunningTaskInfo runningTaskInfo : runningTaskInfos) {
                String packName = runningTaskInfo.topActivity.getPackageName();
                if (packName.equals(context.getPackageName())) {
                    // Flags 0 means no extra move options.
                    activityManager.moveTaskToFront(runningTaskInfo.id, 0);
                    return;
                }
            }
        }
    }

}
