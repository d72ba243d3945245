package com.zennoza.library_video_processor.util

/**
 * 视频压缩回调
 */
interface CompressListener {

    //压缩失败
    fun compressError(e: Exception)

    //压缩完成，path 为输出视频地址（无需压缩时为原视频地址）
    fun compressSuccess(path: String)

    //压缩进度 0..1
    fun compressProgress(percent: Float)
}
