/*
 * Pages through a caller-supplied list of ready-made views, attaching the view for a position when
 * the pager requests it and detaching it when the page is dropped.
 */
package com.talvino.inner.view.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<View> viewList;

    public ViewPagerAdapter(List<View> viewList) {
        this.viewList = viewList;
        notifyDataSetChanged();
    }

    public void setViewList(List<View> views) {
        this.viewList = views;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view must be detached here because a View can have only one parent, and adding it
        // again later would otherwise throw.
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public int getCount() {
        return null == viewList ? 0 : viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
