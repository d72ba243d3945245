/*
 * Shows the captured photo and lets the user go back or return it. The path comes from the
 * activity-scoped CameraCacheModel, and Glide loads it into a PhotoView. Close pops the navigation
 * back stack. Send puts the path in an Intent extra "path", sets result code 1 and finishes the
 * activity. The remaining lifecycle overrides only forward events to SensorsDataAutoTrackHelper.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.zennoza.library_camera.R
import com.zennoza.library_camera.viewmodel.CameraCacheModel
import com.github.chrisbanes.photoview.PhotoView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class ImagePreViewFragment : Fragment() {
    /**
     * Both the disk cache and the memory cache are skipped, so each load reads the file as it is
     * now rather than a cached copy.
     */
    private val option = RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.fragment_image_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The model is scoped to the activity rather than the fragment, so it is the same instance
        // the activity's other fragments use.
        val cameraCacheModel = ViewModelProvider(requireActivity()).get(CameraCacheModel::class.java)
        // The path is null when the LiveData holds no value yet.
        Glide.with(requireView().findViewById<PhotoView>(R.id.pv_image_preview)).load(cameraCacheModel.mutableLiveData.value?.imageSavePath).apply(option).into(requireView().findViewById<PhotoView>(R.id.pv_image_preview))
        requireView().findViewById<ImageView>(R.id.iv_preview_close).setOnClickListener { 
            findNavController().popBackStack()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        requireView().findViewById<TextView>(R.id.tv_preview_send).setOnClickListener {
            val intent = Intent()
            intent.putExtra("path", cameraCacheModel.mutableLiveData.value?.imageSavePath)
            // Result code 1 marks an image; the video preview uses 2 with the same "path" key.
            requireActivity().setResult(1, intent)
            requireActivity().finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onResume() {
        super.onResume()
        SensorsDataAutoTrackHelper.trackFragmentResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

}
