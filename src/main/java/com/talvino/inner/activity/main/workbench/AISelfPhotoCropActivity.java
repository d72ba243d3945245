/*
 * Shows a photo at the path passed in the launching intent inside a square crop frame and uploads
 * the cropped bitmap through AiCropPhotoPresent. initData builds the presenter from the path and
 * the usable screen area, attaches this activity as its view and then loads the image with Glide.
 * On commit the cropped bitmap goes to presenter.uploadAvatar, and the presenter answers through
 * the view callbacks. Those callbacks either open AISelfieResultActivity with a message or end the
 * screen with RESULT_CANCELED. onDestroy disposes the presenter's pending subscription.
 */
package com.talvino.inner.activity.main.workbench;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.BaseActivity;
import com.talvino.inner.biz.aiSelfie.AiCropPhotoPresent;
import com.talvino.inner.biz.profile.IPhotoCropView;
import com.talvino.inner.uploadAIFacePic.UpLoadAiFaceManager;
import com.talvino.inner.util.DensityUtil;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.cutimage.CropImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.Locale;

public class AISelfPhotoCropActivity extends BaseActivity<AiCropPhotoPresent>
        implements IPhotoCropView, View.OnClickListener {

    /**
     * Constants
     */
    private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
    private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
    /**
     * Both ratio fields start at this value, so 10:10 gives a 1:1 crop frame unless a saved state
     * restores other values.
     */
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
    /**
     * Static and public, so every instance shares it. In this class it is only written in
     * initData, which sets it back to false.
     */
    public static boolean PREPARE_UPLOADING = false;

    private CropImageView mCropIv;
    private Button mCommitBt, mCancelBt;

    private String path;//相机拍摄照片路径

    /**
     * Instance variables
     */
    private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
    /**
     * Passed with mAspectRatioX to setAspectRatio in initPhoto, and kept across recreation by the
     * save and restore methods below.
     */
    private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;


    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_crop;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void initViews(Context context, View convertView) {
        mCropIv = (CropImageView) findViewById(R.id.activity_photo_crop_iv);
        mCommitBt = (Button) findViewById(R.id.commit_btn);
        mCancelBt = (Button) findViewById(R.id.cancel_btn);
    }

    @Override
    public void initListeners() {
        mCommitBt.setOnClickListener(this);
        mCancelBt.setOnClickListener(this);
    }

    @Override
    public void initData() {
        PREPARE_UPLOADING = false;
        // Filled by AISelfieActivity.onReceive, which puts the camera file path under this key.
        path = getIntent().getStringExtra("pathOfPhotoToCut");
        int screenWidth = DensityUtil.getXScreenpx(this);
        // The height handed to the presenter is the screen height minus 111 dp, which DensityUtil
        // converts to pixels.
        int screenHeight = DensityUtil.getYScreenpx(this) - DensityUtil.dip2px(111);


        // The view is attached before presenter.initData runs, so the presenter already holds this
        // activity as its view when it starts.
        presenter = new AiCropPhotoPresent(true, path, screenWidth, screenHeight);
        presenter.attachView(this);
        presenter.initData();


        initPhoto();

        //设置提交按钮文字

        mCommitBt.setText("上传照片");
        mCancelBt.setText("取消");

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    private void initPhoto() {
        try {
            RequestOptions options = new RequestOptions();
            // Memory caching stays on, Glide picks the disk strategy itself, and dontAnimate puts
            // the bitmap in place without a fade.
            options.skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            options.dontAnimate();
            // thumbnail(0.5f) shows a half-size version first, then the full bitmap replaces it.
            mGlideManager.asBitmap().load(path).apply(options).thumbnail(0.5f).into(mCropIv);
            // Because this sits inside the try, any exception from the load above skips the
            // fixed-ratio setup. The error is only logged.
            mCropIv.setFixedAspectRatio(true);
            mCropIv.setAspectRatio(mAspectRatioX, mAspectRatioY);
        } catch (Throwable e) {
            Log.e("PhotoCrop", "error happened:" + e.getMessage());
        }
    }

    @Override
    public void leftBtnClick() {
        cancelAndBack();
    }

    @Override
    public void rightBtnClick() {
        cancelAndBack();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelAndBack();
    }

    /**
     * Shared by both header buttons, back and bitmapNoFound, so each of them leaves with
     * RESULT_CANCELED.
     */
    private void cancelAndBack() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Save the state of the CropImageView
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt(ASPECT_RATIO_X, mAspectRatioX);
        bundle.putInt(ASPECT_RATIO_Y, mAspectRatioY);
    }

    /**
     * Restore the state of the CropImageView
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        mAspectRatioX = bundle.getInt(ASPECT_RATIO_X);
        mAspectRatioY = bundle.getInt(ASPECT_RATIO_Y);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.commit_btn) {
            // The progress dialog appears before the crop runs, so it is already showing while the
            // crop and upload proceed.
            showProgress();
            Log.i("mCropIv before","bitmap");
            Bitmap bitmap = mCropIv.getCroppedImage();
            Log.i("mCropIv after","bitmap");
            // The upload result comes back through the callbacks below, not through a return
            // value.
            presenter.uploadAvatar(bitmap);
        } else if (view.getId() == R.id.cancel_btn) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        // Every click is reported to analytics, whichever button it came from.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void updateHeadSuccess(final String path) {
    }

    @Override
    public void updateHeadFailed(String error) {
    }

    @Override
    public void setPrepareUploading(boolean flag) {
    }

    @Override
    public void showProgress() {
        if (mLayerHelper != null) {
            mLayerHelper.showProgressDialog(R.string.selfie_updating);
        }
    }

    @Override
    public void hideProgress() {
        if (mLayerHelper != null) {
            mLayerHelper.hideProgressDialog();
        }
    }

    @Override
    public void alertWarning(String msg) {
        // AISelfieActivity.onReceive sets fromResult to false before opening this screen, so on
        // that path the result screen opens with the message. The crop screen finishes in either
        // case.
        if (!UpLoadAiFaceManager.getInstance().isFromResult()) {
            Intent intent = new Intent(this, AISelfieResultActivity.class);
            intent.putExtra("showMsg", msg);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        finish();
    }

    @Override
    public void alertWarning(int resId) {
        ToastUtil.showOkToast(this, resId);
    }

    @Override
    public void showUploadFailMsg(int failCount, int successCount) {
        String msgTemp = getResources().getString(R.string.face_ui_tip);
        // The template gets failCount and then successCount in that order. For example, 2 failures
        // and 5 successes fill its first placeholder with 2 and its second with 5.
        String msg = String.format(Locale.getDefault(), msgTemp, failCount, successCount);
        if (!UpLoadAiFaceManager.getInstance().isFromResult()) {
            Intent intent = new Intent(this, AISelfieResultActivity.class);
            intent.putExtra("showMsg", msg);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        finish();
    }

    @Override
    public void bitmapNoFound() {
        ToastUtil.showOkToast(this, R.string.select_a_valid_pic);
        cancelAndBack();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mCropIv == null) {
            return;
        }
        // Hands the displayed bitmap back to the image loader once the window is gone.
        mGlideManager.clear(mCropIv);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The subscription is disposed only if it is still set, then set to null so it is not
        // disposed twice.
        if (presenter.subscribe != null) {
            presenter.subscribe.dispose();
            presenter.subscribe = null;
        }
    }
}
