/*
 * Runs a CameraX capture screen that shows a live preview, takes a JPEG when the record button is
 * tapped and records an MP4 while it is long-pressed. After a capture it stores the saved file
 * path in an activity-scoped view model and navigates to a preview destination. onViewCreated
 * wires the UI; once camera permission is held, setUpCamera gets the ProcessCameraProvider
 * asynchronously and calls bindCameraUseCases, which rebuilds the preview, image and video use
 * cases and binds them to this fragment's lifecycle. caseType records which use cases are bound,
 * and takeImage and takeVideo rebind when the current set lacks the one they need. The chosen lens
 * and the hint state are kept in CameraStatusViewModel, so a later instance in the same activity
 * picks them up.
 */
package com.zennoza.library_camera.fragment

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.VideoCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.zennoza.library_camera.CameraCaseType
import com.zennoza.library_camera.R
import com.zennoza.library_camera.data.CameraStatusData
import com.zennoza.library_camera.databinding.FragmentCameraVideoBinding
import com.zennoza.library_camera.listener.CameraPreViewTouchListener
import com.zennoza.library_camera.view.RecordButton
import com.zennoza.library_camera.viewmodel.CameraCacheModel
import com.zennoza.library_camera.viewmodel.CameraStatusViewModel
import com.zennoza.library_video.util.VideoUtil

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import pub.devrel.easypermissions.EasyPermissions

/**
 * 拍摄界面
 */
