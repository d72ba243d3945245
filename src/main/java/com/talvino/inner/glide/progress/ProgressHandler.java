/*
 * Runs on the main looper and turns download-progress messages into UI updates: a percentage in
 * the refresh text view while loading, then a callback once loading is done.
 */
package com.talvino.inner.glide.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.talvino.inner.activity.chat.impl.LoadImageDetailCallBack;

public class ProgressHandler extends Handler {
    private LoadImageDetailCallBack mCallBack;

    private TextView  refreshTv;

    public ProgressHandler(TextView refreshTv, LoadImageDetailCallBack callBack) {
        super(Looper.getMainLooper());
        this.refreshTv = refreshTv;
        mCallBack = callBack;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only what == 1 is handled, which is the code ProgressResponseBody uses for its progress
        // messages.
        if (msg.what == 1) {
            int progress = msg.arg1;
            // 1 to 99 shows a value such as "42%"; 100 calls showLoadPic and hides the text; 0 or
            // any other value only hides it.
            if(progress > 0 && progress < 100) {
                refreshTv.setVisibility(View.VISIBLE);
                refreshTv.setText(progress+"%");
            }else{
                if (progress == 100) {
                    mCallBack.showLoadPic();
                }
                refreshTv.setVisibility(View.GONE);
            }
        }
    }
}
