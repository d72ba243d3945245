/*
 * Entry screen of the AI selfie flow. It shows how many photos the current user has uploaded and
 * opens the camera to take a new one. The camera button goes through the presenter to openCamera,
 * which asks for camera permission if needed and then starts the camera with a file URI from
 * getMediaFileUri. That call also stores the file path in mediaPath. When the camera returns
 * RESULT_OK, onActivityResult sends a broadcast limited to this package with that path. The
 * CameraFileBroadcast receiver registered in initDatas passes it to onReceive, which opens
 * AISelfPhotoCropActivity. The permission dialogs record in alertTag what their OK button should
 * do.
 */
package com.talvino.inner.activity.main.workbench;

import static android.Manifest.permission.CAMERA;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.BasePermissionActivity;
import com.talvino.inner.activity.camera.BroadcastCallback;
import com.talvino.inner.activity.camera.CameraFileBroadcast;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.biz.aiSelfie.AiSelfiePresent;
import com.talvino.inner.biz.aiSelfie.IAiSelfieView;
import com.talvino.inner.uploadAIFacePic.UpLoadAiFaceManager;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AISelfieActivity extends BasePermissionActivity<AiSelfiePresent>
        implements IAiSelfieView, View.OnClickListener, BroadcastCallback, TMAlertDialog.TMAlertDialogListener {

    private TextView open_camera, open_album, first_tip, second_tip;
    /**
     * getMediaFileUri builds a file only for this type; any other value gives null.
     */
    private final int TYPE_TAKE_PHOTO = 1;
    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private final int CODE_TAKE_PHOTO = 0x201;
    /**
     * Absolute path of the file the camera writes to. getMediaFileUri sets it, onActivityResult
     * reads it, and instance state carries it across recreation.
     */
    private String mediaPath;
    private TMActionBar mHeader;

    private CameraFileBroadcast broadcast;

    public static final int ALERT_GOTO_SETTING = 5;
    public static final int ALERT_REQ_CAMERA_PERMISSION = 6;
    /**
     * -1 matches neither alert constant, so clickOk does nothing until showPermissionRationale has
     * set a tag.
     */
    private int alertTag = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_selfie_layout;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is recreated while the camera app is in front, this restores the path.
        // Without it, onActivityResult would broadcast a null camera_path.
        if (savedInstanceState != null) {
            mediaPath = savedInstanceState.getString("mediaPath");
        }
        // These setup methods run after super.onCreate, in this order: views, then data, then
        // listeners. initDatas needs the views found by initViews, and the (Context, View)
        // overrides from the base class are left empty.
        initViews();
        initDatas();
        initListener();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mediaPath", mediaPath);
    }

    @Override
    public void initViews(Context context, View convertView) {

    }

    public void initListener() {
        open_album.setOnClickListener(this);
        open_camera.setOnClickListener(this);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

    }

    public void initDatas() {
        mHeader.setActionTextTitle(getString(R.string.subject_selfie));
        // Header clicks come back to this activity, for example to rightBtnClick below.
        mHeader.setTMActionBarListener(this);
        mHeader.setActionRightVisible(View.VISIBLE);
        mHeader.setActionLeftVisible(View.VISIBLE);
        mHeader.setActionLeftDrawable(R.drawable.back);
        mHeader.setActionRightDrawable(R.drawable.tip_bg);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talvino.inner.camera_action");
        // onReceive on this activity gets each intent that matches the filter.
        broadcast = new CameraFileBroadcast(this);
        // Not exported, so only broadcasts limited to this package, like the one from
        // onActivityResult, reach it. The flags argument exists from Android 8.0 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(broadcast, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcast, filter);
        }

        presenter = new AiSelfiePresent(true);
        presenter.attachView(this);

        SharedPreferences preferences = TMApplication.getContext().getSharedPreferences("alertDialog", Context.MODE_PRIVATE);
        // The flag defaults to false, so AlertFolatActivity opens on every visit until something
        // stores true under this key. Nothing in this class writes it.
        boolean isShow = preferences.getBoolean("isShowAlert", false);
        if (!isShow) {
            Intent intent = new Intent(AISelfieActivity.this, AlertFolatActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        // Called here and again in onResume, so the count refreshes when the user comes back from
        // the crop or upload screens.
        showTipMsg();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showTipMsg();
    }

    private void showTipMsg() {
        SharedPreferences preferences = TMApplication.getContext().getSharedPreferences("uploadPic", Context.MODE_PRIVATE);
        // The count is stored per user id and defaults to 0 when nothing is saved.
        int count = preferences.getInt(MTCoreData.getDefault().getUserid(), 0);
        // The second line is made visible first and hidden again only when the count is 0.
        second_tip.setVisibility(View.VISIBLE);
        if (count == 0) {
            first_tip.setText("您还没有上传任何照片");
            second_tip.setVisibility(View.GONE);
        } else if (count > 0 && count <= 2) {
            first_tip.setText("您上传了" + count + "张照片");
            second_tip.setText("已超越20%的焦糖");
        } else if (count > 2 && count <= 5) {
            first_tip.setText("您上传了" + count + "张照片");
            second_tip.setText("已超越50%的焦糖");
        } else if (count > 5 && count <= 8) {
            first_tip.setText("您上传了" + count + "张照片");
            second_tip.setText("已超越80%的焦糖");
        } else if (count > 8) {
            first_tip.setText("您上传了" + count + "张照片");
            second_tip.setText("已超越93%的焦糖");
        }
    }

    public void initViews() {
        open_camera = (TextView) findViewById(R.id.open_camera);
        open_album = (TextView) findViewById(R.id.open_album);
        first_tip = (TextView) findViewById(R.id.first_tip);
        second_tip = (TextView) findViewById(R.id.second_tip);
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.open_camera) {
            // Only the camera button starts an action; any other click is only tracked.
            presenter.openCamera();
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void hasPermission() {
        // Goes back through the presenter, the same path the camera button takes.
        presenter.openCamera();
    }

    @Override
    public void requestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 100 is the request code openCamera and clickOk use for the camera permission.
        switch (requestCode) {
            case 100:
                // an empty result means the request was cancelled
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    hasPermission();
                } else {
                    showPermissionRationale(CAMERA, 100);
                    return;
                }
                break;
        }
    }

    @Override
    public void showPermissionRationale(String permission, int code) {
        if (code == 100) {
            // This returns true when the user has declined but can still be asked, so OK asks
            // again. When it returns false, asking again may not show a prompt, so OK leads to the
            // system settings instead.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, CAMERA)) {
                alertTag = ALERT_REQ_CAMERA_PERMISSION;
                String content = String.format(getString(R.string.permission_tip_none), getString(R.string.camera), getString(R.string.permission_tip_sub_tip));
                mLayerHelper.showAlert(getString(R.string.get_camera), content);
                mLayerHelper.getAlertDialog().setCancelText(getString(R.string.cancel));
                mLayerHelper.getAlertDialog().setOKText(getString(R.string.sure));
            } else {
                alertTag = ALERT_GOTO_SETTING;
                String content = String.format(getString(R.string.permission_tip_new), getString(R.string.camera), getString(R.string.permission_tip_sub_tip));
                mLayerHelper.showAlert(getString(R.string.get_camera), content);
                mLayerHelper.getAlertDialog().setCancelText(getString(R.string.cancel));
                mLayerHelper.getAlertDialog().setOKText(getString(R.string.go_setting));
            }
        }
        // Both ways to dismiss the dialog without a button are turned off, so it closes only
        // through its cancel or OK button.
        mLayerHelper.getAlertDialog().setTag(code);
        mLayerHelper.getAlertDialog().setCancelable(false);
        mLayerHelper.getAlertDialog().setCanceledOnTouchOutside(false);
        mLayerHelper.getAlertDialog().show();
    }

    @Override
    public void rightBtnClick() {
        // Opens the same explanation screen that initDatas shows on a first visit.
        super.rightBtnClick();
        Intent intent = new Intent(AISelfieActivity.this, AlertFolatActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    public void openCamera() {
        if (lacksPermission(CAMERA)) {
            // The answer arrives in requestPermissionsResult under the same code, 100.
            reqPermission(CAMERA, 100);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Besides building the URI, this call sets mediaPath, which onActivityResult later
            // broadcasts. null means the folder could not be created, so the camera is not
            // started.
            Uri outputUri = getMediaFileUri(TYPE_TAKE_PHOTO);
            if (outputUri == null) {
                Log.e("AISelfieActivity", "photo file could not be created");
                return;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            // Extras outside the standard ACTION_IMAGE_CAPTURE contract. They only matter to
            // camera apps that read them; EXTRA_OUTPUT is the part every camera app honours.
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("camerasensortype", 2);
            intent.putExtra("autofocus", true);
            intent.putExtra("showActionIcons", false);
            startActivityForResult(intent, CODE_TAKE_PHOTO);
        }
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
    public void showUploadFailMsg(int failCount, int successCount) {

    }

    @Override
    public void showMsg(String msg) {

    }

    @Override
    public void onReceive(Intent intent) {
        Log.e("onReceive1", "showMsg");
        String path = intent.getStringExtra("camera_path");
        Bundle bundle = new Bundle();
        bundle.putString("pathOfPhotoToCut", path);
        // Clearing the flag makes the crop screen open AISelfieResultActivity when it reports a
        // message, rather than only finishing.
        UpLoadAiFaceManager.getInstance().setFromResult(false);
        // Uses the base class helper with request code 103; onActivityResult here does nothing for
        // that code.
        startActivityForResult(AISelfPhotoCropActivity.class, 103, bundle);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, for example if initDatas stopped before registering it. That is why it
            // is wrapped and only logged.
            unregisterReceiver(broadcast);
        } catch (Exception e) {
            Log.e("ProfileActivity", "相机拍照广播注销异常：" + e.getLocalizedMessage());
        }
    }

    /**
     * 创建保存图片的文件路径
     *
     * @return 创建好的图片路径
     */
    public Uri getMediaFileUri(int mediaType) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "麦通");
        if (!mediaStorageDir.exists()) {
            // If the folder is missing and cannot be created, the caller gets null and does not
            // start the camera.
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // The name only goes down to the second, so two photos taken in the same second map to the
        // same IMG_<yyyyMMdd_HHmmss>.jpg file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (mediaType == TYPE_TAKE_PHOTO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            mediaPath = mediaFile.getAbsolutePath();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mediaFile);
            } else {
                return Uri.fromFile(mediaFile);
            }
        } else {
            return null;
        }
    }

    @Override
    public void singleOk(String msg, int tag) {

    }

    @Override
    public void clickOk(String msg, int tag) {
        // The choice is made on alertTag, set when the dialog was shown, not on the tag argument.
        switch (alertTag) {
            case ALERT_GOTO_SETTING:
                // The screen closes after opening the settings, so coming back from there returns
                // to the previous screen.
                jumpToPermissionSetting(this);
                finish();
                break;
            case ALERT_REQ_CAMERA_PERMISSION:
                reqPermission(CAMERA, 100);
                break;
        }
    }

    @Override
    public void clickCancel(int tag) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture is ignored, and the empty file path is never broadcast.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case CODE_TAKE_PHOTO:
                    Log.e("onActivityResult1", "showMsg");
                    Intent intent = new Intent();
                    intent.setAction("com.talvino.inner.camera_action");
                    // Limiting the broadcast to this package lets it reach the receiver registered
                    // as not exported in initDatas.
                    intent.setPackage(getPackageName());
                    intent.putExtra("camera_path", mediaPath);
                    sendBroadcast(intent);
                    break;
                // Code 108 is only logged.
                case 108:
                    Log.e("onActivityResult1", "showMsg");
                    break;
            }
        }
    }
}
