/*
 * Compresses a video file into an MP4, or hands back the original when compressing would not pay
 * off. Processor holds the input path, reads size, duration, rotation and bitrate from metadata,
 * and derives the output size and bitrate before deciding whether to compress. processVideo opens
 * a MediaExtractor and a MediaMuxer, adds the audio track, and runs decode, encode and audio
 * threads. The extractor and extractorDone flag are shared by the decode and encode threads, and
 * one CountDownLatch is shared by the encode and audio threads. Both objects are released only
 * after all three threads are joined.
 */
package com.zennoza.library_video_processor

import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.net.Uri
import com.zennoza.library_video_processor.thread.AudioProcessThread
import com.zennoza.library_video_processor.thread.VideoDecodeThread
import com.zennoza.library_video_processor.thread.VideoEncodeThread
import com.zennoza.library_video_processor.util.CompressListener
import com.zennoza.library_video_processor.util.FileCacheManagerUtil
import com.zennoza.library_video_processor.util.LogUtil
import com.zennoza.library_video_processor.util.getAveFrameRate
import com.zennoza.library_video_processor.util.getAudioBitrate
import com.zennoza.library_video_processor.util.getAudioInputMaxBufferSize
import com.zennoza.library_video_processor.util.getFrameRate
import com.zennoza.library_video_processor.util.getPath
import com.zennoza.library_video_processor.util.checkAudioCsd
import com.zennoza.library_video_processor.util.processVideoBitRate
import com.zennoza.library_video_processor.util.processVideoSize
import com.zennoza.library_video_processor.util.selectTrack
import java.io.File
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Folder name under the app's external files directory, used for the default output and for the
 * cache check in process.
 */
const val COMPRESS_MOVIE_PATH = "VideoCompress"
const val DEFALUT_BITRATE = 1600000
const val DEFALUT_I_FRAME_INTERVAL = 40
const val DEFAULT_AAC_BITRATE = 192000
const val DEFAULT_FRAME_TATE = 30
/**
 * 20 MiB (20 × 1024 × 1024 bytes); files smaller than this are returned uncompressed.
 */
const val MIN_COMPRESS_SIZE = 20971520
const val OUTPUT_MIME_TYPE = "video/avc"
const val TIME_OUT_USEC = 2500L

class VideoCompress {


    /**
     * The private constructor only stores the context, and each public constructor sets inputPath.
     * A Uri that getPath cannot resolve throws a NullPointerException from the !! in the
     * constructor.
     */
    open class Processor private constructor(private val context: Context) {

        private lateinit var inputPath: String

        /**
         * 入参视频地址
         */
        constructor(context: Context, path: String) : this(context) {
            inputPath = path
        }

        constructor(context: Context, uri: Uri) : this(context) {
            inputPath = getPath(context, uri)!!
        }


        /**
         * Milliseconds, read from METADATA_KEY_DURATION and passed to both video threads.
         */
        internal var duration = 0
        private var oriBitrate = 0
        private var rotationValue = 0
        var outputFolder: String? = null

        /**
         * Built on first access, which happens after a constructor has set inputPath; the
         * decode-thread setup and the audio thread reopen the file through it.
         */
        internal val input by lazy { MediaSource(inputPath) }
        /**
         * Computed once on first read, so outputFolder must be set before processVideo runs; later
         * changes are ignored. The encode thread and compressSuccess receive this same path.
         */
        internal val outputPath: String by lazy {
            if (outputFolder != null) {
                val fileDir = File(outputFolder!!)
                if (!fileDir.exists()) fileDir.mkdirs()
                File(fileDir, "tm_compress_" + System.currentTimeMillis() + ".mp4").absolutePath
            } else getDefaultOutputPath()
        }//压缩后视频输出位置


        /**
         * Placeholders that initMediaParameter overwrites before checkCompress or processVideo
         * reads them.
         */
        internal var outWidth = 960 //压缩后输出的视频尺寸
        internal var outHeight = 540 //压缩后输出的视频尺寸
        internal var compressBitrate = DEFALUT_BITRATE //压缩后视频码率参数
        var frameRate = DEFAULT_FRAME_TATE//压缩输出视频帧率
        var iFrameInterval = DEFALUT_I_FRAME_INTERVAL //视频中关键帧间隔


        /**
         * 压缩码率系数，用于计算 compressBitrate 的值
         */
        var sizeBittateRatio: Float = 3f


        var compressSizeLimit = MIN_COMPRESS_SIZE
            set(value) {
                field = value;sizeLimit = true
            }
        private var sizeLimit = true


        /**
         * Returns true only when none of the skip rules holds. Example: oriBitrate 1,800,000 with
         * compressBitrate 1,600,000 gives 1,600,000 × 1.15 = 1,840,000, so bitRateFlag is true and
         * the video is left as is. The size test uses the output dimensions, not the source ones.
         */
        private fun checkCompress(): Boolean {
            val file = File(inputPath)
            val sizeFLag = (sizeLimit && file.length() < compressSizeLimit) //文件大小小于阈值
            val bitRateFlag = oriBitrate < (compressBitrate * 1.15) // 原始比特率比压缩后比特率的1.15倍小
            val maxBorderFlag = (Math.max(outWidth, outHeight) < 960)//宽高中最大边尺寸小于960
            return !(sizeFLag || bitRateFlag || maxBorderFlag)
        }

