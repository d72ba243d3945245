/*
 * Plays the recorded video in a looping preview and lets the user go back or return it. The path
 * comes from the activity-scoped CameraCacheModel. onActivityCreated sets a Glide thumbnail on the
 * SampleNoSeekPreVideo view, builds the GSY player options into it and starts playback. onPause
 * and onResume pause and resume that same view, and onDestroy releases all GSY players and the
 * orientation listener. Send returns the path under "path" with result code 2.
 */
package com.zennoza.library_camera.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.zennoza.library_camera.R
import com.zennoza.library_camera.viewmodel.CameraCacheModel
import com.zennoza.library_video.view.SampleNoSeekPreVideo
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.OrientationUtils

/**
 * 视频预览
 */
class VideoPreviewFragment : Fragment() {
    /**
     * Created in onActivityCreated, and onDestroy calls releaseListener on it, so that setup must
     * have run first.
     */
    private lateinit var orientationUtils: OrientationUtils


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = layoutInflater.inflate(R.layout.fragment_video_preview, container, false)
        return rootView
    }


     lateinit var rootView: View


    /**
     * onActivityCreated runs after the view exists, so requireView succeeds here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val cameraCacheModel = ViewModelProvider(requireActivity()).get(CameraCacheModel::class.java)
        val vid = requireView().findViewById<SampleNoSeekPreVideo>(R.id.pv_vide_play)
        // It is disabled further down, so device rotation does not turn this screen.
        orientationUtils =
            OrientationUtils(requireActivity(), requireView().findViewById<SampleNoSeekPreVideo>(R.id.pv_vide_play))
//          视频缩略图
        val imageView = ImageView(requireContext())
        // Glide decodes a frame from the video file to show as the thumbnail before playback.
        Glide.with(requireContext()).load(cameraCacheModel.mutableLiveData.value?.videoSavePath).into(imageView)
        vid.thumbImageView = imageView
        // Full-screen is not locked to landscape at the start, and the controls hide after 5000 ms
        // (5 s) without interaction.
        val gsyVideoOption = GSYVideoOptionBuilder()
                .setLockLand(false)//一开始不锁屏
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setDismissControlTime(5000)
                .setRotateWithSystem(false)
        // The same builder continues here: play-while-caching, looping, touch gestures off and an
        // empty title. build(vid) applies all of these options to the view.
        gsyVideoOption
                .setUrl(cameraCacheModel.mutableLiveData.value?.videoSavePath)
                .setRotateViewAuto(false)
                .setCacheWithPlay(true)
                .setIsTouchWiget(false)//关闭触摸操作
                .setLooping(true)
                .setVideoTitle("")
                .build(vid)


        // Playback starts only after build has given the view its URL.
        vid.startPlayLogic()

        orientationUtils.isEnable = false

        requireView().findViewById<ImageView>(R.id.iv_preview_close).setOnClickListener {
            findNavController().popBackStack()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        requireView().findViewById<TextView>(R.id.complete_tv).setOnClickListener {
            val intent = Intent()
            intent.putExtra("path", cameraCacheModel.mutableLiveData.value?.videoSavePath)
            // Result code 2 marks a video, as opposed to 1 from the image preview.
            requireActivity().setResult(2, intent)
            requireActivity().finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }


    override fun onPause() {
        super.onPause()
        // The view is looked up again by id rather than kept in a field.
        requireView().findViewById<SampleNoSeekPreVideo>(R.id.pv_vide_play).onVideoPause()

    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<SampleNoSeekPreVideo>(R.id.pv_vide_play).onVideoResume()
        SensorsDataAutoTrackHelper.trackFragmentResume(this)

    }

    override fun onDestroy() {
        super.onDestroy()

        // This releases every player managed by GSYVideoManager, not just this fragment's player.
        GSYVideoManager.releaseAllVideos()
        orientationUtils.releaseListener()

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    /**
     * This override only forwards to tracking; the player setup happens in onActivityCreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

}
