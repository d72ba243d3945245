/*
 * Gives each RecyclerView item 15 pixels left and right, 10 below, and a caller-chosen gap above.
 */
package com.talvino.inner.biz.chat.holder.mergeMsg;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MergeSpacesItemDecoration extends RecyclerView.ItemDecoration{
    private int space;
    public MergeSpacesItemDecoration(int space){
        this.space = space;
    }

    /**
     * Offsets of neighbours add up: with space 20, two stacked items sit 10 + 20 = 30 pixels
     * apart.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        outRect.left = 15;//左边的间隔
        outRect.right = 15;//右边的间隔
        outRect.bottom = 10;//下边的间隔
        outRect.top  = space;//上边的间隔
    }
}
