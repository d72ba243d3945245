/*
 * Pins a header strip holding the adapter's title across the top of the schedule list.
 * getItemOffsets pushes the first item down by the strip height so it starts below the header, and
 * onDrawOver paints the strip and title over the children at a fixed y of 0.
 */
package com.talvino.inner.customCalendar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talvino.inner.customCalendar.custom.ArticleAdapter;

/**
 * Description: 在日程列表顶部绘制分组标题（选中的日期）
 */
public class GroupItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint();

    public GroupItemDecoration() {
        mTextPaint.setColor(Color.parseColor("#666666"));
        mBackgroundPaint.setColor(Color.parseColor("#F2F2F2"));
    }

    /**
     * 32dp in pixels, e.g. 96 at density 3; both overrides use it so the offset and the strip stay
     * equal.
     */
    private int headerHeight(RecyclerView parent) {
        return (int) (32 * parent.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.set(0, headerHeight(parent), 0, 0);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Draws nothing unless the adapter is an ArticleAdapter with items, so an empty list shows
        // no header.
        if (!(parent.getAdapter() instanceof ArticleAdapter) || parent.getAdapter().getItemCount() == 0) {
            return;
        }
        String title = ((ArticleAdapter) parent.getAdapter()).getTitle();
        int height = headerHeight(parent);
        float density = parent.getResources().getDisplayMetrics().density;
        mTextPaint.setTextSize(14 * density);
        c.drawRect(parent.getPaddingLeft(), 0, parent.getWidth() - parent.getPaddingRight(), height, mBackgroundPaint);
        if (title != null) {
            // The baseline centres the text vertically because ascent is negative, e.g. height 96,
            // ascent -39 and descent 10 give 48 + 14.5 = 62.5.
            c.drawText(title, parent.getPaddingLeft() + 16 * density,
                    height / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f, mTextPaint);
        }
    }
}
