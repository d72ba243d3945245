/*
 * Shows a chat image full screen, first as a preview loaded from a URL and then as the full file
 * once that file is complete in local storage. The intent extras choose between a person file
 * (types 0 and 4) and a group file (type 1); that choice decides which id, status table and
 * download key every later step uses. onCreate must run initIntent, initView and initDATA in that
 * order, because each step reads fields or views set by the step before. DownLoadManager does the
 * download itself, and results come back as MessageModel events on the MTRxBus subscription made
 * in initDATA. That subscription updates the stored file status, the progress bar and the shown
 * image, and it reacts to group membership changes. A long press offers two actions: save the
 * image to the gallery folder, or forward it.
 */
package com.talvino.inner.activity.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zennoza.tm.tminner.android.pojo.FileStatusInfo;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.bean.event.GroupOperationEvent;
import com.talvino.inner.bean.event.MainTabEvent;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.download.DownLoadManager;
import com.talvino.inner.util.GlideUtil;
import com.talvino.inner.util.ImageUtil;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.Utils;
import com.talvino.inner.view.ColorProgressBar;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.dialog.TMSelectListDialog;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import de.greenrobot.event.EventBus;

import greendao.gen.FileInfo;
import greendao.gen.Group;
import greendao.gen.GroupFileInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class BigImagePreDownloadActivity extends NewBaseActivity implements View.OnClickListener {

    /**
     * Group file record for type 1, looked up by group id and rec id; it stays null for person
     * files, and isFileDelete overwrites it when it queries again.
     */
    private GroupFileInfo groupFileInfo;
    private FileInfo fileInfo;

    /**
     * Person file id; it is also the download key and part of the local file name for types 0 and
     * 4.
     */
    private String fileId;
    /**
     * Id that bus progress and success events are matched against: fileId for person files, recId
     * for group files.
     */
    private String fileRecId;
    private String groupId;

    private String downLoadUrl;
    private String fileName;
    private String recId;
    private long fileSize;
    private String userid;
    /**
     * Status read from the database in initDATA; startDownloadFile writes "3", pause writes "2"
     * and success writes "1" back to the database.
     */
    private int fileStatus;
    private File file;
    /**
     * True once the local file is complete; while true, pause and the paused event keep the status
     * from going back to "2".
     */
    private boolean isCompleted;
    private int chatType;
    private String meta_str;
    private ColorProgressBar colorProgressBar;
    /**
     * Last status posted on BizRxBus; startDownloadFile and pauseDownloadFile replace it before
     * each post.
     */
    private FileStatusInfo fileStatusInfo = new FileStatusInfo();
    private TMAlertDialog dialog;
    private ImageView ivCancel;
    private TMSelectListDialog mListSelector;
    private String fileExt = "";
    private boolean ispause;
    private String preUrl;
    private PhotoView photoView;
    private SubsamplingScaleImageView scaleImageView;
    private TextView tvDownload;

    /**
     * Local file name, made by putting the download key in front of fileName, so the same name
     * from two chats gives two different files.
     */
    private String tempName;
    private String fileMsgId;
    private Disposable subscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before the base onCreate runs, so the first layout is drawn
        // without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        initIntent();
        initView();
        initDATA();
    }

    private void initIntent() {
        // All identifiers come from the extras; the keys read here are the same ones forwardPhoto
        // writes for ForwardFileActivity.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
        }
        userid = MTCoreData.getDefault().getUserid();
        meta_str = extras.getString("file_meta");
        chatType = extras.getInt("file_type");
        preUrl = extras.getString("preview_url", "");

        // chat types 0 and 4 are person files, 1 is a group file
        switch (chatType) {
            case 0:
            case 4:
                fileId = extras.getString("fileId");
                fileMsgId = extras.getString("file_msg_id", "");
                fileInfo = MTCoreData.getDefault().findFileInfoByFildIdAndSvrMsgId(userid, fileId, fileMsgId);
                fileRecId = fileId;
                fileInfo = GeneralUtils.isNotNull(fileInfo) ? fileInfo : MTCoreData.getDefault().findFileInfoByFildId(userid, fileId);
                if (GeneralUtils.isNotNull(fileInfo)) {
                    fileName = fileInfo.getFileName();
                    fileSize = fileInfo.getFileSize();
                    downLoadUrl = APPConfiguration.getServerDownLoadUrl(fileId, fileName);
                }
                break;
            case 1:
                fileRecId = recId = extras.getString("recid_group");
                groupId = extras.getString("group_id");
                groupFileInfo = MTCoreData.getDefault().findGroupFileByFildId(userid, groupId, recId);
                if (GeneralUtils.isNotNull(groupFileInfo)) {
                    downLoadUrl = groupFileInfo.getDownloadUrl();
                    fileName = groupFileInfo.getFileName();
                    fileSize = groupFileInfo.getFileSize();
                }
                break;
            default:
                break;
        }
        // The lowercased extension is needed later by showOriginalImage, which keeps bmp and gif
        // files out of the tiled view.
        fileExt = Utils.getFileExt(fileName).toLowerCase();
    }

    private void initView() {
        photoView = (PhotoView) findViewById(R.id.pv_file_image_photoview);
        scaleImageView = (SubsamplingScaleImageView) findViewById(R.id.si_file_image_scaleimage);
        tvDownload = (TextView) findViewById(R.id.tv_file_image_download);
        colorProgressBar = (ColorProgressBar) findViewById(R.id.cp_download_progress);
        ivCancel = (ImageView) findViewById(R.id.iv_download_cancel);
        // Start in preview mode: the PhotoView holds the Glide preview until showOriginalImage may
        // switch to the tiled view.
        photoView.setVisibility(View.VISIBLE);
        scaleImageView.setVisibility(View.GONE);
        Glide.with(this).load(preUrl).into(photoView);
        tvDownload.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        // Taps and long presses on the PhotoView go through its attacher, so its listeners are set
        // there and not on the view itself.
        PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(photoView);
        photoViewAttacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        scaleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        photoViewAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showLongClick();
                // Returns false, so the long press is not reported as consumed.
                return false;
            }
        });
        scaleImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showLongClick();
                return false;
            }
        });
    }

    private void showLongClick() {
        // The dialog is built once and reused; the listener is set again on each call and always
        // points at the current activity methods.
        if (mListSelector == null) {
            mListSelector = new TMSelectListDialog(this, Arrays.asList(new String[] { getString(R.string.save_pic),
                    getString(R.string.forward) }));
        }
        mListSelector.setOnItemSelectedListener((position) -> {
            // Positions follow the list order above: 0 saves the image, 1 forwards it.
            switch (position) {
                case 0: {
                    savePhoto();
                    break;
                }
                case 1: {
                    forwardPhoto();
                    break;
                }
                default:
                    break;
            }
        });
        mListSelector.show();
    }

    private void savePhotoTolocal() {
        // Uses the same path as initDATA builds; when the file there already has the full size, it
        // is copied straight into the gallery folder.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Focus/inner/download/" + tempName);
        if (file.exists() && file.length() == fileSize) {
            // Utils.getFileExt returns the literal "unkonw" when it finds no extension, and that
            // case is saved as jpg.
            String fileExt = Utils.getFileExt(file.getPath()).equals("unkonw") ? "jpg" : Utils.getFileExt(file.getPath());
            boolean isSaveSuccess = GlideUtil.getInstance().savePhotoToTMFolder(file.getPath(), fileExt);
            mLayerHelper.showToast(isSaveSuccess ? R.string.pic_has_save_to_local : R.string.pic_save_fail_and_retry);
        } else {
            // Otherwise the preview URL is fetched through Glide's download cache on the io
            // scheduler, because submit().get() blocks, and the result is handled on the main
            // thread.
            Observable.create(new ObservableOnSubscribe<File>() {
                @Override public void subscribe(ObservableEmitter<File> e) throws Exception {
                    File file = Glide.with(BigImagePreDownloadActivity.this).downloadOnly().load(preUrl).submit().get();
                    e.onNext(file);
                    e.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>() {
                @Override public void onSubscribe(Disposable d) {
                }

                @Override public void onNext(File file) {
                    // The format passed here comes from the cached file's suffix, not from
                    // fileExt, since the Glide cache file has its own name.
                    boolean isSaveSuccess = GlideUtil.getInstance().savePhotoToTMFolder(file.getAbsolutePath(), Utils.getFormatIntegerBySuffix(file.getPath()).toString());
                    mLayerHelper.showToast(isSaveSuccess ? R.string.pic_has_save_to_local : R.string.pic_save_fail_and_retry);
                }

                @Override public void onError(Throwable e) {
                    mLayerHelper.showToast(R.string.pic_save_fail_and_retry);
                }

                @Override public void onComplete() {
                }
            });
        }
    }

    private void savePhoto() {
        savePhotoTolocal();
    }

    private void forwardPhoto() {
        Intent intent = new Intent(BigImagePreDownloadActivity.this, ForwardFileActivity.class);
        Bundle bundle = new Bundle();
        // Any type other than 0 and 4 is sent as a group file, with the group id and rec id that
        // initIntent read for type 1.
        if (chatType != 0 && chatType != 4) {
            bundle.putString("group_id", groupId);
            bundle.putString("recid_group", recId);
        } else {
            bundle.putString("fileId", fileId);
        }
        bundle.putInt("file_type", chatType);
        bundle.putString("file_meta", meta_str);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void initDATA() {
        // The branch below decides the first UI state from two things: whether the local file
        // exists with the full size, and the stored status.
        tempName = "";
        if (chatType == 1) {
            tempName = recId + fileName;
            fileStatus = getFileStatus(userid, recId);
        } else {
            tempName = fileId + fileName;
            fileStatus = getFileStatus(userid, fileId);
        }
        // file is reused by showOriginalImage and startDownloadFile, so it must be set before any
        // bus event can arrive.
        file = new File(Environment.getExternalStorageDirectory().getPath() + "/Focus/inner/download/" + tempName);
        tvDownload.setVisibility(file.exists() ? View.GONE : View.VISIBLE);
        if (file.exists()) {
            // A full-length file counts as finished whatever the stored status says. For example,
            // 1,048,576 bytes on disk against a fileSize of 1,048,576 shows the original at once.
            if (file.length() == fileSize) {
                isCompleted = true;
                colorProgressBar.setVisibility(View.GONE);
                ivCancel.setVisibility(View.GONE);
                tvDownload.setVisibility(View.GONE);
                showOriginalImage();
            } else if (fileStatus == 2) {
                ispause = true;
                isCompleted = false;
                colorProgressBar.setVisibility(View.GONE);
                ivCancel.setVisibility(View.GONE);
                tvDownload.setVisibility(View.VISIBLE);
            } else if (fileStatus == 3) {
                ispause = true;
                isCompleted = false;
                colorProgressBar.setVisibility(View.GONE);
                tvDownload.setVisibility(View.VISIBLE);
                ivCancel.setVisibility(View.GONE);
            } else {
                colorProgressBar.setVisibility(View.GONE);
                ivCancel.setVisibility(View.GONE);
                tvDownload.setVisibility(View.VISIBLE);
            }
        } else {
            ispause = false;
            isCompleted = false;
            colorProgressBar.setVisibility(View.GONE);
            ivCancel.setVisibility(View.GONE);
            tvDownload.setVisibility(View.VISIBLE);
        }
        // The button label shows the original image size, formatted by ImageUtil from fileSize.
        tvDownload.setText("下载原图(" + ImageUtil.getImageSize(fileSize) + ")");

        // The subscription lives until onDestroy disposes it; each case below runs on whatever
        // thread MTRxBus emits on and touches views directly.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                if (messageModel == null) {
                    return;
                }
                switch (messageModel.getType()) {
                    // download progress
                    case HandlerMsg.WHAT_DOWNLOAD_PROCESS:
                        // The progress event carries the file id inside its status info, and
                        // events for other downloads are ignored.
                        if (!fileRecId.equals(messageModel.getStatusInfo().getFileId())) {
                            return;
                        }
                        // Percent is bytes read over the total. For example, 512,000 of 2,048,000
                        // gives 0.25 × 100 = 25; a fileSize of 0 gives Infinity or NaN, which the
                        // int cast turns into Integer.MAX_VALUE or 0.
                        int present = (int) ((double) messageModel.getStatusInfo().getHasReadLength() / (double) fileSize * 100);
                        colorProgressBar.setProgressCurrent(present);
                        break;
                    // download failed
                    case HandlerMsg.WHAT_DOWNLOAD_FAIL:
                        // Failure and network error events are not checked against fileRecId here;
                        // both go through pauseDownloadFile so the button comes back.
                        ToastUtil.showOkToast(BigImagePreDownloadActivity.this, "下载失败，请稍后重试");
                        pauseDownloadFile();
                        break;
                    case HandlerMsg.WHAT_DOWNLOAD_PAUSED:
                        // The database is written as "2" only in the paused event, not in
                        // pauseDownloadFile; a finished file keeps its "1".
                        if (chatType == 1) {
                            if (!isCompleted) {
                                MTCoreData.getDefault().updateGroupFileStatus(MTCoreData.getDefault().getUserid(), recId, "2");
                                fileStatusInfo = new FileStatusInfo(recId, "2", true);
                            }
                        } else {
                            if (!isCompleted) {
                                MTCoreData.getDefault().updatePersonFileStatus(userid, fileId, fileMsgId, "2");
                                fileStatusInfo = new FileStatusInfo(fileId, "2", false);
                            }
                        }
                        break;
                    case HandlerMsg.WHAT_DOWNLOAD_NET_ERROR:
                        ToastUtil.showOkToast(BigImagePreDownloadActivity.this, R.string.network_not_available);
                        pauseDownloadFile();
                        break;
                    // download finished
                    case HandlerMsg.WHAT_DOWNLOAD_SUCCESS:
                        // The success event carries the key in getParam, not in the status info as
                        // progress does.
                        if (!fileRecId.equals(messageModel.getParam())) {
                            return;
                        }
                        if (chatType == 1) {
                            // Marks the file finished, then swaps the preview for the downloaded
                            // file.
                            MTCoreData.getDefault().updateGroupFileStatus(MTCoreData.getDefault().getUserid(), recId, "1");
                        } else {
                            MTCoreData.getDefault().updatePersonFileStatus(userid, fileId, fileMsgId, "1");
                        }
                        isCompleted = true;
                        colorProgressBar.setVisibility(View.GONE);
                        ivCancel.setVisibility(View.GONE);
                        showOriginalImage();
                        break;
                    case HandlerMsg.WHAT_GROUP_STOP: {
                        // Cases 116 to 120 map to a group operation code. onEventMainThread
                        // pauses the download and shows a dialog only if that group is the one
                        // this file belongs to.
                        Group group = new Group();
                        group.setGroupId(messageModel.getParam());
                        onEventMainThread(new GroupOperationEvent(GroupOperationEvent.SELF_DISABLE_GROUP, group));
                        break;
                    }
                    case HandlerMsg.WHAT_GROUP_DELETE_USER: {
                        Group group = new Group();
                        group.setGroupId(messageModel.getParam());
                        onEventMainThread(new GroupOperationEvent(GroupOperationEvent.KICK_OUT_GROUP, group));
                        break;
                    }
                    case HandlerMsg.WHAT_GROUP_EXIT:
                    case HandlerMsg.WHAT_USER_QUIT: {
                        Group group = new Group();
                        group.setGroupId(messageModel.getParam());
                        onEventMainThread(new GroupOperationEvent(GroupOperationEvent.SELF_EXIT_GROUP, group));
                        break;
                    }
                    case HandlerMsg.WHAT_OTHER_DISABLE_GROUP: {
                        Group group = new Group();
                        group.setGroupId(messageModel.getParam());
                        onEventMainThread(new GroupOperationEvent(GroupOperationEvent.OTHER_DISABLE_GROUP, group));
                        break;
                    }
                    // Being kicked out of the session only pauses the download; no dialog is
                    // shown.
                    case HandlerMsg.WHAT_USER_KITOUT:
                        pauseDownloadFile();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pausing on destroy stops the manager's download for this key, and disposing the
        // subscription stops events from reaching released views.
        pauseDownloadFile();
        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies to every exit, including a tap on the image, and gives a fade-out with no enter
        // animation.
        overridePendingTransition(0, R.anim.activity_fade_out);
    }

    private void showOriginalImage() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the bounds are decoded, so no bitmap memory is allocated; a file that cannot be
        // decoded leaves outWidth and outHeight at -1, and the corrupt-image toast is shown.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        if ((opts.outWidth == -1) || (opts.outHeight == -1)) {
            ToastUtil.showOkToast(this, "图片已损坏");
            return;
        }
        int maxNumOfPixels = Math.max(opts.outWidth, opts.outHeight);
        int minSideLenth = Math.min(opts.outWidth, opts.outHeight);
        // This is the aspect ratio rounded up, not a real decode sample size. For example,
        // 1000×5000 gives ceil(5000/1000) = 5; 3000×800 gives ceil(3.75) = 4.
        int sampleSize = (int) Math.ceil((float) maxNumOfPixels / (float) minSideLenth);
        // very long images are shown tiled in the subsampling view
        if (sampleSize >= 4 && maxNumOfPixels >= 2048 && !fileExt.equals("bmp") && !fileExt.equals("gif")) {
            photoView.setVisibility(View.GONE);
            scaleImageView.setVisibility(View.VISIBLE);
            scaleImageView.setDoubleTapZoomScale(1);
            ImageSource imageSource = ImageSource.uri(file.getAbsolutePath());
            // A landscape image gets scale 0 and any other image gets scale 1, both centred at (0,
            // 0) with no rotation.
            float defaultScale = opts.outWidth > opts.outHeight ? 0 : 1;
            ImageViewState imageViewState = new ImageViewState(defaultScale, new PointF(0, 0), 0);
            scaleImageView.setImage(imageSource, imageViewState);
        } else {
            scaleImageView.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            // Images that are not long enough stay in the PhotoView, which Glide loads from the
            // local file in place of the preview.
            Glide.with(this).load(file.getAbsoluteFile()).into(photoView);
        }
    }

    private void onEventMainThread(GroupOperationEvent event) {
        if (event == null) {
            return;
        }
        if (groupId != null && groupId.equals(event.getGroup().getGroupId())) {
            if (chatType == 0 || chatType == 4) {
                return;
            }
            // The download is paused before the dialog appears, so no progress events arrive while
            // the user is sent away.
            pauseDownloadFile();
            switch (event.getEventCode()) {
                case GroupOperationEvent.SELF_DISABLE_GROUP:
                    showExitGroupDialog(event.getEventCode(), getString(R.string.you_disable_group));
                    break;
                case GroupOperationEvent.KICK_OUT_GROUP:
                    showExitGroupDialog(event.getEventCode(), getString(R.string.member_be_delete_from_group));
                    break;
                case GroupOperationEvent.SELF_EXIT_GROUP:
                    showExitGroupDialog(event.getEventCode(), getString(R.string.self_exit_from_group));
                    break;
                case GroupOperationEvent.OTHER_DISABLE_GROUP:
                    showExitGroupDialog(event.getEventCode(), getString(R.string.group_been_disable));
                    break;
                default:
                    break;
            }

        }
    }

    private void showExitGroupDialog(int code, String msg) {
        dialog = new TMAlertDialog(this, msg, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        // Back key, outside taps and cancel are all blocked, so the single button is the only way
        // out of the dialog.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for the first back press consumes it, so the dialog does not
                // close on back.
                return (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setSingleBtnText(getString(R.string.sure));
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void singleOk(String goIndex, int type) {
                //返回主页
                Intent intent = new Intent(BigImagePreDownloadActivity.this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP goes back to the existing MainActivity and closes the
                // activities above it, including this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // Tells MainActivity to switch to tab 0.
                EventBus.getDefault().post(new MainTabEvent(0, ""));
            }

            @Override
            public void clickOk(String goRateString, int rate) {
            }

            @Override
            public void clickCancel(int rate) {
            }
        });
    }

    @Override
    public int getLayoutId() {
        // The ids found in initView must exist in this layout.
        return R.layout.activity_big_image_predownload;
    }

    private void startDownloadFile() {
        // The status "3" is written to the database before the manager starts, so other screens
        // that read it see the download as in progress.
        if (chatType == 1) {
            MTCoreData.getDefault().updateGroupFileStatus(MTCoreData.getDefault().getUserid(), recId, "3");
            fileStatusInfo = new FileStatusInfo(recId, "3", true);
            // Group downloads are keyed by recId with an empty message id; person downloads are
            // keyed by fileId with fileMsgId.
            DownLoadManager.getInstance().startDownLoad(downLoadUrl, fileName, recId, fileSize, "");
        } else {
            MTCoreData.getDefault().updatePersonFileStatus(MTCoreData.getDefault().getUserid(), fileId, fileMsgId, "3");
            fileStatusInfo = new FileStatusInfo(fileId, "3", false);
            DownLoadManager.getInstance().startDownLoad(downLoadUrl, fileName, fileId, fileSize, fileMsgId);
        }
        // The new status is posted on BizRxBus so other screens can refresh this file's state.
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(fileStatusInfo.getFileId(),
                604)));
        tvDownload.setVisibility(View.GONE);
        colorProgressBar.setVisibility(View.VISIBLE);
        // Resumes the bar from the partial file's size. For example, 300 KB on disk of a 1200 KB
        // file starts at 25.
        if (file != null) {
            int present = (int) (file.length() / ((float) fileSize) * 100);
            colorProgressBar.setProgressCurrent(present);
        }
        ivCancel.setVisibility(View.VISIBLE);
    }

    private void pauseDownloadFile() {
        // The UI goes back to the download button first, so the screen reverts even if nothing was
        // downloading.
        tvDownload.setVisibility(View.VISIBLE);
        colorProgressBar.setVisibility(View.GONE);
        ivCancel.setVisibility(View.GONE);
        if (chatType == 1) {
            DownLoadManager.getInstance().pauseDownLoad(recId);
            // A finished file keeps its previous status info, and the post below sends that id
            // again.
            if (!isCompleted) {
                fileStatusInfo = new FileStatusInfo(recId, "2", true);
            }
        } else {
            DownLoadManager.getInstance().pauseDownLoad(fileId);
            if (!isCompleted) {
                fileStatusInfo = new FileStatusInfo(fileId, "2", false);
            }
        }
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(fileStatusInfo.getFileId(),
                604)));
        ispause = true;
    }

    public boolean isFileDelete() {
        // Only type 1 can report true: the group record is queried again, and a missing record
        // counts as deleted; this also replaces groupFileInfo.
        boolean isFileDelete = false;
        if (chatType == 4) {
            isFileDelete = false;
        } else if (chatType == 0) {
            isFileDelete = false;
        } else if (chatType == 1) {
            groupFileInfo = MTCoreData.getDefault().findGroupFileByFildId(userid, groupId, recId);
            isFileDelete = GeneralUtils.isNotNull(groupFileInfo) ? false : true;
        }
        return isFileDelete;
    }

    /**
     * The parameter is the download key (recId or fileId), not always the person file id.
     */
    private int getFileStatus(String userid, String fileId) {
        if (chatType == 1) {
            // First the database is queried again; if that finds nothing, the record from
            // initIntent is used; if that is missing too, the current field is returned, which is
            // 0 on the first call from initDATA.
            GroupFileInfo findGroupFileByFildId = MTCoreData.getDefault().findGroupFileByFildId(userid, groupId, fileId);
            if (GeneralUtils.isNotNull(findGroupFileByFildId)) {
                return Integer.parseInt(findGroupFileByFildId.getFileStatus());
            } else if (GeneralUtils.isNotNull(groupFileInfo)) {
                return Integer.parseInt(groupFileInfo.getFileStatus());
            }
            return fileStatus;
        } else {
            // Person files use the same fallback order as initIntent: message id and file id
            // first, then file id alone, then the record loaded at start.
            FileInfo findFileInfoByFildId = MTCoreData.getDefault().findFileInfoByFildIdAndSvrMsgId(userid, fileId, fileMsgId);
            if (GeneralUtils.isNotNull(findFileInfoByFildId)) {
                return Integer.parseInt(findFileInfoByFildId.getFileStatus());
            } else {
                findFileInfoByFildId = MTCoreData.getDefault().findFileInfoByFildId(userid, fileId);
                if (GeneralUtils.isNotNull(findFileInfoByFildId)) {
                    return Integer.parseInt(findFileInfoByFildId.getFileStatus());
                } else {
                    return Integer.parseInt(fileInfo.getFileStatus());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cancel icon pauses the download and does not delete the partial file, so a later
            // download resumes from its length.
            case R.id.iv_download_cancel: {
                pauseDownloadFile();
            }
            break;
            case R.id.tv_file_image_download: {
                // Without a network the download is not started; the click is tracked before the
                // early return, so each path tracks exactly once.
                if (!NetworkUtil.isNetworkConnected(this)) {
                    ToastUtil.showOkToast(this, R.string.network_not_available);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                startDownloadFile();
            }
            break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