        /**
         * 压缩回调
         */
        fun process(compressListener: CompressListener) {
            // Both folders go to FileCacheManagerUtil.chackoutFileNumber, and any exception is
            // swallowed so it cannot stop compression.
            try {
                val dir = if (outputFolder != null) File(outputFolder!!) else File(
                    context.getExternalFilesDir(null)!!.absolutePath, COMPRESS_MOVIE_PATH
                )
                FileCacheManagerUtil.chackoutFileNumber(dir)
                val dFrame = File(
                    "${context.getExternalFilesDir(null)!!.absolutePath}${File.separator}VideoFrame"
                )
                FileCacheManagerUtil.chackoutFileNumber(dFrame)
            } catch (e: Exception) {

            }
            val file = File(inputPath)
            // A missing or zero-length file is reported through compressError, and nothing else
            // runs.
            if (!file.exists() || file.length() == 0L) {
                compressListener.compressError(Exception("File not exit , place examine !!"))
                return
            }//判断文件是否存在

            // Released in finally, whether metadata reading succeeds or throws.
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(inputPath)

                // A missing metadata key throws here and is reported through compressError.
                initMediaParameter(retriever) //初始化压缩媒体参数
            } catch (e: Exception) {
                compressListener.compressError(e)
                return
            } finally {
                retriever.release()
            }
            //开始压缩
            if (checkCompress()) {
                try {
                    processVideo(this@Processor, compressListener)
                } catch (e: Exception) {
                    LogUtil.e(e.message.toString())
                    compressListener.compressError(e)
                }
            } else {
                // When compression is skipped, the caller gets full progress and the untouched
                // input path as the result.
                compressListener.compressProgress(1f)
                compressListener.compressSuccess(inputPath)
            }
        }

        /**
         * 获取默认出口
         */
        private fun getDefaultOutputPath(): String {
            val fileDir =
                File(context.getExternalFilesDir(null)!!.absolutePath, COMPRESS_MOVIE_PATH)
            if (!fileDir.exists()) fileDir.mkdirs()
            return File(fileDir, "tm_compress_" + System.currentTimeMillis() + ".mp4").absolutePath
        }

