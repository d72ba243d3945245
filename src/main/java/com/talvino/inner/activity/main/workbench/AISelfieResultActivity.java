/*
 * Shows a selfie result message passed in the launching intent, and lets the user retake a
 * front-camera photo that is then handed to the crop screen. When the camera button is tapped, the
 * presenter's openCamera is called. The activity's own openCamera checks the camera permission,
 * creates a target file through getMediaFileUri and starts the capture intent. A successful
 * capture sends a package-scoped broadcast carrying mediaPath, and the inner receiver starts
 * AISelfPhotoCropActivity only if that path still equals mediaPath. mediaPath is the state shared
 * by the capture, the result handling and the receiver, and it is saved across recreation.
 * alertTag links the permission dialogs to clickOk.
 */
package com.talvino.inner.activity.main.workbench;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.talvino.inner.R;
import com.talvino.inner.activity.base.BasePermissionActivity;
import com.talvino.inner.biz.aiSelfie.AiSelfieResultPresent;
import com.talvino.inner.biz.aiSelfie.IAiSelfieResultView;
import com.talvino.inner.uploadAIFacePic.UpLoadAiFaceManager;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AISelfieResultActivity extends BasePermissionActivity<AiSelfieResultPresent> implements IAiSelfieResultView, View.OnClickListener, TMAlertDialog.TMAlertDialogListener {

    /**
     * The same action is used to register the receiver in initDatas and to send the post-capture
     * broadcast in onActivityResult, so the two must stay equal.
     */
    public static final String BROADCAST_ACTION = "com.example.corn";
    private final int TYPE_TAKE_PHOTO = 1;
    /**
     * Matched in onActivityResult, so only results from this capture intent trigger the broadcast.
     */
    private final int CODE_TAKE_PHOTO = 514;
    private TMActionBar mHeader;
    private TextView open_camera_result;
    private TextView return_result;
    private TextView result;
    public static final int ALERT_GOTO_SETTING = 5;
    public static final int ALERT_REQ_CAMERA_PERMISSION = 6;
    /**
     * Records which permission dialog is showing. clickOk switches on this field, not on its tag
     * argument. The initial value of -1 falls into the default branch, where nothing happens.
     */
    private int alertTag = -1;// 权限问题的提示框ID
    /**
     * Absolute path of the file the camera was told to write. getMediaFileUri sets it,
     * onSaveInstanceState saves it, and the receiver compares incoming paths against it.
     */
    private String mediaPath;
    private CameraPicBroadcast broadcast;

    private String showMsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the path here keeps it available when the activity is recreated while the
        // camera app is in front, before the capture result arrives.
        if (savedInstanceState != null) {
            mediaPath = savedInstanceState.getString("mediaPath");
        }

        // initView must run first because initDatas uses mHeader and result, and initListener uses
        // the two buttons.
        initView();
        initDatas();
        initListener();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mediaPath", mediaPath);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_selfie_result_layout;
    }


    @Override
    public String getName() {
        return "";
    }

    public void initView() {
        open_camera_result = findViewById(R.id.open_camera_result);
        return_result = findViewById(R.id.return_result);
        result = findViewById(R.id.result);
        mHeader = findViewById(R.id.sf_header);
    }

    @Override
    public void initViews(Context context, View currentView) {

    }

    public void initDatas() {
        mHeader.setActionTextTitle(getString(R.string.subject_selfie));
        mHeader.setTMActionBarListener(this);
        mHeader.setActionRightVisible(View.VISIBLE);
        mHeader.setActionLeftVisible(View.VISIBLE);
        mHeader.setActionLeftDrawable(R.drawable.back);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION);
        broadcast = new CameraPicBroadcast();
        // Registered for the whole life of the activity and unregistered in onDestroy.
        this.registerReceiver(broadcast, filter);

        // The presenter is created and attached here. onDestroy later disposes its subscribe
        // field.
        presenter = new AiSelfieResultPresent(true);
        presenter.attachView(this);
        presenter.initData();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                showMsg = bundle.getString("showMsg");
            }
        }
        result.setText(showMsg);
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }

    public void initListener() {
        return_result.setOnClickListener(this);
        open_camera_result.setOnClickListener(this);
    }

    @Override
    public void openCamera() {
        String permission = Manifest.permission.CAMERA;
        // Without the permission, a request with code 100 is made and the capture is abandoned.
        // requestPermissionsResult then calls hasPermission, which goes back through the
        // presenter.
        if (lacksPermission(permission)) {
            reqPermission(permission, 100);
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        // Cleared before a new file is made so that a path from an earlier shot cannot match. If
        // getMediaFileUri returns null because the folder cannot be created, mediaPath stays null
        // and the receiver ignores the later broadcast.
        mediaPath = null;
        uri = getMediaFileUri(TYPE_TAKE_PHOTO); // 获取uri
        // 把图片指定到自定义的目录
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // These extras are not part of the standard capture intent, so only camera apps that read
        // them switch to the front camera or change focus and icons.
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1); // 调用前置摄像头
        intent.putExtra("camerasensortype", 2); // 调用前置摄像头
        intent.putExtra("autofocus", true); // 自动对焦
        intent.putExtra("showActionIcons", false);
        startActivityForResult(intent, CODE_TAKE_PHOTO);
    }

    @Override
    public void showUploadFailMsg(int code, int subCode) {
        String tips = getResources().getString(R.string.face_ui_tip);
        // Fills the face_ui_tip template with code and subCode using the default locale.
        String showMsg = String.format(Locale.getDefault(), tips, code, subCode);
        Log.e("showMsg2", showMsg);
        result.setText(showMsg);
    }

    @Override
    public void showMsg(String msg) {
        Log.e("showMsg2", msg);
        result.setText(msg);
    }


    @Override
    public void hasPermission() {
        presenter.openCamera();
    }

    @Override
    public void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 100 is handled. An empty grantResults, as when the request is interrupted,
        // is ignored.
        if (requestCode == 100 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasPermission();
            } else {
                showPermissionRationale(Manifest.permission.CAMERA, 100);
            }
        }
    }


    @Override
    public void singleOk(String message, int tag) {

    }

    @Override
    public void clickOk(String messages, int tag) {
        // Acts on alertTag, which showPermissionRationale set when it built the dialog.
        switch (alertTag) {
            case ALERT_GOTO_SETTING:
                // Opens the app's permission settings and closes this screen, so the user returns
                // to the previous one.
                jumpToPermissionSetting(this);
                finish();
                break;
            case ALERT_REQ_CAMERA_PERMISSION:
                reqPermission(Manifest.permission.CAMERA, 100);
                break;
            default:
                break;
        }
    }

    @Override
    public void clickCancel(int tag) {
    }

    @Override
    public void showPermissionRationale(String permission, int flag) {
        if (flag == 100) {
            // This is true after a plain denial, so the dialog offers to ask again. It is false
            // when the system will no longer show the prompt, so the dialog sends the user to
            // settings instead.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                alertTag = ALERT_REQ_CAMERA_PERMISSION;
                String message = String.format(getString(R.string.permission_tip_none), getString(R.string.camera), getString(R.string.permission_tip_sub_tip));
                mLayerHelper.showAlert(getString(R.string.get_camera), message);
                mLayerHelper.getAlertDialog().setCancelText(getString(R.string.cancel));
                mLayerHelper.getAlertDialog().setOKText(getString(R.string.sure));
            } else {
                alertTag = ALERT_GOTO_SETTING;
                String message = String.format(getString(R.string.permission_tip_new), getString(R.string.camera), getString(R.string.permission_tip_sub_tip));
                mLayerHelper.showAlert(getString(R.string.get_camera), message);
                mLayerHelper.getAlertDialog().setCancelText(getString(R.string.cancel));
                mLayerHelper.getAlertDialog().setOKText(getString(R.string.go_setting));
            }
        }
        mLayerHelper.getAlertDialog().setTag(flag);
        // Back and outside taps are blocked, so the dialog closes only through OK or Cancel.
        mLayerHelper.getAlertDialog().setCancelable(false);
        mLayerHelper.getAlertDialog().setCanceledOnTouchOutside(false);
        mLayerHelper.getAlertDialog().show();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.open_camera_result) {
            presenter.openCamera();
        } else if (i == R.id.return_result) {
            finish();
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The subscription is nulled after disposal so that no later path disposes it twice.
        if (presenter.subscribe != null) {
            presenter.subscribe.dispose();
            presenter.subscribe = null;
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the failure is logged instead of crashing teardown.
        try{
            this.unregisterReceiver(broadcast);
        }catch (Exception e){
            Log.e("ProfileActivity", "相机拍照广播注销异常：" + e.getLocalizedMessage());
        }
    }

    /**
     * 获取mediaFile与其uri
     */
    public Uri getMediaFileUri(int type) {
        // The file goes in a subfolder of the public Pictures directory. If the folder is missing
        // and mkdirs fails, null is returned and mediaPath is left unset.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();

        String folderPath = path + File.separator + "麦通";
        File folder = new File(folderPath);
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                return null;
            }
        }
        // The name has one-second resolution, IMG_<yyyyMMdd_HHmmss>.jpg, so two captures in the
        // same second reuse the same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == TYPE_TAKE_PHOTO) {
            mediaFile = new File(folder.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            mediaPath = mediaFile.getAbsolutePath();
            if (Build.VERSION.SDK_INT >= 24) {
                return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mediaFile);
            } else {
                return Uri.fromFile(mediaFile);
            }
        } else {
            return null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture sends nothing and leaves mediaPath as it was.
        if (Activity.RESULT_OK == resultCode && requestCode == CODE_TAKE_PHOTO) {
            Log.e("onActivityResult2", "showMsg");
            Intent in = new Intent();
            in.setAction(BROADCAST_ACTION);
            // Restricting the broadcast to this package means only receivers in this app get the
            // photo path.
            in.setPackage(getPackageName());
            in.putExtra("camera_path", mediaPath);
            sendBroadcast(in);
        }
    }

    /**
     * An inner, non-static class, so it reads the activity's current mediaPath and can start
     * activities from it.
     */
    public class CameraPicBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("onReceive2", "showMsg");
            String path = intent.getStringExtra("camera_path");
            // A broadcast with no path, or for a file other than the latest capture, is dropped.
            if (path == null || !path.equals(mediaPath)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("pathOfPhotoToCut", path);
            // The upload manager is flagged as coming from the result screen before the crop
            // screen starts. The crop screen is started with request code 103 and the photo path
            // under pathOfPhotoToCut.
            UpLoadAiFaceManager.getInstance().setFromResult(true);
            startActivityForResult(AISelfPhotoCropActivity.class, 103, bundle);
        }
    }
}
