/*
 * Shows a swipeable full-size pager over a list of photo paths, opening at a chosen index.
 * newInstance stores the paths and the index in the arguments. initViews finds the pager, and
 * initData, which needs that pager, reads the arguments to build the adapter and jump to the
 * index. runExitAnimation fades the whole page out and then hands control back to the caller's
 * exit action.
 */
package com.talvino.inner.album;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.talvino.inner.R;
import com.talvino.inner.activity.base.BaseFragment;
import com.talvino.inner.biz.BasePresenter;
import com.talvino.inner.biz.album.adapter.PhotoPagerAdapter;
import com.talvino.inner.view.overscroll.ViewPagerFixed;

import java.util.ArrayList;

/**
 * 选取照片时的大图预览(PhotoPickerActivity 里): 从点中的那张开始左右翻看文件夹里的照片
 */
public class PhotoPagerFragment extends BaseFragment<BasePresenter> {

    private ViewPagerFixed mPager;

    public static PhotoPagerFragment newInstance(ArrayList<String> paths, int currentItem) {
        Bundle args = new Bundle();
        args.putStringArrayList("PATHS", paths);
        args.putInt("ARG_CURRENT_ITEM", currentItem);
        PhotoPagerFragment fragment = new PhotoPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_photo_pager;
    }

    @Override
    public void initViews(Context context, View view) {
        mPager = (ViewPagerFixed) view.findViewById(R.id.vp_show);
    }

    @Override
    public void initData() {
        Bundle args = getArguments();
        // The adapter loads images through the Glide manager inherited from the base fragment,
        // over the exact list stored by newInstance.
        mPager.setAdapter(new PhotoPagerAdapter(mGlideManager, args.getStringArrayList("PATHS")));
        // This runs after setAdapter so the index refers to an existing page; a missing index
        // falls back to the first photo.
        mPager.setCurrentItem(args.getInt("ARG_CURRENT_ITEM", 0));
    }

    /** 淡出后执行 endAction(退出预览) */
    public void runExitAnimation(Runnable endAction) {
        // With no root view there is nothing to fade, so the exit action runs at once and leaving
        // preview never depends on the animation.
        if (mRoot == null) {
            endAction.run();
            return;
        }
        // The view fades to fully transparent over 200 ms, and withEndAction runs endAction only
        // once the fade has finished.
        mRoot.animate().alpha(0f).setDuration(200).withEndAction(endAction).start();
    }

    @Override
    public String getName() {
        return getString(R.string.photo_string);
    }
}
