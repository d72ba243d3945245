/*
 * Shows an image scaled to fit the view, with a movable crop frame over it, and cuts the matching
 * pixels out of the source bitmap. getImageBounds maps the drawable through the image matrix to
 * find where the picture sits on screen. resetCropRect sizes the frame from that area with
 * fitRatio, and runs again whenever the image, the ratio settings or the layout change. Touch
 * drags move the frame without resizing it and keep it inside the picture. getCroppedImage turns
 * the frame back into bitmap pixels through toBitmapRect.
 */
package com.talvino.inner.util.cutimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 剪切图片的控件: 图片居中显示, 上面一个可拖动的剪切框(可固定宽高比), getCroppedImage 取框内的原图像素
 */
public class CropImageView extends AppCompatImageView {
    /**
     * White 3px outline drawn around the frame.
     */
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Translucent black fill for the area outside the frame.
     */
    private final Paint mShadePaint = new Paint();
    /**
     * Frame in view coordinates. It is empty when there is no image or no size yet, and an empty
     * frame turns off both drawing and dragging.
     */
    private final RectF mCropRect = new RectF();
    private boolean mFixAspectRatio;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    /**
     * mLastX and mLastY hold the previous touch point, so each move applies only the change since
     * the last event.
     */
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_CENTER keeps the picture's proportions, so the single scale factor used in
        // toBitmapRect fits both axes.
        setScaleType(ScaleType.FIT_CENTER);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStrokeWidth(3);
        mShadePaint.setColor(0x99000000);
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mFixAspectRatio = fixAspectRatio;
        // Rebuilds the frame at once, so a switch between free and fixed ratio shows immediately.
        resetCropRect();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        // With a free ratio the new values are only stored; they are used once fixed mode is
        // turned on.
        if (mFixAspectRatio) {
            resetCropRect();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // 父类构造时(布局里的 src)本类的字段还没初始化
        if (mCropRect != null) {
            resetCropRect();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 图片矩阵在大小变化之后才重算, 所以剪切框在布局时按新的显示区域重置
        if (changed) {
            resetCropRect();
        }
    }

    /**
     * 框内的原图像素; 没有图片时为 null
     */
    public Bitmap getCroppedImage() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        if (source == null) {
            return null;
        }
        // Float rounding can put rect slightly past the bitmap; the clamps below pull it back into
        // range.
        RectF rect = toBitmapRect(source);
        int x = Math.max(0, Math.round(rect.left));
        int y = Math.max(0, Math.round(rect.top));
        // Example: a 1000px-wide bitmap with a frame at left 900.2 and width 120 gives x 900 and w
        // min(100, 120) = 100.
        int w = Math.min(source.getWidth() - x, Math.round(rect.width()));
        int h = Math.min(source.getHeight() - y, Math.round(rect.height()));
        // Returns null here rather than calling createBitmap, which throws on a zero or negative
        // size.
        if (w <= 0 || h <= 0) {
            return null;
        }
        return Bitmap.createBitmap(source, x, y, w, h);
    }

    /** 剪切框换算到原图坐标; 控件还没有大小时取整张图里按比例最大的一块 */
    private RectF toBitmapRect(Bitmap source) {
        RectF shown = getImageBounds();
        // Fallback is the whole bitmap trimmed to the ratio, so a crop can be taken before the
        // view is measured.
        if (shown == null || mCropRect.isEmpty()) {
            RectF all = new RectF(0, 0, source.getWidth(), source.getHeight());
            return fitRatio(all);
        }
        // One factor, bitmap pixels per view pixel, serves both axes. A 2000px-wide bitmap shown
        // 500px wide gives 4, so a frame edge 50px right of the picture's left maps to x 200.
        float scale = source.getWidth() / shown.width();
        return new RectF((mCropRect.left - shown.left) * scale, (mCropRect.top - shown.top) * scale,
                (mCropRect.right - shown.left) * scale, (mCropRect.bottom - shown.top) * scale);
    }

    /** 图片在控件里显示的区域 */
    private RectF getImageBounds() {
        Drawable drawable = getDrawable();
        // Returns null when there is no drawable, no view size yet or no intrinsic size, for
        // example a drawable that reports -1.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix matrix = getImageMatrix();
        // mapRect applies the current scale and translation. Padding is added afterwards because
        // the image matrix works inside the padded content area.
        matrix.mapRect(bounds);
        bounds.offset(getPaddingLeft(), getPaddingTop());
        return bounds;
    }

    /**
     * Finds the largest rectangle of the chosen ratio centered in area: it starts from the full
     * width and falls back to the full height if that is too tall. Example: area 300x400 at 4:3
     * gives 300x225 with top offset 87.5; area 400x300 at 1:1 first gives height 400, which is too
     * tall, so the result is 300x300 with left offset 50.
     */
    private RectF fitRatio(RectF area) {
        if (!mFixAspectRatio) {
            // With a free ratio the result is the whole area, returned as a copy so callers can
            // change it.
            return new RectF(area);
        }
        float w = area.width();
        float h = w * mAspectRatioY / mAspectRatioX;
        if (h > area.height()) {
            h = area.height();
            w = h * mAspectRatioX / mAspectRatioY;
        }
        float left = area.centerX() - w / 2;
        float top = area.centerY() - h / 2;
        return new RectF(left, top, left + w, top + h);
    }

    private void resetCropRect() {
        RectF shown = getImageBounds();
        if (shown == null) {
            mCropRect.setEmpty();
        } else {
            mCropRect.set(fitRatio(shown));
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF shown = getImageBounds();
        // Without a frame, touches go to ImageView's default handling.
        if (shown == null || mCropRect.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                // Consuming DOWN keeps the MOVE events of this gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mLastX;
                float dy = event.getY() - mLastY;
                // 剪切框只能在图片范围内移动
                dx = Math.max(shown.left - mCropRect.left, Math.min(shown.right - mCropRect.right, dx));
                dy = Math.max(shown.top - mCropRect.top, Math.min(shown.bottom - mCropRect.bottom, dy));
                mCropRect.offset(dx, dy);
                mLastX = event.getX();
                mLastY = event.getY();
                invalidate();
                return true;
            // Other actions are consumed with no effect, and the frame stays where the last move
            // left it.
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCropRect.isEmpty()) {
            return;
        }
        // Four bands shade everything outside the frame: full-width strips above and below it,
        // then left and right strips only between its top and bottom, so no area is darkened
        // twice.
        canvas.drawRect(0, 0, getWidth(), mCropRect.top, mShadePaint);
        canvas.drawRect(0, mCropRect.bottom, getWidth(), getHeight(), mShadePaint);
        canvas.drawRect(0, mCropRect.top, mCropRect.left, mCropRect.bottom, mShadePaint);
        canvas.drawRect(mCropRect.right, mCropRect.top, getWidth(), mCropRect.bottom, mShadePaint);
        canvas.drawRect(mCropRect, mBorderPaint);
    }
}
