package com.zennoza.library_video_processor.thread

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaMuxer
import com.zennoza.library_video_processor.VideoCompress
import com.zennoza.library_video_processor.util.LogUtil
import com.zennoza.library_video_processor.util.getAudioInputMaxBufferSize
import com.zennoza.library_video_processor.util.selectTrack
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch

/**
 * 音频线程：用独立的解析器读取源视频的音频轨道，等混合器启动后把 [startMs, endMs] 内的
 * 音频样本原样写入混合器的音频轨道。
 */
class AudioProcessThread(
    private val source: VideoCompress.MediaSource,
    private val muxer: MediaMuxer,
    private val startMs: Int,
    private val endMs: Int,
    private val muxerAudioTrackIndex: Int,
    private val muxerStartLatch: CountDownLatch
) : Thread("AudioProcessThread") {

    var exception: Exception? = null

    override fun run() {
        val extractor = MediaExtractor()
        try {
            source.setDataSource(extractor)
            val audioTrackIndex = extractor.selectTrack(true)
            if (audioTrackIndex < 0 || endMs == 0) {
                return
            }
            extractor.selectTrack(audioTrackIndex)
            val startUs = startMs * 1000L
            val endUs = endMs * 1000L
            if (startUs > 0) {
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
            }
            val buffer = ByteBuffer.allocateDirect(getAudioInputMaxBufferSize(extractor.getTrackFormat(audioTrackIndex)))
            val info = MediaCodec.BufferInfo()
            muxerStartLatch.await()
            while (true) {
                buffer.clear()
                val size = extractor.readSampleData(buffer, 0)
                val sampleTime = extractor.sampleTime
                if (size < 0 || sampleTime > endUs) {
                    break
                }
                if (sampleTime >= startUs) {
                    val flags = if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
                    info.set(0, size, sampleTime, flags)
                    muxer.writeSampleData(muxerAudioTrackIndex, buffer, info)
                }
                extractor.advance()
            }
        } catch (e: Exception) {
            LogUtil.e("audio process error: $e")
            exception = e
        } finally {
            extractor.release()
        }
    }
}
