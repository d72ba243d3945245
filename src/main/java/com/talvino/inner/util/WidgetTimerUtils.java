/*
 * Wraps Android's CountDownTimer in one shared instance. Callers set duration, interval and
 * delegates through chained setters, then call start. Settings stay on the singleton between runs,
 * so a caller that skips a setter reuses the previous value.
 */
package com.talvino.inner.util;

import android.os.CountDownTimer;

/**
 * 桌面组件共用的倒计时: 设置总时长、间隔和回调后 start(); 再次 start 或 cancel 会停掉上一次的倒计时
 */
public class WidgetTimerUtils {

    public interface TickDelegate {
        void onTick(long pMillisUntilFinished);
    }

    public interface FinishDelegate {
        void onFinish();
    }

    private static final WidgetTimerUtils instance = new WidgetTimerUtils();

    private long mMillisInFuture;
    /**
     * The tick interval is in milliseconds and stays 1000 unless changed.
     */
    private long mCountDownInterval = 1000;
    private TickDelegate mTickDelegate;
    private FinishDelegate mFinishDelegate;
    private CountDownTimer mTimer;

    protected WidgetTimerUtils() {
    }

    public static WidgetTimerUtils getCountDownTimer() {
        return instance;
    }

    public WidgetTimerUtils setMillisInFuture(long millisInFuture) {
        this.mMillisInFuture = millisInFuture;
        return this;
    }

    public WidgetTimerUtils setCountDownInterval(long countDownInterval) {
        this.mCountDownInterval = countDownInterval;
        return this;
    }

    public WidgetTimerUtils setTickDelegate(TickDelegate tickDelegate) {
        this.mTickDelegate = tickDelegate;
        return this;
    }

    public WidgetTimerUtils setFinishDelegate(FinishDelegate finishDelegate) {
        this.mFinishDelegate = finishDelegate;
        return this;
    }

    public synchronized void start() {
        cancel();
        // Delegates are captured when start runs, so setter calls made while a timer runs only
        // affect the next start.
        final TickDelegate tick = mTickDelegate;
        final FinishDelegate finish = mFinishDelegate;
        mTimer = new CountDownTimer(mMillisInFuture, mCountDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (tick != null) {
                    tick.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (finish != null) {
                    finish.onFinish();
                }
            }
        };
        mTimer.start();
    }

    public synchronized void cancel() {
        if (mTimer != null) {
            mTimer.cancel();
            // Clearing the field makes a second cancel a no-op.
            mTimer = null;
        }
    }
}
