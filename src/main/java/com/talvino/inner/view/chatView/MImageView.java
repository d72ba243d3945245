/*
 * Image view for chat message pictures whose size is set from code: each setter installs new
 * LinearLayout.LayoutParams, so the view is expected to sit in a LinearLayout. The overridden
 * setImageBitmap(Bitmap) is the common path, sizing the view to the bitmap. The scaling variants
 * pass it a bitmap that BitmapUtil has already scaled against mMaxSingleLine. setImageResource can
 * show an AnimationDrawable placeholder, which showAnimation starts and caches so that later
 * setters can stop it through stopAnimation.
 */
package com.talvino.inner.view.chatView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.util.DensityUtil;
import com.talvino.inner.util.cutimage.BitmapUtil;

/**
 *  聊天Content图片显示 , 限宽大小
 */
public class MImageView extends ImageView {

    private Context mContext;

    /**
     * Size bounds set once in initData from the screen width, as converted by DensityUtil.px2dip;
     * mMiddleWidth is 3/5 of the maximum and mMinSingleLine a quarter of it.
     */
    private int mMaxSingleLine = 0;
    private int mMiddleWidth = 0;
    private int mMinSingleLine = 0;
    private AnimationDrawable animationDrawable;

    private static L logger = new L(MImageView.class.getSimpleName());

    /**
     * Set to true by setGifDrawable and not reset in this class; it is public so other code can
     * read it.
     */
    public boolean mInvalidate = false;

    public MImageView(Context context) {
        super(context);
        initData(context);
    }

    public MImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public MImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData(context);
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    private void initData(Context context) {
        mContext = context;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int deviceWidth = dm.widthPixels;
        // Exact float comparison: only density 2.0 gets 55%, and any other density gets 46%. If
        // px2dip gives 360, then max = 55*360/100 = 198, middle = 594/5 = 118 and min = 198/4 =
        // 49. Multiplying before dividing keeps integer precision.
        if (TMApplication.getContext().getResources().getDisplayMetrics().density == 2) {
            mMaxSingleLine = 55 * DensityUtil.px2dip(deviceWidth) /100;//最大宽度
        } else {
            mMaxSingleLine = 46 * DensityUtil.px2dip(deviceWidth) /100;//最大宽度
        }
        mMiddleWidth = 3 * mMaxSingleLine / 5;//期望宽度
        mMinSingleLine = mMaxSingleLine / 4; //最小宽度
    }

    /**
     * @param scale 在合适的尺寸下，是否按比例缩小
     */
    public void setImageBitmap(Bitmap bitmap, boolean scale, boolean isSend) {
        // Stops any placeholder animation left by setImageResource before the bitmap replaces it.
        stopAnimation();
        if (scale) {
            if (isSend) {
                // Goes through this class's setImageBitmap(Bitmap), so the view takes the size of
                // the scaled bitmap.
                setImageBitmap(BitmapUtil.getScaleBitWithRule(bitmap, mMaxSingleLine));
            } else {
                setImageBitmap(BitmapUtil.getScaleBitWithRuleBy(bitmap, mMaxSingleLine));//传图片尺寸
            }
        } else {
            // Without scaling the view becomes an mMinSingleLine square, and super.setImageBitmap
            // skips the override so this square is not resized to the bitmap.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mMinSingleLine, mMinSingleLine);
            setLayoutParams(lp);
            invalidate();
            super.setImageBitmap(bitmap);
        }
    }

    /**
     * GIF图设置，显示第一帧
     */
    public void setGifDrawable(GifDrawable gifDrawable, boolean scale, boolean isSend) {
        stopAnimation();
        Bitmap bitmap = gifDrawable.getFirstFrame();
        if (scale) {
            if (isSend) {
                setImageBitmap(BitmapUtil.getScaleBitWithRule(bitmap, mMaxSingleLine));
            } else {
                setImageBitmap(BitmapUtil.getScaleBitWithRuleBy(bitmap, mMaxSingleLine));//传图片尺寸
            }
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mMinSingleLine, mMinSingleLine);
            setLayoutParams(lp);
            invalidate();
            super.setImageBitmap(bitmap);
        }
        mInvalidate = true;
    }

    /**
     * @param defaultW 默认宽度
     * @param defaultH 默认高度
     */
    public void setImageResource(int id, Bitmap bitmap, boolean getSize, int defaultW, int defaultH) {

        // imgBit only supplies the width and height for the layout; it is recycled before the
        // method returns.
        Bitmap imgBit = BitmapUtil.getScaleSize(bitmap, defaultW, defaultH, mMaxSingleLine);

        if (getSize) {
            String imgUrl = (String) getTag(R.id.file_id_path);
            if (GeneralUtils.isNullOrEmpty(imgUrl)) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgBit.getWidth(), imgBit.getHeight());
                setLayoutParams(lp);
                invalidate();
            } else {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgBit.getWidth(), imgBit.getHeight());
                setLayoutParams(lp);
                invalidate();
            }
            // Loading state: background colour, the resource centred at its own size, and
            // showAnimation, which casts the drawable, so id must name an AnimationDrawable when
            // getSize is true.
            super.setBackgroundColor(getResources().getColor(R.color.app_img_bg_color));
            super.setImageResource(id);
            setScaleType(ScaleType.CENTER);
            showAnimation();
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgBit.getWidth(), imgBit.getHeight());
            setLayoutParams(lp);
            invalidate();
            setScaleType(ScaleType.CENTER);
            // Final state: the placeholder animation stops and the resource is shown centred in a
            // box the size of imgBit.
            stopAnimation();
            super.setImageResource(id);
        }
        imgBit.recycle();
        System.gc();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap clears the image and leaves the layout params unchanged.
        if (bitmap == null) {
            super.setImageBitmap(bitmap);
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        setLayoutParams(lp);
        // The params already match the bitmap size, so CENTER_CROP fills the box without cutting
        // anything away.
        setScaleType(ScaleType.CENTER_CROP);
        invalidate();
        super.setImageBitmap(bitmap);
    }

    public void resetLayout() {
        // A box mMinSingleLine wide and mMaxSingleLine tall, for example 49 by 198 with the values
        // worked out in initData.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mMinSingleLine, mMaxSingleLine);
        setLayoutParams(lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The current drawable must be an AnimationDrawable. It is cached for stopAnimation and
     * replaced on later calls when the image has changed.
     */
    public void showAnimation() {
        AnimationDrawable current = (AnimationDrawable) getDrawable();
        // Compared by identity: when the image has changed, the old animation is stopped before
        // the new drawable is cached, so the stop call reaches the animation that is actually
        // running.
        if (animationDrawable != current) {
            stopAnimation();
            animationDrawable = current;
        }
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
        }
    }

    public void stopAnimation() {
        // The null check covers views where showAnimation was never called. The cached drawable
        // stays after stopping, so a later showAnimation on the same drawable starts it again.
        if (animationDrawable != null &&  animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

}
