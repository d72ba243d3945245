/*
 * Prepares album and camera photos the same way AiSelfiePresent does and also shows upload results
 * on the IAiSelfieResultView. initData subscribes to MessageModel events on MTRxBus and keeps the
 * Disposable in the public subscribe field, which the caller must dispose. Success and failure
 * notices go to showMsg and count notices go to showUploadFailMsg. Rotation uses
 * FileUtils.amendRotatePhoto when the degree is non-zero, and files of 1 MiB or more are
 * re-encoded at sample size 4.
 */
package com.talvino.inner.biz.aiSelfie;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.biz.BasePresenter;
import com.talvino.inner.upLoadFile.FileUtils;
import com.talvino.inner.uploadAIFacePic.UpLoadAiFaceManager;
import com.talvino.inner.util.ChatUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AiSelfieResultPresent extends BasePresenter<IAiSelfieResultView> {

    public AiSelfieResultPresent(boolean isOpen) {
        super(isOpen);
    }

    /**
     * Forwards to the view, so a view must be attached first.
     */
    public void openCamera() {
        mvpView.openCamera();
    }

    /**
     * Set by initData and null before that call.
     */
    public Disposable subscribe;

    public void initData() {
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                if (messageModel != null) {
                    // Only the three upload notice types reach the view, and any other type is
                    // ignored.
                    switch (messageModel.getType()) {

                        case HandlerMsg.WHAT_UPLOAD_FACE_UI_SUCCESS_NOTIFY:
                            mvpView.showMsg("提交成功，继续上传吧！");
                            break;
                        case HandlerMsg.WHAT_UPLOAD_FACE_UI_FAIL_NOTIFY:
                            mvpView.showMsg("提交失败，请重试");
                            break;
                        case HandlerMsg.WHAT_UPLOAD_FACE_UI_NOTIFY:
                            Map<String, Object> map_micKey = messageModel.getMap_micKey();
                            if(GeneralUtils.isNotNull(map_micKey)){
                                // The counts are boxed Integers under up_success and up_fail, and
                                // the casts unbox them.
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

    public void sendAlbumPic(List<String> paths) {
        // A null or empty list returns at once without showing progress.
        if (GeneralUtils.isNotNull(paths) && paths.size() > 0) {
            mvpView.showProgress();
            // The total is the input size, so a duplicated path is counted and uploaded twice but
            // keeps a single map entry.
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
                    // The map links each sent file back to the path the caller gave, so a
                    // compressed copy under /cutimage still points to its source.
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
            // The map is handed over once, after every photo has been prepared and before any
            // upload starts.
            UpLoadAiFaceManager.getInstance().setUpLoadCalls(map);
            for (String p : sendPathList) {
                UpLoadAiFaceManager.getInstance().upload(p, FileUtils.getFileName(p));
            }
        }
    }

    /**
     * A single photo is mapped to itself with a total of 1, and progress is shown only after
     * rotation and compression.
     */
    public void sendCameraPic(String path) {
        String sendPath;
        int degree = FileUtils.readPictureDegree(path);
        l.i("degree:" + degree);
        if (degree != 0) {
            //旋转照片角度
            sendPath = FileUtils.amendRotatePhoto(path, Environment.getExternalStorageDirectory() + "/Focus/inner/selfie");
            if (ChatUtils.getFileSize(sendPath) >= 1024L * 1024L) {
                // With sample size 4, a rotated 3000x4000 file of 1 MiB or more is written again
                // as 750x1000.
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
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inSampleSize = inSampleSize;

        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        String fileName = srcPath;
        // outWidth and outHeight are not positive when srcPath cannot be decoded, and srcPath is
        // then returned unchanged.
        if(w>0 && h>0){
            String[] split = srcPath.split("/");
            // Keeps the source file name. An existing file with that name may come from another
            // photo, so it is written anew.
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
                // The catch closes the stream itself, since there is no finally block, and then
                // deletes the partial file.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                file.delete();
                return srcPath;
            }
            // Directory and name are joined with '/', so /x/cutimage and a.jpg give
            // /x/cutimage/a.jpg.
            return saveImageDirPath + "/" + fileName;
        }else{
            return fileName;
        }
    }
}
