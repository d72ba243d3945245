/*
 * Full-screen activity that plays one video, taking its path and a mute flag from intent extras.
 * onCreate sets up the window, loads a cover from the same path, configures the SamplePreVideo
 * player and starts playback. The orientationUtils created there is later used by the fullscreen
 * button, back handling and onDestroy. Pause, resume and release follow the activity lifecycle.
 */
package com.zennoza.library_video.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.zennoza.library_video.R
import com.zennoza.library_video.view.SamplePreVideo
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import java.util.HashMap

/**
 * Intent extra keys under which the caller puts the video path and the mute flag.
 */
const val VIDEO_PLAY_PATH = "VIDEO_PLAY_PATH"
const val VIDEO_PLAY_MUTE = "VIDEO_PLAY_MUTE"

class SampleVideoPlayActivity : AppCompatActivity() {

    /**
     * 播放视频地址
     */
    private val path: String? by lazy { intent.getStringExtra(VIDEO_PLAY_PATH) }
    /**
     * Read lazily from the intent on first use and defaults to false, so playback has sound unless
     * the caller sets the extra.
     */
    private val isMute: Boolean by lazy { intent.getBooleanExtra(VIDEO_PLAY_MUTE, false) }
    private lateinit var orientationUtils: OrientationUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        // The full-screen flag and no-title feature are applied before super.onCreate and
        // setContentView, because Android rejects requestWindowFeature once content has been
        // added.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sample_video_play)

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // The cover is a new ImageView that Glide fills from the video path itself; it is then
        // handed to the player as its thumbnail.
        val imageView = ImageView(this)
        Glide.with(this)
                .load(path)
                .into(imageView)


        val pv_vide_play = findViewById<SamplePreVideo>(R.id.pv_vide_play)
        pv_vide_play.run {
            //增加封面
            thumbImageView = imageView
            //外部辅助的旋转，帮助全屏
            orientationUtils = OrientationUtils(this@SampleVideoPlayActivity, findViewById<SamplePreVideo>(R.id.pv_vide_play))
            val map = HashMap<String, String>()
            GSYVideoOptionBuilder()
                    .setRotateViewAuto(false)
                    .setLockLand(false)
                    .setAutoFullWithSize(false)
                    .setShowFullAnimation(false)
                    .setNeedLockFull(true)  //设置是否需要锁屏
                    .setDismissControlTime(5 * 1000)
                    .setUrl(path)
                    .setMapHeadData(map)
                    .setCacheWithPlay(true)
                    .setIsTouchWiget(false)
                    .setLooping(false) //设置是否循环播放
                    .setVideoTitle("")
                    .build(findViewById<SamplePreVideo>(R.id.pv_vide_play))
            //设置全屏按键功能
            pv_vide_play.fullscreenButton.setOnClickListener {
                // resolveByClick switches the orientation, which is how the player enters and
                // leaves full screen.
                orientationUtils.resolveByClick()
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
            setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onPrepared(url: String?, vararg objects: Any?) {
                    super.onPrepared(url, *objects)
                    // Muting waits for onPrepared, because the volume is set on the underlying
                    // player reached through the view's video manager.
                    if (isMute) {
                        val gsyVideoManager = findViewById<SamplePreVideo>(R.id.pv_vide_play).getGSYVideoManager()
                        gsyVideoManager.getPlayer().setVolume(0f, 0f);
                    }
                }

                override fun onPlayError(url: String?, vararg objects: Any?) {
                    super.onPlayError(url, *objects)
                }

            })
            startPlayLogic()


        }
    }

    /**
     * In landscape, Back first clicks the fullscreen button to return to normal and consumes the
     * event; only a later Back closes the activity.
     */
    override fun onBackPressed() {
        //先返回正常状态
        if (orientationUtils.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            findViewById<SamplePreVideo>(R.id.pv_vide_play).fullscreenButton.performClick()
            return
        }
        super.onBackPressed()

    }

    override fun onPause() {
        super.onPause()
        findViewById<SamplePreVideo>(R.id.pv_vide_play).onVideoPause()
    }

    override fun finish() {
        super.finish()
        // Runs after finish so the fade-in transition replaces the default exit animation.
        overridePendingTransition(R.anim.activity_fade_in, 0)
    }

    override fun onResume() {
        super.onResume()
        findViewById<SamplePreVideo>(R.id.pv_vide_play).onVideoResume()
    }

    /**
     * Releases every video held by GSYVideoManager and detaches the orientation listener, which
     * relies on orientationUtils having been set in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        GSYVideoManager.releaseAllVideos()
        orientationUtils.releaseListener()

    }
}
