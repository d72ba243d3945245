/*
 * Downloads one file attached to an official-account message and decides how to open it
 * afterwards. initData must run first: it reads the URL, size, name and id from the Bundle, fixes
 * the local file path, subscribes to MTRxBus download events for this fileId, and creates the
 * Handler that drives network retry and file checks. downLoadState is shared by all of them: 0
 * before anything starts, 1 while downloading, 2 when complete, 3 after a user cancel or no
 * network at start, and 4 after a network loss stops the download. destroy ends the subscription
 * and clears the Handler, which also stops the background retry poll.
 */
package com.talvino.inner.biz.official;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.chat.TxtReadActivity;
import com.talvino.inner.activity.main.setting.PreFileImageShowActivity;
import com.talvino.inner.biz.BasePresenter;
import com.talvino.inner.constant.FTHttpInterface;
import com.talvino.inner.download.DownLoadManager;
import com.talvino.inner.util.OpenFilesUtil;
import com.talvino.inner.util.Utils;

import greendao.gen.OfficialAccountInfo;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;

public class OfficialDownloadPresenter extends BasePresenter<IOfficialDownLoadView> {

    private String outSideUrl;
    private String fileName;
    private String fileId;
    private String officialId;
    /**
     * Set to null by destroy; the retry poll checks it for null to know the screen is gone.
     */
    public Disposable disposable;

    /**
     * Local target: external storage root + /Focus/inner/officialDownload/ + fileId + fileName, so
     * id a1 and name r.pdf give .../officialDownload/a1r.pdf; getOfficialDownLoadPath and
     * getDesFileName build the same name.
     */
    private File file;
    /**
     * Set once message 4 fires and never cleared, as it is private and only assigned there; from
     * then on netChangedConnect ignores every event and the message 7 poll takes over.
     */
    private boolean isTimeOut = false;
    private Handler handler;
    /**
     * Bundle.getLong yields 0 when the key is missing; the first progress event then supplies the
     * total.
     */
    private long fileSize;
    private int downLoadState = 0;

    public OfficialDownloadPresenter(boolean debug) {
        super(debug);
    }

