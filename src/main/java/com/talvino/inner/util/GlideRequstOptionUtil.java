package com.talvino.inner.util;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvino.inner.R;

/**
 * 共用的 Glide 请求参数
 */
public class GlideRequstOptionUtil {

    /**
     * 视频取第一帧作为预览图
     */
    public static final RequestOptions firstVideoFrameOption = new RequestOptions()
            .frame(0)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .placeholder(R.drawable.img_load_00025)
            .error(R.drawable.img_fail_new);

    /**
     * 头像: 加载中与失败时显示默认头像
     */
    public static final RequestOptions headPortraitOption = new RequestOptions()
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .placeholder(R.drawable.icon_default_head_img)
            .error(R.drawable.icon_default_head_img);
}
