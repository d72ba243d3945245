// Stand-in for CameraX's old androidx.camera.core.VideoCapture use case (served CameraX 1.5 no longer has it): it
// binds to a camera like any use case and takes recording requests, but a stand-in camera gives it no frames, so
// a stopped recording reports ERROR_ENCODER through OnVideoSavedCallback.onError instead of a saved file.
package androidx.camera.core;

import android.graphics.ImageFormat;
import android.net.Uri;

import androidx.camera.core.impl.CaptureConfig;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.ImageInputConfig;
import androidx.camera.core.impl.ImageOutputConfig;
import androidx.camera.core.impl.MutableConfig;
import androidx.camera.core.impl.MutableOptionsBundle;
import androidx.camera.core.impl.OptionsBundle;
import androidx.camera.core.impl.SessionConfig;
import androidx.camera.core.impl.StreamUseCase;
import androidx.camera.core.impl.UseCaseConfig;
import androidx.camera.core.impl.UseCaseConfigFactory;
import androidx.camera.core.internal.TargetConfig;

import java.io.File;
import java.util.concurrent.Executor;

public final class VideoCapture extends UseCase {

    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_ENCODER = 1;
    public static final int ERROR_RECORDING_IN_PROGRESS = 3;
    public static final int ERROR_INVALID_CAMERA = 5;

    static final Config.Option<Integer> OPTION_VIDEO_FRAME_RATE =
            Config.Option.create("camerax.core.videoCapture.recordingFrameRate", int.class);
    static final Config.Option<Integer> OPTION_BIT_RATE =
            Config.Option.create("camerax.core.videoCapture.bitRate", int.class);

    public interface OnVideoSavedCallback {
        void onVideoSaved(OutputFileResults outputFileResults);

        void onError(int videoCaptureError, String message, Throwable cause);
    }

    public static final class OutputFileOptions {
        private final File mFile;

        OutputFileOptions(File file) {
            mFile = file;
        }

        public File getFile() {
            return mFile;
        }

        public static final class Builder {
            private final File mFile;

            public Builder(File file) {
                mFile = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(mFile);
            }
        }
    }

    public static class OutputFileResults {
        private final Uri mSavedUri;

        OutputFileResults(Uri savedUri) {
            mSavedUri = savedUri;
        }

        public Uri getSavedUri() {
            return mSavedUri;
        }
    }

    private OutputFileOptions mRecordingOptions;
    private Executor mRecordingExecutor;
    private OnVideoSavedCallback mRecordingCallback;

    VideoCapture(VideoCaptureConfig config) {
        super(config);
    }