        /**
         * 初始化压缩媒体参数
         */
        private fun initMediaParameter(retriever: MediaMetadataRetriever) {

            // Each !! throws if a key is missing, and toInt throws on a non-numeric value; process
            // catches both.
            val videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!!.toInt()//原始视频宽度
            val videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!.toInt()//原始视频高度
            //时长
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toInt()
            //旋转角度
            rotationValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)!!.toInt()
            // 获取当前视频比特率
            oriBitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)!!.toInt()


            // The bitrate is computed from these unrotated dimensions, before the swap below.
            val newVideoSize = processVideoSize(videoWidth, videoHeight)

            outWidth = newVideoSize.x
            outHeight = newVideoSize.y
            // 根据输出尺寸和原始码率计算压缩码率
            compressBitrate =
                processVideoBitRate(newVideoSize.x, newVideoSize.y, oriBitrate, sizeBittateRatio)
            //横竖屏旋转90度, 宽高方向互换
            if (rotationValue == 90 || rotationValue == 270) {
                // XOR swap. With 960 × 540, outWidth becomes 960^540, outHeight becomes
                // (960^540)^540 = 960, and outWidth becomes (960^540)^960 = 540.
                outWidth = (outWidth xor outHeight)
                outHeight = (outWidth xor outHeight)
                outWidth = (outWidth xor outHeight)
            }
        }
    }

    /**
     * Keeps the path so each consumer can open the same file in its own retriever or extractor.
     */
    open class MediaSource(private val inputPath: String) {


        fun setDataSource(retriever: MediaMetadataRetriever) {
            retriever.setDataSource(inputPath)
        }

        @Throws(IOException::class)
        fun setDataSource(extractor: MediaExtractor) {
            extractor.setDataSource(inputPath)
        }
    }


    companion object {
        /**
         * 视频压缩主逻辑
         */
        @Throws(IOException::class)
        fun processVideo(
            processor: Processor,
            compressListener: CompressListener
        ) {
            // Opening the path in a retriever first makes an unreadable source throw before the
            // extractor and muxer exist.
            val mediaSource = MediaMetadataRetriever()
            processor.input.setDataSource(mediaSource)
            mediaSource.release()

            val extractor = MediaExtractor()
            processor.input.setDataSource(extractor)

            // A negative audio index means the file has no audio track, which the check below
            // relies on.
            val videoTrackIndex = extractor.selectTrack(false)//视频通道索引
            val audioTrackIndex = extractor.selectTrack(true)//音频通道索引

            //设置混合器
            val muxer = MediaMuxer(processor.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            // Stays null, and muxerAudioTrackIndex stays 0, when there is no audio track.
            val audioFormat: MediaFormat?
            var muxerAudioTrackIndex = 0

            val audioStartTimeMs = 0
            var audioEndTimeMs = 0

            /**
             * 音频通道数据
             */
            try {
            // MediaMuxer requires every track to be added before it starts, so the audio track is
            // registered here on the calling thread.
            if (audioTrackIndex >= 0) {
                audioFormat = extractor.getTrackFormat(audioTrackIndex)
                val audioBitrate = getAudioBitrate(audioFormat)
                val audioChannels = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                val audioSamplerate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                val audioMaxInputSize = getAudioInputMaxBufferSize(audioFormat)
                val inFmt = MediaFormat.createAudioFormat(
                    MediaFormat.MIMETYPE_AUDIO_AAC,
                    audioSamplerate,
                    audioChannels
                )
                inFmt.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate)
                inFmt.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
                inFmt.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, audioMaxInputSize)
                // 音频轨道结束时间取音频时长（毫秒）
                val audioDurationUs = audioFormat.getLong(MediaFormat.KEY_DURATION)
                inFmt.setLong(MediaFormat.KEY_DURATION, audioDurationUs)
                // Milliseconds, e.g. 5,000,000 µs becomes 5000.
                audioEndTimeMs = (audioDurationUs / 1000).toInt()

                // Passes the AAC profile, sample rate and channel count to checkAudioCsd before
                // the format goes to addTrack.
                checkAudioCsd(inFmt, MediaCodecInfo.CodecProfileLevel.AACObjectLC, audioSamplerate, audioChannels)
                muxerAudioTrackIndex = muxer.addTrack(inFmt)
            }
            // Selects the video track and seeks to the sync frame at time 0, so decoding starts at
            // the beginning.
            extractor.selectTrack(videoTrackIndex)
            extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            } catch (e: Exception) {
                // On a setup failure both native objects are released, and the exception is
                // rethrown so process reports it through compressError.
                muxer.release()
                extractor.release()
                throw e
            }


            // Shared by the decode and encode threads.
            val extractorDone = AtomicBoolean(false)

            //线程同步工具类
            val countDownLatch = CountDownLatch(1)
            // Receives the target bitrate, size, key-frame interval and frame rate, plus the
            // output path and duration in milliseconds.
            val videoThread = VideoEncodeThread(
                extractor,
                muxer,
                processor.compressBitrate,
                processor.outWidth,
                processor.outHeight,
                processor.iFrameInterval,
                processor.frameRate,
                videoTrackIndex,
                extractorDone,
                countDownLatch,
                compressListener,
                processor.outputPath,
                processor.duration
            )

            // Source frame rate. If it is not positive, the average is rounded up, so 29.97
            // becomes 30. The decoder gets both this rate and the target processor.frameRate.
            var frameRate = getFrameRate(processor.input)
            if (frameRate <= 0) {
                frameRate = Math.ceil(getAveFrameRate(processor.input)).toInt()//为获取到FrameRate则使用平均帧率
            }
            val decoderThread = VideoDecodeThread(
                videoThread, extractor, 0, processor.duration, frameRate, processor.frameRate,
                videoTrackIndex, extractorDone
            )
            // Reads the source through processor.input over 0 to audioEndTimeMs; without an audio
            // track the end stays 0.
            val audioThread = AudioProcessThread(
                processor.input,
                muxer,
                audioStartTimeMs,
                audioEndTimeMs,
                muxerAudioTrackIndex,
                countDownLatch
            )

            // All three threads run at once on the shared extractor and muxer.
            decoderThread.start()
            videoThread.start()
            audioThread.start()
            try {
                val beginTime = System.currentTimeMillis()
                // An InterruptedException is only printed, and execution still falls through to
                // the release below.
                decoderThread.join() // 等待解码线程结束
                videoThread.join()// 等待编码线程结束
                val videoEndTime = System.currentTimeMillis()

                audioThread.join() //等待音频线程结束
                val audioEndTime =System.currentTimeMillis()

              LogUtil.w(
                    String.format(
                        "编解码:%dms,音频:%dms",
                        (videoEndTime - beginTime),
                        (audioEndTime - beginTime)
                    )
                )
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            // Release happens only after the joins, because the threads use both objects until
            // they finish.
            try {
                muxer.release()
                extractor.release()
            } catch (e: Exception) {
                LogUtil.e(e.message.toString())
            }
            // Thread failures are checked in the order video, decoder, audio, so only the first
            // non-null exception is thrown. By then the muxer has already been released.
            if (videoThread.exception != null) {
                throw videoThread.exception!!
            }
            if (decoderThread.exception != null) {
                throw decoderThread.exception!!
            }
            if (audioThread.exception != null) {
                throw audioThread.exception!!
            }
            // Reached only when no thread recorded an exception, and it reports the compressed
            // file's path.
            compressListener.compressProgress(1f)
            compressListener.compressSuccess(processor.outputPath)
        }
    }


}
