/*
 * Inflates a fixed search-bar layout into itself; every constructor goes through init so the bar
 * is set up the same way however it is created.
 */
package com.talvino.inner.view.chatView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.talvino.inner.R;

/**
 * 列表顶部的搜索栏: 只显示图标和提示文字, 点击由使用者处理(打开搜索界面)
 */
public class SearchView extends LinearLayout {

    public SearchView(Context context) {
        super(context);
        init(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_search_bar, this);
        // Making the container itself clickable lets a click listener on the bar receive taps that
        // land on its children.
        setClickable(true);
    }
}
