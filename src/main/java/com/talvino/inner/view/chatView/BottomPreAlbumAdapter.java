/*
 * Binds album preview cells for the chat bottom panel and keeps the user's picks as an ordered set
 * of file paths. A pick is either images only (mCollectionType 1, capped by SELECTOR_MAX_IMAGE) or
 * a single video (type 2); type 0 means nothing is picked, and the next pick decides the kind. The
 * checkbox listener set in convert routes to addCheck or removeCheck, which update selectorPaths,
 * the bean's selector flag and the type together, then pushes a copy of the paths to
 * ImageSelectorListener. dataReset and both notifySelector overloads rebuild that state in bulk.
 * Each thumbnail gets a fixed height derived from the keyboard height, with its width following
 * the image's aspect ratio within clamped bounds.
 */
package com.talvino.inner.view.chatView;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.talvino.inner.R;
import com.talvino.inner.activity.chat.ChatListActivity;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.util.DensityUtil;
import com.talvino.inner.util.ImageUtil;
import com.talvino.inner.util.ToastUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

public class BottomPreAlbumAdapter extends BaseQuickAdapter<BottomPreViewBean, BaseViewHolder> {

    //最大放大比率
    private final float IMAGE_MAX_SCALE = 1.2f;
    //最小放大比率
    private final float IMAGE_MIN_SCALE = 0.25f;

    private final int SELECTOR_MAX_IMAGE = 6;

    private int keyBoardHeight;

    /**
     * 0 means nothing picked, 1 means images and 2 means video, as set in addCheck and tested in
     * isAccept; removeCheck returns it to 0 once the set empties.
     */
    private int mCollectionType = 0;

    /**
     * Keeps paths in the order they were picked, and a repeated path is stored once.
     */
    private LinkedHashSet<String> selectorPaths = new LinkedHashSet<>();

    interface ImageSelectorListener {
        void imageSelector(List<String> paths);
    }

    private ImageSelectorListener imageSelectorListener;

    public void setImageSelectorListener(ImageSelectorListener imageSelectorListener) {
        this.imageSelectorListener = imageSelectorListener;
    }

    private RequestOptions requestOptions;

    public BottomPreAlbumAdapter(int layoutResId, @Nullable List<BottomPreViewBean> data, int height) {
        super(layoutResId, data);
        // frame(0) asks Glide for the first frame when the path is a video; RESOURCE caching
        // stores the decoded, resized result.
        requestOptions = new RequestOptions()
                .frame(0)
                .fitCenter()
                .placeholder(R.color.white)
                .dontAnimate()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // Registers the thumbnail for BaseQuickAdapter child-click callbacks; the checkbox gets
        // its own listener in convert.
        addChildClickViewIds(R.id.iv_bottom_album_image);
        // Thumbnail height in px is the given height less 44 dp and 4 more; every width in convert
        // scales from it.
        this.keyBoardHeight = height - DensityUtil.dip2px(TMApplication.getContext(), 44) - 4;
    }

    public int getmCollectionType() {
        return mCollectionType;
    }

    public void setmCollectionType(int mCollectionType) {
        this.mCollectionType = mCollectionType;
    }

    public LinkedHashSet<String> getSelectorPaths() {
        // Returns the live set, not a copy, so callers that change it change the adapter's
        // selection.
        return selectorPaths;
    }

