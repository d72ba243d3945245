/*
 * Runs a decode loop that feeds compressed samples from the extractor into a MediaCodec decoder
 * and pulls decoded frames out. Only frames between startMs and endMs are kept, and when the
 * target frame rate is lower than the source rate, at most one frame per time slot. Each kept
 * frame is resampled by nearest neighbour and turned upright into an input buffer of the encoder
 * owned by VideoEncodeThread, then queued with its original timestamp. The thread first blocks
 * until that encoder exists. On every exit it sets extractorDone and asks the encode thread to
 * queue end of stream, and failures are kept in exception rather than thrown.
 */
package com.zennoza.library_video_processor.thread

import android.media.Image
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import com.zennoza.library_video_processor.TIME_OUT_USEC
import com.zennoza.library_video_processor.util.LogUtil
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 视频解码线程：解码已选中的视频轨道，按目标帧率抽帧，把每帧缩放（并按旋转角度转正）后
 * 以 YUV420 送入编码线程的编码器，结束时给编码器送结束标记。
 */
class VideoDecodeThread(
    private val encodeThread: VideoEncodeThread,
    private val extractor: MediaExtractor,
    private val startMs: Int,
    private val endMs: Int,
    private val srcFrameRate: Int,
    private val dstFrameRate: Int,
    private val videoTrackIndex: Int,
    private val extractorDone: AtomicBoolean
) : Thread("VideoDecodeThread") {

    /**
     * Set by run when decoding fails, after logging; stays null on a normal finish.
     */
    var exception: Exception? = null

    /**
     * 一个 YUV 平面：缓冲区、行跨度、像素跨度
     */
    private class Plane(val buffer: ByteBuffer, val rowStride: Int, val pixelStride: Int)

    override fun run() {
        var decoder: MediaCodec? = null
        try {
            // Blocks until the encode thread has started its encoder; a null result means encoder
            // setup failed, and the finally block still runs.
            val encoder = encodeThread.awaitEncoder() ?: return
            val inputFormat = extractor.getTrackFormat(videoTrackIndex)
            // Rotation in degrees from the container, 0 when absent; it is passed to copyPlane so
            // the stored frame comes out upright.
            val rotation = if (inputFormat.containsKey(MediaFormat.KEY_ROTATION)) inputFormat.getInteger(MediaFormat.KEY_ROTATION) else 0
            // Asks for flexible YUV420 so that getOutputImage can describe the planes; when it
            // returns null, encodeFrame falls back to the stride and layout in the output format.
            inputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME)!!)
            decoder.configure(inputFormat, null, null, 0)
            decoder.start()

            // Replaced whenever the decoder reports INFO_OUTPUT_FORMAT_CHANGED, since the real
            // size, crop and stride of the output are only known from then on.
            var outputFormat = decoder.outputFormat
            val startUs = startMs * 1000L
            val endUs = endMs * 1000L
            // 源帧率高于目标帧率时抽帧：按目标帧率划分时间格，每格只保留第一帧
            val dropFrames = dstFrameRate in 1 until srcFrameRate
            // Lowest slot index still open; a frame whose slot is below it falls into a slot
            // already filled and is dropped.
            var nextSlot = 0L
            val info = MediaCodec.BufferInfo()
            var inputDone = false
            while (true) {
                if (!inputDone) {
                    val inIndex = decoder.dequeueInputBuffer(TIME_OUT_USEC)
                    if (inIndex >= 0) {
                        val inBuffer = decoder.getInputBuffer(inIndex)!!
                        val size = extractor.readSampleData(inBuffer, 0)
                        val sampleTime = extractor.sampleTime
                        // A negative size means the extractor has no more samples; a sample past
                        // endUs also ends input, so nothing after the clip end is decoded.
                        if (size < 0 || sampleTime > endUs) {
                            decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                            extractorDone.set(true)
                        } else {
                            decoder.queueInputBuffer(inIndex, 0, size, sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                val outIndex = decoder.dequeueOutputBuffer(info, TIME_OUT_USEC)
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    outputFormat = decoder.outputFormat
                } else if (outIndex >= 0) {
                    val pts = info.presentationTimeUs
                    // Frames before startUs are decoded but not passed on; empty buffers, such as
                    // a bare end-of-stream buffer, are skipped.
                    var keep = info.size > 0 && pts >= startUs && pts <= endUs
                    if (keep && dropFrames) {
                        // Example with dstFrameRate 15, startUs 0 and 30 fps input: pts 0, 33333
                        // and 66666 give slot 0, pts 100000 and 133333 give slot 1, and 166666
                        // gives slot 2, so the frames at 0, 100000 and 166666 are kept.
                        val slot = (pts - startUs) * dstFrameRate / 1000000L
                        keep = slot >= nextSlot
                        if (keep) nextSlot = slot + 1
                    }
                    if (keep) {
                        encodeFrame(decoder, outIndex, outputFormat, encoder, pts, rotation)
                    }
                    // Released only after encodeFrame has copied the pixels, because the buffer
                    // and its Image are invalid once released.
                    decoder.releaseOutputBuffer(outIndex, false)
                    // The loop ends only when the end-of-stream flag reaches the output, after the
                    // input end of stream has passed through the decoder.
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        break
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.e("video decode error: $e")
            exception = e
        } finally {
            // Runs on success, error and the early return alike, so the encoder is always asked
            // for end of stream; signalEndOfInput does nothing if the encoder was never created.
            extractorDone.set(true)
            encodeThread.signalEndOfInput()
            try {
                // Release errors are only logged, so they never replace an exception recorded
                // earlier.
                decoder?.stop()
                decoder?.release()
            } catch (e: Exception) {
                LogUtil.e("video decoder release error: $e")
            }
        }
    }

    /**
     * 把解码输出的一帧写入编码器的一个输入缓冲区
     */
    private fun encodeFrame(
        decoder: MediaCodec, outIndex: Int, outputFormat: MediaFormat,
        encoder: MediaCodec, pts: Long, rotation: Int
    ) {
        // An Image gives exact plane strides; when it is null, the planes are derived from the
        // output format instead.
        val srcImage: Image? = decoder.getOutputImage(outIndex)
        val srcWidth: Int
        val srcHeight: Int
        val srcPlanes: Array<Plane>
        if (srcImage != null) {
            srcWidth = srcImage.width
            srcHeight = srcImage.height
            srcPlanes = Array(3) { Plane(srcImage.planes[it].buffer, srcImage.planes[it].rowStride, srcImage.planes[it].pixelStride) }
        } else {
            // Crop edges are inclusive, so crop-left 0 and crop-right 1919 give a width of 1920;
            // without crop keys the format width is used.
            srcWidth = if (outputFormat.containsKey("crop-right")) outputFormat.getInteger("crop-right") - outputFormat.getInteger("crop-left") + 1 else outputFormat.getInteger(MediaFormat.KEY_WIDTH)
            srcHeight = if (outputFormat.containsKey("crop-bottom")) outputFormat.getInteger("crop-bottom") - outputFormat.getInteger("crop-top") + 1 else outputFormat.getInteger(MediaFormat.KEY_HEIGHT)
            val stride = if (outputFormat.containsKey(MediaFormat.KEY_STRIDE)) outputFormat.getInteger(MediaFormat.KEY_STRIDE) else srcWidth
            val sliceHeight = if (outputFormat.containsKey(MediaFormat.KEY_SLICE_HEIGHT)) outputFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT) else srcHeight
            // Only the NV12 semi-planar color format is read as interleaved chroma; every other
            // format without an Image is read as I420.
            val semiPlanar = outputFormat.containsKey(MediaFormat.KEY_COLOR_FORMAT) &&
                    outputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT) == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
            srcPlanes = rawPlanes(decoder.getOutputBuffer(outIndex)!!, stride, sliceHeight, semiPlanar)
        }

        var inIndex: Int
        // Waits for a free encoder input buffer as long as the encode thread is alive; once it has
        // exited, the frame cannot be delivered and decoding stops with an exception.
        do {
            inIndex = encoder.dequeueInputBuffer(TIME_OUT_USEC)
        } while (inIndex < 0 && encodeThread.isAlive)
        if (inIndex < 0) {
            srcImage?.close()
            throw IllegalStateException("video encoder stopped")
        }
        val dstWidth = encodeThread.width
        val dstHeight = encodeThread.height
        // Byte size of an I420 frame at the output size; for example, 1280 x 720 gives 1382400.
        val frameSize = dstWidth * dstHeight * 3 / 2
        val capacity = encoder.getInputBuffer(inIndex)!!.capacity()
        val dstImage: Image? = encoder.getInputImage(inIndex)
        val dstPlanes = if (dstImage != null) {
            Array(3) { Plane(dstImage.planes[it].buffer, dstImage.planes[it].rowStride, dstImage.planes[it].pixelStride) }
        } else {
            rawPlanes(encoder.getInputBuffer(inIndex)!!, dstWidth, dstHeight, false)
        }
        // Luma is copied at full size and the two chroma planes at half width and half height,
        // matching 4:2:0 sampling.
        copyPlane(srcPlanes[0], srcWidth, srcHeight, dstPlanes[0], dstWidth, dstHeight, rotation)
        for (i in 1..2) {
            copyPlane(srcPlanes[i], srcWidth / 2, srcHeight / 2, dstPlanes[i], dstWidth / 2, dstHeight / 2, rotation)
        }
        srcImage?.close()
        // With an Image the whole buffer is queued; otherwise the frame size is queued, capped by
        // capacity, since the raw I420 layout fills exactly that much.
        encoder.queueInputBuffer(inIndex, 0, if (dstImage != null) capacity else Math.min(frameSize, capacity), pts, 0)
    }

    /**
     * 无 Image 时按 I420（平面）或 NV12（半平面）排列解释缓冲区
     */
    private fun rawPlanes(buffer: ByteBuffer, stride: Int, sliceHeight: Int, semiPlanar: Boolean): Array<Plane> {
        // Plane offsets count from the buffer's current position. For I420 with stride 1920 and
        // slice height 1088, Y is at 0, U at 2088960 and V at 2088960 + 522240; NV12 puts
        // interleaved UV at 2088960, with V one byte after U and each sample 2 bytes apart.
        val base = buffer.position()
        val ySize = stride * sliceHeight
        return if (semiPlanar) {
            arrayOf(
                Plane(slice(buffer, base), stride, 1),
                Plane(slice(buffer, base + ySize), stride, 2),
                Plane(slice(buffer, base + ySize + 1), stride, 2)
            )
        } else {
            arrayOf(
                Plane(slice(buffer, base), stride, 1),
                Plane(slice(buffer, base + ySize), stride / 2, 1),
                Plane(slice(buffer, base + ySize + ySize / 4), stride / 2, 1)
            )
        }
    }

    private fun slice(buffer: ByteBuffer, offset: Int): ByteBuffer {
        // The duplicate lets the slice move its position and limit without disturbing the codec's
        // buffer. The limit is opened to capacity so that offsets past the original limit stay
        // reachable, and offsets beyond capacity give an empty slice.
        val duplicate = buffer.duplicate()
        duplicate.limit(duplicate.capacity())
        duplicate.position(Math.min(offset, duplicate.capacity()))
        return duplicate.slice()
    }

    /**
     * 最近邻缩放一个平面，同时按 rotation（顺时针角度）转正
     */
    private fun copyPlane(src: Plane, srcW: Int, srcH: Int, dst: Plane, dstW: Int, dstH: Int, rotation: Int) {
        // A 90 or 270 degree rotation swaps width and height, so the destination is sampled in
        // upright coordinates and each point is mapped back into the source.
        val swap = rotation == 90 || rotation == 270
        val uprightW = if (swap) srcH else srcW
        val uprightH = if (swap) srcW else srcH
        val srcLimit = src.buffer.limit()
        val dstLimit = dst.buffer.limit()
        for (oy in 0 until dstH) {
            // Nearest-neighbour mapping by integer division; for example, dstH 540 over uprightH
            // 1080 maps output row 1 to upright row 2.
            val uy = oy * uprightH / dstH
            for (ox in 0 until dstW) {
                val ux = ox * uprightW / dstW
                val sx: Int
                val sy: Int
                when (rotation) {
                    // For 90 degrees clockwise, upright (0,0) reads source column 0 of the last
                    // row, so the source's bottom-left corner becomes the top-left.
                    90 -> { sx = uy; sy = srcH - 1 - ux }
                    180 -> { sx = srcW - 1 - ux; sy = srcH - 1 - uy }
                    270 -> { sx = srcW - 1 - uy; sy = ux }
                    else -> { sx = ux; sy = uy }
                }
                val srcPos = sy * src.rowStride + sx * src.pixelStride
                val dstPos = oy * dst.rowStride + ox * dst.pixelStride
                // Positions past either buffer's limit are skipped, so a short buffer leaves
                // pixels unwritten instead of throwing.
                if (srcPos < srcLimit && dstPos < dstLimit) {
                    dst.buffer.put(dstPos, src.buffer.get(srcPos))
                }
            }
        }
    }
}
