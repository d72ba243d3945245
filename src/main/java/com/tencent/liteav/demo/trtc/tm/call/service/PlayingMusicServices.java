/*
 * Loops the device's default ringtone for as long as the service runs, and frees the player when
 * the service is destroyed. onStartCommand builds a player only when none exists, so repeated
 * start requests never stack a second ringtone. startRing prepares the player asynchronously and
 * starts it in the prepared callback. onDestroy stops and releases it through releasePlayer, which
 * also clears the field so a later start can build a fresh player.
 */
package com.tencent.liteav.demo.trtc.tm.call.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

/**
 * 呼叫/来电铃声：服务运行期间循环播放系统铃声，停止服务即停止铃声
 */
public class PlayingMusicServices extends Service {
    private static final String TAG = "PlayingMusicServices";
    /**
     * Null whenever nothing is ringing: before the first start, after a failed setup, when no
     * default ringtone exists, and after onDestroy.
     */
    private MediaPlayer mMediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start command while a player exists is ignored, so the ringtone is not
        // restarted or doubled.
        if (mMediaPlayer == null) {
            startRing();
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated, so ringing does
        // not resume on its own.
        return START_NOT_STICKY;
    }

    private void startRing() {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // With no default ringtone configured, nothing plays and mMediaPlayer stays null, so the
        // next start command tries again.
        if (uri == null) {
            return;
        }
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
            mMediaPlayer.setDataSource(this, uri);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Preparation runs without blocking the caller; playback begins only when onPrepared
            // fires.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "ringtone: " + e);
            // Any failure during setup releases the half-configured player and nulls the field, so
            // a later start command can retry from scratch.
            releasePlayer();
        }
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        // stop is called only on a playing player; release then frees it in every case, including
        // one still preparing.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        releasePlayer();
        super.onDestroy();
    }
}
