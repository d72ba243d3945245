/*
 * Keeps a home-screen widget showing a six-character key, refreshed at each wall-clock minute,
 * with a progress bar for how far the minute has run. onStartJob draws the current state, then
 * startTimer counts down to the next minute boundary; when that ends, handler message 1 starts a
 * Timer that fetches the key every 60 seconds and posts message 2, which restarts a 60.5-second
 * countdown and redraws. Widget edits go through the shared remoteViews field on the main thread,
 * and background threads only post messages. onDestroy resets the widget to its tap-to-refresh
 * state and nulls remoteViews, which makes late handler messages do nothing.
 */
package com.talvino.inner.appWidget;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.util.MicKeyUtils;
import com.talvino.inner.util.WidgetTimerUtils;

import java.util.Timer;
import java.util.TimerTask;

public class WidgetJobScheduler extends JobService {
    private String TAG = "WidgetJobScheduler";
    private Timer timer;
    private TimerTask task;
    private Timer killTimer;
    private TimerTask KillTask;
    private String mic_key;
    private RemoteViews remoteViews;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "===onStartJob===");
        // Clears timers left by an earlier start on this same service instance, so countdowns and
        // kill tasks don't run twice.
        cancelAllTimer();
        MicKeyUtils.getMicKey(this);
        remoteViews = new RemoteViews(getPackageName(), R.layout.mic_key_app_widget_provider);
        setMic_key(this);
        updateWidget(remoteViews);
        startTimer();
        // This bounds the job to one minute: the kill task then tells the scheduler the job is
        // done, and Android then destroys the service, so onDestroy tears down on the main thread.
        startKillTask(jobParameters);
        // Returning true tells the scheduler the work goes on after this method returns, so the
        // job stays active until jobFinished is called or the system stops it.
        return true;
    }


    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.d(TAG, "===onStopJob===");
        // Calls onDestroy directly to reset the widget and stop timers at once; returning false
        // asks the scheduler not to reschedule the stopped job.
        onDestroy();
        stopSelf();
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "===onCreate===");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "===onStartCommand===");
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "===onDestroy===");
        // Puts the widget back into its idle state: tap-to-refresh text and refresh icon shown;
        // key, progress bar and refreshing indicator hidden.
        if (remoteViews!=null){
            try {
                remoteViews.setTextViewText(R.id.mic_click_refrsh, getString(R.string.click_refresh));
                remoteViews.setViewVisibility(R.id.mic_progressbar_float, View.GONE);
                remoteViews.setViewVisibility(R.id.mic_text, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_has_refresh_lin, View.GONE);
                remoteViews.setViewVisibility(R.id.refresh_iv, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.mic_click_refrsh, View.VISIBLE);
                updateWidget(remoteViews);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Drops pending messages, such as the delayed message 5, so none of them redraw the widget
        // after this reset.
        handler.removeCallbacksAndMessages(null);
        cancelAllTimer();
        super.onDestroy();
        // Handler cases 2 to 5 check this for null, so a message that still arrives, such as one a
        // Timer thread posted just before its cancel, leaves the widget alone.
        remoteViews=null;
    }


    /**
     * Built without a Looper argument, so messages run on the thread that created the service, the
     * main thread. Codes: 1 minute boundary reached, 2 key fetched, 3 and 4 progress ticks, 5 end
     * of the refreshing indicator.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // The minute-by-minute fetch starts only once the countdown aligned to the
                    // wall clock has ended.
                    startGetKeyTask();
                    break;
                case 2:
                    if (remoteViews == null) return;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Restarts the 60.5-second countdown so the progress bar refills from the
                    // start of the new minute.
                    countDownTimer.start();
                    setMic_key(WidgetJobScheduler.this);
                    updateWidget(remoteViews);
                    break;
                case 3:
                    if (remoteViews == null) return;
                    long millisUntilFinished = (long) msg.obj;
                    // Turns elapsed milliseconds into a percentage plus 2; for example 30500
                    // elapsed gives 30500*100/60000 = 50 by integer division, plus 2 = 52.
                    remoteViews.setProgressBar(R.id.mic_progressbar_float, 100, (int) ((millisUntilFinished * 100) / 60000) + 2, false);
                    updateWidget(remoteViews);
                    break;
                case 4:
                    if (remoteViews == null) return;
                    long MillisUntilFinished = (long) msg.obj;
                    remoteViews.setProgressBar(R.id.mic_progressbar_float, 100, (int) ((MillisUntilFinished * 100) / 60000) + 2, false);
                    updateWidget(remoteViews);
                    break;
                case 5:
                    if (remoteViews==null){
                        return;
                    }
                    remoteViews.setViewVisibility(R.id.widget_has_refresh_lin, View.GONE);
                    remoteViews.setViewVisibility(R.id.refresh_iv, View.VISIBLE);
                    updateWidget(remoteViews);
                    break;
            }

        }
    };


    public void startGetKeyTask() {
        try {
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Runs on the Timer's background thread, so the key is fetched off the main
                    // thread and the redraw is handed to the handler through message 2.
                    mic_key = MicKeyUtils.getMicKey(WidgetJobScheduler.this);
                    handler.sendEmptyMessage(2);
                }
            };
            // The first run is immediate, since this starts at a minute boundary; later runs
            // follow every 60 seconds.
            timer.schedule(task, 0, 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs 60.5 seconds with one-second ticks; each tick posts the elapsed time, 60500 minus the
     * time left, as message 3, so the first tick shows a bar near 2.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000 + 500, 1000) {
        @Override
        public void onTick(long l) {
            Message msg = new Message();
            msg.what = 3;
            msg.obj = 60000 + 500 - l;
            handler.sendMessage(msg);
        }

        @Override
        public void onFinish() {
        }
    };

    private void startTimer() {
        Time systime = new Time();
        systime.setToNow();
        int minute = systime.minute;
        int second = systime.second;
        // Seconds left in the current minute; at 12:34:45 second is 45, so the countdown runs 15
        // seconds and ends at 12:35:00.
        final int startCountSeccond = 60 - second;
        System.out.print("WidgetJobScheduler：" + minute + ":" + second);
        Log.v(TAG, startCountSeccond + "");
        WidgetTimerUtils.getCountDownTimer()
                .setMillisInFuture(startCountSeccond * 1000)
                .setCountDownInterval(1000)
                .setTickDelegate(new WidgetTimerUtils.TickDelegate() {
                    @Override
                    public void onTick(long pMillisUntilFinished) {
                        Log.v(TAG, "pMillisUntilFinished = " + pMillisUntilFinished);
                        Message msg = new Message();
                        msg.what = 4;
                        // Reports elapsed time as if this were the tail of a full 60.5-second
                        // minute: with 15000 ms left, 60500 - 15000 = 45500, which case 4 turns
                        // into 45500*100/60000 + 2 = 77.
                        msg.obj = 60000 + 500 - pMillisUntilFinished;
                        handler.sendMessage(msg);
                    }
                })
                .setFinishDelegate(new WidgetTimerUtils.FinishDelegate() {
                    @Override
                    public void onFinish() {
                        Log.v(TAG, "onFinish");
                        handler.sendEmptyMessage(1);
                    }
                })
                .start();

    }

    private void updateWidget(RemoteViews remoteViews) {
        if (remoteViews == null) return;
        // Targets every placed instance of MicAppWidgetProvider, so all of them get the same
        // views.
        ComponentName componentName = new ComponentName(this, MicAppWidgetProvider.class);
        AppWidgetManager.getInstance(this).updateAppWidget(componentName, remoteViews);
    }

    private void startKillTask(final JobParameters jobParameters) {
        killTimer = new Timer();
        KillTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the kill Timer's thread; false asks the scheduler not to reschedule the
                // job.
                jobFinished(jobParameters, false);
            }
        };
        killTimer.schedule(KillTask, 60 * 1000);
    }

    /**
     * Cancelling each Timer also ends its background thread; the fields are nulled so a repeat
     * call skips them, and the shared WidgetTimerUtils countdown is stopped too.
     */
    public void cancelAllTimer() {
        if (timer != null) {
            timer.cancel();
            this.timer = null;
        }
        if (task != null) {
            task.cancel();
            this.task = null;
        }
        if (killTimer != null) {
            killTimer.cancel();
            killTimer = null;
        }
        if (KillTask != null) {
            KillTask.cancel();
            KillTask = null;
        }
        WidgetTimerUtils.getCountDownTimer().cancel();
    }


    public void setMic_key(Context context) {
        try {
            // Creates the views if none exist yet, so this method also works when called on its
            // own.
            if (remoteViews == null) {
                remoteViews = new RemoteViews(getPackageName(), R.layout.mic_key_app_widget_provider);
            }
            // Three states: not logged in, key feature not started, or active; only the active
            // state shows the key and progress bar.
            if (MicAppWidgetProvider.hasLogin(context) == false) {
                remoteViews.setViewVisibility(R.id.mic_text, View.GONE);
                remoteViews.setViewVisibility(R.id.mic_progressbar_float, View.GONE);
                remoteViews.setViewVisibility(R.id.mic_click_refrsh, View.VISIBLE);
                remoteViews.setTextViewText(R.id.mic_click_refrsh, getString(R.string.has_no_login));
            } else if (MicAppWidgetProvider.initMicKeyStatus(context) == false) {
                remoteViews.setViewVisibility(R.id.mic_text, View.GONE);
                remoteViews.setViewVisibility(R.id.mic_progressbar_float, View.GONE);
                remoteViews.setViewVisibility(R.id.mic_click_refrsh, View.VISIBLE);
                remoteViews.setTextViewText(R.id.mic_click_refrsh, getString(R.string.has_no_start));

            } else {
                remoteViews.setViewVisibility(R.id.mic_text, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.mic_progressbar_float, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.mic_click_refrsh, View.GONE);
                String mic_key = MicKeyUtils.getMicKey(context);
                // Only a non-empty key of exactly six characters is shown; any other value falls
                // back to the tap-to-refresh prompt.
                if (GeneralUtils.isNotNullOrEmpty(mic_key) && mic_key.length() == 6) {
                    remoteViews.setTextViewText(R.id.mic_text, mic_key);
                } else {
                    remoteViews.setViewVisibility(R.id.mic_click_refrsh, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.mic_click_refrsh, getString(R.string.click_refresh));
                    remoteViews.setViewVisibility(R.id.mic_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.mic_progressbar_float, View.GONE);
                }
            }
            hasRefreshView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hasRefreshView() {
        // Removing an earlier message 5 keeps the indicator up a full 2 seconds after the latest
        // refresh; with refreshes at 0 s and 1.5 s, the first message would otherwise hide it at 2
        // s.
        handler.removeMessages(5);
        remoteViews.setViewVisibility(R.id.widget_has_refresh_lin, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.refresh_iv, View.GONE);
        handler.sendEmptyMessageDelayed(5, 2000);
    }
}
