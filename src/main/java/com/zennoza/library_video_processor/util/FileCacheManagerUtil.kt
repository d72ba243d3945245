package com.zennoza.library_video_processor.util

/**
 * 与拍摄模块相同的缓存文件数量控制（保留最新的 10 个文件）
 */
typealias FileCacheManagerUtil = com.zennoza.library_camera.util.FileCacheManagerUtil
