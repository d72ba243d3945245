/*
 * Grid view that measures itself tall enough to show every row, so it can sit inside a scrolling
 * parent; isOnMeasure is true from a measure pass until the next layout.
 */
package com.talvino.inner.view.chatView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class NoScrollGridView extends GridView {

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isOnMeasure = false;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        isOnMeasure = true;

        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's size bits, and
        // with AT_MOST GridView reports the full height of its content.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        isOnMeasure = false;
        super.onLayout(changed, left, top, right, bottom);
    }
}
