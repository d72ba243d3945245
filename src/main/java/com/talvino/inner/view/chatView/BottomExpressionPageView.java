/*
 * Builds a paged expression keyboard. setData splits the operation list into pages of rows ×
 * columns items and gives each page its own grid, plus one dot in the indicator row, then hands
 * the grids to the ViewPager through mPagerAdapter. Page changes repaint the dots so that the dot
 * at the current position shows as selected. A tap in a grid is mapped back to its index in the
 * full list from the current page and the page capacity kept in count, then forwarded to the
 * ItemClick callback. setData must run before any tap, since the click mapping reads mOperations
 * and count.
 */
package com.talvino.inner.view.chatView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvino.inner.R;
import com.talvino.inner.util.DensityUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class BottomExpressionPageView extends FrameLayout {

    private ArrayList<GridView> mGrids;
    private Context mContext;
    private ViewPager mViewPager;
    private LinearLayout mLayout;
    private ArrayList<OperationModel> mOperations;
    /**
     * Items per page (rows × columns), set by setData and reused by the click handler to turn a
     * grid position into an index in mOperations.
     */
    private int count;

    public BottomExpressionPageView(@NonNull Context context) {
        this(context, null);
    }

    public BottomExpressionPageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomExpressionPageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the pager-and-dots layout into this FrameLayout itself (attachToRoot true), so
        // the two lookups below find their targets among this view's children.
        inflater.inflate(R.layout.view_bottom_page, this, true);
        mViewPager = (ViewPager) findViewById(R.id.view_bottom_viewpager);
        mLayout = (LinearLayout) findViewById(R.id.view_bottom_dot);
    }

    /**
     * 设置数据
     *
     * @param operations 数据
     * @param rows       网格行数
     * @param columns    网格列数
     * @param height     键盘高度
     * @param width      键盘宽度
     */
    public void setData(ArrayList<OperationModel> operations, int rows, int columns, int height, int width) {
        mOperations = operations;
        // rows and columns must both be positive, because count is the divisor in the page math
        // below and zero would throw ArithmeticException.
        count = rows * columns;
        // 定义需要的 GridView 数量
        int pageSize = mOperations.size() / count + ((mOperations.size() % count) == 0 ? 0 : 1);
        mGrids = new ArrayList<GridView>();
        // 小圆点指示器的布局参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 8;
        params.rightMargin = 8;
        // Spreads leftover width over columns + 1 gaps, covering both edges and the gaps between
        // cells; with width 1080, 4 columns and 45 dp converting to 135 px, the result is (1080 -
        // 540) / 5 = 108, used as both side padding and horizontal spacing.
        int gvPaddingLR = (width - DensityUtil.dip2px(mContext, 45) * columns) / (columns + 1);
        // Same split for rows over the height; Math.abs keeps the spacing non-negative when the
        // rows of cells are taller than the given height.
        int gvVerticalSpacingD = Math.abs(
                (height - DensityUtil.dip2px(mContext, 45) * rows) / (rows + 1));
        int gvPaddngTB = DensityUtil.dip2px(mContext, 10);
        // 首先移除掉所有视图
        mGrids.clear();
        mLayout.removeAllViews();
        for (int i = 0; i < pageSize; i++) {
            // 新建 gv 加入到集合
            NoScrollGridView mGv = new NoScrollGridView(mContext);
            mGv.setNumColumns(columns);
            List<OperationModel> dataL;
            // Page i takes items from i*count up to min((i+1)*count, size), so with count 8 and 20
            // items the last page holds items 16 to 19; subList is a view backed by mOperations,
            // not a copy.
            dataL = mOperations.subList(i * count, Math.min(count * (i + 1), mOperations.size()));
            mGv.setAdapter(new ExpressionOpeGridAdapter(mContext, dataL));
            mGv.setOnItemClickListener(mOnItemClickListener);
            mGv.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去除按下的灰色效果
            mGv.setBackgroundColor(Color.TRANSPARENT);
            mGv.setCacheColorHint(Color.TRANSPARENT);
            mGv.setGravity(Gravity.CENTER);
            mGv.setOnTouchListener(forbidenScroll());
            mGv.setPadding(gvPaddingLR, gvPaddngTB, gvPaddingLR, gvPaddngTB);
            mGv.setVerticalSpacing(gvVerticalSpacingD);
            mGv.setHorizontalSpacing(gvPaddingLR);
            mGrids.add(mGv);
            // 小圆点指示器
            ImageView iv = new ImageView(mContext);
            if (i == 0) { // 默认选中第一帧
                iv.setImageResource(com.talvino.inner.R.drawable.dot_selected);
            } else {
                iv.setImageResource(R.drawable.dot_unselected);
            }
            iv.setLayoutParams(params);
            mLayout.addView(iv);
        }
        // A single page needs no indicator; with zero pages the dot row stays visible but empty.
        if (pageSize == 1) {
            mLayout.setVisibility(View.GONE);
        } else {
            mLayout.setVisibility(View.VISIBLE);
        }
        // 设置适配器
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
    }

    /**
     * 拦截网格内的滑动事件
     */
    @NonNull
    private OnTouchListener forbidenScroll() {
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true only for moves keeps drag events from the GridView's own touch
                // handling, while down and up events still reach it.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        };
    }

    PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return mGrids.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mGrids.get(position));
            // The grid itself serves as the page key, which is why isViewFromObject compares by
            // identity.
            return mGrids.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    };
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            // 圆点指示器的 切换
            int count = mLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                ImageView imageView = (ImageView) mLayout.getChildAt(i);
                if (i == position) {
                    imageView.setImageResource(R.drawable.dot_selected);
                } else {
                    imageView.setImageResource(R.drawable.dot_unselected);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mItemClick != null) {
                // Rebuilds the full-list index: on page 1 with count 8, grid position 3 maps to 1
                // * 8 + 3 = 11.
                int index = mViewPager.getCurrentItem() * count + position;
                OperationModel operationModel = mOperations.get(index);
                mItemClick.onExpressionItmClick(operationModel.getId(), operationModel.getName());
            }
            // Reports the click to the Sensors Data auto-track helper whether or not a callback is
            // set.
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    private ItemClick mItemClick;

    public void setOnItemClickListener(ItemClick itemClick) {
        mItemClick = itemClick;
    }

    public interface ItemClick {
        void onExpressionItmClick(int id, String name);
    }
}
