/*
 * Backs a ViewPager of full-screen photos, one page per ShowPhotoBean. instantiateItem inflates a
 * PhotoView page with a progress/retry text, starts loadImage, and wires tap gestures. Single tap
 * closes the hosting ShowPhotoActivity, double tap toggles 1x and 2x zoom, and a long press,
 * enabled only after a successful load, goes to the callback. mScaleMap records which positions
 * are zoomed; destroyItem clears that entry and the page's Glide request. getItemPosition returns
 * POSITION_NONE, so notifyDataSetChanged rebuilds every page.
 */
package com.talvino.inner.biz.chat.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestManager;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.chat.ShowPhotoActivity;
import com.talvino.inner.activity.chat.impl.LoadImageDetailCallBack;
import com.talvino.inner.biz.chat.PhotoLongClickCallBack;
import com.talvino.inner.testben.ShowPhotoBean;
import com.talvino.inner.util.GlideUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看大图适配器
 */

public class ShowPhotoAdapter extends PagerAdapter {
    private Context context;
    private RequestManager mGlide;
    private PhotoLongClickCallBack mCallBack;
    private List<ShowPhotoBean> showPhotoBeanList = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Keys are positions written as decimal strings, for example page 3 is "3"; a present key
     * means that page was zoomed to 2x by double tap.
     */
    private Map<String, Boolean> mScaleMap = new HashMap<>();

    public ShowPhotoAdapter(Context context, RequestManager glide, List<ShowPhotoBean> showPhotoBeanList, PhotoLongClickCallBack listener) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.showPhotoBeanList = showPhotoBeanList == null ? new ArrayList<>() : showPhotoBeanList;
        this.mGlide = glide;
        mCallBack = listener;
        mInflater = LayoutInflater.from(context);

    }

    public void setData(List<ShowPhotoBean> showPhotoBeanList) {
        // A null or empty list is ignored and the current pages stay.
        if (showPhotoBeanList == null || showPhotoBeanList.isEmpty())
            return;
        this.showPhotoBeanList = showPhotoBeanList;
        notifyDataSetChanged();
    }

    private void addScaleMap(int position) {
        mScaleMap.put(position + "", true);
    }

    private void removeScaleMap(int position) {
        // Removes the key equal to the position's string through the iterator; if no such key
        // exists nothing changes.
        for (Iterator<String> it = mScaleMap.keySet().iterator(); it.hasNext(); ) {
            String key = it.next();
            if (key.equals(position + "")) {
                it.remove();
                mScaleMap.remove(key);
            }
        }
    }

    public boolean inScaleMap(int position) {
        return mScaleMap.containsKey(position + "");
    }

    @Override
    public int getCount() {
        return showPhotoBeanList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {

        // Dropping the zoom flag makes a page re-created at this position start at normal scale;
        // clearing the view cancels its pending Glide load.
        removeScaleMap(position);
        View view = (View) obj;
        container.removeView(view);
        mGlide.clear(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = mInflater.inflate(R.layout.show_photo_pager, container, false);
        final PhotoView imageView = v.findViewById(R.id.img_photo_view);
        TextView refreshTv = v.findViewById(R.id.tv_refresh);
        ShowPhotoBean showPhotoBean = showPhotoBeanList.get(position);

        final int formatType = showPhotoBean.getFileFromatType();

        final String serverMsgId = showPhotoBean.getSeverMsgId();
        final String localFilePath = showPhotoBean.getLocalFilePath();
        final String fileId = showPhotoBean.getFileId();
        String originalImgPath = GlideUtil.getInstance().getOriginalImgPath(fileId);
        // Any nonzero flag counts as true.
        final boolean isXinyizhanGif = showPhotoBean.getIsXiyizhanGif() != 0;


        // With no local path and no original file on disk the image has to be fetched, so the
        // progress text is shown starting at "0%".
        if (GeneralUtils.isNullOrEmpty(localFilePath) && !new File(originalImgPath).exists()) {
            refreshTv.setVisibility(View.VISIBLE);
            refreshTv.setText("0%");
        }

        // The attacher adds zoom gestures to the PhotoView and is passed to loadImage so the
        // long-click listener can be attached once loading succeeds.
        final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
        loadImage(position, serverMsgId, localFilePath, fileId, formatType, isXinyizhanGif, refreshTv, imageView, attacher);
        attacher.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                ((ShowPhotoActivity) context).finish();
                // The context is cast to ShowPhotoActivity here, so this adapter has to be created
                // with that activity as its context.
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles zoom with animation and records it: on page 2, a first double tap zooms
                // to 2 and stores "2", a second resets to 1 and removes "2".
                if (inScaleMap(position)) {
                    attacher.setScale(1, true);
                    removeScaleMap(position);
                } else {
                    attacher.setScale(2, true);
                    addScaleMap(position);
                }
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });

        // 加载失败重新加载
        refreshTv.setOnClickListener(v1 -> {
            // The retry runs on a new thread: it resets the text to "0%" through post on the UI
            // thread, waits 300 ms, then calls loadImage with the page's original arguments.
            new Thread() {
                @Override
                public void run() {
                    try {
                        refreshTv.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshTv.setText("0%");
                            }
                        });
                        sleep(300);
                        loadImage(position, serverMsgId, localFilePath, fileId, formatType, isXinyizhanGif, refreshTv, imageView, attacher);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        });

        // The inflated page view is also the key object returned to the pager, which
        // isViewFromObject matches by identity.
        container.addView(v, 0);
        return v;
    }

    private void loadImage(int position, String serverMsgId, String localFilePath, String fileId, int formatType, boolean isXinyizhanGif, TextView refreshTv, PhotoView imageView, PhotoViewAttacher attacher) {
        GlideUtil.getInstance().loadImageDetailProcess(mGlide, serverMsgId, localFilePath, fileId, formatType, refreshTv, imageView, new LoadImageDetailCallBack() {

            @Override  //加载成功，隐藏进度文字
            public void loadSuccess(boolean isLoadOriProgress, String newServerMsgId) {
                refreshTv.setVisibility(View.GONE);
                // When isLoadOriProgress is true, the callback is told the new server message id
                // and the page is loaded again with that id.
                if (isLoadOriProgress) {
                    mCallBack.onLoadOriFile(newServerMsgId);
                    loadImage(position, newServerMsgId, localFilePath, fileId, formatType, isXinyizhanGif, refreshTv, imageView, attacher);
                }
                // The long-press action is only attached once a load has succeeded.
                attacher.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mCallBack.onPhotoLongClick(position, localFilePath, fileId, formatType, isXinyizhanGif);
                        return true;
                    }
                });
            }

            @Override
            public void showSaveText() {

            }

            @Override
            public void loadFailed() {

                // On failure the text shows the reload message; tapping it runs the retry listener
                // set in instantiateItem.
                refreshTv.setVisibility(View.VISIBLE);
                refreshTv.setText(R.string.reload_pic);


            }

            @Override
            public void showLoadPic() {
                // Runs the same load again with unchanged arguments.
                loadImage(position, serverMsgId, localFilePath, fileId, formatType, isXinyizhanGif, refreshTv, imageView, attacher);
            }
        });
    }

    @Override
    public int getItemPosition(Object object) {
        // Treats every page as changed, so notifyDataSetChanged destroys and re-creates all pages.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
}
