/*
 * Saves a cropped bitmap as a JPEG and passes it through rotation and size checks. It then hands
 * the file to the UpLoadAiFaceManager singleton and reports the upload results to an
 * IPhotoCropView. initData must be called to subscribe to MessageModel events on MTRxBus, and its
 * Disposable is kept in the public subscribe field for the caller to dispose. uploadAvatar writes
 * the bitmap under getAvatarPath and checks that the file exists before preparing the upload.
 * compressImageFromFile decodes at a reduced sample size into a separate directory and returns the
 * source path when decoding or writing fails.
 */
package com.talvino.inner.biz.aiSelfie;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.biz.BasePresenter;
import com.talvino.inner.biz.profile.IPhotoCropView;
import com.talvino.inner.upLoadFile.FileUtils;
import com.talvino.inner.uploadAIFacePic.UpLoadAiFaceManager;
import com.talvino.inner.util.ChatUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AiCropPhotoPresent extends BasePresenter<IPhotoCropView> {

    private String originalPath;

    public AiCropPhotoPresent(boolean isOpen, String originalPath, int imageCutWidth, int imageCutHeight) {
        super(isOpen);
        this.originalPath = originalPath;
    }

    /**
     * Holds the bus subscription made by initData and is null until that call.
     */
    public Disposable subscribe;

    public void initData() {
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                if (messageModel != null) {
                    // Each listed message type maps to a view call, and all other types are
                    // ignored.
                    switch (messageModel.getType()) {

                        case HandlerMsg.WHAT_UPLOAD_FACE_UI_SUCCESS_NOTIFY:
                            mvpView.hideProgress();
                            mvpView.alertWarning("提交成功，继续上传吧！");
                            break;
                        case HandlerMsg.WHAT_UPLOAD_FACE_UI_FAIL_NOTIFY:
                            mvpView.hideProgress();
                            mvpView.alertWarning("提交失败，请重试");
                            break;
                        case HandlerMsg.WHAT_UPLOAD_FACE_UI_NOTIFY:
                            mvpView.hideProgress();
                            Map<String, Object> map_micKey = messageModel.getMap_micKey();
                            if(GeneralUtils.isNotNull(map_micKey)){
                                // The counts arrive as boxed Integers under the keys up_success
                                // and up_fail, and the casts unbox them.
                                int up_success = (int) map_micKey.get("up_success");
                                int up_fail = (int) map_micKey.get("up_fail");
                                mvpView.showUploadFailMsg(up_success, up_fail);
                            }
                            break;
                    }
                }
            }
        });
    }

    public void uploadAvatar(Bitmap bitmap) {
        // Without a network, progress is hidden and a warning shown before any file work starts.
        if (!NetworkUtil.isNetworkConnected(TMApplication.getContext())) {
            if (mvpView != null) {
                mvpView.hideProgress();
                mvpView.alertWarning(R.string.network_not_available);
            }
            return;
        }
        Log.i("mCropIv after 2", "bitmap");
        if (bitmap != null) {
            // The name has one-second resolution, so two calls within the same second produce the
            // same name and saveBitmap replaces the earlier file.
            String photoName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
            saveBitmap(bitmap, photoName);
            // saveBitmap reports no error and deletes the file when a write fails, so the file's
            // existence is the only sign of success.
            if (!new File(getAvatarPath(), photoName).exists()) {
                if (mvpView != null) {
                    mvpView.hideProgress();
                    mvpView.bitmapNoFound();
                }
                return;
            }
            // getAvatarPath always ends with a separator, so plain concatenation gives the full
            // file path.
            String compressPath = getAvatarPath() + photoName;
            int degree = FileUtils.readPictureDegree(compressPath);
            l.i("degree:" + degree);
            // Only a non-zero degree routes the file through amendRotatePhoto, whose output goes
            // under /Focus/inner/selfie on external storage.
            if (degree != 0) {
                //旋转照片角度
                String amendRotatePhoto = FileUtils.amendRotatePhoto(compressPath, Environment.getExternalStorageDirectory() + "/Focus/inner/selfie");
                // Files of 1 MiB (1,048,576 bytes) or more are decoded again with sample size 4,
                // which quarters each side, so a 4000x3000 photo becomes 1000x750.
                if (ChatUtils.getFileSize(amendRotatePhoto) >= 1024L * 1024L) {
                    amendRotatePhoto = compressImageFromFile(amendRotatePhoto, 4, Environment.getExternalStorageDirectory() + "/Focus/inner/cutimage");
                }
                // The manager gets a total of 1 and a one-entry map, keyed and valued by the path
                // being sent, before upload is called.
                UpLoadAiFaceManager.getInstance().setTotal(1);
                HashMap<String, String> map = new HashMap<>();
                map.put(amendRotatePhoto, amendRotatePhoto);
                UpLoadAiFaceManager.getInstance().setUpLoadCalls(map);
                Log.i("mCropIv after 3", "bitmap");
                UpLoadAiFaceManager.getInstance().upload(amendRotatePhoto, FileUtils.getFileName(amendRotatePhoto));
            } else {
                if (ChatUtils.getFileSize(compressPath) >= 1024L * 1024L) {
                    compressPath = compressImageFromFile(compressPath, 4, Environment.getExternalStorageDirectory() + "/Focus/inner/cutimage");
                }
                UpLoadAiFaceManager.getInstance().setTotal(1);
                HashMap<String, String> map = new HashMap<>();
                map.put(compressPath, compressPath);
                UpLoadAiFaceManager.getInstance().setUpLoadCalls(map);
                Log.i("mCropIv after 3", "bitmap");
                UpLoadAiFaceManager.getInstance().upload(compressPath, FileUtils.getFileName(compressPath));
            }
        } else {
            // A null bitmap only tells the view that the bitmap was not found.
            if (mvpView != null) {
                mvpView.bitmapNoFound();
            }
        }
    }

    /**
     * Writes a quality-100 JPEG and replaces any existing file of that name. On error the file is
     * removed and the error printed.
     */
    public void saveBitmap(Bitmap bitmap, String photoName) {
        String avatarPath = getAvatarPath();
        File dir = new File(avatarPath);
        if (!dir.exists()) {
            // The result of mkdirs is not checked, so a directory that could not be created shows
            // up as the FileNotFoundException below.
            dir.mkdirs();
        }
        File file = new File(avatarPath, photoName);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // A false return from compress becomes an IOException, which sends control to the
            // catch that deletes the partial file.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                throw new IOException("compress failed");
            }
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file.delete();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        } finally {
            // The finally block covers the paths where an exception skipped the close above, and a
            // second close on a FileOutputStream has no effect.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses a folder named after the package on external storage when that storage is mounted, or
     * the app's internal files directory otherwise.
     */
    private String getAvatarPath() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory().getPath() + File.separator + mAppContext.getPackageName() + File.separator
                : mAppContext.getFilesDir().getPath() + File.separator;
    }
    /*
         * 根据InSampleSize读取图片
         */
    public static String compressImageFromFile(String srcPath, int inSampleSize, String saveImageDirPath) {
        // Decodes srcPath at 1/inSampleSize of each side and writes it as a quality-100 JPEG under
        // saveImageDirPath, keeping the source file name.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inSampleSize = inSampleSize;

        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        String fileName = srcPath;
        // outWidth and outHeight are not positive when srcPath cannot be decoded, and srcPath is
        // then returned unchanged without writing anything.
        if(w>0 && h>0){
            // The name is the text after the last '/', so /a/b/IMG_1.jpg is saved as
            // saveImageDirPath/IMG_1.jpg.
            String[] split = srcPath.split("/");
            fileName = split[split.length - 1];
            File dir = new File(saveImageDirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(saveImageDirPath, fileName);
            boolean exists = file.exists();
            // An existing file of that name is returned as it is, without being encoded again.
            if(exists){
                return saveImageDirPath + "/" + fileName;
            }
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                    throw new IOException("compress failed");
                }
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                // On failure the partial output is removed and the source path is returned, so the
                // caller still uploads the larger file.
                e.printStackTrace();
                file.delete();
                return srcPath;
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return saveImageDirPath + "/" + fileName;
        }else{
            return fileName;
        }
    }
}
