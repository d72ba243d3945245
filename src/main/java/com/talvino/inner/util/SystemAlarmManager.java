/*
 * Sends alarms to the HTTP server's /alarm endpoint through the shared OkHttp client. The
 * missing-meta alarm is sent at once at LEVEL_ERROR. The disconnect alarm, carrying the IP, is
 * scheduled on a main-looper Handler 60 seconds out, and clearAlarmMsg cancels it if the
 * connection recovers first. At most one disconnect alarm is pending, because each new report
 * cancels the previous one before scheduling.
 */
package com.talvino.inner.util;

import android.os.Handler;
import android.os.Looper;

import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.request.OkHttpClientHelper;
import com.talvino.inner.bridge.http.AppOkHttpUtils;
import com.talvino.inner.constant.APPConfiguration;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 系统告警: 消息内容缺失、长连接断开时向告警接口(HTTP 服务器的 /alarm)上报.
 * 断开告警延迟发出, 在此之前连接恢复(clearAlarmMsg)则不再上报.
 */
public class SystemAlarmManager {
    private static final String ALARM_PATH = "/alarm";
    private static final String ALARM_NO_TCP_DISCONNECT = "1001";
    private static final String ALARM_NO_META_NULL = "1002";
    private static final String LEVEL_WARN = "2";
    private static final String LEVEL_ERROR = "1";
    /**
     * 60 × 1000 = 60,000 ms between the disconnect report and the alarm.
     */
    private static final long DISCONNECT_DELAY = 60 * 1000;

    /**
     * volatile so double-checked locking publishes a fully built instance.
     */
    private static volatile SystemAlarmManager instance;
    private final L l = new L(SystemAlarmManager.class.getSimpleName());
    /**
     * The delayed runnable runs on the main thread, but post() only enqueues the call, so no
     * network I/O happens there.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the last scheduled runnable. It is not cleared once the runnable fires, and
     * removeCallbacks then finds nothing to remove.
     */
    private Runnable mPendingDisconnect;

    private SystemAlarmManager() {
    }

    public static SystemAlarmManager getInstance() {
        if (instance == null) {
            synchronized (SystemAlarmManager.class) {
                if (instance == null) {
                    instance = new SystemAlarmManager();
                }
            }
        }
        return instance;
    }

    /**
     * 多媒体消息缺少内容描述
     */
    public void postMetaNullMsg() {
        post(ALARM_NO_META_NULL, LEVEL_ERROR, "multimedia message without meta", "");
    }

    /**
     * 长连接断开: 延迟上报, 期间恢复则取消
     */
    public synchronized void postTcpDisConnectMsg(final String ip) {
        // Repeated reports restart the window. A disconnect at 0 s and another at 30 s give a
        // single alarm at 90 s, carrying the second IP.
        clearAlarmMsg();
        mPendingDisconnect = new Runnable() {
            @Override
            public void run() {
                post(ALARM_NO_TCP_DISCONNECT, LEVEL_WARN, "tcp disconnected", ip);
            }
        };
        mHandler.postDelayed(mPendingDisconnect, DISCONNECT_DELAY);
    }

    /**
     * 连接已恢复: 取消还未发出的断开告警
     */
    public synchronized void clearAlarmMsg() {
        // Synchronized with postTcpDisConnectMsg, so a cancel cannot interleave with scheduling a
        // replacement.
        if (mPendingDisconnect != null) {
            mHandler.removeCallbacks(mPendingDisconnect);
            mPendingDisconnect = null;
        }
    }

    private void post(String alarmNo, String level, String message, String ip) {
        String url = APPConfiguration.getServerHttpUrl() + ALARM_PATH;
        try {
            OkHttpClientHelper.getInstance().getOkHttpClient()
                    .newCall(AppOkHttpUtils.requestAsyncPostToAlramMessage(url, alarmNo, level, message, ip))
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            l.i("alarm post failed: " + e.getMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // Closing the response releases the connection; the body is not read.
                            response.close();
                        }
                    });
        } catch (Exception e) {
            // A failure building the URL or request is logged here and never reaches the caller.
            l.e("alarm post error: " + e.getMessage());
        }
    }
}
