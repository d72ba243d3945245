/*
 * Shows a swipeable gallery of photos, one page per URL string in the list. Each page is inflated
 * from a layout, and its PhotoView gets a tap listener that closes the hosting Activity with a
 * fade. The image is then loaded asynchronously with low priority and a white placeholder. When
 * the pager drops a page, its view is detached, any scale entry stored for that position is
 * discarded, and the pending image request for that view is cleared.
 */
package com.talvino.inner.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvino.inner.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PrePhotoAdapter extends PagerAdapter {

    private Context context;

    private LayoutInflater mInflater;

    private List<String> showPhotoList = new ArrayList<>();

    /**
     * Keyed by page position written as a decimal string, so position 3 uses the key "3".
     */
    private Map<String, Boolean> mScaleMap = new HashMap<>();

    private RequestManager mGlide;
    /**
     * Only the transformed resource is kept in the disk cache, not the original download, and
     * dontAnimate skips the transition when the image arrives.
     */
    private RequestOptions requestOptions = new RequestOptions()
            .placeholder(R.color.white)
            .dontAnimate().priority(Priority.LOW).diskCacheStrategy(DiskCacheStrategy.RESOURCE);


    public PrePhotoAdapter(Context context, RequestManager manager, List<String> showList) {
        this.context = context;
        if (showList == null) {
            this.showPhotoList = new ArrayList<>();
        } else {
            this.showPhotoList = showList;
        }
        this.mGlide = manager;
        this.mInflater = LayoutInflater.from(context);
    }


    /**
     * A null or empty list is ignored and the pager keeps its current photos, so this method
     * cannot clear the gallery.
     */
    public void setData(List<String> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        this.showPhotoList = list;
        notifyDataSetChanged();
    }

    /**
     * 移除缩放比例map里面相关的数据
     */
    private void removeScaleMap(int positin) {
        Iterator<String> mKeyIterator = mScaleMap.keySet().iterator();
        while (mKeyIterator.hasNext()) {
            String key = mKeyIterator.next();
            if (key.equals(positin + "")) {
                mKeyIterator.remove();
                mScaleMap.remove(key);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View resultView = mInflater.inflate(R.layout.preview_photo_pager_item, container, false);
        PhotoView photoView = (PhotoView) resultView.findViewById(R.id.pre_photo_view);
        String photoUrl = showPhotoList.get(position);
        // The tap handler casts the context to Activity, so the adapter must be built with an
        // Activity context or a tap throws ClassCastException.
        PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
        attacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(R.anim.activity_fade_in, 0);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        Glide.with(context).load(photoUrl).apply(requestOptions).into(photoView);
        // Index 0 puts the new page beneath the existing children; the returned view is the key
        // object that isViewFromObject compares and destroyItem later receives.
        container.addView(resultView, 0);
        return resultView;
    }

    @Override
    public int getCount() {
        return showPhotoList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        removeScaleMap(position);
        View view = (View) object;
        container.removeView(view);
        // Cancels or releases the image request tied to the removed page's PhotoView.
        mGlide.clear((View) view.findViewById(R.id.pre_photo_view));
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged rebuild all live pages, which is how
        // setData replaces photos already on screen.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
