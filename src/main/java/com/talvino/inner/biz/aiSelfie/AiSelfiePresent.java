/*
 * Prepares gallery or camera photos for the UpLoadAiFaceManager singleton, starts their upload and
 * shows progress on the IAiSelfieView. A photo with a non-zero degree from
 * FileUtils.readPictureDegree goes through amendRotatePhoto, and any file of 1 MiB or more is
 * re-encoded by compressImageFromFile at sample size 4. The manager receives the total count and a
 * map of sent path to source path before any upload call. This presenter does not subscribe to
 * upload results.
 */
package com.talvino.inner.biz.aiSelfie;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.biz.BasePresenter;
import com.talvino.inner.upLoadFile.FileUtils;
import com.talvino.inner.uploadAIFacePic.UpLoadAiFaceManager;
import com.talvino.inner.util.ChatUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AiSelfiePresent extends BasePresenter<IAiSelfieView> {

    public AiSelfiePresent(boolean isOpen) {
        super(isOpen);
    }

    /**
     * Forwards to the view, so attachView must have run first or mvpView is null.
     */
    public void openCamera() {
        mvpView.openCamera();
    }

    public void sendAlbumPic(List<String> paths) {
        // A null or empty list does nothing, and progress is not shown either.
        if (GeneralUtils.isNotNull(paths) && paths.size() > 0) {
            mvpView.showProgress();
            // The total comes from the input size, so a path listed twice counts twice and is
            // uploaded twice but gives only one map entry.
            UpLoadAiFaceManager.getInstance().setTotal(paths.size());
            HashMap<String, String> map = new HashMap<>();
            List<String> sendPathList = new ArrayList<>();
            String sendPath;
            String compressPath = null;
            for (String path : paths) {
                compressPath = path;
                int degree = FileUtils.readPictureDegree(compressPath);
                l.i("degree:" + degree);
                if (degree != 0) {
                    //旋转照片角度
                    sendPath = FileUtils.amendRotatePhoto(compressPath, Environment.getExternalStorageDirectory() + "/Focus/inner/selfie");
                    if (ChatUtils.getFileSize(sendPath) >= 1024L * 1024L) {
                        sendPath = compressImageFromFile(sendPath, 4, Environment.getExternalStorageDirectory() + "/Focus/inner/cutimage");
                    }
                    sendPathList.add(sendPath);
                    // The key is the file actually sent and the value is the caller's path, for
                    // example a copy under /cutimage mapped back to the gallery path it came from.
                    map.put(sendPath, path);
                } else {
                    if (ChatUtils.getFileSize(compressPath) >= 1024L * 1024L) {
                        sendPath = compressImageFromFile(compressPath, 4, Environment.getExternalStorageDirectory() + "/Focus/inner/cutimage");
                    } else {
                        sendPath = compressPath;
                    }
                    sendPathList.add(sendPath);
                    map.put(sendPath, path);
                }
            }
            // Every photo is rotated and compressed, and the map is set, before the first upload
            // starts.
            UpLoadAiFaceManager.getInstance().setUpLoadCalls(map);
            for (String p : sendPathList) {
                UpLoadAiFaceManager.getInstance().upload(p, FileUtils.getFileName(p));
            }
        }
    }

    /**
     * Camera photos are mapped to themselves, while album photos map to their source path.
     * Progress is shown only after rotation and compression have finished.
     */
    public void sendCameraPic(String path) {
        String sendPath;
        int degree = FileUtils.readPictureDegree(path);
        l.i("degree:" + degree);
        if (degree != 0) {
            //旋转照片角度
            sendPath = FileUtils.amendRotatePhoto(path, Environment.getExternalStorageDirectory() + "/Focus/inner/selfie");
            if (ChatUtils.getFileSize(sendPath) >= 1024L * 1024L) {
                sendPath = compressImageFromFile(sendPath, 4, Environment.getExternalStorageDirectory() + "/Focus/inner/cutimage");
            }
            mvpView.showProgress();
            UpLoadAiFaceManager.getInstance().setTotal(1);
            HashMap<String, String> map = new HashMap<>();
            map.put(sendPath, sendPath);
            UpLoadAiFaceManager.getInstance().setUpLoadCalls(map);
            UpLoadAiFaceManager.getInstance().upload(sendPath, FileUtils.getFileName(sendPath));
        } else {
            if (ChatUtils.getFileSize(path) >= 1024L * 1024L) {
                sendPath = compressImageFromFile(path, 4, Environment.getExternalStorageDirectory() + "/Focus/inner/cutimage");
            } else {
                sendPath = path;
            }
            mvpView.showProgress();
            UpLoadAiFaceManager.getInstance().setTotal(1);
            HashMap<String, String> map = new HashMap<>();
            map.put(sendPath, sendPath);
            UpLoadAiFaceManager.getInstance().setUpLoadCalls(map);
            UpLoadAiFaceManager.getInstance().upload(sendPath, FileUtils.getFileName(sendPath));
        }
    }
    /*
         * 根据InSampleSize读取图片
         */
    public static String compressImageFromFile(String srcPath, int inSampleSize, String saveImageDirPath) {
        // Same decode and naming rules as AiCropPhotoPresent.compressImageFromFile, but an earlier
        // file of that name is written anew. The source path is returned if decoding fails.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inSampleSize = inSampleSize;

        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        String fileName = srcPath;
        if(w>0 && h>0){
            String[] split = srcPath.split("/");
            fileName = split[split.length - 1];
            File dir = new File(saveImageDirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(saveImageDirPath, fileName);
            boolean exists = file.exists();
            if(exists){
                file.delete();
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
                e.printStackTrace();
                // With no finally block here, the catch must close the stream itself before the
                // file is deleted.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                file.delete();
                return srcPath;
            }
            return saveImageDirPath + "/" + fileName;
        }else{
            return fileName;
        }
    }
}
