/*
 * Touch listener that keeps a rolling record of recent touch times and never consumes the touch
 * event.
 */
package com.talvino.inner.activity.chat.impl;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public class MultiClickListener implements View.OnTouchListener
{
    private int hitNum = 2;
    /**
     * The array is sized from hitNum when the listener is created, so changing hitNum later does
     * not resize it.
     */
    private long[] mHits = new long[hitNum];

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Shifts the window left and puts the newest time last; for example, touches at 100 and
        // 250 leave {100, 250}.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        long last = mHits[0];
        long cur = SystemClock.uptimeMillis();
        // Returning false lets the view's other touch handling still run.
        return false;
    }

    public interface MultiClickCallBack
    {
        public void MultiClick();

    }
}
