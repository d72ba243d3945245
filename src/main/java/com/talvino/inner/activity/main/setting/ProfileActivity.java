/*
 * Shows the signed-in user's profile and lets them change the avatar and the signature. onCreate
 * binds the locally cached account to a view model, asks the server for fuller details and paints
 * a tinted copy of the avatar as the background. initData subscribes to bus messages that report
 * signature and avatar updates, and registers a receiver for photos taken with the camera. A new
 * avatar comes from the album (request 102) or the camera (CODE_TAKE_PHOTO). A camera photo's path
 * is broadcast back to this activity, and both paths then open PhotoCropActivity with request 103.
 * The static PhotoCropActivity.PREPARE_UPLOADING flag is shared with the crop screen and decides
 * whether a progress dialog and a success toast appear.
 */
package com.talvino.inner.activity.main.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.BasePermissionActivity;
import com.talvino.inner.activity.camera.BroadcastCallback;
import com.talvino.inner.activity.camera.CameraFileBroadcast;
import com.talvino.inner.album.PhotoPicker;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.bean.friend.FriendBean;
import com.talvino.inner.biz.profile.IProfileView;
import com.talvino.inner.biz.profile.ProfilePresenter;
import com.talvino.inner.bridge.BridgeFactory;
import com.talvino.inner.bridge.http.OkHttpManager;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.databinding.ProfileBinding;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.viewmodel.ProFileVM;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.dialog.TMPictureChooseDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.Account;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ProfileActivity extends BasePermissionActivity<ProfilePresenter> implements IProfileView, View.OnClickListener,
        BroadcastCallback, TMAlertDialog.TMAlertDialogListener {
    private RelativeLayout relativeLayout;
    private ProfileBinding binding = null;
    private ProFileVM proFileVM = new ProFileVM();
    private TMActionBar mHeader;
    private ImageView mAvatar;
    private ImageView image_bg;
    private ImageView edit_signature;
    private TextView signature;

    /**
     * The only type for which getMediaFileUri builds a file; any other value makes it return null.
     */
    private final int TYPE_TAKE_PHOTO = 1;
    /**
     * Request code for the camera intent, kept apart from 102 for the album and 103 for cropping.
     */
    private final int CODE_TAKE_PHOTO = 513;
    private TMPictureChooseDialog dialog;
    /**
     * Absolute path of the file the camera writes into, set by getMediaFileUri and saved in
     * onSaveInstanceState.
     */
    private String mediaPath;
    private CameraFileBroadcast broadcast;
    /**
     * Created in initData and disposed in onDestroy.
     */
    public Disposable subscribe;
    private FriendBean friendBean;
    protected OkHttpManager mOkHttpManager;
    public static final int ALERT_GOTO_SETTING = 5;
    public static final int ALERT_REQ_CAMERA_PERMISSION = 6;
    /**
     * -1 means no alert yet; showPermissionRationale sets it and clickOk reads it to choose
     * between opening settings and asking again.
     */
    private int alertTag = -1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The activity can be recreated while the camera app is in front, so the pending photo
            // path is restored for onActivityResult to broadcast.
            mediaPath = savedInstanceState.getString("mediaPath");
        }
        binding = DataBindingUtil.setContentView(this, getLayoutId());
        mHeader = binding.getRoot().findViewById(R.id.sf_header);
        mAvatar = binding.getRoot().findViewById(R.id.avatar);
        mHeader.setTMActionBarListener(this);
        mHeader.setActionTextTitle(getName());
        mHeader.getAction_container().setBackgroundResource(R.color.translucent);
        mHeader.showTitleBottonDiverInVisiable();
        relativeLayout = binding.getRoot().findViewById(R.id.set_image_src);
        image_bg = binding.getRoot().findViewById(R.id.image_bg);
        edit_signature = binding.getRoot().findViewById(R.id.edit_signature);
        signature = binding.getRoot().findViewById(R.id.signature);

        mAvatar.setOnClickListener(this);
        edit_signature.setOnClickListener(this);
        signature.setOnClickListener(this);
        // The view starts from the cached account; requestFriendInfo adds server details when its
        // answer arrives.
        proFileVM.setAccount(MTCoreData.getDefault().getSelfInfo().getAccount());
        binding.setProfile(proFileVM);
        requestFriendInfo(MTCoreData.getDefault().getUserid());
        initBgImage();

    }

    public void initBgImage() {
        // On success the loaded avatar is used. On failure the head_1 drawable is used instead, so
        // the background is never left without an image.
        mGlideManager.load(proFileVM.getAvatarUrl()).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(final Drawable resource, final Transition<? super Drawable> transition) {
                changeColor(resource, getResources().getColor(R.color.title_bule));
            }

            @Override
            public void onLoadFailed(final Drawable errorDrawable) {
                changeColor(getResources().getDrawable(R.drawable.head_1), getResources().getColor(R.color.title_bule));
            }
        });
    }

    private void changeColor(final Drawable drawable, final int color) {
        Drawable colorDrawable = new ColorDrawable(color);
        // 0xf5 is 245 of 255, about 96% opaque, so the avatar shows only faintly through the
        // color.
        colorDrawable.setAlpha(0xf5);
        // Layers are drawn in array order, so the color sits on top of the image.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{drawable, colorDrawable});
        image_bg.setImageDrawable(layerDrawable);
        image_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public void requestFriendInfo(final String userId) {
        // For example, user id 42 gives the server URL followed by /user/info/42.json?type=0.
        String url = APPConfiguration.getServerHttpUrl() + "/user/info/" + userId + ".json?type=0";
        mOkHttpManager = (OkHttpManager) BridgeFactory.
                getBridge("com.talvino.inner.HTTP", TMApplication.getContext());
        // The friend_detail string serves as the request tag. A failure is only logged, and the
        // view keeps showing the cached account.
        mOkHttpManager.requestAsyncGetByTagWithNoCode(url, this.getString(R.string.friend_detail),
                new ITRequestResult<FriendBean>() {
                    @Override
                    public void onSuccessful(final FriendBean obj) {
                        friendBean = obj;
                        proFileVM.setFriendBean(friendBean);
                        // setProfile is called again so the bound views pick up the values just
                        // placed in the model.
                        binding.setProfile(proFileVM);
                    }

                    @Override
                    public void onFailure(final String msg, final int code, final FriendBean obj) {
                        Log.e("onFailure", "个人信息获取失败");
                    }

                    @Override
                    public void onCompleted() {

                    }
                }, FriendBean.class);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mediaPath", mediaPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the flag is set, an avatar upload is still pending. The progress dialog is shown
        // again on return, and the bus handler in initData hides it when the upload ends.
        if (PhotoCropActivity.PREPARE_UPLOADING) {
            showProgress();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    public String getName() {
        return getString(R.string.my_profile);
    }

    @Override
    public void leftBtnClick() {
        super.leftBtnClick();
    }

    @Override
    public void rightBtnClick() {
        super.rightBtnClick();
    }

    @Override
    public void initViews(final Context layContext, final View contentView) {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        // 注册消息
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class)
                .subscribe(new Consumer<MessageModel>() {
                    @Override
                    public void accept(final MessageModel messageModel) throws Exception {
                        if (messageModel != null) {
                            switch (messageModel.getType()) {
                                // The signature was edited elsewhere, so the account is reread
                                // from the core data and rebound.
                                case HandlerMsg.WHAT_UPDATE_SIGNATURE:
                                    proFileVM.setAccount(MTCoreData.getDefault().getSelfInfo().getAccount());
                                    binding.setProfile(proFileVM);
                                    break;
                                // The toast appears only when the flag was set, and the flag is
                                // cleared at the same time so that a later message does not toast
                                // again. The background is rebuilt from the new avatar.
                                case HandlerMsg.WHAT_UPDATE_HEAD: {
                                    hideProgress();
                                    if (PhotoCropActivity.PREPARE_UPLOADING) {
                                        PhotoCropActivity.PREPARE_UPLOADING = false;
                                        showToast(getString(R.string.save_success));
                                    }
                                    proFileVM.setAccount(MTCoreData.getDefault().getSelfInfo().getAccount());
                                    binding.setProfile(proFileVM);
                                    initBgImage();
                                    break;
                                }
                                // The failure toast shows even when no upload was flagged; only
                                // the flag reset depends on it.
                                case HandlerMsg.WHAT_UPDATE_HEAD_FAIL: {
                                    if (PhotoCropActivity.PREPARE_UPLOADING) {
                                        PhotoCropActivity.PREPARE_UPLOADING = false;
                                    }
                                    hideProgress();
                                    showToast(getString(R.string.save_failed));
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                });
        // This action must equal the one sendBroadcast sets, or camera results never reach
        // onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talvino.inner.camera_action");
        // Built with this activity as its callback, whose onReceive opens the crop screen.
        broadcast = new CameraFileBroadcast(ProfileActivity.this);
        // The receiver is not exported. sendBroadcast below sets the package explicitly, so the
        // app's own broadcast still reaches it. The flags argument exists from Android 8.0 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(broadcast, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcast, filter);
        }
        // The presenter is attached here; both cameraClick and hasPermission go through
        // presenter.openCamera.
        presenter = new ProfilePresenter(true);
        presenter.attachView(this);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.avatar:
                showUploadOption();
                break;
            case R.id.edit_signature:
            case R.id.signature:
                Intent intent = new Intent(ProfileActivity.this, AutographActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
        }
        // Runs for every click, including views that match no case above.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onReceive(final Intent data) {
        // The path comes from the camera broadcast. Results for request 103 match no case in
        // onActivityResult.
        String path = data.getStringExtra("camera_path");
        Bundle bundle = new Bundle();
        bundle.putString("pathOfPhotoToCut", path);
        startActivityForResult(PhotoCropActivity.class, 103, bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the failure is only logged.
            unregisterReceiver(broadcast);
        } catch (Exception e) {
            Log.e("ProfileActivity", "相机拍照广播注销异常：" + e.getLocalizedMessage());
        }
        // Disposing stops bus callbacks from touching the binding after the activity is destroyed.
        subscribe.dispose();
        subscribe = null;
    }

    @Override
    public void showToast(final String message) {
        ToastUtil.showOkToast(this, message);
    }

    @Override
    public void showProgress() {
        // mLayerHelper comes from the base class; when it is null, both progress methods do
        // nothing.
        if (mLayerHelper != null) {
            mLayerHelper.showProgressDialog(R.string.head_updating);
        }

    }

    @Override
    public void hideProgress() {
        if (mLayerHelper != null) {
            mLayerHelper.hideProgressDialog();
        }
    }

    @Override
    public void refresh(final Account account) {

    }

    @Override
    public void showEdit() {

    }

    @Override
    public void openCamera() {
        // Without camera permission, request 100 is sent and the answer arrives in
        // requestPermissionsResult.
        if (lacksPermission(Manifest.permission.CAMERA)) {
            reqPermission(Manifest.permission.CAMERA, 100);
        } else {
            // 启动相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 调用android的相机
            // getMediaFileUri stores mediaPath as a side effect. onActivityResult reads it back
            // for the broadcast. If the folder cannot be created the camera is not started.
            Uri outputUri = getMediaFileUri(TYPE_TAKE_PHOTO);
            // A null URI means the picture folder could not be created or the type was not
            // TYPE_TAKE_PHOTO.
            if (outputUri == null) {
                Log.e("ProfileActivity", "photo file could not be created");
                return;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri); // 设置图片的保存路径
            intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
            startActivityForResult(intent, CODE_TAKE_PHOTO);
        }

    }

    @Override
    public void hasPermission() {
        presenter.openCamera();
    }

    @Override
    public void requestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 100:
                // An empty result array, as from an interrupted request, counts as a denial and
                // leads to the rationale alert.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    hasPermission();
                } else {
                    showPermissionRationale(Manifest.permission.CAMERA, 100);
                }
                break;
        }
    }

    @Override
    public void showPermissionRationale(final String permission, final int requestCode) {
        if (requestCode == 100) {
            // Android returns true here after an earlier denial without "don't ask again", so OK
            // asks once more. When it returns false, OK sends the user to the system settings.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                alertTag = ALERT_REQ_CAMERA_PERMISSION;
                String summary = String.format(getString(R.string.permission_tip_none), getString(R.string.camera),
                        getString(R.string.permission_tip_sub_tip));
                mLayerHelper.showAlert(getString(R.string.get_camera), summary);
                mLayerHelper.getAlertDialog().setCancelText(getString(R.string.cancel));
                mLayerHelper.getAlertDialog().setOKText(getString(R.string.sure));
            } else {
                alertTag = ALERT_GOTO_SETTING;
                String summary = String.format(getString(R.string.permission_tip_new), getString(R.string.camera),
                        getString(R.string.permission_tip_sub_tip));
                mLayerHelper.showAlert(getString(R.string.get_camera), summary);
                mLayerHelper.getAlertDialog().setCancelText(getString(R.string.cancel));
                mLayerHelper.getAlertDialog().setOKText(getString(R.string.go_setting));
            }
        }
        // These settings apply to whichever alert was just shown. The tag holds the request code,
        // while clickOk decides by alertTag.
        mLayerHelper.getAlertDialog().setTag(requestCode);
        mLayerHelper.getAlertDialog().setCancelable(false);
        mLayerHelper.getAlertDialog().setCanceledOnTouchOutside(false);
        mLayerHelper.getAlertDialog().show();
    }

    @Override
    public void singleOk(final String info, final int tag) {

    }

    @Override
    public void clickOk(final String info, final int tag) {
        switch (alertTag) {
            case ALERT_GOTO_SETTING:
                // The activity finishes after opening settings, so it starts fresh when the user
                // comes back.
                jumpToPermissionSetting(this);
                finish();
                break;
            case ALERT_REQ_CAMERA_PERMISSION:
                reqPermission(Manifest.permission.CAMERA, 100);
                break;
        }
    }

    @Override
    public void clickCancel(final int tag) {

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; cancelled picks and cancelled photos end here, so no path is
        // broadcast for them.
        if (-1 != resultCode) {
            return;
        }
        switch (requestCode) {
            // 相册返回数据
            case 102:
                // The picker is started with a count of 1, so only the first selected path is
                // used.
                List<String> imgPathList = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (imgPathList.size() >= 1) {
                    String path = imgPathList.get(0);
                    Bundle bundle = new Bundle();
                    bundle.putString("pathOfPhotoToCut", path);
                    startActivityForResult(PhotoCropActivity.class, 103, bundle);
                }
                break;

            case CODE_TAKE_PHOTO:
                // The camera was given EXTRA_OUTPUT, so its result carries no path; the remembered
                // mediaPath is broadcast instead.
                sendBroadcast(mediaPath);
                break;

        }
    }

    /**
     * 获取保存照片的uri
     *
     * @param type  如果是照片，传递的值为1
     * @return Uri
     */
    public Uri getMediaFileUri(final int type) {
        // A subfolder of the public Pictures directory. If mkdirs fails the method returns null,
        // and openCamera stops.
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "麦通");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (type == TYPE_TAKE_PHOTO) {
            File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            mediaPath = mediaFile.getAbsolutePath();
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", mediaFile);
            } else {
                uri = Uri.fromFile(mediaFile);
            }

            return uri;
        }
        return null;
    }

    private void showUploadOption() {
        // The dialog is reused, but its listener is set again on every show.
        if (dialog == null) {
            dialog = new TMPictureChooseDialog(this);
        }
        dialog.setListener(new TMPictureChooseDialog.TMDialogListener() {
            @Override
            public void cameraClick() {
                presenter.openCamera();
            }

            @Override
            public void albumClick() {
                // Opens the picker for one photo with no camera tile; the choice comes back to
                // onActivityResult as request 102.
                PhotoPicker.builder()
                        .setShowCamera(false) //是否显示拍摄
                        .setShowGif(true)//是否显示Gif图片
                        .setPreviewEnabled(false)//是否预览显示
                        .setPhotoCount(1) //可选择图片的数量
                        .start(ProfileActivity.this, 102);
            }
        });
        dialog.show();
    }

    // 发送相机拍照结果广播
    private void sendBroadcast(final String path) {
        // Read back by the receiver registered in initData, whose onReceive takes the camera_path
        // extra.
        Intent intent = new Intent();
        intent.setAction("com.talvino.inner.camera_action");
        intent.setPackage(getPackageName());
        intent.putExtra("camera_path", path);
        sendBroadcast(intent);
    }
}
