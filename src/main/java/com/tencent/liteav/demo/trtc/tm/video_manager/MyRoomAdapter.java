/*
 * Shows a list of RendViewLinearLayout pages in a ViewPager, keeping only the pages whose
 * mIsRender flag is set. mViewList holds the page views. instantiateItem tags each page with its
 * position, and getItemPosition compares that tag with mPostion, so on notifyDataSetChanged the
 * pager rebuilds every page except possibly the current one. updataItem, makeItemViewFill and
 * judgementRecoveryItem forward to the page at a position. updataItem and judgementRecoveryItem
 * report whether that page has no users left. Callers must keep mPostion in step with the pager's
 * selected page through setmPostion.
 */
package com.tencent.liteav.demo.trtc.tm.video_manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyRoomAdapter extends PagerAdapter {
    private Context mContext;
    private List<RendViewLinearLayout> mViewList;
    /**
     * Compared with each page's Integer tag in getItemPosition; it is only as current as the last
     * setmPostion call.
     */
    private int mPostion;
    /**
     * When true, even the current page returns POSITION_NONE, so every page is recreated on
     * notifyDataSetChanged.
     */
    private boolean isRefreshCurPage=true;
    private int totalPart=0;
    private DotStatusListener listener;

    public MyRoomAdapter(Context context, List<RendViewLinearLayout> list) {
        mContext = context;
        mViewList = classfiyData(list);
        if(listener != null)
            listener.notifyAddDot(mViewList.size());
    }

    public void setmPostion(int position) {
        mPostion = position;
    }

    public void setData(List<RendViewLinearLayout> list) {
        // Replaces the whole list rather than merging into it; the pager only sees the new count
        // after notifyDataSetChanged.
        mViewList = classfiyData(list);
        if(listener != null)
            listener.notifyAddDot(mViewList.size());
    }

    public void setRefreshCurPage(boolean isStream){
        this.isRefreshCurPage=isStream;
    }

    // Keeps only the pages that have something to render
    private List<RendViewLinearLayout> classfiyData(List<RendViewLinearLayout> list) {
        // Returns a new list even for null or empty input, so mViewList is never null; the flag it
        // tests is set by RendViewLinearLayout.reFreshList once any entity has a user and a
        // stream.
        List<RendViewLinearLayout> data = new ArrayList<>();

        if (list != null && list.size() > 0) {
            for (RendViewLinearLayout renderData : list) {
                if (renderData.mIsRender)
                    data.add(renderData);
            }
        }
        return data;
    }

    public RendViewLinearLayout getCurrentView(int position) {
        RendViewLinearLayout layout = mViewList.get(position);
        if(layout != null){
            return layout;
        }
        return null;
    }

    public boolean updataItem(int position) {
        boolean isRecovery = false;
        // List.get throws IndexOutOfBoundsException for a position outside the filtered list, so
        // positions must refer to the filtered pages, not the list passed in.
        RendViewLinearLayout layout = mViewList.get(position);
        if (layout != null) {
            // Re-sorts and re-lays out the page first, so the recovery check below sees the
            // refreshed entity list.
            layout.updateLayout();
            if(layout.isRecovery()){
                isRecovery = true;
            }
        }
        return isRecovery;
    }

    public void makeItemViewFill(int position, String userId) {
        RendViewLinearLayout layout = mViewList.get(position);
        if (layout != null) {
            layout.makeFloatLayoutByUserId(userId);
        }
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return arg0 == arg1;
    }
    @Override
    public int getItemPosition(Object object) {
        // Only the current page may be kept unchanged, and only when refreshing it is disabled
        if ((Integer) ((RendViewLinearLayout) object).getTag() == mPostion) {
            if(isRefreshCurPage){
                return POSITION_NONE;
            }else{
                return POSITION_UNCHANGED;
            }
        } else {
            return POSITION_NONE;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RendViewLinearLayout layout = mViewList.get(position);
        layout.setTag(position);
        // The page must have no parent here; destroyItem removes it from the container again.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        if (view != null)
            container.removeView(view);
    }

    public boolean judgementRecoveryItem(int postion){
        boolean isRecovery = false;
        // Same check as updataItem but without re-laying out the page, so it reflects the last
        // sorted state.
        RendViewLinearLayout layout = mViewList.get(postion);
        if (layout != null) {
            if(layout.isRecovery()){
                isRecovery = true;
            }
        }
        return isRecovery;
    }

    public void setListener(DotStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Only stored here and returned by getTotalPart; paging in this adapter does not use it.
     */
    public void setTotalPart(int postion){
        this.totalPart = postion;
    }

    public int getTotalPart(){
        return totalPart;
    }

}
