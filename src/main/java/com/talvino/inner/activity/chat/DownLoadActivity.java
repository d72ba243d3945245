/*
 * Shows one chat or group file, downloads it to external storage, tracks its progress, and opens
 * or previews it once it is complete. initData looks up the file record in MTCoreData according to
 * the intent's file_type: 1 uses the group-file store, while 0 and 4 use the other store. It then
 * builds the local path from the record key plus the file name, restores the screen from the
 * stored status code, subscribes to MTRxBus events and may start a download on its own.
 * startDownloadFile and pauseDownloadFile drive DownLoadManager and write status codes back to
 * MTCoreData, while bus events for progress, pause, success and failure update the screen.
 * Network-change callbacks pause and resume through a Handler with delayed messages, and group
 * membership events end in a blocking dialog that returns to the main screen.
 */
package com.talvino.inner.activity.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennoza.tm.tminner.android.pojo.FileStatusInfo;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.activity.main.setting.PreFileImageShowActivity;
import com.talvino.inner.bean.event.GroupOperationEvent;
import com.talvino.inner.bean.event.MainTabEvent;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.download.DownLoadManager;
import com.talvino.inner.impl.NetworkChangeCallback;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.NetWorkBroadcastReceiver;
import com.talvino.inner.util.OpenFilesUtil;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.Utils;
import com.talvino.inner.view.MyProgressView;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.dialog.TMSelectListDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import de.greenrobot.event.EventBus;

import greendao.gen.FileInfo;
import greendao.gen.Group;
import greendao.gen.GroupFileInfo;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * Serves as the click listener for its own views and as the NetworkChangeCallback of the receiver
 * registered in onCreate, so both paths reach the same start and pause methods and share the same
 * flags.
 */
public class DownLoadActivity extends NewBaseActivity implements View.OnClickListener, NetworkChangeCallback {
    //下载地址
    private String downLoadUrl = "";
    private String fileName = "";
    /**
     * Expected total size in bytes, taken from the stored record. It divides every percentage
     * here, and the local file must have exactly this length to count as downloaded. It stays 0
     * when no record is found.
     */
    private long fileSize = 0;
    /**
     * For file types 0 and 4 this is both the download key and the local file-name prefix. For
     * group files it is read from the record and used only to build a fallback download URL.
     */
    private String fileId = "";

    /**
     * Record id of a group file. When chat_type is 1 it is the download key, the status key and
     * the local file-name prefix.
     */
    private String recId;
    private String userId;
    /**
     * Passed on unchanged to the text reader, the forward screen and the completion sync request.
     */
    private String meta_str;

    private TextView fileNameTv, processTv, online_preview;
    private Button otherStart, clickPriviewBtn;
    private Button startDownload;
    private ImageView downLoadStateIv;
    private MyProgressView progressBarView;
    private ImageView fileIcon;
    private LinearLayout progressbar_lin;

    /**
     * Decides what a tap on lin_pause does: true starts the download and false pauses it. It
     * starts as true, so the first tap starts.
     */
    private boolean isPaused = true;

    /**
     * Local target file, built once in initData. Every existence and length check on this screen
     * reads it.
     */
    private File file;

    private String preUrl = "";
    private TMActionBar mHeader;
    private GroupFileInfo groupFileInfo;
    private FileInfo fileInfo;
    private int chat_type;
    private TMAlertDialog dialog;
    /**
     * Last status snapshot, posted on BizRxBus by startDownloadFile and pauseDownloadFile. It is
     * replaced when a download starts and when a download pauses before completion.
     */
    private FileStatusInfo fileStatusInfo = null;
    /**
     * Set by handler message 3, thirty seconds after the latest non-zero network callback. Once it
     * is set, a callback with value 0 no longer resumes the download.
     */
    private boolean isTimeOut = false;
    /**
     * Stays true until the first non-zero network callback. That first call schedules a delayed
     * pause instead of pausing at once, and callbacks with value 0 are ignored while it is still
     * true.
     */
    private boolean isFirst = true;
    private long tempCurrentTime = 0;
    /**
     * Set when the local file matches the stored size or when a success event arrives. It blocks
     * status downgrades to paused and enables the online_preview tap.
     */
    private boolean isCompleted;//下载完成