class CameraVideoFragment : Fragment(), EasyPermissions.PermissionCallbacks,
    EasyPermissions.RationaleCallbacks {
    /**
     * Assigned inside the provider future listener in setUpCamera. bindCameraUseCases checks
     * isInitialized because the lens-switch click can call it before the future completes.
     */
    lateinit var cameraProvider: ProcessCameraProvider
    private lateinit var container: ConstraintLayout
    private var mCamera: Camera? = null                                 //相机对象
    /**
     * Single-thread executor that runs the takePicture callbacks. It is created in onViewCreated
     * and shut down in onDestroyView. Because onImageSaved runs on this thread, navigation from it
     * is posted with runOnUiThread.
     */
    private lateinit var mExecutorService: ExecutorService              //拍照线程
    /**
     * Rebuilt on every bindCameraUseCases call and stays null until the first bind, so the calls
     * on it are null-safe.
     */
    private var mVideoCapture: VideoCapture? = null                     //视频录制
    private lateinit var mImageCapture: ImageCapture                    //拍照
    private lateinit var preview: Preview                               //预览
    /**
     * onVideoSaved accepts a clip only while this is 0, and finishVideo sets it to 0 just before
     * it stops recording.
     */
    var videoStatus: Int = 0                                                  //保存视频标识
    private lateinit var viewFinder: PreviewView                        //预览View
    /**
     * The current lens. The switch button toggles it, setUpCamera overwrites it from the detected
     * hardware and then from the stored status, and takeImage uses it to mirror front-camera
     * photos.
     */
    var lensFacing: Int = CameraSelector.LENS_FACING_BACK                     //摄像头镜头选择器
    /**
     * Scoped to the activity, so the preview destinations reached by navigation share this
     * instance and the paths stored in it.
     */
    val cameraCacheModel: CameraCacheModel by lazy {
        ViewModelProvider(requireActivity()).get(CameraCacheModel::class.java)
    }
    val cameraStatusModel: CameraStatusViewModel by lazy {
        ViewModelProvider(requireActivity()).get(CameraStatusViewModel::class.java)
    }
    /**
     * Resolves to the app's external files directory plus "ImageCapture". It is null when the
     * fragment has no context. Because it is lazy, it is computed once, on the first photo.
     */
    private val imageCaptureCachePath by lazy {
        context?.let {
            val sb = StringBuilder()
            sb.append(activity?.getExternalFilesDir(null)?.absolutePath)
            sb.append(File.separator)
            sb.append("ImageCapture")
            sb.toString()
        }
    }
    /**
     * Same construction as the image path, but with a "VideoRecord" folder for the MP4 files.
     */
    private val videoRecordCachePath by lazy {
        context?.let {
            val sb = StringBuilder()
            sb.append(activity?.getExternalFilesDir(null)?.absolutePath)
            sb.append(File.separator)
            sb.append("VideoRecord")
            sb.toString()
        }
    }
    /**
     * ALL binds preview, image and video together. bindCameraUseCases falls back to IMAGE when
     * that combination cannot be bound. takeImage and takeVideo switch it to IMAGE or VIDEO when
     * they need the other use case.
     */
    private var caseType: CameraCaseType = CameraCaseType.ALL

    @SuppressLint("FragmentLiveDataObserve")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent; the layout's data binding reads cameraCacheModel, and the
        // lifecycle owner lets LiveData expressions in the layout update.
        val binding = FragmentCameraVideoBinding.inflate(inflater)
        binding.viewModel = cameraCacheModel
        binding.lifecycleOwner = this
        return binding.root
    }

    /**
     * The order matters: container must be set before updataCameraUi looks up viewFinder, and
     * setUpCamera posts onto viewFinder, so the camera is set up last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //初始化线程池
        mExecutorService = Executors.newSingleThreadExecutor()
        //对文本框进行渐现-渐隐动画
        hintViewAnimator()
        // Assumes the layout root is a ConstraintLayout; the cast throws otherwise.
        container = view as ConstraintLayout
        //初始化摄像头UI界面
        updataCameraUi()
        //判断是否使用权限
        if (hasPermission()) {
            //初始化摄像头数据
            setUpCamera()
        } else {
            //申请摄像头权限
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.camera_permission_hint),
                PERMISSIONS_REQUEST_CODE,
                *PERMISSIONS_REQUIRED
            )
        }
    }

    /**
     * The hint is shown when no status is stored yet, or when the stored showHint is true;
     * otherwise it is hidden at once. While it is shown, setHintTextStatu(false) is called on the
     * shared model before the timer starts.
     */
    private fun hintViewAnimator() {
        //如果非第一次启动app，此处如果保存过变量cameraStatusModel.getMuteabledata().getValue()将会有数据
        val hasYetShow = if (cameraStatusModel.muteabledata.value == null) {
            true
        } else {
            (cameraStatusModel.muteabledata.value as CameraStatusData).showHint
        }

        if (hasYetShow) {
            cameraStatusModel.setHintTextStatu(false)
            // Total of 3000 ms with 1000 ms ticks and an empty onTick, so it works as a 3 s delay.
            // After it, the hint fades to alpha 0 over 1000 ms.
            object : CountDownTimer(3000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    // Looked up through the nullable view, so nothing happens if the view was
                    // destroyed during the delay.
                    view?.findViewById<TextView>(R.id.tv_hint)?.apply {
                        animate().setListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                            }

                            // The view is looked up again because the fade can end after the
                            // fragment's view is gone. GONE then removes the fully transparent
                            // hint from the layout.
                            override fun onAnimationEnd(animation: Animator) {
                                view?.findViewById<TextView>(R.id.tv_hint)?.apply {
                                    visibility = View.GONE
                                }
                            }

                            override fun onAnimationCancel(animation: Animator) {
                            }

                            override fun onAnimationRepeat(animation: Animator) {
                            }
                        }).alpha(0f).setDuration(1000)
                    }
                }
            }.start()
        } else {
            requireView().findViewById<TextView>(R.id.tv_hint)?.apply {
                visibility = View.GONE
            }
            return
        }
    }

    /**
     * Sets viewFinder before setUpCamera runs, because setUpCamera posts work onto it and attaches
     * touch listeners to it.
     */
    private fun updataCameraUi() {
        viewFinder = container.findViewById(R.id.pw_fragment_camera_video)
        //切换摄像头
        requireView().findViewById<ImageView>(R.id.iv_camera_switch).setOnClickListener {
            // Flips between front and back and stores the choice in the status model, so
            // setUpCamera in a later instance restores it. bindCameraUseCases then rebinds with
            // the new selector.
            lensFacing = if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
                CameraSelector.LENS_FACING_BACK
            } else {
                CameraSelector.LENS_FACING_FRONT
            }
            cameraStatusModel.setCameraLenFacing(lensFacing)
            bindCameraUseCases()
        }
        //关闭界面
        requireView().findViewById<ImageView>(R.id.iv_quit).setOnClickListener {
            activity?.finish()
        }
        //手电筒开关
        requireView().findViewById<CheckBox>(R.id.cb_flashlight).setOnClickListener {
            // Does nothing before a camera is bound. The checkbox has already toggled when the
            // click fires, so isChecked is the new torch state.
            mCamera?.apply {
                cameraControl.enableTorch(requireView().findViewById<CheckBox>(R.id.cb_flashlight).isChecked)
            }
        }
    }


    /**
     * 初始化摄像头数据
     */
    private fun setUpCamera() {
        // Posted so it runs after viewFinder is attached, because bindCameraUseCases reads
        // viewFinder.display. The listener runs on the main executor.
        viewFinder.post {
            val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
            cameraProviderFuture.addListener(
                {
                    cameraProvider = cameraProviderFuture.get()
                    // Prefers the back camera, then the front one. With neither, it shows a toast,
                    // finishes the activity and assigns -1.
                    lensFacing = when {
                        hasBackCamera() -> CameraSelector.LENS_FACING_BACK
                        hasFrontCamera() -> CameraSelector.LENS_FACING_FRONT
                        else -> {
                            Toast.makeText(context, "暂无可用摄像头", Toast.LENGTH_SHORT).show()
                            requireActivity().finish()
                            -1
                        }
                    }
                    // A lens stored by an earlier instance overrides the detected one, so a
                    // front-camera choice survives rebuilding the fragment.
                    cameraStatusModel.muteabledata.value?.let {
                        lensFacing = it.lensFacing
                    }
                    // Build and bind the camera use cases
                    bindCameraUseCases()
                }, ContextCompat.getMainExecutor(requireContext())
            )
        }
        //图片缩放和聚焦
        val cameraPreViewTouchListener = CameraPreViewTouchListener(requireContext())
        // Installed immediately, before any camera is bound, so every handler below checks mCamera
        // for null.
        viewFinder.setOnTouchListener(cameraPreViewTouchListener)
        cameraPreViewTouchListener.setOnClickListener { x, y ->
            //点击事件中对焦和测光
            val mMeteringPoint = viewFinder.meteringPointFactory.createPoint(x, y)
            // Autofocus only, at the tapped point. The action cancels itself after 3 s, and the
            // listener added to the result does nothing.
            val mAction = FocusMeteringAction.Builder(
                mMeteringPoint,
                FocusMeteringAction.FLAG_AF
            ).setAutoCancelDuration(3, TimeUnit.SECONDS).build()
            val startFocusAndMetering = mCamera?.cameraControl?.startFocusAndMetering(mAction)
            startFocusAndMetering?.addListener(
                {},
                ContextCompat.getMainExecutor(requireContext())
            )
        }
        cameraPreViewTouchListener.setOnScaleListener {
            mCamera?.apply {
                // Pinch zoom is multiplicative: a current ratio of 2.0 and a scale factor of 1.1
                // request 2.2.
                cameraControl.setZoomRatio(cameraInfo.zoomState.value!!.zoomRatio * it)
            }
        }
        // A tap takes a photo, a long press starts recording, and releasing the long press stops
        // it.
        requireView().findViewById<RecordButton>(R.id.rb_record_btn)
            .setRecordButtonListener(object : RecordButton.RecordButtonListener {
                override fun onClick() {
                    takeImage()
                }

                override fun onLongClick() {
                    takeVideo()
                }

                override fun onLongClickFinish(recordState: Int) {
                    finishVideo(recordState)
                }

                override fun zoomRatio(scale: Float) {
                    mCamera?.apply {
                        // Zoom from the record button is additive, unlike pinch zoom: a ratio of
                        // 1.0 and a scale of 0.5 request 1.5.
                        cameraControl.setZoomRatio(cameraInfo.zoomState.value!!.zoomRatio + scale)
                    }
                }
            })
    }

    /**
     * 结束拍摄
     */
    @SuppressLint("MissingPermission")
    private fun finishVideo(state: Int) {
        // Resets the status before stopping; stopRecording then ends in onVideoSaved or onError in
        // takeVideo.
        videoStatus = 0
        mVideoCapture?.stopRecording()
    }


    /**
     * 开始视频拍摄
     */
    @SuppressLint("MissingPermission", "RestrictedApi")
    private fun takeVideo() {
        // Hides the lens switch while recording. Only the too-short and error paths show it again;
        // a successful save navigates away.
        requireView().findViewById<ImageView>(R.id.iv_camera_switch).apply {
            visibility = View.GONE
        }
        // Rebinds when only preview and image are bound. From ALL or VIDEO, recording starts on
        // the existing binding.
        if (caseType == CameraCaseType.IMAGE) {
            caseType = CameraCaseType.VIDEO
            bindCameraUseCases()
        }
        val file = File(videoRecordCachePath)
        if (!file.exists()) {
            file.mkdirs()
        }
        // A millisecond timestamp as the file name keeps each recording in its own file.
        val videoFile = File(videoRecordCachePath, "${System.currentTimeMillis()}.mp4")
        val build = VideoCapture.OutputFileOptions.Builder(videoFile).build()
        // The callback runs on the main thread executor. UI work inside it is also posted with
        // runOnUiThread.
        mVideoCapture?.startRecording(
            build,
            ContextCompat.getMainExecutor(requireContext()),
            object : VideoCapture.OnVideoSavedCallback {
                override fun onVideoSaved(outputFileResults: VideoCapture.OutputFileResults) {
                    // Duration comes from VideoUtil.getVideoDuration on the saved path. A clip is
                    // kept only if the value exceeds 1000: 2500 stores the path and navigates,
                    // while 800 shows the "too short" toast.
                    if (outputFileResults.savedUri?.path != null) {
                        val videoDuration =
                            VideoUtil.getVideoDuration(outputFileResults.savedUri?.path)
                        if (videoStatus == 0 && videoDuration > 1000) {
                            if (outputFileResults.savedUri?.path != null) {
                                //视频录制结束，刷新预览
                                cameraCacheModel.setVideCashPath(
                                    outputFileResults.savedUri?.path!!
                                )
                                // This callback already runs on the main executor, so navigation
                                // is called directly.
                                findNavController().navigate(R.id.videoPreviewFragment)
                            }
                        } else {
                            requireActivity().runOnUiThread {
                                Toast.makeText(
                                    requireContext(),
                                    "录制时间过短",
                                    Toast.LENGTH_SHORT
                                ).show()
                                view?.findViewById<ImageView>(R.id.iv_camera_switch)?.visibility = View.VISIBLE
                            }
                        }
                    }
                }

                override fun onError(
                    videoCaptureError: Int,
                    message: String,
                    cause: Throwable?,
                ) {
                    // Logs CameraX's message, shows it as a toast and restores the lens switch.
                    Log.e(javaClass.name, message, cause)
                    activity?.runOnUiThread {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        view?.findViewById<ImageView>(R.id.iv_camera_switch)?.visibility = View.VISIBLE
                    }
                }
            })
    }

    /**
     * 拍照
     */
    private fun takeImage() {
        // The mirror of takeVideo's check: when only video is bound, rebind to preview and image
        // before capturing.
        if (caseType == CameraCaseType.VIDEO) {
            caseType = CameraCaseType.IMAGE
            bindCameraUseCases()
        }
        val file = File(imageCaptureCachePath)
        if (!file.exists()) {
            file.mkdirs()
        }
        //保存路径
        val photoFile =
            File(imageCaptureCachePath, "${System.currentTimeMillis()}.jpeg")
        val metadata = ImageCapture.Metadata().apply {
            // Marks front-camera photos as horizontally reversed, so the saved JPEG matches the
            // mirrored preview.
            isReversedHorizontal = lensFacing == CameraSelector.LENS_FACING_FRONT
        }
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
            .setMetadata(metadata)
            .build()
        // Callbacks run on mExecutorService, not on the main thread.
        mImageCapture.takePicture(
            outputOptions,
            mExecutorService,
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // Uses the path from the saved URI when CameraX reports one; otherwise it uses
                    // the file that was requested.
                    val savedUri = if (outputFileResults.savedUri != null) {
                        outputFileResults.savedUri?.path!!
                    } else {
                        photoFile.absolutePath
                    }
                    cameraCacheModel.setImagePath(savedUri)
                    activity?.runOnUiThread {
                        findNavController().navigate(R.id.imagePreViewFragment)
                    }
                }

                override fun onError(exception: ImageCaptureException) {
                    Log.e(javaClass.name, "takePicture failed", exception)
                    activity?.runOnUiThread {
                        Toast.makeText(context, "拍照失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        )
    }

    /**
     * 启动 CameraX 预览
     */
    @SuppressLint("RestrictedApi")
    fun bindCameraUseCases() {
        // Timestamped logs at the start, after unbinding and at the end help measure how long
        // rebinding takes.
        Log.i(
            javaClass.name,
            "bindCameraUseCases: ================111>" + System.currentTimeMillis()
        )
        // Reads the real display size to pick the use-case aspect ratio. This needs viewFinder to
        // be attached to a display.
        val metrics = DisplayMetrics().also { viewFinder.display.getRealMetrics(it) }
        val screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels)
        val rotation = viewFinder.display.rotation
        if (!this::cameraProvider.isInitialized) {
            Toast.makeText(context, "相机初始化失败", Toast.LENGTH_SHORT).show()
            return
        }
        val cameraProvider = cameraProvider
            ?: throw IllegalStateException("Camera initialization failed.")
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        preview = Preview.Builder()
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .build()
        // Frame rate is 30; the bit rate is 3 * 1024 * 1024 = 3,145,728 bits per second.
        mVideoCapture = VideoCapture.Builder()
            .setTargetRotation(rotation)
            .setTargetAspectRatio(screenAspectRatio)
            .setVideoFrameRate(30)
            .setBitRate(3 * 1024 * 1024)
            .build()
        // The capture mode favors shutter speed over image quality.
        mImageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .build()
        // Unbinds everything first, because every call builds new use-case instances and the
        // previous ones would otherwise stay bound to this lifecycle.
        cameraProvider.unbindAll()
        Log.i(
            javaClass.name,
            "bindCameraUseCases: ================222>" + System.currentTimeMillis()
        )
        // ALL tries preview, image and video together. If that throws, it binds preview and image
        // only, outside the try, and records IMAGE so that a later takeVideo rebinds for video.
        when (caseType) {
            CameraCaseType.ALL -> {
                try {
                    caseType = CameraCaseType.ALL
                    mCamera = cameraProvider.bindToLifecycle(
                        this, cameraSelector, preview, mImageCapture, mVideoCapture
                    )
                } catch (e: Exception) {
                    mCamera =
                        cameraProvider.bindToLifecycle(this, cameraSelector, preview, mImageCapture)
                    caseType = CameraCaseType.IMAGE
                }
            }
            CameraCaseType.IMAGE -> {
                mCamera =
                    cameraProvider.bindToLifecycle(this, cameraSelector, preview, mImageCapture)
                caseType = CameraCaseType.IMAGE
            }
            CameraCaseType.VIDEO -> {
                mCamera =
                    cameraProvider.bindToLifecycle(this, cameraSelector, preview, mVideoCapture)
                caseType = CameraCaseType.VIDEO
            }
            else -> {}
        }
        // Attached after binding, to the Preview instance just built, so the view shows the
        // current camera.
        preview.setSurfaceProvider(viewFinder.surfaceProvider)
        Log.i(
            javaClass.name,
            "bindCameraUseCases: ================333>" + System.currentTimeMillis()
        )
    }

    /**
     * Uses the long side over the short side, so orientation does not matter. For 1080x2340 the
     * ratio is about 2.167: it is 0.833 from 4:3 and 0.389 from 16:9, so 16:9 is chosen. For
     * 1440x1080 the ratio is 1.333, so 4:3 is chosen, and ties also go to 4:3.
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }

    /**
     * Requires cameraProvider to be initialized; setUpCamera calls it only inside the provider
     * listener.
     */
    internal fun hasBackCamera(): Boolean {
        return cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA)
    }

    private fun hasFrontCamera(): Boolean {
        return cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA)
    }

    /**
     * True only when every permission in PERMISSIONS_REQUIRED is granted.
     */
    private fun hasPermission(): Boolean {
        return EasyPermissions.hasPermissions(requireContext(), *PERMISSIONS_REQUIRED)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which calls back onPermissionsGranted,
        // onPermissionsDenied or the rationale callbacks on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Rechecks the full set, because the granted callback can report a subset while another
        // permission is still denied.
        if (hasPermission()) {
            setUpCamera()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The user is returning from the app-settings screen opened by the denial dialog. The
        // camera is set up only if permission is now granted.
        if (requestCode == SETTING_REQUEST_CODE) {
            if (hasPermission()) {
                setUpCamera()
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // When a permission is permanently denied, a dialog offers to open the app's settings
        // page, and cancelling it finishes the activity. Otherwise permission is simply requested
        // again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.camera_permission_dialog_title)
                .setMessage(R.string.camera_permission_dialog_content)
                .setNegativeButton(
                    R.string.camera_cancel
                ) { dialog, which -> activity?.finish() }
                .setPositiveButton(R.string.camera_ensure) { dialog, which ->
                    startActivityForResult(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(
                            Uri.fromParts(
                                "package",
                                requireContext().packageName, null
                            )
                        ), SETTING_REQUEST_CODE
                    )
                }
                .create().show()
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.camera_permission_hint),
                PERMISSIONS_REQUEST_CODE,
                *PERMISSIONS_REQUIRED
            )
        }
    }

    /**
     * Declining the rationale closes the activity, since the screen cannot work without the
     * camera.
     */
    override fun onRationaleDenied(requestCode: Int) {
        activity?.finish()
    }


    override fun onRationaleAccepted(requestCode: Int) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // shutdown stops new capture callbacks from being accepted, while tasks already queued
        // still run.
        mExecutorService.shutdown()
    }

    companion object {
        /**
         * Reference ratios that aspectRatio compares the screen's long-to-short ratio against.
         */
        private const val RATIO_4_3_VALUE = 4.0 / 3.0
        private const val RATIO_16_9_VALUE = 16.0 / 9.0
    }
}
