/*
 * Binds each search result row: avatar, sender name, time and message content, taken from a
 * RecordSearchInfoVm. The layout id and initial data are passed through to BaseQuickAdapter.
 */
package com.talvino.inner.biz.chat.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.talvino.inner.R;
import com.talvino.inner.util.GlideRequstOptionUtil;
import com.talvino.inner.util.viewmodel.RecordSearchInfoVm;

import java.util.List;

public class RecordSearchNewAdapter extends BaseQuickAdapter<RecordSearchInfoVm, BaseViewHolder> {

    public RecordSearchNewAdapter(int layoutResID, List<RecordSearchInfoVm> data) {
        super(layoutResID, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecordSearchInfoVm item) {
        ImageView ivHead = helper.getView(R.id.iv_recod_search_head_picture);
        // The avatar uses the shared head-portrait options and is then cut to a circle.
        Glide.with(ivHead).load(item.avatarUrl())
                .apply(GlideRequstOptionUtil.headPortraitOption)
                .transform(new CircleCrop())
                .into(ivHead);
        // setText returns the holder, so the three text fields are set in one chain.
        helper.setText(R.id.tv_record_search_new_time, item.messageTime())
                .setText(R.id.tv_record_search_new_head, item.showName())
                .setText(R.id.tv_record_search_new_content, item.getMsgContent());
    }
}
