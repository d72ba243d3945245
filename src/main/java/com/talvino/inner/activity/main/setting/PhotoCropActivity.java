/*
 * Full-screen crop screen for the photo whose path arrives in the intent extra "pathOfPhotoToCut".
 * Glide loads it into a CropImageView locked to a fixed aspect ratio, and commit crops it and
 * passes the bitmap to PhotoCropPresenter for upload. Cancel, back, both header buttons and an
 * unreadable picture all end with RESULT_CANCELED, while the presenter's success and failure
 * callbacks set RESULT_OK or RESULT_CANCELED. The static PREPARE_UPLOADING flag is reset in
 * initData, set on commit and can be changed by the presenter through setPrepareUploading.
 */
package com.talvino.inner.activity.main.setting;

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
import com.talvino.inner.biz.profile.IPhotoCropView;
import com.talvino.inner.biz.profile.PhotoCropPresenter;
import com.talvino.inner.util.DensityUtil;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.cutimage.CropImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class PhotoCropActivity extends BaseActivity<PhotoCropPresenter> implements IPhotoCropView, View.OnClickListener {

    private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
    private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
    /**
     * Both axes default to 10, so the crop frame starts at a 1:1 square.
     */
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;


    /**
     * Static, so it can be read without an instance of this activity and keeps its value after the
     * activity finishes.
     */
    public static boolean PREPARE_UPLOADING;
    private CropImageView mCropIv;
    private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
    private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;
    private Button mCommitBt;
    private Button mCancelBt;
    private String path;


    @Override
    public String getName() {
        return getString(R.string.sculpture_photo_crop);
    }

    @Override
    public void initViews(Context context, View contentView) {
        mCropIv = (CropImageView) findViewById(R.id.activity_photo_crop_iv);
        mCommitBt = (Button)findViewById(R.id.commit_btn);
        mCancelBt = (Button)findViewById(R.id.cancel_btn);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ratio is saved so a recreated activity can read it back in onRestoreInstanceState.
        outState.putInt(ASPECT_RATIO_X, mAspectRatioX);
        outState.putInt(ASPECT_RATIO_Y, mAspectRatioY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen flag is applied to the window before the base class's onCreate runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mAspectRatioX = savedInstanceState.getInt(ASPECT_RATIO_X);
        mAspectRatioY = savedInstanceState.getInt(ASPECT_RATIO_Y);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.commit_btn:
                {
                    // The flag is raised before the upload starts. The activity then finishes
                    // right after handing the bitmap over, without waiting for the presenter's
                    // result callbacks.
                    PREPARE_UPLOADING = true;
                    Bitmap cropBm = mCropIv.getCroppedImage();
                    presenter.uploadAvatar(cropBm);
                }
                finish();

                break;
            case R.id.cancel_btn:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void showProgress() {
        // The helper can be null, so each progress call is guarded.
        if(mLayerHelper != null){
            mLayerHelper.showProgressDialog(R.string.head_updating);
        }
    }

    @Override
    public void hideProgress() {
        if(mLayerHelper != null){
            mLayerHelper.hideProgressDialog();;
        }
    }

    @Override
    public void alertWarning(String failedReason) {
        ToastUtil.showOkToast(this, failedReason);
    }

    @Override
    public void alertWarning(int res) {
        ToastUtil.showOkToast(this, res);
    }

    @Override
    public void updateHeadSuccess(String text) {
        ToastUtil.showOkToast(this, text);
        // setResult comes before finish so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void updateHeadFailed(String text) {
        ToastUtil.showOkToast(this, text);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void setPrepareUploading(boolean isUploading) {
        PREPARE_UPLOADING = isUploading;
    }

    @Override
    public void initListeners() {
        mCommitBt.setOnClickListener(this);
        mCancelBt.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Cleared at the start of each crop session, so a value left by an earlier session does
        // not carry over.
        PREPARE_UPLOADING = false;
        Intent intent = getIntent();
        final String filePath = intent.getStringExtra("pathOfPhotoToCut");
        path = filePath;
        int width = DensityUtil.getXScreenpx(this);
        // The crop area is the full screen width and the screen height minus DensityUtil.dip2px(96
        // + 15), that is 111 dp.
        int height = DensityUtil.getYScreenpx(this) - DensityUtil.dip2px(96 + 15);

        presenter = new PhotoCropPresenter(true, path, width, height);
        presenter.attachView(this);
        mHeader.setActionTextTitle(getString(R.string.photo_string));
        mHeader.setActionRightTxt(getString(R.string.cancel));
        initPhoto();
    }

    private void initPhoto() {
        try {
            RequestOptions optionsHead = new RequestOptions();
            optionsHead.skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .dontAnimate();
            // thumbnail(0.5f) first shows a copy at half size while the full image loads into the
            // crop view.
            mGlideManager.asBitmap().load(path).apply(optionsHead).thumbnail(0.5f).into(mCropIv);
            // 固定比例
            mCropIv.setFixedAspectRatio(true);
            mCropIv.setAspectRatio(mAspectRatioX, mAspectRatioY);
        }catch (Throwable e) {
            Log.e("PhotoCrop", "error happened:"+e.getMessage());
        }
    }

    @Override
    public void leftBtnClick() {
        cancelAndBack();
    }

    @Override
    public void rightBtnClick() {
        // initData labels the right header button as cancel, so it cancels in the same way as the
        // left one.
        cancelAndBack();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_crop;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelAndBack();
    }

    private void cancelAndBack() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void bitmapNoFound() {
        // An unreadable picture shows a toast and closes the screen with RESULT_CANCELED.
        ToastUtil.showOkToast(this, R.string.select_a_valid_pic);
        cancelAndBack();
    }
    @Override
    public void showUploadFailMsg(int errorCode, int tv) {
    }
}
