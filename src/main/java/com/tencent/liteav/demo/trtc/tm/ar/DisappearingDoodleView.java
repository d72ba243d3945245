/*
 * Draws one growing red Path from touch input. Lifting or cancelling schedules the whole path to
 * be cleared one second later, and a new touch-down cancels that pending clear, so rapid strokes
 * stay visible until one second after the last lift. Each event is also forwarded to the callback,
 * whose return value decides whether the event counts as consumed.
 */
package com.tencent.liteav.demo.trtc.tm.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * AR 涂鸦层：手指划过的笔迹在抬起 1 秒后消失；触摸事件同时交给回调处理
 */
public class DisappearingDoodleView extends View {
    private static final long DISAPPEAR_DELAY = 1000;
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DoodleViewCallBack mCallBack;

    /**
     * Resets the whole path, not just the last stroke, then redraws the empty view.
     */
    private final Runnable mClearRunnable = new Runnable() {
        @Override
        public void run() {
            mPath.reset();
            invalidate();
        }
    };

    public interface DoodleViewCallBack {
        boolean onTouchEvent(MotionEvent event);
    }

    public DisappearingDoodleView(Context context) {
        this(context, null);
    }

    public DisappearingDoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
    }

    public void setDoodleViewCallBack(DoodleViewCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels a pending clear so earlier strokes survive while the user keeps drawing.
                removeCallbacks(mClearRunnable);
                // Starts a new sub-path, so separate strokes are not joined by a line.
                mPath.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Runs the clear on the view's message queue after DISAPPEAR_DELAY milliseconds.
                postDelayed(mClearRunnable, DISAPPEAR_DELAY);
                break;
            default:
                break;
        }
        // Redraws after every event, including up and cancel.
        invalidate();
        if (mCallBack != null) {
            // The callback decides consumption. Without a callback every event is consumed, so the
            // view keeps receiving the gesture.
            return mCallBack.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }
}
