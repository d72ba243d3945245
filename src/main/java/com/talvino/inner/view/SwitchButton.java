/*
 * Draws a pill-shaped toggle whose track colour and thumb side both follow the single mChecked
 * flag, and flips that flag when clicked. performClick changes the state and redraws before it
 * reports to the listener, so the listener always sees the new value. setChecked and
 * noResponseToggle share the same state change and redraw but make no callback.
 */
package com.talvino.inner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮. 点击切换状态并通知 OnCheckedChangeListener; setChecked 和 noResponseToggle 只改状态, 不通知.
 */
public class SwitchButton extends View {

    public interface OnCheckedChangeListener {
        /**
         * @param fromClick 由点击切换时为 true
         */
        void onCheckedChanged(SwitchButton view, boolean isChecked, boolean fromClick);
    }

    private static final int COLOR_ON = 0xFF3A8AF0;
    private static final int COLOR_OFF = 0xFFDDDDDD;
    private static final int COLOR_THUMB = 0xFFFFFFFF;

    /**
     * The only state; onDraw reads it for both the track colour and the thumb position.
     */
    private boolean mChecked;
    private OnCheckedChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchButton(Context context) {
        super(context);
        setClickable(true);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        // Invalidates only on a real change, so setting the current value redraws nothing.
        if (mChecked != checked) {
            mChecked = checked;
            invalidate();
        }
    }

    /**
     * 切换状态但不通知监听器, 用于把开关拨回原位. animate 保留给动画, 这里直接切换.
     */
    public void noResponseToggle(boolean animate) {
        setChecked(!mChecked);
    }

    @Override
    public boolean performClick() {
        // The state flips before the callback so that isChecked passed to the listener is the new
        // value, with fromClick true.
        setChecked(!mChecked);
        if (mListener != null) {
            mListener.onCheckedChanged(this, mChecked, true);
        }
        // The super call still runs any OnClickListener and accessibility click handling after the
        // toggle.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 50 x 30 dp and resolveSize lets EXACTLY or AT_MOST specs override
        // it; at density 2 that is 100 x 60 px.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // Half the height makes the track ends fully round and sets the thumb size.
        float radius = h / 2;
        mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(COLOR_THUMB);
        // With w=100 and h=60 the radius is 30, so the thumb centre is at x=70 when on and x=30
        // when off.
        float cx = mChecked ? w - radius : radius;
        // Subtracting 2 px leaves a thin ring of track colour around the thumb.
        canvas.drawCircle(cx, radius, radius - 2, mPaint);
    }
}
