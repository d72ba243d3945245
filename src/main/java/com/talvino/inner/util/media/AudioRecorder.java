/*
 * Records the microphone to an AMR narrowband file whose path is fixed at construction from the
 * local file storage bridge's voice folder. start creates and starts a new MediaRecorder. stop
 * ends and releases it and clears the field, so getAmplitude returns 0 afterwards.
 */
package com.talvino.inner.util.media;

import android.content.Context;
import android.media.MediaRecorder;

import com.talvino.inner.bridge.BridgeFactory;
import com.talvino.inner.bridge.cache.localstorage.LocalFileStorageManager;

import java.io.IOException;

/**
 * 语音消息录音: AMR 编码, 写到语音目录下的 <name>.amr
 */
public class AudioRecorder {
    private final String mFilePath;
    private MediaRecorder mRecorder;

    public AudioRecorder(String name, Context context) {
        LocalFileStorageManager storage = (LocalFileStorageManager) BridgeFactory.getBridge(
                "com.talvino.inner.LOCAL_FILE_STORAGE", context);
        mFilePath = storage.getVoicePath() + name + ".amr";
    }

    public void start() throws IOException {
        // The setters run in the order MediaRecorder requires: source, output format, encoder and
        // file, then prepare before start.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(mFilePath);
        mRecorder.prepare();
        mRecorder.start();
    }

    public void stop() throws IOException {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // 录音太短时 stop 会抛出, 文件作废
                e.printStackTrace();
            }
            // Released even when stop threw, so the native recorder is freed in both cases.
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * 上次取值以来的最大振幅, 未录音时为 0
     */
    public int getAmplitude() {
        return mRecorder != null ? mRecorder.getMaxAmplitude() : 0;
    }

    public String getFilePath() {
        return mFilePath;
    }
}
