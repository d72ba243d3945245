/*
 * Draws the theme's list divider between RecyclerView items and reserves room for it. The
 * constructor reads android.R.attr.listDivider from the context's theme. For VERTICAL_LIST, onDraw
 * paints a horizontal line under each attached child and getItemOffsets adds the divider's height
 * below each item. For HORIZONTAL_LIST it paints a vertical line to the right of each child and
 * adds the divider's width on the right, so items are spaced to leave room for the line.
 */
package com.talvino.inner.view.expandrecycle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 分隔线的修饰类
 */
public class MyDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = 0;

    public static final int VERTICAL_LIST = 1;

    /**
     * A single attribute, so the divider is read from index 0 of the resulting TypedArray.
     */
    public static final int[] ATRRS = new int[]{android.R.attr.listDivider};

    private Context mContext;

    private Drawable mDivider;

    private int mOrientation;

    /**
     * 构造方法
     * 得到系统主题中listDivider样式的引用
     *
     * @param context
     * @param orientation
     */
    public MyDecoration(Context context, int orientation) {
        this.mContext = context;
        // The TypedArray is recycled right after the drawable is read, as the styled-attributes
        // API requires.
        final TypedArray ta = context.obtainStyledAttributes(ATRRS);
        mDivider = ta.getDrawable(0);
        ta.recycle();
        // Going through setOrientation makes an invalid orientation fail at construction time.
        setOrientation(orientation);
    }

    /**
     * 设置列表的方向
     *
     * @param orientation
     */
    public void setOrientation(int orientation) {
        // Only 0 and 1 are accepted; any other value, such as 2, throws IllegalArgumentException.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }

        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        //分别是水平列表和垂直列表的时候
        if (mOrientation == HORIZONTAL_LIST) {
            // The line runs across the list's direction: a horizontal list gets vertical lines
            // between items, and a vertical list gets horizontal ones.
            drawVerticalLine(c, parent, state);
        } else {
            drawHorizontalLine(c, parent, state);
        }
    }

    /**
     * 画横线, 这里的parent其实是显示在屏幕显示的这部分
     *
     * @param c
     * @param parent
     * @param state
     */
    public void drawHorizontalLine(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Each line spans the parent's width minus its left and right padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        // getChildCount counts only attached children, so lines are drawn only for items currently
        // laid out.
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just below the child's bottom margin; a child bottom of 200, a
            // margin of 8 and a divider height of 2 give a line from 208 to 210.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }

    }

    /**
     * 画竖线
     * @param c
     * @param parent
     * @param state
     */
    public void drawVerticalLine(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int top = parent.getPaddingTop();
        // Each vertical line spans the parent's height minus its top and bottom padding.
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i=0; i<childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just right of the child's right margin; a right edge of 300, a
            // margin of 0 and a divider width of 2 give a line from 300 to 302.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }

    }

    /**
     * 为每个item留出分隔线的位置
     * @param outRect
     * @param view
     * @param parent
     * @param state
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // VERTICAL_LIST reserves the divider's height below each item. Any other orientation
        // reserves its width on the right.
        if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
