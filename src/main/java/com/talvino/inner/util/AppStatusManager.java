/*
 * Process-wide singleton holding one status value, read and written through plain accessors.
 */
package com.talvino.inner.util;

/**
 * 记录 APP 运行状态: 0 表示进程被系统回收后重建(需要从启动页重新开始), 1 表示正常启动.
 * LoadingActivity 启动时置为 1.
 */
public class AppStatusManager {
    private static volatile AppStatusManager instance;
    /**
     * Starts at 0 in every new process, including one the system recreates.
     */
    private int appStatus = 0;

    private AppStatusManager() {
    }

    public static AppStatusManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, the
        // inner one stops two threads from building separate instances, and volatile publishes the
        // constructed object.
        if (instance == null) {
            synchronized (AppStatusManager.class) {
                if (instance == null) {
                    instance = new AppStatusManager();
                }
            }
        }
        return instance;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
