/*
 * Shows one folder's photos in a grid and rebuilds the list each time an EventSwapDirectory
 * arrives. Files are read straight from disk, filtered by extension and ordered newest first. The
 * adapter asks OnItemCheck before a check takes effect; that method enforces the count limit. It
 * then reports through OnItemCheckChanged, which refreshes the host's toolbar and commits at once
 * in single-select mode. A tap either toggles the photo or opens PhotoPagerFragment over the whole
 * folder. The host must be PhotoPickerActivity, and the event-bus registration made in initData is
 * undone in onDestroy.
 */
package com.talvino.inner.album;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.prirator.android.lib.eventbus.EventBusConfig;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.BaseFragment;
import com.talvino.inner.biz.BasePresenter;
import com.talvino.inner.biz.album.adapter.PhotoGridAdapter;
import com.talvino.inner.biz.album.event.EventSwapDirectory;
import com.talvino.inner.biz.album.event.OnItemCheckChangedListener;
import com.talvino.inner.biz.album.event.OnItemCheckListener;
import com.talvino.inner.biz.album.event.OnPhotoClickListener;
import com.talvino.inner.biz.album.mediastore.Photo;
import com.talvino.inner.biz.album.mediastore.PhotoDirectory;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 一个相册文件夹里的照片(PhotoPickerActivity 的网格页): 切换文件夹(EventSwapDirectory)时载入该文件夹的照片;
 * 勾选的照片由 getCurrentPhotos 交给页面提交, 只能选一张时选中即提交
 */
