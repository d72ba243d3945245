/*
 * Keeps a home-screen widget showing a six-character key with a progress bar that fills as each
 * minute passes, and stops itself one minute after each start. onStartCommand cancels earlier
 * timers, renders the current state, starts a countdown to the next whole minute plus a kill
 * timer, and runs the service in the foreground. When that countdown finishes, a repeating timer
 * fetches the key every 60 seconds and posts to the handler. The handler restarts a 60.5-second
 * countdown, re-renders the key and pushes the views. Progress ticks and the short "refreshed"
 * indicator also go through the handler, so widget updates happen on the thread that created it.
 */
package com.talvino.inner.appWidget;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.loading.LoadingActivity;
import com.talvino.inner.util.MicKeyUtils;
import com.talvino.inner.util.WidgetTimerUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MicKeyUpdateWidgetService extends Service{



    private RemoteViews remoteViews;
    private String mic_key;
    private Timer timer;
    private TimerTask task;
    private final String ACTION_BUTTON = "action_button";
    private final String OPEN_APP = "open_app";
    private final String CLICK_REFRESH = "click_refresh";


    private final L logger = new L(this.getClass().getSimpleName());

    private Timer killTimer;
    private TimerTask KillTask;
    private String last_key_value;

    public MicKeyUpdateWidgetService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; any bind attempt throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancelling first means a repeated start command, such as a tap on the refresh view, does
        // not leave a second set of timers running.
        cancelAllTimer();
        remoteViews = new RemoteViews(getPackageName(), R.layout.mic_key_app_widget_provider);
        setMic_key(this);
        updateWidget(remoteViews);
        startTimer();
        // The kill timer calls stopSelf after 60 seconds, which runs onDestroy and puts the widget
        // back into its tap-to-refresh state.
        startKillTask();
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle("麦通桌面组件")
                .setContentText("刷新进行中")
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.launcher_logo));
        // Notification id 3 keeps the service in the foreground while it refreshes.
        startForeground(3,builder.getNotification());
        last_key_value = MicKeyUtils.getMicKey(this);
        // START_STICKY asks the system to recreate the service if it is killed, which calls
        // onStartCommand again.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e("WidgetService","onDestroy");
        // Before stopping, the widget is switched to the tap-to-refresh layout, whose tap restarts
        // this service, because no timer will update it afterwards.
        if (remoteViews!=null){
                remoteViews.setViewVisibility(R.id.mic_text,View.GONE);
                remoteViews.setViewVisibility(R.id.mic_progressbar_float,View.GONE);
                remoteViews.setTextViewText(R.id.mic_click_refrsh,getString(R.string.click_refresh));
                remoteViews.setViewVisibility(R.id.widget_has_refresh_lin,View.GONE);
                remoteViews.setViewVisibility(R.id.refresh_iv,View.VISIBLE);
                remoteViews.setViewVisibility(R.id.mic_click_refrsh,View.VISIBLE);
                remoteViews.setOnClickPendingIntent(R.id.mic_click_refrsh,getServiceIntent(this,R.id.mic_click_refrsh));
                updateWidget(remoteViews);

        }
        // Dropping pending messages keeps delayed progress updates and the delayed refresh-flag
        // reset from touching the widget after teardown.
        handler.removeCallbacksAndMessages(null);
        cancelAllTimer();
        super.onDestroy();
        // Once remoteViews is null, any handler message still delivered returns early.
        remoteViews = null;
    }

    public void cancelAllTimer(){
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        if (task != null){
            task.cancel();
            task = null;
        }
        if (killTimer != null){
            killTimer.cancel();
            killTimer = null;
        }
        if (KillTask != null){
            KillTask.cancel();
            KillTask = null;
        }
        // The countDownTimer field is only cancelled, not cleared, because the handler restarts
        // the same instance on each key refresh.
        WidgetTimerUtils.getCountDownTimer().cancel();
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
    }

    //定时获取key
    public void startGetKeyTask(){
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread; posting message 2 moves the widget work
                // onto the handler.
                if (countDownTimer != null){
                    countDownTimer.cancel();
                }
                mic_key = MicKeyUtils.getMicKey(MicKeyUpdateWidgetService.this);
                //更新widget信息
                handler.sendEmptyMessage(2);
            }
        };
        // The first run is immediate, and later runs follow every 60 seconds.
        timer.schedule(task,0, 60 * 1000);
    }

    //执行定时器
    private void startTimer(){
        Time time = new Time();
        time.setToNow();
        int minute = time.minute;
        // This is the number of seconds left until the next whole minute, from 1 to 60, so the
        // first key fetch lines up with the minute boundary.
        int second = 60 - time.second;


        WidgetTimerUtils.getCountDownTimer().setMillisInFuture(second * 1000).setCountDownInterval(1000).setTickDelegate(new WidgetTimerUtils.TickDelegate() {
            @Override
            public void onTick(long pMillisUntilFinished) {
                // 剩余时间
                // 进度条的值
                Log.v("WidgetService","pMillisUntilFinished = "+pMillisUntilFinished);
                Message message = new Message();
                message.what = 4;
                // Example: if a tick reports 20000 ms remaining, the elapsed value is 40500, and
                // case 4 computes 40500*100/60000 + 2 = 69, so the bar starts near where the
                // minute already is.
                message.obj = 60500L - pMillisUntilFinished;
                handler.sendMessage(message);
            }
        }).setFinishDelegate(new WidgetTimerUtils.FinishDelegate() {
            @Override
            public void onFinish() {
                Log.v("WidgetService","onFinish");
                // Message 1 starts the once-a-minute key fetch.
                handler.sendEmptyMessage(1);
            }
        }).start();

    }
    //更新widget
    private void updateWidget(RemoteViews remoteViews){
        ComponentName componentName = new ComponentName(this, MicAppWidgetProvider.class);
        AppWidgetManager.getInstance(this).updateAppWidget(componentName,remoteViews);
    }


    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

                switch (msg.what){
                    case 1:
                        if (countDownTimer != null){
                            countDownTimer.cancel();
                        }
                        startGetKeyTask();
                        break;
                    case 2:
                        if (remoteViews == null){
                            return;
                        }
                        if (countDownTimer != null){
                            countDownTimer.cancel();
                        }
                        // Restarting from the full 60500 ms resets the progress bar at each key
                        // refresh.
                        countDownTimer.start();
                        setMic_key(MicKeyUpdateWidgetService.this);
                        logger.info("第二次是否登录"+MicAppWidgetProvider.hasLogin(MicKeyUpdateWidgetService.this)+"设置key的值:"+MicAppWidgetProvider.initMicKeyStatus(MicKeyUpdateWidgetService.this)+"----"+MicKeyUtils.getMicKey(MicKeyUpdateWidgetService.this));
                        updateWidget(remoteViews);
                        break;
                    case 3:
                        if (remoteViews == null){
                            return;
                        }
                        long finish = (Long) msg.obj;
                        // Example: with 30500 ms left, finish is 30000, so progress is
                        // 30000*100/60000 + 2 = 52.
                        int progressY = (int)((finish*100)/60000L)+2;
                        remoteViews.setProgressBar(R.id.mic_progressbar_float, 100, progressY, false);
                        updateWidget(remoteViews);
                        break;

                    case 4:
                        if (remoteViews == null){
                            return;
                        }
                        long finish1 = (Long) msg.obj;
                        int progressY1 = (int)((finish1*100)/60000L)+2;
                        remoteViews.setProgressBar(R.id.mic_progressbar_float, 100, progressY1, false);
                        updateWidget(remoteViews);
                        break;
                    case 5:
                        if (remoteViews == null){
                            return;
                        }
                        // Fired two seconds after hasRefreshView, this hides the refreshed
                        // indicator again.
                        remoteViews.setViewVisibility(R.id.widget_has_refresh_lin, View.GONE);
                        remoteViews.setViewVisibility(R.id.refresh_iv, View.VISIBLE);
                        updateWidget(remoteViews);
                        break;

                    default:
                        break;
                }

        }

    };


    /**
     * Drives the progress bar for one key period: 60.5 seconds with 1-second ticks, each posted as
     * message 3 with the elapsed milliseconds. onFinish does nothing because the next key fetch
     * restarts this timer.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60500,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            Message message = new Message();
            message.what = 3;
            message.obj = 60500L - millisUntilFinished;
            handler.sendMessage(message);
        }

        @Override
        public void onFinish() {

        }
    };



    private void startKillTask(){
        killTimer = new Timer();
        KillTask = new TimerTask() {
            @Override
            public void run() {
                stopSelf();
            }
        };
        // This is a one-shot schedule, not a repeating one.
        killTimer.schedule(KillTask,60*1000);
    }

    public void setMic_key(Context context) {

        if (remoteViews == null){
            remoteViews = new RemoteViews(getPackageName(), R.layout.mic_key_app_widget_provider);
        }

        // There are three display states: not logged in, key feature not started, or logged in
        // with a key.
        if (!MicAppWidgetProvider.hasLogin(context)) {
            remoteViews.setViewVisibility(R.id.mic_text, View.GONE);
            remoteViews.setViewVisibility(R.id.mic_progressbar_float, View.GONE);
            remoteViews.setViewVisibility(R.id.mic_click_refrsh, View.VISIBLE);
            remoteViews.setTextViewText(R.id.mic_click_refrsh, getString(R.string.has_no_login));
        } else if (!MicAppWidgetProvider.initMicKeyStatus(context)) {
            remoteViews.setViewVisibility(R.id.mic_text, View.GONE);
            remoteViews.setViewVisibility(R.id.mic_progressbar_float, View.GONE);
            remoteViews.setViewVisibility(R.id.mic_click_refrsh, View.VISIBLE);
            remoteViews.setTextViewText(R.id.mic_click_refrsh, getString(R.string.has_no_start));
        }else {
            remoteViews.setViewVisibility(R.id.mic_text, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.mic_progressbar_float, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.mic_click_refrsh, View.GONE);
            final String key = MicKeyUtils.getMicKey(context);
            // Only a non-empty six-character key is shown; anything else falls back to a refresh
            // prompt whose tap restarts this service.
            if (GeneralUtils.isNotNullOrEmpty(key) && key.length() == 6) {
                remoteViews.setTextViewText(R.id.mic_text, key);
                remoteViews.setOnClickPendingIntent(R.id.mic_click_refrsh,getStartAppIntent(context,R.id.mic_click_refrsh));
            } else {

                remoteViews.setViewVisibility(R.id.mic_click_refrsh, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.mic_text, View.GONE);
                remoteViews.setViewVisibility(R.id.mic_progressbar_float, View.GONE);
                remoteViews.setTextViewText(R.id.mic_click_refrsh, getString(R.string.click_refresh));
                remoteViews.setOnClickPendingIntent(R.id.mic_click_refrsh,getServiceIntent(context,R.id.mic_click_refrsh));
            }
        }
        // In the not-logged-in and not-started states, the tap opens the app instead, replacing
        // any click intent left on these views earlier.
        if (!MicAppWidgetProvider.initMicKeyStatus(context) || !MicAppWidgetProvider.hasLogin(context)){
            remoteViews.setOnClickPendingIntent(R.id.mic_click_refrsh, getStartAppIntent(context, R.id.mic_click_refrsh));
        }

        // Every render also shows the refreshed indicator for two seconds.
        hasRefreshView();





    }


    private PendingIntent getStartAppIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.setAction(OPEN_APP);
        intent.putExtra("from_widget", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The view id doubles as the request code; FLAG_UPDATE_CURRENT reuses a matching
        // PendingIntent and refreshes its extras.
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    private PendingIntent getServiceIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, MicKeyUpdateWidgetService.class);
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void hasRefreshView(){
        // Removing any pending message 5 first means repeated renders restart the two-second
        // window instead of hiding the indicator early.
        handler.removeMessages(5);
        remoteViews.setViewVisibility(R.id.widget_has_refresh_lin, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.refresh_iv, View.GONE);
        handler.sendEmptyMessageDelayed(5,1000*2);
    }


}