    public void dataReset() {
        for (BottomPreViewBean bean : getData()) {
            bean.setSelector(false);
        }
        mCollectionType = 0;
        selectorPaths.clear();
        if (null != imageSelectorListener) {
            // The listener gets a fresh list, here an empty one, so it cannot alter selectorPaths
            // through it.
            imageSelectorListener.imageSelector(new ArrayList<>(selectorPaths));
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the selection from beans whose selector flag is set. It neither
     * changes mCollectionType nor refreshes the views.
     */
    public void notifySelector() {
        selectorPaths.clear();
        for (BottomPreViewBean bean : getData()) {
            if (bean.isSelector()) {
                selectorPaths.add(bean.getPath());
            }
        }
        if (null != imageSelectorListener) {
            imageSelectorListener.imageSelector(new ArrayList<>(selectorPaths));
        }
    }

    public void notifySelector(List<String> paths, int type) {
        selectorPaths.clear();
        // The type is taken as given, even if none of the paths match a bean.
        this.mCollectionType = type;
        for (BottomPreViewBean bean : getData()) {
            bean.setSelector(false);
        }
        // Paths absent from the data are dropped, a path repeated in the list is kept once, and
        // the set follows the order of paths.
        for (String temp : paths) {
            for (BottomPreViewBean bean : getData()) {
                if (temp.equals(bean.getPath())) {
                    selectorPaths.add(temp);
                    bean.setSelector(true);
                }
            }
        }
        if (null != imageSelectorListener) {
            imageSelectorListener.imageSelector(new ArrayList<>(selectorPaths));
        }
        notifyDataSetChanged();
    }

    private void removeCheck(final BaseViewHolder helper, final BottomPreViewBean item) {
        selectorPaths.remove(item.getPath());
        // Only reached for a selected item, so this flips the flag to false.
        item.setSelector(!item.isSelector());
        // Clearing the type when the set is empty lets the next pick be either an image or a
        // video.
        if (selectorPaths.size() == 0) {
            mCollectionType = 0;
        }
        // Updates this row's checkbox directly instead of rebinding the list.
        helper.setImageResource(R.id.iv_bottom_album_selector, R.drawable.common_photo_checkbox_normal);
    }

    private void addCheck(final BaseViewHolder helper, final BottomPreViewBean item) {
        if (isAccept(item)) {
            // Checks run in order: kind match through isAccept, then the one-video limit, then the
            // overall cap; with 6 images picked, a seventh shows the max-count alert.
            if (mCollectionType == 2 && selectorPaths.size() >= 1) {
                ToastUtil.showOkToast(getContext(), "最多只能选择一个视频");
            } else if (selectorPaths.size() >= SELECTOR_MAX_IMAGE) {
                ((ChatListActivity) getContext()).alertWaring(String.format(Locale.getDefault(),
                        getContext().getString(R.string.photo_max_count_choose), SELECTOR_MAX_IMAGE));
            } else {
                selectorPaths.add(item.getPath());
                helper.setImageResource(R.id.iv_bottom_album_selector, R.drawable.common_photo_checkbox_selected);
                item.setSelector(!item.isSelector());
                // The first pick fixes the kind: a video sets 2 and anything else sets 1.
                if (mCollectionType == 0) {
                    if (item.isVideo()) {
                        mCollectionType = 2;
                    } else {
                        mCollectionType = 1;
                    }
                }
            }
        } else {
            // Rejected by isAccept: in video mode any image hits the one-video message; otherwise
            // a video was tapped while in image mode.
            if (mCollectionType == 2) {
                ToastUtil.showOkToast(getContext(), "最多只能选择一个视频");
            } else {
                ToastUtil.showOkToast(getContext(), "不能同时选择图片和视频");
            }
        }
    }

    @Override
    protected void convert(@NotNull final BaseViewHolder helper, final BottomPreViewBean item) {
        ImageView selector = helper.getView(R.id.iv_bottom_album_selector);

        // A new listener is attached on every bind, capturing this holder and bean so that a
        // recycled row acts on its current item.
        selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isSelector()) {
                    removeCheck(helper, item);
                } else {
                    addCheck(helper, item);
                }
                // Runs after both adds and removes, including rejected adds, so the listener
                // always sees the current set.
                if (null != imageSelectorListener) {
                    imageSelectorListener.imageSelector(new ArrayList<>(selectorPaths));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        helper.setVisible(R.id.iv_media_video, item.isVideo());
        helper.setVisible(R.id.tv_video_time, item.isVideo());
        if (item.isVideo()) {
            // The duration is treated as milliseconds: 75000 becomes 75 seconds and formats as
            // 01:15.
            helper.setText(R.id.tv_video_time, DateUtils.formatElapsedTime(item.getDuration() / 1000));
        }
        int selectorResId;
        if (!item.isSelector()) {
            selectorResId = R.drawable.common_photo_checkbox_normal;
        } else {
            selectorResId = R.drawable.common_photo_checkbox_selected;
        }

        helper.setImageResource(R.id.iv_bottom_album_selector, selectorResId);
        ImageView image = helper.getView(R.id.iv_bottom_album_image);
        BitmapFactory.Options options = new BitmapFactory.Options();
        //只解码图片边界获取宽高
        options.inJustDecodeBounds = true;
        // Only outWidth and outHeight are filled; no bitmap is allocated.
        BitmapFactory.decodeFile(item.getPath(), options);

        int imageWidth;
        int imageHeight;
        int rotation = ImageUtil.getImageOrientation(item.getPath());
        // 因为图片会有旋转的角度，所以这里获取图片的宽高时要考虑到旋转角度。
        if (rotation == ExifInterface.ORIENTATION_ROTATE_90
                || rotation == ExifInterface.ORIENTATION_ROTATE_270) {
            imageHeight = options.outWidth;
            imageWidth = options.outHeight;
        } else {
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
        }

        //计算当前图片宽高比例
        float imageRatioWH = (float) imageWidth / (float) imageHeight;

        //判定是否需要设置最大和最小值
        if (imageRatioWH > IMAGE_MAX_SCALE) {
            // With keyBoardHeight 600, a 4000×3000 image (ratio 1.33) is cropped to 720×600, a
            // 1000×5000 image (0.2) is cropped to 150×600, and a 3000×4000 image (0.75) is fit
            // into 450×600.
            requestOptions.override((int) (keyBoardHeight * IMAGE_MAX_SCALE), keyBoardHeight).centerCrop();
        } else if (imageRatioWH < IMAGE_MIN_SCALE) {
            requestOptions.override((int) (keyBoardHeight * IMAGE_MIN_SCALE), keyBoardHeight).centerCrop();
        } else {
            requestOptions.override((int) (keyBoardHeight * imageRatioWH), keyBoardHeight).fitCenter();
        }

        Glide.with(getContext())
                .load(item.getPath())
                .apply(requestOptions)
                .into(image);
    }

    private boolean isAccept(BottomPreViewBean item) {
        // With nothing picked, any item is accepted; otherwise the item must match the current
        // kind.
        if (mCollectionType == 0) {
            return true;
        } else {
            return (mCollectionType == 1 && item.isImage()) || (mCollectionType == 2 && item.isVideo());
        }
    }
}
