/*
 * Singleton that shows one download notification and updates its progress bar. showDownloadNotify
 * creates the shared NotificationManager and builder fields, and setNotifyProgress and
 * cancelNotify do nothing until it has run. On Android O and later a low-importance channel is
 * created first and the builder is bound to it; earlier versions pass an empty channel id. Every
 * post and cancel uses the same fixed id, so each update replaces the one notification.
 */
package com.talvino.inner.bridge.upgrade;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.talvino.inner.R;
import com.talvino.inner.application.TMApplication;

/**
 * 下载通知类
 *
 */
public class DownloadNotifyManager {

    /**
     * Passed to each notify and cancel, so updates overwrite a single notification instead of
     * stacking new ones.
     */
    private static final int DOWNLOAD_APP_NOTIFY_CODE = 0x20170001;
    private NotificationManager manager;

    /**
     * Rebuilt on every showDownloadNotify and reused by later progress and cancel calls.
     */
    NotificationCompat.Builder builder;

    private static final DownloadNotifyManager instance = new DownloadNotifyManager();

    private DownloadNotifyManager() {

    }

    public static DownloadNotifyManager getInstance() {
        return instance;
    }

    /**
     * 显示升级通知
     */
    public void showDownloadNotify() {
        // Fetched once from the application context and kept for later calls.
        if (manager == null)
            manager = (NotificationManager) TMApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        String id = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            id = "downloadId";
            CharSequence name = "麦通下载服务";
            int importance = NotificationManager.IMPORTANCE_LOW;
            // The platform keeps one channel per id, so calling this on each show does not add
            // duplicates.
            createNotificationChannel(TMApplication.getContext(), id, name.toString(), importance);
        }

        builder = new NotificationCompat.Builder(TMApplication.getContext(), id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.notify_aphla_small_icon);
        } else {
            builder.setSmallIcon(R.drawable.notify_small_icon);
        }
        builder.setLargeIcon(BitmapFactory.decodeResource(TMApplication.getContext().getResources(), R.mipmap.launcher_logo));
        builder.setContentTitle(TMApplication.getContext().getString(R.string.downloading));
        builder.setTicker(TMApplication.getContext().getString(R.string.downloading));
        // The first post has no progress bar; the setProgress below only appears with the next
        // notify, from setNotifyProgress.
        manager.notify(DOWNLOAD_APP_NOTIFY_CODE, builder.build());
        builder.setProgress(100, 0, false);
    }

    /**
     * 设置下载进度
     *
     * @param progress
     */
    public void setNotifyProgress(int progress) {
        if (builder != null && manager != null) {
            // Progress is a percentage against a fixed maximum of 100, e.g. 40 fills the bar to
            // 40%.
            builder.setProgress(100, progress, false);
            manager.notify(DOWNLOAD_APP_NOTIFY_CODE, builder.build());
            // The text is set after posting, so it becomes visible with the following notify call.
            builder.setContentText("已下载" + progress + "%");
        }
    }

    /**
     * 取消下载通知
     */
    public void cancelNotify() {
        if (manager != null && builder != null) {
            // Re-posts with the bar reset to zero, then removes the notification by the same id.
            builder.setProgress(100, 0, false);
            manager.notify(DOWNLOAD_APP_NOTIFY_CODE, builder.build());
            manager.cancel(DOWNLOAD_APP_NOTIFY_CODE);
        }
    }

    /**
     * NotificationChannel exists only from API 26, so this is only called inside the Android O
     * check.
     */
    private void createNotificationChannel(Context context, String id, String name, int importance) {
        NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
    }

}
