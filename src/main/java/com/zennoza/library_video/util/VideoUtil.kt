package com.zennoza.library_video.util

import android.media.MediaMetadataRetriever

/**
 * @Package com.zennoza.library_video.util
 * @Description: 视频信息工具
 */
object VideoUtil {

    /**
     * 获取视频时长（毫秒）；路径为空或无法读取时返回 0
     */
    @JvmStatic
    fun getVideoDuration(path: String?): Long {
        if (path.isNullOrEmpty()) {
            return 0
        }
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0
        } catch (e: Exception) {
            0
        } finally {
            retriever.release()
        }
    }
}
