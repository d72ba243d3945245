/*
 * Horizontal popup bar of white text buttons, built from a string array, that reports the tapped
 * index to one listener.
 */
package com.talvino.inner.view.popupWindow;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvino.inner.R;

/**
 * 长按弹出的横排菜单: 每个条目一个文字按钮, 点击回调条目位置
 */
public class PromptView extends LinearLayout {
    private OnPromPtViewItemClickListener mListener;

    public PromptView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.bg_prompt_view);
    }

    public void setContentArray(String[] contentArray) {
        // Cleared first so each call replaces the old items.
        removeAllViews();
        // 10dp of padding in pixels on every side of each item, e.g. 20 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        for (int i = 0; i < contentArray.length; i++) {
            // Each button keeps its own copy of the index, so a click reports that item's array
            // position.
            final int position = i;
            TextView item = new TextView(getContext());
            item.setText(contentArray[i]);
            item.setTextColor(Color.WHITE);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set before or after the
                    // items are built; with no listener the click is ignored.
                    if (mListener != null) {
                        mListener.onItemClick(position);
                    }
                }
            });
            addView(item);
        }
    }

    public void setOnPromPtViewItemClickListener(OnPromPtViewItemClickListener listener) {
        mListener = listener;
    }

    public interface OnPromPtViewItemClickListener {
        void onItemClick(int position);
    }
}
