/*
 * Floating overlay that shows a key string above a progress bar. The constructor inflates the
 * layout once. show() attaches it to the activity's content view at the bottom-right,
 * updateViewText() changes the text, and destory() detaches it. progressBar is public, so callers
 * set its progress directly.
 */
package com.talvino.inner.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvino.inner.R;

/**
 * 网页上方浮动显示的 MicKey 口令: 一行口令文字和一条倒计时进度 (progressBar, 满值 600)
 */
public class ChatView {
    public ProgressBar progressBar;
    private final Activity mActivity;
    private final View mView;
    private final TextView mKeyText;

    public ChatView(Activity activity) {
        mActivity = activity;
        // Inflated with no parent, so the view stays detached until show() adds it with its own
        // layout params.
        mView = LayoutInflater.from(activity).inflate(R.layout.view_mic_key_float, null);
        mKeyText = mView.findViewById(R.id.tv_mic_key);
        progressBar = mView.findViewById(R.id.pb_mic_key);
    }

    public void show() {
        // Adding a view that already has a parent throws, so a second show() is skipped; destory()
        // checks the parent the same way.
        if (mView.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.END | Gravity.BOTTOM);
            ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mView, params);
        }
    }

    public void updateViewText(String key) {
        mKeyText.setText(key);
    }

    public void destory() {
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }
}
