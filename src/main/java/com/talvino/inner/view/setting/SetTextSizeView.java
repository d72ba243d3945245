/*
 * Three-step size picker drawn as a line with a small dot for each step and a larger colored dot
 * on the current step. While touched, the dot moves to the nearest step, and only the final
 * ACTION_UP reports that step to the listener.
 */
package com.talvino.inner.view.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talvino.inner.constant.Constants;

/**
 * 字体大小的滑动选择条: 三个档位(标准、大、超大), 点按或拖到某一档后把档位(0..2)交给 OnPointResultListener
 */
public class SetTextSizeView extends View {
    private static final int STEPS = 3;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPointResultListener mListener;
    /** 当前档位, 从已保存的字体档位开始 */
    private int mPosition = Constants.level;

    public SetTextSizeView(Context context) {
        this(context, null);
    }

    public SetTextSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setColor(Color.GRAY);
        mLinePaint.setStrokeWidth(4);
        mPointPaint.setColor(0xFF1E88E5);
    }

    public void setOnPointResultListener(OnPointResultListener listener) {
        this.mListener = listener;
    }

    private float stepX(int step) {
        // Steps are inset by half the height so the big dot stays inside the view; e.g. width 300,
        // height 40 and no padding give x values of 20, 150 and 280.
        float left = getPaddingLeft() + getHeight() / 2f;
        float right = getWidth() - getPaddingRight() - getHeight() / 2f;
        return left + (right - left) * step / (STEPS - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout there are no step positions to compare against.
        if (getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        int nearest = 0;
        for (int i = 1; i < STEPS; i++) {
            // The strict comparison keeps the lower step on a tie; e.g. x 90 is 70 from 20 and 60
            // from 150, so step 1 wins.
            if (Math.abs(event.getX() - stepX(i)) < Math.abs(event.getX() - stepX(nearest))) {
                nearest = i;
            }
        }
        if (nearest != mPosition) {
            mPosition = nearest;
            invalidate();
        }
        if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
            mListener.onPointResult(mPosition);
        }
        // Consuming every event keeps the whole gesture, including ACTION_UP, coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        canvas.drawLine(stepX(0), cy, stepX(STEPS - 1), cy, mLinePaint);
        for (int i = 0; i < STEPS; i++) {
            canvas.drawCircle(stepX(i), cy, 6, mLinePaint);
        }
        canvas.drawCircle(stepX(mPosition), cy, getHeight() / 3f, mPointPaint);
    }
}
