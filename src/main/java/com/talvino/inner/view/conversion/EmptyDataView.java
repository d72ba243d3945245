/*
 * Inflates a placeholder layout into a vertical LinearLayout and keeps its TextView so the message
 * can be set from a string resource or a plain string.
 */
package com.talvino.inner.view.conversion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvino.inner.R;

/**
 * 列表无数据时显示的占位: 一行提示文字
 */
public class EmptyDataView extends LinearLayout {
    private TextView mEmptyText;

    public EmptyDataView(Context context) {
        this(context, null);
    }

    public EmptyDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_empty_data, this);
        // Must run after inflate, because the TextView comes from the inflated layout.
        mEmptyText = findViewById(R.id.tv_empty_data);
    }

    /**
     * The int overload treats its argument as a string resource id, not as text.
     */
    public void setEmptyDataText(int resId) {
        mEmptyText.setText(resId);
    }

    public void setEmptyDataText(String text) {
        mEmptyText.setText(text);
    }
}
