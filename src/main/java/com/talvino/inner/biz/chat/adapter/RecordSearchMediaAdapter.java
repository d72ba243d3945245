/*
 * Lists media found in a record search, mixing header rows with thumbnail rows. A multi-type
 * delegate maps each item to a title type or a media type by isTitle and registers a layout for
 * each. convert then either sets the header text or loads the cover image with Glide and shows the
 * video marker and duration only for video items.
 */
package com.talvino.inner.biz.chat.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.talvino.inner.R;
import com.talvino.inner.util.viewmodel.RecordSearchMediaVm;

import java.util.List;

/**
 * 描述：浏览搜索的媒体
 */
public class RecordSearchMediaAdapter extends BaseDelegateMultiAdapter<RecordSearchMediaVm, BaseViewHolder> {

    /**
     * These two ids must be the same ones returned by the delegate, registered with addItemType
     * and tested in convert.
     */
    private final int PREVIEW_TYPE_TITLE = 1;
    private final int PREVIEW_TYPE_MEDIA = 2;

    public RecordSearchMediaAdapter() {
        setMultiTypeDelegate(new BaseMultiTypeDelegate<RecordSearchMediaVm>() {
            @Override
            public int getItemType(List<? extends RecordSearchMediaVm> data, int position) {
                if (data.get(position).isTitle()) {
                    return PREVIEW_TYPE_TITLE;
                }else {
                    return PREVIEW_TYPE_MEDIA;
                }
            }
        });
        // Registers each type id with its layout; this reads the delegate set just above, so it
        // has to run after setMultiTypeDelegate.
        getMultiTypeDelegate()
                .addItemType(PREVIEW_TYPE_TITLE, R.layout.item_record_search_media_title)
                .addItemType(PREVIEW_TYPE_MEDIA, R.layout.item_record_search_media);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecordSearchMediaVm item) {
        if(helper.getItemViewType()==PREVIEW_TYPE_TITLE){
            helper.setText(R.id.tv_search_media_title, item.getTitle());
        }else {
            ImageView ivMedia = helper.getView(R.id.iv_record_media_cover);
            // Covers are center-cropped, show a placeholder while loading and a failure image if
            // loading fails.
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .error(R.drawable.img_load_fail)
                    .placeholder(R.drawable.image_defalut_palceholder);
            Glide.with(ivMedia)
                    .load(item.getShowPath())
                    .apply(requestOptions)
                    .into(ivMedia);
            // Visibility is set for both cases on every bind, so a holder reused from a video item
            // does not keep its marker when showing a photo.
            helper.setVisible(R.id.iv_recod_media_video_tag, item.isVideo());
            helper.setVisible(R.id.tv_record_media_video_time, item.isVideo());
            // The duration text is only written for videos; for other items the field keeps old
            // text but is hidden by the line above.
            if(item.isVideo()){
                helper.setText(R.id.tv_record_media_video_time, item.getVideoTime());
            }
        }
    }
}
