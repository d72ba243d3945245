/*
 * Saves a cropped avatar as a compressed JPEG and passes its path to the core SDK for a head-image
 * update. uploadAvatar checks the network first. On a worker thread it then scales the bitmap with
 * the stored configuration, writes it through saveBitmap into the folder from getAvatarPath, and
 * sends a JSON request naming that file. Failures reach the view on the main thread, while success
 * posts nothing to the view here.
 */
package com.talvino.inner.biz.profile;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.zennoza.tm.tminner.android.pojo.req.UserHeadData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.R;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.biz.BasePresenter;
import com.talvino.inner.util.cutimage.BitmapUtil;
import com.talvino.inner.util.cutimage.PicturePropertiesBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 剪切相片逻辑控制
 */

public class PhotoCropPresenter extends BasePresenter<IPhotoCropView> {
    private Bitmap bmCut;
    /**
     * Built once from the source image path and the requested output width and height, then reused
     * for every upload and exposed through getConfiguration.
     */
    private PicturePropertiesBean configuration;
    private String path;
    private static final String AVATAR_NAME = "avatar.jpg";

    public PhotoCropPresenter(boolean useEventBus, String forCropImgPath, int outPutX, int outPutY) {
        super(useEventBus);
        this.path = forCropImgPath;
        configuration = new PicturePropertiesBean(forCropImgPath, "", outPutX, outPutY);
    }

    public void uploadAvatar(final Bitmap imageBitmap) {
        // With no connection the upload flag and progress are reset on the view before returning,
        // so the screen is not left waiting.
        if (!NetworkUtil.isNetworkConnected(TMApplication.getContext())) {
            if (mvpView != null) {
                mvpView.setPrepareUploading(false);
                mvpView.hideProgress();
                mvpView.alertWarning(R.string.network_not_available);
            }
            return;
        }
        if (imageBitmap != null) {
            // Compression, file writing and the SDK call all run off the UI thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap saveBitmap = BitmapUtil.compressToBitmap(imageBitmap, configuration);
                    saveBitmap(saveBitmap, AVATAR_NAME);
                    // Uses the same folder and name that saveBitmap just wrote, so the request
                    // points at that file, e.g. the avatar folder path followed by avatar.jpg.
                    String fileName = getAvatarPath() + AVATAR_NAME;
                    UserHeadData reqData = new UserHeadData();
                    reqData.setHeadType(Messages.HeadType.CUSTOM);
                    reqData.setFileName(fileName);
                    String json = GsonHelper.toJson(reqData);
                    try {
                        MTSDKCore.getDefault().updateHeadImg(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // View calls must run on the main thread, so the failure alert is posted
                        // to the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (mvpView != null) {
                                    mvpView.setPrepareUploading(false);
                                    mvpView.hideProgress();
                                    mvpView.alertWarning(R.string.save_failed);
                                }
                            }
                        });
                    } finally {
                        // Runs on success and failure alike, so the bitmap passed in by the caller
                        // is recycled and cannot be used afterwards.
                        imageBitmap.recycle();
                        saveBitmap.recycle();
                        System.gc();
                    }
                }
            });
            thread.start();
        } else {
            if (mvpView != null) {
                mvpView.bitmapNoFound();
            }
        }
    }

    public void saveBitmap(Bitmap bitmap, String bitName) {
        String avatarPath = getAvatarPath();
        File folder = new File(avatarPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(avatarPath, bitName);
        // Any earlier file is deleted, so each upload overwrites the single avatar.jpg.
        if (file.exists()) {
            file.delete();
        }
        // Open and write errors are only logged here. The caller is not told and goes on to send
        // the request.
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // JPEG at quality 20 keeps the uploaded file small at the cost of image detail.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The returned path ends with a separator, so a file name can be appended directly. When
     * external storage is mounted, the folder is named after the app package at the storage root.
     * Otherwise the app's internal files directory is used.
     */
    private String getAvatarPath() {
        String sdStatus = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(sdStatus)) { // 检测sd是否可用
            return mAppContext.getFilesDir().getPath() + File.separator;
        }
        return Environment.getExternalStorageDirectory().getPath() + File.separator + mAppContext.getPackageName() + File.separator;
    }

    public PicturePropertiesBean getConfiguration() {
        return configuration;
    }
}
