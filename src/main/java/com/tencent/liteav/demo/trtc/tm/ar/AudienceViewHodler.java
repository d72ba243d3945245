/*
 * Caches the container, name label and mute-audio icon of one audience row. They are looked up
 * once at construction, so binding a recycled row needs no further findViewById calls.
 */
package com.tencent.liteav.demo.trtc.tm.ar;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.liteav.demo.trtc.R;

/**
 * 观众列表条目（rtc_ar_audience_item_layout）
 */
public class AudienceViewHodler extends RecyclerView.ViewHolder {
    public TextView mAudienceName;
    public View item_lin;
    public ImageView audioIv;

    public AudienceViewHodler(View itemView) {
        super(itemView);
        item_lin = itemView.findViewById(R.id.item_lin);
        mAudienceName = itemView.findViewById(R.id.rtc_ar_user_name);
        audioIv = itemView.findViewById(R.id.trc_ar_btn_mute_audio);
    }
}
