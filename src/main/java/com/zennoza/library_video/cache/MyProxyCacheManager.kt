package com.zennoza.library_video.cache

import android.content.Context
import android.util.Log
import com.shuyu.gsyvideoplayer.cache.ICacheManager
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.Collections

/**
 * 视频边播边缓存：网络视频按 FileIdGenertor 的文件名缓存到本地，已缓存的直接播放本地文件；
 * 未缓存时播放网络地址，同时在后台下载到缓存目录
 */
class MyProxyCacheManager : ICacheManager {

    private var mDownloadCall: Call? = null

    override fun doCacheLogic(context: Context, url: String, header: Map<String, String>?, cachePath: File?): String {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return url
        }
        val dir = cachePath ?: File(context.cacheDir, CACHE_DIR)
        val cacheFile = File(dir, FileIdGenertor().generate(url))
        if (cacheFile.exists() && cacheFile.length() > 0) {
            return cacheFile.absolutePath
        }
        dir.mkdirs()
        val builder = Request.Builder().url(url)
        header?.forEach { (key, value) -> builder.addHeader(key, value) }
        val call = sClient.newCall(builder.build())
        if (!sDownloading.add(cacheFile.absolutePath)) {
            return url
        }
        mDownloadCall = call
        Thread {
            val tempFile = File(dir, cacheFile.name + ".download")
            try {
                call.execute().use { response ->
                    if (response.isSuccessful) {
                        tempFile.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
                        tempFile.renameTo(cacheFile)
                    }
                }
            } catch (e: Exception) {
                Log.i(TAG, "video cache failed: $url $e")
            } finally {
                tempFile.delete()
                sDownloading.remove(cacheFile.absolutePath)
            }
        }.start()
        return url
    }

    override fun clearCache(context: Context, cachePath: File?, url: String?) {
        val dir = cachePath ?: File(context.cacheDir, CACHE_DIR)
        if (url == null) {
            dir.listFiles()?.forEach { it.delete() }
        } else {
            File(dir, FileIdGenertor().generate(url)).delete()
        }
    }

    override fun release() {
        mDownloadCall?.cancel()
        mDownloadCall = null
    }

    companion object {
        private const val TAG = "MyProxyCacheManager"
        private const val CACHE_DIR = "video-cache"
        private val sClient = OkHttpClient()
        private val sDownloading: MutableSet<String> = Collections.synchronizedSet(HashSet<String>())
    }
}