    public void initData(Bundle bundle) {
        outSideUrl = bundle.getString("official_download_url");
        fileSize = bundle.getLong("official_file_size");
        // baseName keeps only the last path segment, so a/b/c.txt becomes c.txt.
        fileName = baseName(bundle.getString("official_file_name"));
        fileId=baseName(bundle.getString("official_file_id"));
        file = new File(Environment
        .getExternalStorageDirectory()
        .getPath() + "/Focus/inner/officialDownload/"+fileId+fileName);
        officialId =bundle.getString("official_chat_id_key");
        // Each branch returns early when the event's file id differs from fileId, so events for
        // other files are ignored; progress and success carry the id in getStatusInfo, while
        // timeout and pause carry it in getParam.
        disposable = MTRxBus.getDefault()
                            .tObservable(MessageModel.class)
                            .subscribe(new Consumer<MessageModel>() {
                                @Override
                                public void accept(MessageModel mt)
                                throws Exception {
                                    if (mt != null) {
                                        switch (mt.getType()) {
                                            case HandlerMsg.WHAT_OFFICIAL_PROCESS: {// 下载进度
                                                if (!fileId.equals(mt.getStatusInfo()
                                                                     .getFileId())) {
                                                    return;
                                                }
                                                if (fileSize == 0) {
                                                    fileSize = mt.getStatusInfo()
                                                                 .getTotallength();
                                                }
                                                if (!fileId.equals(mt.getStatusInfo()
                                                                     .getFileId())) {
                                                    return;
                                                }
                                                // Double division keeps the fraction: 512000 of
                                                // 2048000 bytes gives 0.25 × 100 = 25.
                                                int process = (int) ((double) mt.getStatusInfo()
                                                                                .getHasReadLength()
                                                                      / fileSize
                                                                      * 100);
                                                mvpView.refreshProcess(process, getDowningText(mt.getStatusInfo()
                                                                                                 .getHasReadLength(),
                                                        fileSize));
                                            }
                                            break;
                                            case HandlerMsg.WHAT_OFFICIAL_DWONLOAD_ERR: {// 下载超时
                                                if (!fileId.equals(mt.getParam())) {
                                                    return;
                                                }
                                                mvpView.timeout();
                                            }
                                            break;
                                            case HandlerMsg.WHAT_OFFICIAL_CANCLE: {// 下载暂停
                                                if (!fileId.equals(mt.getParam())) {
                                                    return;
                                                }
                                                mvpView.downloadPaused();
                                            }
                                            break;
                                            case HandlerMsg.WHAT_OFFICIAL_DOWNLOAD_SUCCESS: {// 下载完成
                                                if (!fileId.equals(mt.getStatusInfo()
                                                                     .getFileId())) {
                                                    return;
                                                }
                                                mvpView.downLoadSuccess();
                                                // State 2 also ends the message 7 poll.
                                                downLoadState = 2;
                                            }
                                            break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            });
        // new Handler() binds to the Looper of the thread that calls initData, so messages and
        // posted runnables, including results from the background threads below, run there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Arrives 15 s after netChangedConnect saw the network drop during a download.
                    case 4://网络改变情况
                        isTimeOut = true;
                        handler.sendEmptyMessageDelayed(7,15000L);
                        break;
                    case 7:
                        // The poll stops once finished or cancelled; while a download is active
                        // it keeps waiting.
                        if (downLoadState == 2 || downLoadState == 3) {
                            return;
                        }else if(downLoadState ==1){
                            handler.sendEmptyMessageDelayed(7,15000L);
                            return;
                        }
                        // Tries only when connected on a non-mobile network; the probe request
                        // runs on a separate thread and its result is posted back to the Handler.
                        if (NetworkUtil.isNetworkConnected(mAppContext) && !SDKUtils.isMobileConnected(mAppContext)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (NetworkUtil.syncGet("http://www.baidu.com"))
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The view is told to download again only for a
                                                // download stopped by the network (state 4), and not
                                                // after destroy.
                                                if (disposable != null && downLoadState == 4)
                                                    mvpView.reDowned();
                                            }
                                        });
                                    else if (disposable != null)
                                        handler.sendEmptyMessageDelayed(7,15000L);
                                }
                            }).start();
                        } else {
                            handler.sendEmptyMessageDelayed(7,15000L);
                        }
                        break;
                    // Posted by isFileCompleted: 5 the local file is whole, 6 it was deleted and is
                    // downloaded again.
                    case 5:
                        mvpView.downLoadSuccess();
                        downLoadState = 2;
                        break;
                    case 6:
                        mvpView.reDowned();
                        break;
                }
            }
        };
    }

    /**
     * No network at start puts the presenter in state 3, which the poll treats as final.
     */
    public void startDownLoad() {
        if (!NetworkUtil.isNetworkConnected(mAppContext)) {
            mvpView.noNetWork();
            downLoadState = 3;
            return;
        }
        DownLoadManager.getInstance().startOfficialDownload(outSideUrl,fileName,fileId);
        downLoadState = 1;

    }


    /**
     * State 3 is final for the poll; the partial file is deleted, so isFileExist then returns
     * false.
     */
    public void cancleDownload() {
        DownLoadManager.getInstance().pauseDownLoad(fileId);
        downLoadState = 3;
        file.delete();

    }

    /**
     * Same as cancleDownload but sets state 4, which netChangedConnect(0) and the message 7 poll
     * treat as a download to resume.
     */
    public void netCancleDownLoad(){
        DownLoadManager.getInstance().pauseDownLoad(fileId);
        downLoadState = 4;
        file.delete();
    }

    public int getDownLoadState() {
        return downLoadState;
    }

    public void setDownLoadState(int downLoadState) {
        this.downLoadState = downLoadState;
    }



    public void otherStarts() {
        OpenFilesUtil.openFile(mAppContext, file, Utils.getFileExt(fileName));
    }

    private String getDowningText(long readsize, long totalSize) {
        String contentText = mAppContext.getString(R.string.downloading)
        + "(" + Utils.FormetFileSize(readsize) + "/"
        + Utils.FormetFileSize(totalSize) + ")";
        return contentText;
    }

    /**
     * 根据文件类型判断是否可以直接打开 图片及不超过2m的txt
     */
    public boolean isWifiDownload(String name) {
        // Images of any size and txt files up to 2 MB (2097152 bytes, checked against fileSize)
        // return true: a 3 MB txt gives false, a 3 MB png gives true, and any other extension
        // gives false.
        if (Utils.getFileExt(name)
                 .equals("bmp") || Utils.getFileExt(name)
                                        .equals("gif") || Utils.getFileExt(name)
                                                               .equals("jpg")
        || Utils.getFileExt(name)
                .equals("jpeg") || Utils.getFileExt(name)
                                        .equals("png") || Utils.getFileExt(name)
                                                               .equals("txt")) {
            if (Utils.getFileExt(name)
                     .equals("txt")) {
                if (fileSize > 1024 * 1024 * 2) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void startPhotoActivity(Context context) {
        Intent photoIntent = new Intent(context, PreFileImageShowActivity.class);
        ArrayList<String> photoList = new ArrayList<>();
        photoList.add(file.getPath());
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("pre_photo", photoList);
        bundle.putInt("index", 0);
        photoIntent.putExtras(bundle);
        context.startActivity(photoIntent);
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public boolean isFileExist() {
        return file.exists();
    }

    public void isFileCompleted() {
        // Does nothing without a local file; otherwise the remote length is fetched on a separate
        // thread and the outcome reaches the Handler as message 5 or 6.
        if (!file.exists())
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This local variable shadows the field, so the field keeps its value.
                long fileSize = DownLoadManager.getInstance()
                                        .getContentLength(outSideUrl);
                // A remote length of 0 or any mismatch with the local size, such as 1000 remote
                // against 600 local, deletes the local file and asks for a fresh download.
                if (fileSize == 0 || fileSize != file.length()) {
                    file.delete();
                    handler.sendEmptyMessage(6);
                } else {
                    handler.sendEmptyMessage(5);
                }
            }
        }).start();
    }

    public String getOfficialDownLoadPath(String fileId,String fileName) {
        // Same path as file, built from the given id and name after baseName.
        return Environment
                   .getExternalStorageDirectory()
                   .getPath() + "/Focus/inner/officialDownload/" +
                baseName(fileId)+ baseName(fileName);
    }

    private static String baseName(String name) {
        return name == null ? null : new File(name).getName();
    }

    public void destroy() {
        // Must follow initData and run only once, because disposable is null before initData and
        // after this call.
        disposable.dispose();
        disposable = null;
        // null clears every pending message and posted runnable, ending the 4/7 retry chain.
        handler.removeCallbacksAndMessages(null);
    }

    public File getFile() {
        return file;
    }

    public String getHeadUrl() {
        // Returns an empty string when no officialId was passed or the account is not found for
        // the current user.
        if (!GeneralUtils.isNullOrEmpty(officialId)) {
            OfficialAccountInfo officialAccountInfo = MTCoreData.getDefault()
                    .findOfficialAccount(MTCoreData.getDefault().getUserid(),officialId);
            if (officialAccountInfo != null) {
                return String.format(FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL, officialAccountInfo.getHeadId());
            }
        }

        return  "";
    }
    public String getDesFileName() {
        return fileId+fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void netChangedConnect(int netState) {
        // netState 0 is handled as the network being back; any other value counts as lost.
        if (isTimeOut) {
            return;
        }
        if (netState == 0) {
            // Resumes only a download that a network loss stopped.
            if (downLoadState == 4 && !isTimeOut) {
                mvpView.reDowned();
                downLoadState = 1;
            }
        } else {
            // A loss matters only while downloading (state 1).
            if (downLoadState != 1) {
                return;
            }
            netCancleDownLoad();
            mvpView.netWorkError();
            handler.removeMessages(4);
            // Example: a drop at t=0 while downloading sets state 4 and shows the error; message 4
            // at t=15 s sets isTimeOut, and message 7 at t=30 s probes the network, repeating
            // every 15 s until reDowned or a final state. removeMessages restarts the 15 s wait on
            // repeated drops.
            handler.sendEmptyMessageDelayed(4, 15000);
        }
    }

    public void setDownLoaded(Context context) {
        // txt files open in TxtReadActivity and images in the photo viewer, both closing this
        // screen; other types get notSupportOpen.
        if (isWifiDownload(fileName)) {
            if (Utils.getFileExt(fileName).equals("txt")) {
                Intent intent = new Intent(context, TxtReadActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("filename", getDesFileName());
                intent.putExtra("titlename", fileName);
                intent.putExtra("dirpath", getOfficialDownLoadPath(fileId,fileName));
                intent.putExtra("isOfficail", true);
                context.startActivity(intent);
                mvpView.finish();
            } else {
                startPhotoActivity(context);
                mvpView.finish();
            }
        } else {
            mvpView.notSupportOpen();
        }
    }
}
