/*
 * Runs a video encoder for OUTPUT_MIME_TYPE whose input buffers are filled by VideoDecodeThread,
 * and drains its output into the shared MediaMuxer. The started codec is published through
 * encoderReady so the decode thread can wait for it. The first output format change adds the video
 * track, starts the muxer and releases muxerStartLatch. The loop ends at the encoder's
 * end-of-stream output, or when inputAborted shows that end of stream could not be queued. Both
 * latches are counted down in finally, so waiting threads are released even on failure.
 */
package com.zennoza.library_video_processor.thread

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import com.zennoza.library_video_processor.OUTPUT_MIME_TYPE
import com.zennoza.library_video_processor.TIME_OUT_USEC
import com.zennoza.library_video_processor.util.CompressListener
import com.zennoza.library_video_processor.util.LogUtil
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 视频编码线程：H.264 编码解码线程送来的 YUV 帧，写入混合器并回调进度。
 * 编码器输出格式确定后添加视频轨道、启动混合器，再放行音频线程。
 */
class VideoEncodeThread(
    private val extractor: MediaExtractor,
    private val muxer: MediaMuxer,
    private val bitrate: Int,
    val width: Int,
    val height: Int,
    private val iFrameInterval: Int,
    private val frameRate: Int,
    private val videoTrackIndex: Int,
    private val extractorDone: AtomicBoolean,
    private val muxerStartLatch: CountDownLatch,
    private val listener: CompressListener,
    private val outputPath: String,
    private val durationMs: Int
) : Thread("VideoEncodeThread") {

    /**
     * Set when the encode loop fails; null after a normal finish.
     */
    var exception: Exception? = null

    /**
     * Assigned only after start succeeds, so awaitEncoder and signalEndOfInput never get a
     * configured but unstarted codec.
     */
    private var encoder: MediaCodec? = null

    /**
     * Counted down once the encoder starts, or in finally if setup throws, so awaitEncoder always
     * returns.
     */
    private val encoderReady = CountDownLatch(1)

    //解码线程未能送出结束标记时置位，编码线程据此退出
    @Volatile
    private var inputAborted = false

    /**
     * 等待编码器启动；编码器创建失败时返回 null
     */
    fun awaitEncoder(): MediaCodec? {
        // Returns null when encoder creation or configuration failed.
        encoderReady.await()
        return encoder
    }

    /**
     * 解码线程结束时调用：向编码器送入结束标记
     */
    fun signalEndOfInput() {
        val codec = encoder ?: return
        try {
            var index: Int
            do {
                index = codec.dequeueInputBuffer(TIME_OUT_USEC)
            } while (index < 0 && isAlive)
            if (index >= 0) {
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            }
        } catch (e: Exception) {
            LogUtil.e("video encoder end of input error: $e")
            // Without a queued end of stream the encoder never reports one, so this flag lets run
            // stop instead of waiting forever.
            inputAborted = true
        }
    }

    override fun run() {
        var codec: MediaCodec? = null
        try {
            val format = MediaFormat.createVideoFormat(OUTPUT_MIME_TYPE, width, height)
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval)
            codec = MediaCodec.createEncoderByType(OUTPUT_MIME_TYPE)
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
            encoder = codec
            encoderReady.countDown()

            val info = MediaCodec.BufferInfo()
            var muxerTrackIndex = -1
            while (true) {
                val index = codec.dequeueOutputBuffer(info, TIME_OUT_USEC)
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // Checked only when no output is ready, so output already produced is still
                    // written first.
                    if (inputAborted) {
                        throw IllegalStateException("video encoder input aborted")
                    }
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The muxer must have its tracks added before start, and samples can be
                    // written only after start; counting down the latch lets threads waiting on it
                    // proceed only after this point.
                    muxerTrackIndex = muxer.addTrack(codec.outputFormat)
                    muxer.start()
                    muxerStartLatch.countDown()
                    LogUtil.i("encoder output format: ${codec.outputFormat}", "output: $outputPath")
                } else if (index >= 0) {
                    val buffer = codec.getOutputBuffer(index)!!
                    // 编码参数（SPS/PPS）已包含在输出格式中，不作为样本写入
                    if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                        info.size = 0
                    }
                    // Samples that arrive before the track is added have no muxer track and are
                    // dropped.
                    if (info.size > 0 && muxerTrackIndex >= 0) {
                        buffer.position(info.offset)
                        buffer.limit(info.offset + info.size)
                        muxer.writeSampleData(muxerTrackIndex, buffer, info)
                        if (durationMs > 0) {
                            // Progress is presentation time over duration, capped at 1; pts
                            // 5000000 us with durationMs 10000 gives 0.5.
                            listener.compressProgress(Math.min(info.presentationTimeUs / 1000f / durationMs, 1f))
                        }
                    }
                    codec.releaseOutputBuffer(index, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        break
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.e("video encode error: $e", "extractor done: ${extractorDone.get()}, track: $videoTrackIndex")
            exception = e
        } finally {
            // Counting down a latch that is already at zero has no effect, so these calls are
            // harmless after the normal path.
            encoderReady.countDown()
            // 混合器未启动时也放行音频线程，避免其一直等待
            muxerStartLatch.countDown()
            try {
                codec?.stop()
                codec?.release()
            } catch (e: Exception) {
                LogUtil.e("video encoder release error: $e")
            }
        }
    }
}
