/*
 * A WebView that turns changes in its scroll offset into direction callbacks for a listener.
 */
package com.talvino.inner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 能回调上下滚动方向的 WebView
 */
public class MyWebView extends WebView {

    private OnScrollListener mOnScrollListener;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMyScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener == null) {
            return;
        }
        // A growing offset means the page moves up under the finger, reported as onScrollUp. An
        // unchanged vertical offset, as in a horizontal scroll, reports nothing.
        if (t > oldt) {
            mOnScrollListener.onScrollUp();
        } else if (t < oldt) {
            mOnScrollListener.onScrollDown();
        }
    }

    public interface OnScrollListener {
        void onScrollUp();

        void onScrollDown();
    }
}
