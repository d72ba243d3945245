package com.zennoza.library_video.cache

import android.net.Uri
import java.security.MessageDigest

/**
 * @Package com.zennoza.library_video.cache
 * @Description: 视频缓存文件命名：下载地址带 fileid 时按文件 id 命名（地址里的 token 每次登录都会变），
 * 否则取地址的 MD5
 */
class FileIdGenertor {

    fun generate(url: String?): String {
        val uri = Uri.parse(url ?: "")
        val fileId = if (uri.isHierarchical) {
            uri.queryParameterNames.firstOrNull { it.equals("fileid", true) }
                ?.let { uri.getQueryParameter(it) }
        } else null
        if (!fileId.isNullOrEmpty() && '/' !in fileId && '\\' !in fileId && fileId != "." && fileId != "..") {
            return fileId
        }
        val digest = MessageDigest.getInstance("MD5").digest((url ?: "").toByteArray())
        return digest.joinToString("") { String.format("%02x", it) }
    }
}
