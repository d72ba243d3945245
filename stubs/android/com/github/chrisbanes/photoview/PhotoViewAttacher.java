// Stand-in for PhotoView 2.x's PhotoViewAttacher (2.x is not served): makes an ImageView zoomable by pinch and
// double tap, pannable while zoomed, and reports taps and long presses.
package com.github.chrisbanes.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zooms the view itself about its centre, between 1x and MAX_SCALE.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView mImageView;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;
    private float mScale = 1f;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(mImageView);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between 1x and 2x about the centre; PhotoView instead steps through 1x,
                // 1.75x and 3x by default and zooms about the tapped point.
                setScale(mScale > 1f ? 1f : DOUBLE_TAP_SCALE);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mOnLongClickListener != null) {
                    mOnLongClickListener.onLongClick(mImageView);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScale <= 1f) {
                    return false;
                }
                translateBy(-distanceX, -distanceY);
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        setScale(mScale * detector.getScaleFactor());
                        return true;
                    }
                });
        imageView.setOnTouchListener(this);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mOnLongClickListener = listener;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = Math.max(1f, Math.min(MAX_SCALE, scale));
        mImageView.setScaleX(mScale);
        mImageView.setScaleY(mScale);
        translateBy(0, 0);
    }

    private void translateBy(float dx, float dy) {
        float maxX = (mScale - 1f) * mImageView.getWidth() / 2f;
        float maxY = (mScale - 1f) * mImageView.getHeight() / 2f;
        mImageView.setTranslationX(Math.max(-maxX, Math.min(maxX, mImageView.getTranslationX() + dx)));
        mImageView.setTranslationY(Math.max(-maxY, Math.min(maxY, mImageView.getTranslationY() + dy)));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = mScaleDetector.onTouchEvent(event);
        handled |= mGestureDetector.onTouchEvent(event);
        // PhotoView hands the drag back to the parent once the photo reaches an edge; this blocks
        // the parent whenever the view is zoomed, so a pager can't be swiped until the view is
        // zoomed out.
        if (mScale > 1f && v.getParent() != null) {
            // While zoomed the drag pans the photo instead of paging the parent.
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled;
    }
}
