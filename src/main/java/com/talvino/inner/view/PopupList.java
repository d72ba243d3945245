/*
 * Shows a horizontal row of text items in a popup centered above an anchor view. bind shows the
 * popup at once and also sets a long-click listener, so later long presses show it again. Each
 * show first asks the listener whether to go ahead, builds fresh item views, closes any popup
 * still open and places the new one using the measured content size. A tap on an item closes the
 * popup and reports the item's index.
 */
package com.talvino.inner.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvino.inner.R;

import java.util.List;

/**
 * 长按菜单: bind 给 view 挂上菜单并在它上方弹出, 之后再长按该 view 也会弹出;
 * 弹出前问 PopupListListener.showPopupList, 点中条目回调 onPopupListClick
 */
public class PopupList {
    private final Context mContext;
    private PopupWindow mPopupWindow;
    /**
     * The last bound view; dismissViewBg uses it to reset its background.
     */
    private View mAnchorView;

    public PopupList(Context context) {
        mContext = context;
    }

    public void bind(final View anchorView, final List<String> popupItemList, final PopupListListener listener) {
        mAnchorView = anchorView;
        anchorView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                show(anchorView, popupItemList, listener);
                return true;
            }
        });
        show(anchorView, popupItemList, listener);
    }

    private void show(final View anchorView, List<String> popupItemList, final PopupListListener listener) {
        // The listener can cancel the popup by returning false. The anchor is passed as both
        // views, and the position is always 0.
        if (listener != null && !listener.showPopupList(anchorView, anchorView, 0)) {
            return;
        }
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setBackgroundResource(R.drawable.bg_prompt_view);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                mContext.getResources().getDisplayMetrics());
        for (int i = 0; i < popupItemList.size(); i++) {
            // A final copy of the loop index for the click callback.
            final int position = i;
            TextView item = new TextView(mContext);
            item.setText(popupItemList.get(i));
            item.setTextColor(Color.WHITE);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePopupListWindow();
                    if (listener != null) {
                        listener.onPopupListClick(anchorView, 0, position);
                    }
                }
            });
            content.addView(item);
        }
        // Closing the previous popup keeps only one on screen.
        hidePopupListWindow();
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Setting a background drawable lets the popup close on outside touches.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        // Measured before showing, because the position needs the content's width and height.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Example: an anchor at screen (100, 500) that is 200px wide, with 150x60 content, gives x
        // 100+100-75 = 125 and y 440, so the popup touches the anchor's top.
        mPopupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                location[0] + anchorView.getWidth() / 2 - content.getMeasuredWidth() / 2,
                location[1] - content.getMeasuredHeight());
    }

    private void hidePopupListWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * 让长按时换成按下底色的 view 恢复正常底色
     */
    public void dismissViewBg() {
        if (mAnchorView == null) {
            return;
        }
        int id = mAnchorView.getId();
        // Only these three ids have a normal background to restore; any other anchor is left
        // unchanged.
        if (id == R.id.official_send_text_ll) {
            mAnchorView.setBackgroundResource(R.drawable.talk_bg_right_normal);
        } else if (id == R.id.official_receive_text_ll) {
            mAnchorView.setBackgroundResource(R.drawable.talk_bg_left_normal);
        } else if (id == R.id.lin_push_official) {
            mAnchorView.setBackgroundResource(R.drawable.item_push_bg);
        }
    }

    public interface PopupListListener {
        boolean showPopupList(View adapterView, View contextView, int contextPosition);

        void onPopupListClick(View contextView, int contextPosition, int position);
    }
}
