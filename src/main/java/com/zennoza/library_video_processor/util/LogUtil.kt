/*
 * Wraps android.util.Log under one tag, joining the vararg strings with newlines so that one call
 * logs several lines.
 */
package com.zennoza.library_video_processor.util

import android.util.Log

private const val COMPRESS_TAG = "VideoCompress"

/**
 * 视频压缩日志，每个参数各占一行
 */
class LogUtil {
    companion object {
        fun i(vararg log: String) {
            Log.i(COMPRESS_TAG, log.joinToString("\n"))
        }

        fun w(vararg log: String) {
            Log.w(COMPRESS_TAG, log.joinToString("\n"))
        }

        fun e(vararg log: String) {
            Log.e(COMPRESS_TAG, log.joinToString("\n"))
        }
    }
}