    /**
     * Only stores the request, its executor and its callback, so nothing is ever written to the
     * file; CameraX's VideoCapture starts encoding camera frames into the file at this point.
     */
    public void startRecording(OutputFileOptions outputFileOptions, Executor executor,
                               final OnVideoSavedCallback callback) {
        if (getCamera() == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError(ERROR_INVALID_CAMERA, "Not bound to a camera", null);
                }
            });
            return;
        }
        if (mRecordingCallback != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError(ERROR_RECORDING_IN_PROGRESS, "It is still in video recording", null);
                }
            });
            return;
        }
        mRecordingOptions = outputFileOptions;
        mRecordingExecutor = executor;
        mRecordingCallback = callback;
    }

    public void stopRecording() {
        final OnVideoSavedCallback callback = mRecordingCallback;
        if (callback == null) {
            return;
        }
        final File file = mRecordingOptions.getFile();
        mRecordingCallback = null;
        mRecordingExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Every stopped recording ends here, so OutputFileResults is never built and
                // onVideoSaved is never called; CameraX reports onVideoSaved with the saved file's
                // Uri when encoding succeeds.
                callback.onError(ERROR_ENCODER, "No video frames were recorded to " + file, null);
            }
        });
    }

    @Override
    public UseCaseConfig<?> getDefaultConfig(boolean applyDefaultConfig, UseCaseConfigFactory factory) {
        Config config = factory.getConfig(UseCaseConfigFactory.CaptureType.VIDEO_CAPTURE,
                ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY);
        if (applyDefaultConfig) {
            config = Config.mergeConfigs(config, new Builder().getUseCaseConfig());
        }
        return config == null ? null : getUseCaseConfigBuilder(config).getUseCaseConfig();
    }

    @Override
    public UseCaseConfig.Builder<?, ?, ?> getUseCaseConfigBuilder(Config config) {
        return new Builder(MutableOptionsBundle.from(config));
    }

    @Override
    public void onUnbind() {
        stopRecording();
        super.onUnbind();
    }

    static final class VideoCaptureConfig implements UseCaseConfig<VideoCapture>, ImageOutputConfig, ImageInputConfig {
        private final OptionsBundle mConfig;

        VideoCaptureConfig(OptionsBundle config) {
            mConfig = config;
        }

        @Override
        public Config getConfig() {
            return mConfig;
        }
    }

    public static final class Builder implements UseCaseConfig.Builder<VideoCapture, VideoCaptureConfig, Builder> {
        private final MutableOptionsBundle mMutableConfig;

        public Builder() {
            this(MutableOptionsBundle.create());
            mMutableConfig.insertOption(ImageInputConfig.OPTION_INPUT_FORMAT, ImageFormat.PRIVATE);
            mMutableConfig.insertOption(UseCaseConfig.OPTION_SURFACE_OCCUPANCY_PRIORITY, 3);
            mMutableConfig.insertOption(UseCaseConfig.OPTION_CAPTURE_TYPE, UseCaseConfigFactory.CaptureType.VIDEO_CAPTURE);
            setTargetClass(VideoCapture.class);
        }

        Builder(MutableOptionsBundle mutableConfig) {
            mMutableConfig = mutableConfig;
        }

        public Builder setTargetRotation(int rotation) {
            mMutableConfig.insertOption(ImageOutputConfig.OPTION_TARGET_ROTATION, rotation);
            return this;
        }

        public Builder setTargetAspectRatio(int aspectRatio) {
            mMutableConfig.insertOption(ImageOutputConfig.OPTION_TARGET_ASPECT_RATIO, aspectRatio);
            return this;
        }

        /**
         * The frame rate here and the bit rate below are stored but never read in this stub, while
         * CameraX's VideoCapture applies both to its video encoder.
         */
        public Builder setVideoFrameRate(int videoFrameRate) {
            mMutableConfig.insertOption(OPTION_VIDEO_FRAME_RATE, videoFrameRate);
            return this;
        }

        public Builder setBitRate(int bitRate) {
            mMutableConfig.insertOption(OPTION_BIT_RATE, bitRate);
            return this;
        }

        @Override
        public MutableConfig getMutableConfig() {
            return mMutableConfig;
        }

        @Override
        public VideoCaptureConfig getUseCaseConfig() {
            return new VideoCaptureConfig(OptionsBundle.from(mMutableConfig));
        }

        @Override
        public VideoCapture build() {
            return new VideoCapture(getUseCaseConfig());
        }

        @Override
        public Builder setTargetClass(Class<VideoCapture> targetClass) {
            mMutableConfig.insertOption(TargetConfig.OPTION_TARGET_CLASS, targetClass);
            if (mMutableConfig.retrieveOption(TargetConfig.OPTION_TARGET_NAME, null) == null) {
                setTargetName(targetClass.getCanonicalName() + "-" + java.util.UUID.randomUUID());
            }
            return this;
        }

        @Override
        public Builder setTargetName(String targetName) {
            mMutableConfig.insertOption(TargetConfig.OPTION_TARGET_NAME, targetName);
            return this;
        }

        @Override
        public Builder setDefaultSessionConfig(SessionConfig sessionConfig) {
            mMutableConfig.insertOption(UseCaseConfig.OPTION_DEFAULT_SESSION_CONFIG, sessionConfig);
            return this;
        }

        @Override
        public Builder setDefaultCaptureConfig(CaptureConfig captureConfig) {
            mMutableConfig.insertOption(UseCaseConfig.OPTION_DEFAULT_CAPTURE_CONFIG, captureConfig);
            return this;
        }

        @Override
        public Builder setSessionOptionUnpacker(SessionConfig.OptionUnpacker optionUnpacker) {
            mMutableConfig.insertOption(UseCaseConfig.OPTION_SESSION_CONFIG_UNPACKER, optionUnpacker);
            return this;
        }

        @Override
        public Builder setCaptureOptionUnpacker(CaptureConfig.OptionUnpacker optionUnpacker) {
            mMutableConfig.insertOption(UseCaseConfig.OPTION_CAPTURE_CONFIG_UNPACKER, optionUnpacker);
            return this;
        }

        @Override
        public Builder setSurfaceOccupancyPriority(int priority) {
            mMutableConfig.insertOption(UseCaseConfig.OPTION_SURFACE_OCCUPANCY_PRIORITY, priority);
            return this;
        }

        @Override
        public Builder setZslDisabled(boolean disabled) {
            mMutableConfig.insertOption(UseCaseConfig.OPTION_ZSL_DISABLED, disabled);
            return this;
        }

        @Override
        public Builder setHighResolutionDisabled(boolean disabled) {
            mMutableConfig.insertOption(UseCaseConfig.OPTION_HIGH_RESOLUTION_DISABLED, disabled);
            return this;
        }

        @Override
        public Builder setCaptureType(UseCaseConfigFactory.CaptureType captureType) {
            mMutableConfig.insertOption(UseCaseConfig.OPTION_CAPTURE_TYPE, captureType);
            return this;
        }

        @Override
        public Builder setStreamUseCase(StreamUseCase streamUseCase) {
            mMutableConfig.insertOption(UseCaseConfig.OPTION_STREAM_USE_CASE, streamUseCase);
            return this;
        }
    }
}
