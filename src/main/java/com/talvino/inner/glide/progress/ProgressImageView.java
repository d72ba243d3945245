/*
 * A RelativeLayout that stacks a percentage text view over an image view, both centered. Callers
 * load the picture into getImageView() and push progress with setProgress.
 */
package com.talvino.inner.glide.progress;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ProgressImageView extends RelativeLayout {
    /**
     * Only stored here; nothing in this class reads it back.
     */
    private int mProgress;

    private ImageView mImageView;
    private TextView mProgressTextView;

    public ProgressImageView(Context context) {
        super(context);
    }

    /**
     * Only this constructor, the one layout inflation calls, creates the two child views; the
     * other constructors leave both fields null, so setProgress and getImageView depend on this
     * one.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mImageView = new ImageView(context);
        LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mImageView.setLayoutParams(imageParams);
        addView(mImageView);

        // Added after the image so it is drawn on top of it; the size of 50 passed below is in
        // scaled pixels.
        mProgressTextView = new TextView(context);
        //设置文字大小
        mProgressTextView.setTextSize(50);
        //设置文字颜色
        mProgressTextView.setTextColor(Color.RED);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressTextView.setLayoutParams(textParams);
        addView(mProgressTextView);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Stores the value and shows it with a percent sign, so 30 becomes "30%"; no range check is
     * made.
     */
    public void setProgress(int progress) {
        mProgress = progress;
        mProgressTextView.setText(mProgress + "%");
    }

    public ImageView getImageView() {
        return mImageView;
    }
}
