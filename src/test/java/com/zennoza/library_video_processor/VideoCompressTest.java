/*
 * Runs VideoCompress.Processor end to end on Robolectric's media shadows. Each test writes a small
 * file into the cache directory and registers metadata for its path with
 * ShadowMediaMetadataRetriever. The transcoding tests also register tracks with
 * ShadowMediaExtractor and decoder and encoder functions with ShadowMediaCodec. Each test then
 * calls process with a Result listener and checks the error, path and progress it recorded; the
 * transcodes also check the luma of the encoded frames and the length of the muxed output. Codecs
 * added in one test are cleared after it, so every test registers its own.
 */
package com.zennoza.library_video_processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import org.robolectric.RuntimeEnvironment;

import com.zennoza.library_video_processor.util.CompressListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * VideoCompress through Robolectric's media shadows: MediaExtractor hands out the sample bytes the
 * test registers (every sample at time 0), MediaCodec runs the codec functions given here, and
 * MediaMuxer writes the samples it gets to the output file. Real H.264 decoding and encoding can't
 * run here, so the decoder function makes a known 1280x720 I420 picture and the encoder function
 * records the scaled 960x540 frame it is fed.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCompressTest {

    /**
     * The target is three quarters of the source in each dimension, which gives the 4/3 step used
     * by the scaling check.
     */
    private static final int SRC_W = 1280, SRC_H = 720, DST_W = 960, DST_H = 540;
    /**
     * Bytes in each sample the encoder function emits; the expected output length is three of
     * these plus the audio bytes.
     */
    private static final int ENCODED_FRAME_SIZE = 100;

    /**
     * Supplies the cache directory for every input and output file.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records what the processor reports through its listener. */
    private static class Result implements CompressListener {
        /**
         * Set by compressError; it stays null when the processor succeeds.
         */
        Exception error;
        String path;
        /**
         * Every progress value in the order reported; the tests read only the last one.
         */
        final List<Float> progress = new ArrayList<>();

        /**
         * Each callback only records its argument, so the assertions can run after process
         * returns.
         */
        @Override public void compressError(Exception e) { error = e; }
        @Override public void compressSuccess(String p) { path = p; }
        @Override public void compressProgress(float percent) { progress.add(percent); }
    }

    @After
    public void tearDown() {
        // Codecs are registered through static calls, so without clearing them a codec added by
        // one test would still be there in the next.
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void fileWithoutVideoDataReportsErrorThroughListener() throws IOException {
        // A zero-length file with no registered metadata or tracks; the processor has to report
        // the failure through compressError, since an exception would fail the test instead.
        File empty = new File(context.getCacheDir(), "empty.mp4");
        assertTrue(empty.createNewFile());
        Result result = new Result();

        // No output folder or size limit is set, so the processor runs with its defaults.
        new VideoCompress.Processor(context, empty.getAbsolutePath()).process(result);

        // An error is reported and no success path, so the two callbacks did not both fire.
        assertNotNull(result.error);
        assertNull(result.path);
    }

    @Test
    public void videoWithoutRotationOrBitrateReportsErrorThroughListener() throws IOException {
        // 1024 zero bytes make the file non-empty, so the failure comes from the metadata and not
        // from an empty file.
        File source = new File(context.getCacheDir(), "no_rotation.mp4");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(new byte[1024]);
        }
        String path = source.getAbsolutePath();
        // Width, height and duration are registered, but rotation and bitrate are not, unlike the
        // files videoFile builds.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        Result result = new Result();

        new VideoCompress.Processor(context, path).process(result);

        assertNotNull(result.error);
        assertNull(result.path);
    }

    @Test
    public void smallSourceIsReturnedUnchanged() throws IOException {
        // 640x360 at 800000 bit/s with no codec registered: returning the same path shows the
        // processor decided from metadata alone to skip transcoding.
        File source = videoFile("small.mp4", 640, 360, 800000);
        Result result = new Result();

        new VideoCompress.Processor(context, source.getAbsolutePath()).process(result);

        assertEquals(source.getAbsolutePath(), result.path);
        // Even a run that changes nothing ends with progress 1.
        assertEquals(1f, result.progress.get(result.progress.size() - 1), 0f);
    }

    @Test
    public void largeSourceIsTranscodedScaledAndMuxedWithItsAudio() throws IOException {
        // 1280x720 at 6000000 bit/s; together with the size limit of 0 set below, the test expects
        // this source to be transcoded.
        File source = videoFile("large.mp4", SRC_W, SRC_H, 6000000);
        DataSource dataSource = DataSource.toDataSource(source.getAbsolutePath());
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", SRC_W, SRC_H);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // 3000 bytes of video sample data, expected to reach the decoder as three 1000-byte
        // inputs, hence the three decoded and three encoded frames asserted later.
        ShadowMediaExtractor.addTrack(dataSource, video, new byte[3 * 1000]);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        // The audio track is copied as it is, so its 1000 bytes appear unchanged in the output
        // length.
        audio.setLong(MediaFormat.KEY_DURATION, 2000000L);
        // The 500-byte maximum input size is smaller than the 1000-byte track, yet all 1000 bytes
        // are expected in the output.
        audio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 500);
        ShadowMediaExtractor.addTrack(dataSource, audio, new byte[1000]);

        // Decoder: one 1000-byte sample in, one I420 picture out whose luma is x + y (mod 256).
        AtomicInteger decoded = new AtomicInteger();
        // Input capacity is 1000 bytes, one video sample; output is 1280*720*3/2 = 1382400 bytes,
        // one I420 frame of 921600 luma bytes followed by 460800 chroma bytes.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1000, SRC_W * SRC_H * 3 / 2,
                (in, out) -> {
                    // Producing nothing for the empty end-of-stream input keeps the decoded count
                    // equal to the number of real samples.
                    if (!in.hasRemaining()) return; // end of stream
                    decoded.incrementAndGet();
                    for (int y = 0; y < SRC_H; y++) {
                        for (int x = 0; x < SRC_W; x++) {
                            out.put((byte) (x + y));
                        }
                    }
                    // The chroma planes stay zero; only luma is checked after scaling.
                    out.put(new byte[SRC_W * SRC_H / 2]);
                }));
        // Encoder: keeps the luma of each frame it is fed and emits a fixed-size sample.
        List<byte[]> encodedLuma = new ArrayList<>();
        // Input is sized for one 960*540*3/2 = 777600-byte I420 frame, output for one
        // ENCODED_FRAME_SIZE sample.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(DST_W * DST_H * 3 / 2, ENCODED_FRAME_SIZE,
                (in, out) -> {
                    if (!in.hasRemaining()) return; // end of stream
                    byte[] luma = new byte[DST_W * DST_H];
                    // Copies only the first DST_W*DST_H bytes, the luma plane.
                    in.get(luma);
                    // Moves past the chroma too, so the input frame is left fully consumed.
                    in.position(in.limit());
                    encodedLuma.add(luma);
                    out.put(new byte[ENCODED_FRAME_SIZE]);
                }));

        VideoCompress.Processor processor = new VideoCompress.Processor(context, source.getAbsolutePath());
        // Output goes to its own subfolder of the cache directory.
        processor.setOutputFolder(new File(context.getCacheDir(), "out").getAbsolutePath());
        // With the limit at 0 the large source goes through the codecs instead of being returned
        // as it is.
        processor.setCompressSizeLimit(0);
        Result result = new Result();
        processor.process(result);

        assertNull(result.error);
        assertNotNull(result.path);
        assertEquals(3, decoded.get());
        assertEquals(3, encodedLuma.size());
        // nearest-neighbour scale 1280x720 -> 960x540: output (x, y) reads source (x*4/3, y*4/3)
        byte[] frame = encodedLuma.get(0);
        for (int[] p : new int[][]{{0, 0}, {300, 200}, {959, 539}}) {
            // Integer division maps each output point to its source point. For example (300, 200)
            // reads (400, 266), since 200*720/540 = 266, so the expected luma is 666 & 0xff = 154.
            // Likewise (959, 539) reads (1278, 718), giving 1996 & 0xff = 204.
            int expected = (p[0] * SRC_W / DST_W + p[1] * SRC_H / DST_H) & 0xff;
            // Luma is stored row by row, so (x, y) sits at y*DST_W + x; & 0xff turns the signed
            // byte into 0..255.
            assertEquals(expected, frame[p[1] * DST_W + p[0]] & 0xff);
        }
        // the muxer got the three encoded frames and the copied audio samples
        assertEquals(3 * ENCODED_FRAME_SIZE + 1000, new File(result.path).length());
        assertEquals(1f, result.progress.get(result.progress.size() - 1), 0f);
    }

    @Test
    public void audioStoredAsTheFirstTrackIsMuxedToo() throws IOException {
        // Same setup as the large-source test, but the audio track is added before the video, so
        // video is the second track index.
        File source = videoFile("audio_first.mp4", SRC_W, SRC_H, 6000000);
        DataSource dataSource = DataSource.toDataSource(source.getAbsolutePath());
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        audio.setLong(MediaFormat.KEY_DURATION, 2000000L);
        audio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 500);
        // With audio registered first, the expected output length shows that both tracks were
        // still found and handled.
        ShadowMediaExtractor.addTrack(dataSource, audio, new byte[1000]);
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", SRC_W, SRC_H);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        ShadowMediaExtractor.addTrack(dataSource, video, new byte[3 * 1000]);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1000, SRC_W * SRC_H * 3 / 2,
                (in, out) -> {
                    if (!in.hasRemaining()) return; // end of stream
                    // The picture does not matter here, so the decoder returns an all-zero frame
                    // of full I420 size.
                    out.put(new byte[SRC_W * SRC_H * 3 / 2]);
                }));
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(DST_W * DST_H * 3 / 2, ENCODED_FRAME_SIZE,
                (in, out) -> {
                    if (!in.hasRemaining()) return; // end of stream
                    // Consumes the whole input frame without reading it.
                    in.position(in.limit());
                    out.put(new byte[ENCODED_FRAME_SIZE]);
                }));

        VideoCompress.Processor processor = new VideoCompress.Processor(context, source.getAbsolutePath());
        processor.setOutputFolder(new File(context.getCacheDir(), "out").getAbsolutePath());
        processor.setCompressSizeLimit(0);
        Result result = new Result();
        processor.process(result);

        assertNull(result.error);
        // the three encoded frames and the copied audio samples
        assertEquals(3 * ENCODED_FRAME_SIZE + 1000, new File(result.path).length());
    }

    /**
     * Writes 1024 zero bytes and registers width, height, a 2000 ms duration, rotation 0 and the
     * given bitrate under the file's absolute path, which is also the key the transcoding tests
     * use for their extractor tracks.
     */
    private File videoFile(String name, int width, int height, int bitrate) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // Rotation and bitrate are the two keys the second test leaves out; with them present the
        // processor gets past its metadata checks.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, String.valueOf(bitrate));
        return file;
    }
}
