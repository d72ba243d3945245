/*
 * Stateless helpers for compression: picking tracks, reading or estimating a video frame rate,
 * audio format defaults, building an AAC csd-0, and choosing the output size and bitrate.
 */
package com.zennoza.library_video_processor.util

import android.content.Context
import android.graphics.Point
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import com.zennoza.library_album.internal.utils.PathUtils
import com.zennoza.library_video_processor.DEFAULT_AAC_BITRATE
import com.zennoza.library_video_processor.DEFAULT_FRAME_TATE
import com.zennoza.library_video_processor.VideoCompress
import java.nio.ByteBuffer

//压缩后视频长边的最大尺寸
private const val MAX_OUTPUT_BORDER = 960

//音频输入缓冲区默认大小
private const val DEFAULT_AUDIO_MAX_INPUT_SIZE = 100 * 1024

//AAC 采样率索引表（ISO 14496-3）
private val AAC_SAMPLE_RATES = intArrayOf(
    96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350
)

/**
 * 选择第一条视频（audio = false）或音频（audio = true）轨道，没有时返回 -1
 */
fun MediaExtractor.selectTrack(audio: Boolean): Int {
    // Returns the first track whose MIME has the prefix; tracks without a MIME are skipped.
    val prefix = if (audio) "audio/" else "video/"
    for (i in 0 until trackCount) {
        val mime = getTrackFormat(i).getString(MediaFormat.KEY_MIME)
        if (mime != null && mime.startsWith(prefix)) {
            return i
        }
    }
    return -1
}

/**
 * 视频轨道声明的帧率，未声明时返回 -1
 */
fun getFrameRate(source: VideoCompress.MediaSource): Int {
    // Each call opens its own extractor and releases it in finally, so the source is opened again
    // on every call.
    val extractor = MediaExtractor()
    try {
        source.setDataSource(extractor)
        val index = extractor.selectTrack(false)
        if (index < 0) {
            return -1
        }
        val format = extractor.getTrackFormat(index)
        return if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) format.getInteger(MediaFormat.KEY_FRAME_RATE) else -1
    } finally {
        extractor.release()
    }
}

/**
 * 按视频轨道的帧数与时间跨度计算的平均帧率，帧数不足时取默认帧率
 */
fun getAveFrameRate(source: VideoCompress.MediaSource): Double {
    val extractor = MediaExtractor()
    try {
        source.setDataSource(extractor)
        val index = extractor.selectTrack(false)
        if (index < 0) {
            return DEFAULT_FRAME_TATE.toDouble()
        }
        // This is MediaExtractor's own selectTrack(Int), not the extension above; sampleTime and
        // advance only read from selected tracks.
        extractor.selectTrack(index)
        var count = 0
        var firstUs = -1L
        var lastUs = -1L
        if (extractor.sampleTime >= 0) {
            do {
                if (firstUs < 0) firstUs = extractor.sampleTime
                lastUs = extractor.sampleTime
                count++
            } while (extractor.advance())
        }
        if (count < 2 || lastUs <= firstUs) {
            return DEFAULT_FRAME_TATE.toDouble()
        }
        // Counts intervals rather than samples; for example, 31 samples spanning 1000000 us give
        // 30.0 fps.
        return (count - 1) * 1000000.0 / (lastUs - firstUs)
    } finally {
        extractor.release()
    }
}

fun getAudioBitrate(format: MediaFormat): Int {
    return if (format.containsKey(MediaFormat.KEY_BIT_RATE)) format.getInteger(MediaFormat.KEY_BIT_RATE) else DEFAULT_AAC_BITRATE
}

fun getAudioInputMaxBufferSize(format: MediaFormat): Int {
    return if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) else DEFAULT_AUDIO_MAX_INPUT_SIZE
}

/**
 * MediaMuxer 写 AAC 需要 csd-0（AudioSpecificConfig），缺少时按规格、采样率、声道数生成
 */
fun checkAudioCsd(format: MediaFormat, aacProfile: Int, sampleRate: Int, channelCount: Int) {
    if (format.containsKey("csd-0")) {
        return
    }
    // indexOf gives the position in the rate table, or -1 for a rate that is not listed.
    var freqIndex = AAC_SAMPLE_RATES.indexOf(sampleRate)
    if (freqIndex < 0) freqIndex = 4 //44100
    val csd = ByteBuffer.allocate(2)
    // Packs a 5-bit audio object type, a 4-bit frequency index and a 4-bit channel configuration;
    // for example, profile 2, index 4 and 2 channels give the bytes 0x12 and 0x10.
    csd.put(((aacProfile shl 3) or (freqIndex shr 1)).toByte())
    csd.put((((freqIndex and 1) shl 7) or (channelCount shl 3)).toByte())
    csd.flip()
    format.setByteBuffer("csd-0", csd)
}

/**
 * 输出尺寸：长边超过 960 时等比缩到 960，宽高取偶数
 */
fun processVideoSize(width: Int, height: Int): Point {
    // For example, 1920 x 1080 scales by 0.5 to 960 x 540, while 641 x 481 stays under the limit
    // and is only evened to 640 x 480.
    val maxBorder = Math.max(width, height)
    if (maxBorder <= MAX_OUTPUT_BORDER) {
        return Point(width / 2 * 2, height / 2 * 2)
    }
    val scale = MAX_OUTPUT_BORDER.toFloat() / maxBorder
    return Point(Math.round(width * scale) / 2 * 2, Math.round(height * scale) / 2 * 2)
}

/**
 * 压缩码率：输出像素数 × 系数，不超过原始码率
 */
fun processVideoBitRate(width: Int, height: Int, oriBitrate: Int, ratio: Float): Int {
    val bitrate = (width * height * ratio).toInt()
    // The original rate is kept only when it is positive and lower than the computed one; for
    // example, 960 x 540 with ratio 2 gives 1036800, and an original of 800000 is kept, while an
    // original of 0 or below falls back to the computed value.
    return if (oriBitrate in 1 until bitrate) oriBitrate else bitrate
}

fun getPath(context: Context, uri: Uri): String? {
    return PathUtils.getPath(context, uri)
}