public class PhotoPickerFragment extends BaseFragment<BasePresenter>
        implements OnItemCheckListener, OnItemCheckChangedListener, OnPhotoClickListener {

    private GridView mPhotosGv;
    private PhotoGridAdapter mAdapter;
    /**
     * The adapter shares this exact list, so it is refilled in place with clear and addAll and
     * never reassigned; otherwise the grid would keep showing the old list.
     */
    private final List<Photo> mPhotos = new ArrayList<>();
    private EventBusConfig mEventConf;
    private boolean mShowGif;
    private boolean mPreview;
    private int mMaxCount;
    /**
     * Count of photos chosen before this page opened; it is added to the current selection when
     * checking against mMaxCount.
     */
    private int mOriginalCount;

    /**
     * The values go into arguments that initData reads back; keys that are absent there fall back
     * to the defaults in initData.
     */
    public static PhotoPickerFragment newInstance(boolean showGif, boolean showCamera, boolean preview,
                                                  boolean canPreview, int columnNumber, int maxCount, int originalCount) {
        Bundle args = new Bundle();
        args.putBoolean("SHOW_GIF", showGif);
        args.putBoolean("SHOW_CAMERA", showCamera);
        args.putBoolean("PREVIEW_ENABLED", preview);
        args.putBoolean("can_preview", canPreview);
        args.putInt("column", columnNumber);
        args.putInt("MAX_COUNT", maxCount);
        args.putInt("ORIGINAL_PHOTOS_COUNT", originalCount);
        PhotoPickerFragment fragment = new PhotoPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_photo_picker;
    }

    @Override
    public void initViews(Context context, View view) {
        mPhotosGv = (GridView) view.findViewById(R.id.gv_photos);
    }

    @Override
    public void initData() {
        Bundle args = getArguments();
        // Defaults when a key is absent: no GIF, preview on, at most 6 photos, none chosen before,
        // 4 columns.
        mShowGif = args.getBoolean("SHOW_GIF", false);
        mPreview = args.getBoolean("PREVIEW_ENABLED", true);
        mMaxCount = args.getInt("MAX_COUNT", 6);
        mOriginalCount = args.getInt("ORIGINAL_PHOTOS_COUNT", 0);
        mPhotosGv.setNumColumns(args.getInt("column", 4));
        // The adapter starts on the empty mPhotos, so the grid stays blank until the first folder
        // event fills it.
        mAdapter = new PhotoGridAdapter(mGlideManager, mPhotos);
        mAdapter.setOnItemCheckListener(this);
        mAdapter.setOnItemCheckChangedListener(this);
        mAdapter.setOnPhotoClickListener(this);
        mPhotosGv.setAdapter(mAdapter);
        // 文件夹页面随后发出 EventSwapDirectory, 所以在这里就注册
        mEventConf = EventBusConfig.getInstance(this);
        mEventConf.enable();
    }

    /** 切换到第 position 个文件夹: 载入它的照片, 标题换成它的名称 */
    public void onEventMainThread(EventSwapDirectory event) {
        // The host is cast to PhotoPickerActivity. A detached fragment has no activity, so a late
        // event is dropped.
        PhotoPickerActivity activity = (PhotoPickerActivity) getActivity();
        if (activity == null) {
            return;
        }
        List<PhotoDirectory> dirs = activity.dirs();
        int position = event.getPosition();
        // An index outside the host's folder list leaves the current grid unchanged; for example,
        // with 3 folders, position 3 does nothing.
        if (position < 0 || position >= dirs.size()) {
            return;
        }
        mPhotos.clear();
        mPhotos.addAll(loadPhotos(dirs.get(position).getDir()));
        mAdapter.notifyDataSetChanged();
        // Scrolls back to the top so a newly chosen folder starts at its newest photo.
        mPhotosGv.setSelection(0);
        activity.invokeUpdateHeaderTitle(position);
    }

    /** 文件夹里的图片(jpg、jpeg、png、bmp, 可选 gif), 最近修改的在前 */
    private List<Photo> loadPhotos(String dir) {
        List<Photo> photos = new ArrayList<>();
        // A null dir, or a path listFiles cannot list, yields null and therefore an empty list.
        // Extension matching ignores case, so "A.JPG" passes, and ".gif" passes only when mShowGif
        // is set.
        File[] files = dir == null ? null : new File(dir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String filename) {
                return StringUtils.endsWithIgnoreCase(filename, ".jpg") ||
                        StringUtils.endsWithIgnoreCase(filename, ".png") ||
                        StringUtils.endsWithIgnoreCase(filename, ".jpeg") ||
                        StringUtils.endsWithIgnoreCase(filename, ".bmp") ||
                        (mShowGif && StringUtils.endsWithIgnoreCase(filename, ".gif"));
            }
        });
        if (files == null) {
            return photos;
        }
        List<File> sorted = new ArrayList<>(Arrays.asList(files));
        Collections.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // The arguments are swapped so the larger lastModified sorts first; the list sort
                // is stable, so files with equal times keep their listing order.
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
        for (File file : sorted) {
            // The first argument counts up from 1 in sorted order: the newest file gets 1, the
            // next gets 2, and so on.
            photos.add(new Photo(photos.size() + 1, file.getAbsolutePath(), file.lastModified()));
        }
        return photos;
    }

    public ArrayList<String> getCurrentPhotos() {
        // Before initData has built the adapter, this returns a new empty list rather than null.
        return mAdapter == null ? new ArrayList<String>() : mAdapter.getSelectedPhotoPaths();
    }

    @Override
    public boolean OnItemCheck(int position, Photo path, boolean isChecked, int selectedItemCount) {
        if (isChecked) {
            return true;
        }
        // 只能选一张: 换选
        if (mMaxCount <= 1) {
            // Clearing first lets the new photo replace the old one instead of being refused by
            // the limit.
            mAdapter.clearSelection();
            return true;
        }
        if (mOriginalCount + selectedItemCount >= mMaxCount) {
            PhotoPickerActivity activity = (PhotoPickerActivity) getActivity();
            if (activity != null) {
                // The warning shows the allowance left after the earlier picks; with max 9 and 3
                // earlier picks it shows 6.
                activity.alertWarning(getString(R.string.photo_max_count_choose, mMaxCount - mOriginalCount));
            }
            return false;
        }
        return true;
    }

    @Override
    public void OnItemCheckChanged(int positon, Photo path, boolean isChecked, boolean isUpDateView) {
        PhotoPickerActivity activity = (PhotoPickerActivity) getActivity();
        if (activity == null) {
            return;
        }
        activity.invokeUpdateToolbar(mAdapter.getSelectedItemCount());
        if (mMaxCount <= 1 && isChecked) {
            activity.invokeCommit();
        }
    }

    @Override
    public void onClick(View view, int position, boolean showCamera) {
        // With preview off, a tap simply toggles the photo through the adapter.
        if (!mPreview) {
            mAdapter.checkItem(position);
            return;
        }
        // The pager gets every path in grid order, so position opens on the same photo that was
        // tapped.
        ArrayList<String> paths = new ArrayList<>();
        for (Photo photo : mPhotos) {
            paths.add(photo.getPath());
        }
        ((PhotoPickerActivity) getActivity()).addImagePagerFragment(PhotoPagerFragment.newInstance(paths, position));
    }

    @Override
    public String getName() {
        return getString(R.string.photo_string);
    }

    @Override
    public void onDestroy() {
        // mEventConf is null if initData never ran. Disabling stops folder events from reaching a
        // destroyed fragment.
        if (mEventConf != null) {
            mEventConf.disable();
        }
        super.onDestroy();
    }
}