    /**
     * True from startDownloadFile until a success event. It gates the delayed pause of message 5
     * and the resume on a callback with value 0.
     */
    private boolean isAlreadyDownload = false;
    /**
     * Read once in initData from the store. The codes are stored as the strings "1", "2" and "3".
     */
    private int fileStatus;//0 未开始，1完成，2暂停，3下载中
    private LinearLayout lin_pause;
    private String group_id = "";
    private TMSelectListDialog mListSelector;
    /**
     * Entries of the header menu. Index 0 is forward, and index 1 (open with another app) is
     * appended only when the file is complete, so positions match the cases in rightBtnClick.
     */
    private List<String> menuList = new ArrayList<>();
    private String file_msg_id = "";
    private String send_chat_id = "";
    /**
     * Key that bus events must carry to concern this screen: recId for group files, fileId
     * otherwise.
     */
    private String fileRecId;
    /**
     * Subscription to MTRxBus made in initData. It is disposed in onDestroy.
     */
    private Disposable subscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before initData runs. Broadcasts registered this way are
        // delivered on the main thread, so callbacks come after onCreate returns and see the state
        // that initData set.
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver = new NetWorkBroadcastReceiver(this), filter);
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_down_load;
    }

    @Override
    public void initViews(Context context, View view) {
        // Binds every view that initData later reads. The state icon stays hidden until a stored
        // status or a started download shows it.
        super.initViews(context, view);
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        downLoadStateIv = (ImageView) findViewById(R.id.resumeandpause);
        downLoadStateIv.setVisibility(View.GONE);
        processTv = (TextView) findViewById(R.id.down_process);
        progressBarView = (MyProgressView) findViewById(R.id.progressbar);
        fileIcon = (ImageView) findViewById(R.id.file_icon);
        fileNameTv = (TextView) findViewById(R.id.file_name);
        otherStart = (Button) findViewById(R.id.others_start);
        clickPriviewBtn = (Button) findViewById(R.id.click_preview);
        startDownload = (Button) findViewById(R.id.start_download);
        startDownload.setOnClickListener(this);
        otherStart.setOnClickListener(this);
        clickPriviewBtn.setOnClickListener(this);
        online_preview = (TextView) findViewById(R.id.online_preview);
        online_preview.setOnClickListener(this);
        progressbar_lin = (LinearLayout)this.findViewById(R.id.progressbar_lin) ;
        lin_pause = (LinearLayout)this.findViewById(R.id.lin_pause) ;
        lin_pause.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The whole setup runs once from onCreate: record lookup, path, initial screen, bus
        // subscription and a possible automatic start.
        mHeader.setTMActionBarListener(this);
        mHeader.setMiddleEllipsize();
        // Forward is always the first menu entry (index 0).
        menuList.add(getString(R.string.file_forward));
        userId = MTCoreData.getDefault().getUserid();
        MTCoreData.getDefault().getCurrentAccount();
        fileStatusInfo = new FileStatusInfo();
        // Without extras every id stays empty or null and chat_type stays 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            meta_str = extras.getString("file_meta");
            chat_type = extras.getInt("file_type");
            // Also reads the sender's chat id, which is used after success to send a completion
            // sync for this file.
            if (chat_type == 0) {
                fileId = extras.getString("fileId");
                file_msg_id = extras.getString("file_msg_id", "");
                send_chat_id = extras.getString("chat_id_key", "");
                fileRecId = fileId;
                // Looks up the exact record by file id and server message id first, then falls
                // back to a lookup by file id alone.
                fileInfo = MTCoreData.getDefault().findFileInfoByFildIdAndSvrMsgId(userId,fileId,file_msg_id);
                if(GeneralUtils.isNotNull(fileInfo)){
                    fileName = fileInfo.getFileName();
                    fileSize = fileInfo.getFileSize();
                    // The download and preview URLs for these types are always built from the file
                    // id and name. They are never taken from the record.
                    downLoadUrl = APPConfiguration.getServerDownLoadUrl(fileId, fileName);
                    preUrl = APPConfiguration.getServerPreviewUrl(fileId, "talvino", fileName);
                }else {
                    fileInfo = MTCoreData.getDefault().findFileInfoByFildId(userId,fileId);
                    if (GeneralUtils.isNotNull(fileInfo)){
                        fileName = fileInfo.getFileName();
                        fileSize = fileInfo.getFileSize();
                        downLoadUrl = APPConfiguration.getServerDownLoadUrl(fileId, fileName);
                        preUrl = APPConfiguration.getServerPreviewUrl(fileId, "talvino", fileName);
                    }
                }
            } else if (chat_type == 1) {
                // Group files are looked up by group id and record id. The record supplies its own
                // download and preview URLs.
                recId = extras.getString("recid_group");
                fileRecId = recId;
                group_id = extras.getString("group_id");
                groupFileInfo = MTCoreData.getDefault().findGroupFileByFildId(userId,group_id,recId);
                if(GeneralUtils.isNotNull(groupFileInfo)){
                    downLoadUrl = groupFileInfo.getDownloadUrl();
                    fileName = groupFileInfo.getFileName();
                    fileSize = groupFileInfo.getFileSize();
                    fileId = groupFileInfo.getFileId();
                    this.preUrl = groupFileInfo.getPreviewUrl();
                    // The download URL is built from the file id and name only when the group
                    // record has none. The preview URL is never rebuilt.
                    if(GeneralUtils.isNullOrEmpty(downLoadUrl))
                        downLoadUrl = APPConfiguration.getServerDownLoadUrl(fileId, fileName);
                }
            } else if (chat_type == 4) {
                // Same lookup as type 0, but chat_id_key is not read. send_chat_id therefore stays
                // empty and the completion sync is skipped.
                fileId = extras.getString("fileId");
                file_msg_id = extras.getString("file_msg_id", "");
                fileRecId = fileId;
                fileInfo = MTCoreData.getDefault().findFileInfoByFildIdAndSvrMsgId(userId,fileId,file_msg_id);
                if(GeneralUtils.isNotNull(fileInfo)){
                    fileName = fileInfo.getFileName();
                    fileSize = fileInfo.getFileSize();
                    downLoadUrl = APPConfiguration.getServerDownLoadUrl(fileId, fileName);
                    preUrl = APPConfiguration.getServerPreviewUrl(fileId, "talvino", fileName);
                }else {
                    fileInfo = MTCoreData.getDefault().findFileInfoByFildId(userId,fileId);
                    if (GeneralUtils.isNotNull(fileInfo)){
                        fileName = fileInfo.getFileName();
                        fileSize = fileInfo.getFileSize();
                        downLoadUrl = APPConfiguration.getServerDownLoadUrl(fileId, fileName);
                        preUrl = APPConfiguration.getServerPreviewUrl(fileId, "talvino", fileName);
                    }
                }
            }//服务器下载和群下载的处理方式不一样

        }
        String nameFile;
        if (chat_type == 1) {
            // The local name is key plus file name; for example, fileId "a1" and "doc.txt" give
            // "a1doc.txt". saveFileName builds the same name.
            nameFile = recId + fileName;
            fileStatus = getFileStatus(userId,recId);
        } else {
            nameFile = fileId + fileName;
            fileStatus = getFileStatus(userId,fileId);
        }
        // Every download target sits in one fixed folder under the external storage root.
        file = new File(Environment.getExternalStorageDirectory().getPath() + "/Focus/inner/download/" + nameFile);
        if (file.exists()) {

            // A file counts as complete only with status 1 and a length equal to fileSize. A
            // status-1 file of another length keeps the start button and is not auto-downloaded
            // (see the check near the end).
            if (fileStatus == 1 && file.length() == fileSize) {
                isCompleted = true;
                //修改页面显示
                //进度条隐藏
                hideProgress();
                //打开另外的程序显示
                menuList.add(getString(R.string.other_open));
                // Auto-opening applies only to the types isWifiDownload accepts (images and small
                // text files). The screen then finishes, so the user lands directly in the viewer.
                if( isWifiDownload(fileName)){
                    //非wifi下都不自动打开
                    if(Utils.getFileExt(fileName).equals("txt")){
                        // The text reader receives the relative saved name, not the full path,
                        // plus the identifiers it needs for its own menu.
                        Intent in = new Intent(this, TxtReadActivity.class);
                        in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        in.putExtra("filename",saveFileName());
                        in.putExtra("titlename", fileName);
                        in.putExtra("isOfficail",false);

                        if(chat_type != 1){
                            in.putExtra("file_type",chat_type);
                            in.putExtra("fileId",fileId);
                            in.putExtra("file_meta",meta_str);
                        }else {
                            // Group files pass the group and record ids instead of fileId.
                            in.putExtra("group_id", group_id);

                            in.putExtra("recid_group", recId);
                            in.putExtra("file_type",chat_type);
                            in.putExtra("file_meta",meta_str);
                        }


                        startActivity(in);
                        //用自定义动画
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }else{
                        startPhotoActivity();
                    }

                    finish();
                }
                clickPriviewBtn.setVisibility(View.GONE);
            } else if (fileStatus == 2) {  //暂停
                // Paused: shows partial progress from the bytes already on disk and the pause
                // label. The start button is hidden because lin_pause resumes.
                isPaused = true;
                isCompleted = false;
                progressbar_lin.setVisibility(View.VISIBLE);
                downLoadStateIv.setVisibility(View.VISIBLE);
                downLoadStateIv.setImageResource(R.drawable.download);
                processTv.setVisibility(View.VISIBLE);
                startDownload.setVisibility(View.GONE);
                progressBarView.setProgress(getProgress(file.length(), fileSize));
                progressBarView.setIndicatorPos();
                processTv.setText(R.string.pause_download);

            } else if (fileStatus == 3) {//下载中
                // Already downloading: shows progress from the current file length. The final
                // block does not start a second download in this state.
                isPaused = false;
                isCompleted = false;
                progressbar_lin.setVisibility(View.VISIBLE);
                downLoadStateIv.setVisibility(View.VISIBLE);
                processTv.setVisibility(View.VISIBLE);
                startDownload.setVisibility(View.GONE);
                progressBarView.setProgress(getProgress(file.length(), fileSize));
                processTv.setText(getDowningText(file.length(), fileSize));
                progressBarView.setIndicatorPos();
            }
        }
        //更新页面数据
        fileNameTv.setText(fileName);
        mHeader.setActionTextTitle(fileName);
        mHeader.setActionRightVisible(View.VISIBLE);
        mHeader.setActionRightDrawable(R.drawable.more);
        fileIcon.setImageDrawable(Utils.fileTypeDrawable(this, fileName));

         // Events of every type arrive here. Progress, pause and success events are matched
         // against fileRecId, while group and failure events are not filtered by file.
         subscribe = MTRxBus.getDefault().tObservable(MessageModel.class)
                .subscribe(new Consumer<MessageModel>() {
                    @Override
                    public void accept(MessageModel messageModel) throws Exception {
                        if (messageModel == null) return;
                        switch (messageModel.getType()) {
                            case HandlerMsg.WHAT_DOWNLOAD_PROCESS:
                                // Progress events carry the key inside their status info. Pause
                                // and success events carry it in their param instead.
                                if (!fileRecId.equals(messageModel.getStatusInfo().getFileId())) {
                                    return;
                                }
                                FileStatusInfo statusInfo = messageModel.getStatusInfo();
                                // Percent of fileSize as an int. For example, 512000 of 2048000
                                // bytes gives 25.
                                int progressPersent = (int) ((double) statusInfo.getHasReadLength() / fileSize * 100);
                                processTv.setVisibility(View.VISIBLE);
                                progressBarView.setProgress(progressPersent);
                                progressBarView.setIndicatorPos();
                                processTv.setText(getDowningText(statusInfo.getHasReadLength(), fileSize));

                                break;
                            // A kick-out event pauses any running download of this screen.
                            case HandlerMsg.WHAT_USER_KITOUT:
                                pauseDownloadFile();
                                break;
                            case HandlerMsg.WHAT_DOWNLOAD_PAUSED:
                                if (!fileRecId.equals(messageModel.getParam())) {
                                    return;
                                }
                                // The paused status "2" is written only while the download is
                                // incomplete, so a late pause after success does not downgrade the
                                // stored status.
                                if (chat_type == 1) {
                                    if (!isCompleted) {
                                        MTCoreData.getDefault().updateGroupFileStatus(MTCoreData.getDefault().getUserid(),recId, "2");
                                        fileStatusInfo = new FileStatusInfo(recId, "2", true);
                                    }
                                } else {
                                    if (!isCompleted) {
                                        MTCoreData.getDefault().updatePersonFileStatus(userId,fileId,file_msg_id, "2");
                                        fileStatusInfo = new FileStatusInfo(fileId, "2", false);
                                    }
                                }
                                break;
                            case HandlerMsg.WHAT_DOWNLOAD_SUCCESS:
                                if (!fileRecId.equals(messageModel.getParam())) {
                                    return;
                                }
                                if (chat_type == 1) {
                                    // Success stores status "1" under the same key that
                                    // startDownloadFile marked with "3".
                                    MTCoreData.getDefault().updateGroupFileStatus(MTCoreData.getDefault().getUserid(),recId, "1");
                                } else {
                                    MTCoreData.getDefault().updatePersonFileStatus(userId,fileId,file_msg_id, "1");
                                    long ts = TimeHelper.getServerTimeStamp();
                                    // The completion sync is sent only for non-group files that
                                    // have a sender chat id differing from the current user id.
                                    if (GeneralUtils.isNotNullOrEmpty(send_chat_id) && !send_chat_id.equals(MTCoreData.getDefault().getUserid())) {
                                        ChatUtils.syncGetOfflineFileCompleteReq(send_chat_id, fileId, file_msg_id, meta_str, ts);
                                    }
                                }
                                isCompleted = true;
                                // Uses the same auto-open rule as initData. The text path finishes
                                // here, and startPhotoActivity finishes the screen itself.
                                if (isWifiDownload(fileName)) {
                                    if (Utils.getFileExt(fileName).equals("txt")) {
                                        Intent in = new Intent(DownLoadActivity.this, TxtReadActivity.class);
                                        in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        in.putExtra("filename", saveFileName());
                                        in.putExtra("titlename", fileName);
                                        in.putExtra("isOfficail", false);
                                        if (chat_type != 1) {
                                            in.putExtra("file_type", chat_type);
                                            in.putExtra("fileId", fileId);
                                            in.putExtra("file_meta", meta_str);
                                        } else {
                                            in.putExtra("group_id", group_id);

                                            in.putExtra("recid_group", recId);
                                            in.putExtra("file_type", chat_type);
                                            in.putExtra("file_meta", meta_str);
                                        }
                                        startActivity(in);
                                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                                        finish();
                                    } else {
                                        startPhotoActivity();
                                    }

                                }else {
                                    // When the file is not auto-opened, online_preview gets the
                                    // online-open text for previewable types and the plain
                                    // unsupported text otherwise.
                                    if(Utils.isSupportPre(fileName)){
                                        online_preview.setText(R.string.unsupport_open_online);
                                        Utils.changeTextViewMidColor(DownLoadActivity.this, online_preview, R.color.title_bule, 23, 27);
                                    }else {
                                        online_preview.setText(R.string.unsupport_open);
                                    }
                                }
                                //完成后隐藏2个按钮，显示打开文件按钮
                                clickPriviewBtn.setVisibility(View.GONE);
                                // Adds menu index 1, so the header menu can open the file with
                                // another app.
                                menuList.add(getString(R.string.other_open));
                                hideProgress();
                                // Clearing the flag stops later network callbacks and message 5
                                // from pausing or resuming a finished file.
                                isAlreadyDownload = false;
                                break;
                            case HandlerMsg.WHAT_DOWNLOAD_FAIL:
                                // Any failure event shows a timeout toast and then pauses, which
                                // leaves the start/pause control usable for a retry.
                                ToastUtil.showOkToast(DownLoadActivity.this,"下载超时，请稍后重试");
                                pauseDownloadFile();
                                break;
                            case HandlerMsg.WHAT_GROUP_DELETE_USER: {
                                // Each group event is rebuilt as a GroupOperationEvent with the
                                // param as group id and handed to onEventMainThread, which ignores
                                // other groups.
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
                            case HandlerMsg.WHAT_GROUP_STOP: {
                                Group group = new Group();
                                group.setGroupId(messageModel.getParam());
                                onEventMainThread(new GroupOperationEvent(GroupOperationEvent.SELF_DISABLE_GROUP, group));
                                break;
                            }
                            case HandlerMsg.WHAT_OTHER_DISABLE_GROUP: {
                                Group group = new Group();
                                group.setGroupId(messageModel.getParam());
                                onEventMainThread(new GroupOperationEvent(GroupOperationEvent.OTHER_DISABLE_GROUP, group));
                                break;
                            }
                            case HandlerMsg.WHAT_DOWNLOAD_NET_ERROR:
                                // The pause is deferred by 250 ms through message 5, which pauses
                                // only if a download was started on this screen.
                                handler.sendEmptyMessageDelayed(5, 250);
                                break;

                            default:
                                break;

                        }

                    }
                });

        // Previewable types show the online-open text once complete and the low-data preview hint
        // before that. Other types hide the preview button.
        if (Utils.isSupportPre(fileName)) {
            if (isCompleted) {
                online_preview.setText(R.string.unsupport_open_online);
                Utils.changeTextViewMidColor(DownLoadActivity.this, online_preview, R.color.title_bule, 23, 27);
            } else {
                online_preview.setText(R.string.less_data_priview);
            }
        } else {
            online_preview.setText(R.string.unsupport_preview_file);
            clickPriviewBtn.setVisibility(View.GONE);
        }

        // A complete file shows only the open button. Otherwise a download starts on its own only
        // on Wi-Fi, only for types isWifiDownload accepts, and not when a partial file is already
        // marked downloading.
        if (file.exists() && fileStatus == 1) {
            if (file.length() == fileSize) { //文件完全下载后
                startDownload.setVisibility(View.GONE);
                otherStart.setVisibility(View.VISIBLE);
            }
        } else {
            //自动下载，正在下载中的不重复开始
            if (SDKUtils.isWifi(this) && isWifiDownload(fileName)) {
                if (!(file.exists() && fileStatus == 3))
                    startDownloadFile();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The lin_pause tap toggles between start and pause according to isPaused.
        switch (v.getId()) {
            case R.id.lin_pause:
                if (isPaused) {
                    startDownloadFile();
                } else {
                    pauseDownloadFile();
                }
                break;
            case R.id.start_download: {
                if(!NetworkUtil.isNetworkConnected(this)){
                    showAlert(R.string.network_not_available);
                    // Early returns call the click-tracking helper themselves, because the call at
                    // the end of the method is skipped.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                startDownloadFile();
            }
            break;
            case R.id.click_preview:
                if (!NetworkUtil.isNetworkConnected(this)) {
                    showAlert(R.string.network_not_available);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // A deleted group file shows the blocking dialog instead of a preview.
                if (isFileDelete()) {
                    showFileDeleteDialog(getResources().getString(R.string.delete_file_msg));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                previewData();
                break;
            case R.id.online_preview:
                // Before completion, a tap on this text does nothing.
                if (isCompleted) {
                    if (!NetworkUtil.isNetworkConnected(this)) {
                        showAlert(R.string.network_not_available);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (isFileDelete()) {
                        showFileDeleteDialog(getResources().getString(R.string.delete_file_msg));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    previewData();
                }
                break;
            case R.id.others_start:
                // Opens the file with an external app chosen by extension, and only when the local
                // file exists.
                if (file.exists()) {
                    OpenFilesUtil.openFile(this, file, Utils.getFileExt(fileName));
                }

                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void showAlert(int message) {
        // Delegates to the layer helper of the base activity, which shows the message as a toast.
        mLayerHelper.showToast(message);
    }

    private void hideProgress() {
        // Switches to the finished layout: progress hidden, start hidden, open button shown.
        progressbar_lin.setVisibility(View.GONE);
        processTv.setVisibility(View.GONE);
        downLoadStateIv.setVisibility(View.GONE);
        startDownload.setVisibility(View.GONE);
        otherStart.setVisibility(View.VISIBLE);
        // APK files get a fixed open label, and the preview text is hidden with INVISIBLE, which
        // keeps its space in the layout.
        if (Utils.getFileExt(fileName).equals("apk")) {
            otherStart.setText("打开");
            online_preview.setVisibility(View.INVISIBLE);
        }
        otherStart.setOnClickListener(this);

    }

    /**
     * Re-reads the stored status code for a key. Group files are looked up by group id, falling
     * back to the record loaded earlier and then to 0. Other files use the same two-step lookup as
     * initData, then fileInfo. The code is parsed with parseInt, so a non-numeric stored string
     * throws NumberFormatException.
     */
    private int getFileStatus(String userId,String fileID) {
        if (chat_type == 1) {
            GroupFileInfo gfiTemp = MTCoreData.getDefault().findGroupFileByFildId(userId, group_id, fileID);
            if(GeneralUtils.isNotNull(gfiTemp))
                return Integer.parseInt(gfiTemp.getFileStatus());
            return groupFileInfo != null ? Integer.parseInt(groupFileInfo.getFileStatus()) : 0;
        }else{
            FileInfo fiTemp = MTCoreData.getDefault().findFileInfoByFildIdAndSvrMsgId(userId,fileID,file_msg_id);
            if(GeneralUtils.isNotNull(fiTemp))
                return Integer.parseInt(fiTemp.getFileStatus());
            fiTemp = MTCoreData.getDefault().findFileInfoByFildId(userId,fileID);
            if(GeneralUtils.isNotNull(fiTemp))
                return Integer.parseInt(fiTemp.getFileStatus());
        }
        return Integer.parseInt(fileInfo.getFileStatus());
    }

    private int getProgress(long fileCurrentSize, long fileTotalSize) {
        // Divides by the fileSize field; for example, 1000 of 4000 bytes gives 25. With fileSize
        // 0, a current size of 0 gives NaN, which casts to 0, and a positive size gives Infinity,
        // which casts to Integer.MAX_VALUE.
        return (int) (((double) fileCurrentSize / fileSize) * 100);
    }

    private String getDowningText(long fileCurrentSize, long fileTotalSize) {
        // Builds the downloading label followed by "(current/total)". Both sizes are formatted by
        // Utils.FormetFileSize.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getString(R.string.downloading)).append("(").append(Utils.FormetFileSize(fileCurrentSize))
                .append("/").append(Utils.FormetFileSize(fileTotalSize)).append(")");
        return stringBuilder.toString();
    }

    private void previewData() {
        //加载图片预览界面
        boolean isPhoto = Utils.isPicFile(fileName);
        if (chat_type == 0 || chat_type == 4) {
            if (isPhoto) {
                Intent intent = new Intent(DownLoadActivity.this, PreFileImageShowActivity.class);
                ArrayList<String> url = new ArrayList<String>();
                url.add(downLoadUrl);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("pre_photo", url);
                bundle.putInt("index", 0);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                getPreviewUrl();
            }
        } else if (chat_type == 1) {
            // Group images use the record's preview URL. Other group files go straight to
            // PreviewActivity with the viewer prefix and preUrl, without any fetch.
            if (isPhoto) {
                Intent intent = new Intent(this, PreFileImageShowActivity.class);
                ArrayList<String> url = new ArrayList<String>();
                url.add(preUrl);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("pre_photo", url);
                bundle.putInt("index", 0);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            } else {
                Intent intent = new Intent(this, PreviewActivity.class);
                intent.putExtra("preview_url", "http://ow365.cn/?i=APP_ID&furl=" + preUrl);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        }
    }

    private void getPreviewUrl() {
        // Sends an asynchronous GET to preUrl. OkHttp runs both callbacks on its worker thread,
        // and each of them opens PreviewActivity.
        String urlStr = preUrl;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(urlStr).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the record's preview URL itself is passed to the viewer prefix.
                Intent intent = new Intent(DownLoadActivity.this, PreviewActivity.class);
                intent.putExtra("preview_url", "http://ow365.cn/?i=APP_ID&furl=" + preUrl);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is read first. Then a non-success code or
                // a body shorter than 3 characters is routed to onFailure.
                String result = response.body().string();
                if (!response.isSuccessful() || result.length() < 3) {
                    onFailure(call, new IOException("preview response " + response.code()));
                    return;
                }
                // Drops the first character and the last two; for example, a 10-character body
                // keeps indices 1 to 7. A 3-character body yields an empty string.
                String url = result.substring(1, result.length() - 2);


                Intent intent = new Intent(DownLoadActivity.this, PreviewActivity.class);
                intent.putExtra("preview_url", "http://ow365.cn/?i=APP_ID&furl=" + url);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
    }

    private boolean isWifiDownload(String fileName) {
        // Accepts only the lowercase extensions bmp, gif, jpg, jpeg, png and txt, exactly as
        // Utils.getFileExt returns them.
        if (Utils.getFileExt(fileName).equals("bmp") || Utils.getFileExt(fileName).equals("gif") || Utils.getFileExt(fileName).equals("jpg")
                || Utils.getFileExt(fileName).equals("jpeg") || Utils.getFileExt(fileName).equals("png") || Utils.getFileExt(fileName).equals("txt")) {
            // Text files larger than 2097152 bytes are excluded. For example, a txt of 3000000
            // bytes gives false, a png of any size gives true and a pdf gives false.
            if (Utils.getFileExt(fileName).equals("txt") && fileSize > 1024 * 2 * 1024) { //TXT文件如果2M以上就不自动下载
                return false;
            }
            return true;
        }
        return false;
    }

    private void startDownloadFile() {
        // The deletion check comes first, so a deleted group file is never marked as downloading
        // in the store.
        if (isFileDelete()) {
            showFileDeleteDialog(getResources().getString(R.string.delete_file_msg));
            return;
        }
        isAlreadyDownload = true;
        isPaused = false;
        if (chat_type == 1) {
            // The stored status becomes "3" before the transfer starts, so reopening the screen
            // sees the file as downloading.
            MTCoreData.getDefault().updateGroupFileStatus(MTCoreData.getDefault().getUserid(),recId, "3");
            fileStatusInfo = new FileStatusInfo(recId, "3", true);
        } else {
            MTCoreData.getDefault().updatePersonFileStatus(MTCoreData.getDefault().getUserid(),fileId,file_msg_id, "3");
            fileStatusInfo = new FileStatusInfo(fileId, "3", false);
        }
        if (chat_type == 1) {
            // Group downloads are keyed by recId with an empty message id. Other downloads are
            // keyed by fileId together with the server message id.
            DownLoadManager.getInstance().startDownLoad(downLoadUrl, fileName, recId, fileSize, "");
        } else {
            DownLoadManager.getInstance().startDownLoad(downLoadUrl, fileName, fileId, fileSize, file_msg_id);
        }
        // Posts the status key with type 604 on BizRxBus. The snapshot just built supplies the
        // key.
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(fileStatusInfo.getFileId(), 604)));
        progressbar_lin.setVisibility(View.VISIBLE);
        downLoadStateIv.setImageResource(R.drawable.cancel_download);
        downLoadStateIv.setVisibility(View.VISIBLE);
        processTv.setVisibility(View.VISIBLE);
        // The size text is set only when a partial file exists. Otherwise the label stays
        // unchanged until the first progress event.
        if (file.exists()) {
            processTv.setText(getDowningText(file.length(), fileSize));
        }
        startDownload.setVisibility(View.GONE);

    }

    private void pauseDownloadFile() {
        // Pausing does not write the store itself. Status "2" is written when the
        // WHAT_DOWNLOAD_PAUSED event comes back.
        downLoadStateIv.setImageResource(R.drawable.download);
        processTv.setText(getString(R.string.pause_download));
        if (chat_type == 1) {
            DownLoadManager.getInstance().pauseDownLoad(recId);
            // After completion the snapshot keeps its previous value, and the call below still
            // posts it.
            if (!isCompleted)
                fileStatusInfo = new FileStatusInfo(recId, "2", true);
        } else {
            DownLoadManager.getInstance().pauseDownLoad(fileId);
            Log.e("fileId",fileId);
            if (!isCompleted)
                fileStatusInfo = new FileStatusInfo(fileId, "2", false);
        }
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(fileStatusInfo.getFileId(), 604)));
        // Set last, so the next lin_pause tap starts the download again.
        isPaused = true;
    }

    private void startPhotoActivity() {

        // Passes the local path to the image viewer and closes this screen.
        Intent intent1 = new Intent(DownLoadActivity.this, PreFileImageShowActivity.class);
        ArrayList<String> url = new ArrayList<String>();
        url.add(file.getPath());
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("pre_photo", url);
        bundle.putInt("index", 0);
        intent1.putExtras(bundle);
        startActivity(intent1);
        finish();
    }

    /**
     * Returns the relative file name inside the download folder, built from the same key-plus-name
     * rule as initData.
     */
    private String saveFileName() {
        if (chat_type == 1)
            return this.recId + this.fileName;

        return this.fileId + this.fileName;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver once and nulls it, so a second pass does not unregister it
        // again.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        subscribe.dispose(); subscribe = null;
        // Removes pending messages 3 and 5, so they cannot change flags or pause after the screen
        // is gone.
        handler.removeCallbacksAndMessages(null);
    }
    /**
     * Created with the default constructor, so it uses the looper of the thread that constructs
     * the activity, which is the main thread. Message 3 marks the time-out, and message 5 pauses
     * only if a download was started here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:

                    isTimeOut = true;
                    break;
                case 5:
                    if (isAlreadyDownload)
                        pauseDownloadFile();
                    break;
            }
        }
    };

    private NetWorkBroadcastReceiver receiver;


    /**
     * Reacts to each connectivity broadcast passed on by the receiver.
     */
    @Override
    public void onNetChange(int netMobile) {
        if (netMobile == 0) {
            // A value of 0 resumes only when the file is incomplete, the 30-second window has not
            // expired, a non-zero callback came before and a download was started on this screen.
            if (!isCompleted && !isTimeOut ) {
                if (isFirst) {
                    return;
                }
                if (isAlreadyDownload) {
                    startDownloadFile();
                }
            }
        } else {
            // Any later non-zero callback pauses at once.
            if (!isFirst)
                pauseDownloadFile();
            if (isFirst) {
                // The first non-zero callback defers the pause by 500 ms through message 5.
                // Removing earlier messages leaves only one pending.
                handler.removeMessages(5);
                handler.sendEmptyMessageDelayed(5, 500);
            }
            isFirst = false;
            handler.removeMessages(3);
            // Each non-zero callback restarts the 30-second timer. For example, callbacks at 0 s
            // and 10 s set isTimeOut at 40 s.
            handler.sendEmptyMessageDelayed(3, 30000);
        }
    }

    public boolean isFileDelete() {
        // Only group files can report deletion. Types 0 and 4, and any other type, return false.
        if (chat_type != 0 && chat_type != 4) {
            if (chat_type == 1) {
                // Also refreshes groupFileInfo with the current store record as a side effect.
                groupFileInfo = MTCoreData.getDefault().findGroupFileByFildId(userId,group_id, recId);
                if (!GeneralUtils.isNotNull(groupFileInfo)) {
                    return true;
                }
            }
        }
        return false;
    }

    //文件被删除后
    public void showFileDeleteDialog(String message) {
        // The dialog cannot be cancelled or dismissed by touching outside. Only its single button
        // closes it, and that also finishes this screen.
        dialog = new TMAlertDialog(DownLoadActivity.this, message, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the first back press. Repeated key events pass through, but the dialog
                // is not cancelable anyway.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setSingleBtnText(getString(R.string.sure));
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void clickOk(String ok, int msg) {

            }

            @Override
            public void singleOk(String ok, int msg) {
                DownLoadActivity.this.finish();
            }


            @Override
            public void clickCancel(int msg) {

            }
        });
    }
    public void onEventMainThread(GroupOperationEvent event) {
        // Ignores a null event. Otherwise it reads the event's group, so the group must be set, as
        // every caller in this class does.
        if (event == null) {
            return;
        }
        if (group_id.equals(event.getGroup().getGroupId())) {
            // Acts only for group files of the matching group. The download is paused before the
            // dialog, and codes other than the four below pause without any dialog.
            if (chat_type != 0  && chat_type != 4) {
                pauseDownloadFile();
                switch (event.getEventCode()) {
                    case GroupOperationEvent.SELF_DISABLE_GROUP://你被管理员禁用
                        showExitGroupDialog(event.getEventCode(), getString(R.string.you_disable_group));
                        break;
                    case GroupOperationEvent.SELF_EXIT_GROUP://自己退出
                        showExitGroupDialog(event.getEventCode(), getString(R.string.self_exit_from_group));
                        break;
                    case GroupOperationEvent.KICK_OUT_GROUP://管理员踢出
                        showExitGroupDialog(event.getEventCode(), getString(R.string.member_be_delete_from_group));
                        break;
                    case GroupOperationEvent.OTHER_DISABLE_GROUP://群被管理员删除
                        showExitGroupDialog(event.getEventCode(), getString(R.string.group_been_disable));
                        break;
                }
            }
        }
    }

    //不再是群成员或群不可用后
    public void showExitGroupDialog(final int EventCode, String message) {
        // Uses the same blocking dialog setup as the file-deleted dialog, but its button returns
        // to the main screen instead of only finishing.
        dialog = new TMAlertDialog(this, message, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setSingleBtnText(getString(R.string.sure));
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void clickOk(String ok, int msg) {

            }

            @Override
            public void singleOk(String ok, int msg) {
                Intent intent1 = new Intent(DownLoadActivity.this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes the
                // screens above it. The MainTabEvent then asks, through EventBus, for tab 0.
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
                EventBus.getDefault().post(new MainTabEvent(0, ""));
            }


            @Override
            public void clickCancel(int msg) {

            }
        });

    }

    @Override
    public void rightBtnClick() {
        // The dialog is built once from the menuList reference, so an entry appended later still
        // shows up. The listener is reattached on every tap.
        if (mListSelector == null) {
            mListSelector = new TMSelectListDialog(this, menuList);
        }
        mListSelector.setOnItemSelectedListener(new TMSelectListDialog.SFSelectListDialogItemSelected() {
            @Override
            public void onItemSelected(int tag) {
                switch (tag) {
                    case 0:
                        //转发
                        //文件被删除
                        if (isFileDelete()) {
                            // Forwarding a deleted group file shows the blocking dialog instead.
                            showFileDeleteDialog(getResources().getString(R.string.delete_file_msg));
                            return;
                        }
                        Intent forward = new Intent(DownLoadActivity.this, ForwardFileActivity.class);
                        Bundle bundle = jumpForwardActivity();
                        // The meta string is added on top of the ids from jumpForwardActivity.
                        bundle.putString("file_meta", meta_str);
                        forward.putExtras(bundle);
                        startActivity(forward);
                        break;
                    case 1:
                        // Index 1 exists only after completion. It opens the file only when the
                        // local file is present.
                        if (file.exists()) {
                            OpenFilesUtil.openFile(DownLoadActivity.this, file, Utils.getFileExt(fileName));
                        }
                        break;
                }

            }
        });
        mListSelector.show();
    }


    public Bundle jumpForwardActivity() {
        // Uses the same keys as this screen's own intent extras, so the forward screen can resolve
        // the same record. Any other type returns an empty bundle.
        Bundle bundle = new Bundle();
        if (chat_type == 0) {
            bundle.putString("fileId", fileId);
            bundle.putInt("file_type", chat_type);
        } else if (chat_type == 1) {
            bundle.putString("group_id", group_id);
            bundle.putString("recid_group", recId);
            bundle.putInt("file_type", chat_type);
        } else if (chat_type == 4) {
            bundle.putString("fileId", fileId);
            bundle.putInt("file_type", chat_type);
        }
        return bundle;
    }


}
