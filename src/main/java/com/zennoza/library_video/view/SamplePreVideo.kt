package com.zennoza.library_video.view

import android.content.Context
import android.util.AttributeSet
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * 视频预览播放器：在标准播放器上增加长按回调（聊天里长按弹出菜单）
 */
class SamplePreVideo : StandardGSYVideoPlayer {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setOnLongPressListener(listener: OnLongClickListener?) {
        setOnLongClickListener(listener)
    }
}
