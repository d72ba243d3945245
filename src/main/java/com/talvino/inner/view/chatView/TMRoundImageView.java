/*
 * Clips the canvas to the largest circle centred in the view and then lets AppCompatImageView draw
 * into it, so any drawable or scale type shows as a circle.
 */
package com.talvino.inner.view.chatView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆形头像: 按控件的内切圆裁剪显示
 */
public class TMRoundImageView extends AppCompatImageView {
    /**
     * Reused on every frame and reset before each use, so onDraw does not allocate.
     */
    private final Path mClipPath = new Path();

    public TMRoundImageView(Context context) {
        super(context);
    }

    public TMRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TMRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Before layout the size is 0, and the image is drawn without a clip.
        if (width > 0 && height > 0) {
            mClipPath.reset();
            // For a 100 x 80 view, the centre is (50, 40) and the radius is 40.
            mClipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
            canvas.clipPath(mClipPath);
        }
        super.onDraw(canvas);
    }
}
