package com.talvino.inner.biz.chat.holder.viewReply;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 查看回复列表的间隔: 左右 space 像素, 每项上方 space 像素
 */
public class ViewReplySpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public ViewReplySpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.top = space;
    }
}
