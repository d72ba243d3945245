/*
 * Adds a left gap of mSpace pixels before every audience item except adapter position 0. Example:
 * with a space of 10, item 0 sits flush and items 1 and later start 10 px after their neighbour.
 */
package com.tencent.liteav.demo.trtc.tm.ar;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 观众列表条目之间的间距（除第一个外左侧留空）
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public SpacesItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // A view with no adapter position, for example one being removed, reports -1 and therefore
        // also gets the gap.
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.left = mSpace;
        }
    }
}
