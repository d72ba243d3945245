/*
 * Shows a file from a one-to-one chat, group chat or device chat (the "file_type" extra: 0, 1 or
 * 4) and lets the user pause or resume its upload. initData loads the message and then either the
 * upload-table record keyed by tempfileId, which gives the progress view, or the stored file info,
 * which gives the finished view. An RxBus subscription updates progress for the matching
 * tempfileId. On success it posts a delayed handler message that re-reads the message and switches
 * to the finished view. Resuming goes through reSendFileMsgMsg, which builds a ranged upload task
 * from the stored progress and registers it with UpLoadFileManager, and pausing cancels that task
 * by the same tempfileId.
 */
package com.talvino.inner.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.request.file.upload.AllRangeUpLoadTask;
import com.prirator.android.lib.capability.request.file.upload.KeyValue;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.main.setting.PreFileImageShowActivity;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.constant.FTHttpInterface;
import com.talvino.inner.upLoadFile.UpLoadFileManager;
import com.talvino.inner.upLoadFile.UploadFileTaskCallback;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.OpenFilesUtil;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.Utils;
import com.talvino.inner.view.MyProgressView;
import com.talvino.inner.view.dialog.TMSelectListDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.DeviceMessage;
import greendao.gen.FileInfo;
import greendao.gen.GroupFileInfo;
import greendao.gen.GroupMessageDB;
import greendao.gen.PersonMessage;
import greendao.gen.UploadFile;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * Serves as its own click listener for lin_pause (pause/resume) and others_start (open the local
 * file), and as the header listener for the right-side menu button.
 */
public class UpLoadFileActivity extends NewBaseActivity implements View.OnClickListener {

    private MessageInfo messageVM;
    /**
     * Parsed from the upload record's status string; showInfoByUpLoadFile treats the value 7 as
     * paused and any other value as uploading.
     */
    private int fileStatus;
    private long hasUploadSize;
    /**
     * Byte total from the upload record; it is the divisor for every progress percentage and the
     * size checked against the txt limit in isWifiDownload. Only showInfoByUpLoadFile sets it, so
     * it stays 0 when no upload record was shown.
     */
    private long totlaSize;
    private MyProgressView progressBarView;
    private LinearLayout progressbar_lin;
    private LinearLayout lin_pause;
    private ImageView downLoadStateIv;
    private TextView processTv;
    private ImageView file_icon;
    private TextView fileNameTv;
    private TMActionBar mHeader;
    private Bundle bundle;
    private Button otherStart;
    /**
     * For chat types 0 and 4 this is the file id; after showInfoByGroupFile it holds the group
     * record id, and jumpForwardActivity sends it under whichever key matches chat_type.
     */
    private String fileId = "";
    private String fileName;
    private String group_id = "";
    private int chat_type;
    /**
     * Starts true, so the first tap on lin_pause resumes unless showInfoByUpLoadFile found a
     * non-paused status; onClick reads it to choose between startUpLoadFile and pauseUploadFile.
     */
    private boolean isPaused = true;
    /**
     * Single key shared by the upload-table lookups, the progress/success/fail event filters, the
     * upload task id and UpLoadFileManager.cancel; it equals the "fileId" extra for types 0 and 4
     * and "recid_group" for type 1.
     */
    private String tempfileId;
    /**
     * Built lazily on the first rightBtnClick and reused; its item listener is replaced on every
     * click.
     */
    private TMSelectListDialog mListSelector;
    private String recId;
    /**
     * Subscription made at the end of initData and disposed in onDestroy so events stop reaching a
     * destroyed screen.
     */
    private Disposable subscribe;
    private UploadFile uploadFile;
    private String userId;


    private String svrMsgId = "";//下载重获取messageVM
    /**
     * Item index 0 is always forward, added in initData; index 1 is "other open", added only when
     * the finished view is shown, so rightBtnClick's case 1 exists only then.
     */
    private List<String> menuList = new ArrayList<>();
    /**
     * Created on the thread that constructs the activity; what == 1 is posted one second after an
     * upload-success event and refreshes the screen from the database.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showFileInfoByChatType();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData reads the header and the other views, so they must already be bound by
        // initViews when super.onCreate returns.
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_upload_file;
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    @Override
    public void initData() {
        // Routes the right action (the "more" drawable) to rightBtnClick.
        mHeader.setTMActionBarListener(this);
        mHeader.setMiddleEllipsize();
        mHeader.setActionRightVisible(View.VISIBLE);
        mHeader.setActionRightDrawable(R.drawable.more);
        menuList.add(getString(R.string.file_forward));
        userId = MTCoreData.getDefault().getUserid();
        // With no extras nothing is loaded, tempfileId stays null and only the header and
        // subscription are set up.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            chat_type = bundle.getInt("file_type");
            svrMsgId = bundle.getString("svrMsgId");
            if (chat_type == 0) {//单聊
                // A one-to-one file id serves both as the displayed id and as the upload-table
                // key.
                tempfileId = fileId = bundle.getString("fileId");
                PersonMessage personMessage = MTCoreData.getDefault().findPersonMsgByMsgId(userId, svrMsgId);
                if (GeneralUtils.isNotNull(personMessage)) {
                    messageVM = Pb2DbBean.friendDBToMesssageVM(personMessage);
                }
                // A row in the upload table means the upload is unfinished, so the progress view
                // is shown; otherwise the stored FileInfo gives the finished view.
                if (MTCoreData.getDefault().judgeFileIsExist(userId, tempfileId)) {//上传表中是否存在
                    uploadFile = MTCoreData.getDefault().findUploadFileByTempId(userId, tempfileId);
                    showInfoByUpLoadFile(uploadFile);
                } else {//不在上传表中，查看fileinfo中是否存在
                    FileInfo fileInfo = MTCoreData.getDefault().findFileInfoByFildId(userId, fileId);
                    if (GeneralUtils.isNotNull(fileInfo)) {
                        showInfoByPersonFile(fileInfo);
                    }
                }
            } else if (chat_type == 1) {//群聊
                recId = bundle.getString("recid_group");
                group_id = bundle.getString("group_id");
                // Group uploads are keyed by the record id rather than a file id.
                tempfileId = recId;
                GroupMessageDB groupMessage = MTCoreData.getDefault().findGroupMsgByMsgId(userId, svrMsgId);
                if (GeneralUtils.isNotNull(groupMessage)) {
                    messageVM = Pb2DbBean.groupDBToMesssageVM(groupMessage);
                }
                if (MTCoreData.getDefault().judgeFileIsExist(userId, tempfileId)) {//上传表中是否存在
                    uploadFile = MTCoreData.getDefault().findUploadFileByTempId(userId, tempfileId);
                    showInfoByUpLoadFile(uploadFile);
                } else {//不在上传表中，查看fileinfo中是否存在
                    GroupFileInfo fileInfo = MTCoreData.getDefault().findGroupFileByFildId(userId, group_id, recId);
                    if (GeneralUtils.isNotNull(fileInfo)) {
                        showInfoByGroupFile(fileInfo);
                    }
                }
            } else if (chat_type == 4) {//我的设备
                // Device chat follows the one-to-one flow, except that the message comes from the
                // device table by server id.
                tempfileId = fileId = bundle.getString("fileId");
                DeviceMessage deviceMessage = MTCoreData.getDefault().findDeviceMsgBySvrid(userId, svrMsgId);
                if (GeneralUtils.isNotNull(deviceMessage)) {
                    messageVM = Pb2DbBean.deviceDBToMesssageVM(deviceMessage);
                }
                if (MTCoreData.getDefault().judgeFileIsExist(userId, tempfileId)) {//上传表中是否存在
                    uploadFile = MTCoreData.getDefault().findUploadFileByTempId(userId, tempfileId);
                    showInfoByUpLoadFile(uploadFile);
                } else {//不在上传表中，查看fileinfo中是否存在
                    FileInfo fileInfo = MTCoreData.getDefault().findFileInfoByFildId(userId, fileId);
                    if (GeneralUtils.isNotNull(fileInfo)) {
                        showInfoByPersonFile(fileInfo);
                    }
                }
            }
        }
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                if (messageModel == null) {
                    return;
                }
                switch (messageModel.getType()) {
                    case HandlerMsg.WHAT_UPLOAD_FILE_PROCESS://上传中
                        // Progress events carry the id inside getUploadFileInfo(), while success
                        // and fail events carry it in getParam(); events for other uploads are
                        // ignored.
                        if (!tempfileId.equals(messageModel.getUploadFileInfo().getFileId())) {
                            return;
                        }
                        long hasReadLength = messageModel.getUploadFileInfo().getHasReadLength();
                        // Example: 512000 bytes read of a 2048000-byte total gives 25.
                        int progress = getProgress(hasReadLength, totlaSize);
                        Log.e("hasReadLength", hasReadLength + "-" + totlaSize);
                        processTv.setVisibility(View.VISIBLE);
                        progressBarView.setProgress(progress);
                        progressBarView.setIndicatorPos();
                        processTv.setText(getDowningText(messageModel.getUploadFileInfo().getHasReadLength(), totlaSize));
                        break;
                    case HandlerMsg.WHAT_UPLOAD_FILE_SUCCESS://上传成功

                        if (!tempfileId.equals(messageModel.getParam())) {
                            return;
                        }
                        // The switch to the finished view is not done here; it runs through the
                        // handler's what == 1 one second later.
                        handler.sendEmptyMessageDelayed(1, 1000);
                        break;

                    case HandlerMsg.WHAT_UPLOAD_FILE_FAIL://暂停
                        if (!tempfileId.equals(messageModel.getParam())) {
                            return;
                        }
                        // A failure is shown like a pause, so the next tap on lin_pause starts the
                        // upload again.
                        isPaused = true;
                        downLoadStateIv.setImageResource(R.drawable.upload);
                        processTv.setText(getString(R.string.pause_uploading));
                        break;
                }
            }
        });
    }

    /**
     * Re-reads the message by svrMsgId, parses its meta JSON, takes the first multimedia
     * descriptor and shows the finished file. If the message is not found, messageVM keeps its
     * earlier value. If the meta lists no media, the screen is left unchanged.
     */
    private void showFileInfoByChatType() {
        if (chat_type == 0) {//单聊
            PersonMessage personMessage = MTCoreData.getDefault().findPersonMsgByMsgId(userId, svrMsgId);
            if (GeneralUtils.isNotNull(personMessage)) {
                messageVM = Pb2DbBean.friendDBToMesssageVM(personMessage);
            }
            // msgMeta is a JSON string parsed by GsonHelper into MessageMeta; a null result would
            // fail on the next line.
            MessageMeta messageMeta = GsonHelper.toType(messageVM.getMsgMeta(), MessageMeta.class);
            MessageMeta.CustomMeta customMeta = messageMeta.getCustomMeta();
            MessageMeta.MultiMediaDescriptor multiMediaDescriptor = null;
            if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {
                multiMediaDescriptor = customMeta.getMultiMedias().get(0);
            }
            if (GeneralUtils.isNotNull(multiMediaDescriptor)) {
                FileInfo fileInfo = MTCoreData.getDefault().findFileInfoByFildId(userId, multiMediaDescriptor.getFileId());
                if (GeneralUtils.isNotNull(fileInfo)) {
                    showInfoByPersonFile(fileInfo);
                }
            }
        } else if (chat_type == 1) {//群聊
            GroupMessageDB groupMessage = MTCoreData.getDefault().findGroupMsgByMsgId(userId, svrMsgId);
            if (GeneralUtils.isNotNull(groupMessage)) {
                messageVM = Pb2DbBean.groupDBToMesssageVM(groupMessage);
            }
            MessageMeta messageMeta = GsonHelper.toType(messageVM.getMsgMeta(), MessageMeta.class);
            MessageMeta.CustomMeta customMeta = messageMeta.getCustomMeta();
            MessageMeta.MultiMediaDescriptor multiMediaDescriptor = null;
            if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {
                multiMediaDescriptor = customMeta.getMultiMedias().get(0);
            }
            if (GeneralUtils.isNotNull(multiMediaDescriptor)) {
                // Group files are matched by the descriptor's record id, whereas the one-to-one
                // and device branches use its file id.
                GroupFileInfo groupFileInfo = MTCoreData.getDefault().findGroupFileByFildId(userId, group_id, multiMediaDescriptor.getRecordId());
                if (GeneralUtils.isNotNull(groupFileInfo)) {
                    showInfoByGroupFile(groupFileInfo);
                }
            }
        } else if (chat_type == 4) {
            DeviceMessage deviceMessage = MTCoreData.getDefault().findDeviceMsgBySvrid(userId, svrMsgId);
            if (GeneralUtils.isNotNull(deviceMessage)) {
                messageVM = Pb2DbBean.deviceDBToMesssageVM(deviceMessage);
            }

            MessageMeta messageMeta = GsonHelper.toType(messageVM.getMsgMeta(), MessageMeta.class);
            MessageMeta.CustomMeta customMeta = messageMeta.getCustomMeta();
            MessageMeta.MultiMediaDescriptor multiMediaDescriptor = null;
            if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {
                multiMediaDescriptor = customMeta.getMultiMedias().get(0);
            }
            if (GeneralUtils.isNotNull(multiMediaDescriptor)) {
                FileInfo fileInfo = MTCoreData.getDefault().findFileInfoByFildId(userId, multiMediaDescriptor.getFileId());
                if (GeneralUtils.isNotNull(fileInfo)) {
                    showInfoByPersonFile(fileInfo);
                }
            }
        }
    }

    @Override
    public void initViews(Context context, View view) {
        super.initViews(context, view);
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        progressBarView = (MyProgressView) findViewById(R.id.progressbar);
        progressbar_lin = (LinearLayout) findViewById(R.id.progressbar_lin);
        downLoadStateIv = (ImageView) findViewById(R.id.resumeandpause);
        // The state icon stays hidden until an upload view or startUpLoadFile shows it.
        downLoadStateIv.setVisibility(View.GONE);
        processTv = (TextView) findViewById(R.id.down_process);
        file_icon = (ImageView) findViewById(R.id.file_icon);
        fileNameTv = (TextView) findViewById(R.id.file_name);
        // others_start gets its click listener only in hideProgress, so it does nothing while the
        // progress view is shown.
        otherStart = (Button) findViewById(R.id.others_start);
        lin_pause = (LinearLayout) findViewById(R.id.lin_pause);
        lin_pause.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.others_start://点击打开
                // Opens the local path held in messageVM's media url, typed by fileName's
                // extension; nothing happens if that file is missing.
                File file = new File(messageVM.getMediaUrl());
                if (file.exists()) {
                    OpenFilesUtil.openFile(this, file, Utils.getFileExt(fileName));
                }
                break;
            case R.id.lin_pause://暂停
                if (isPaused) {
                    startUpLoadFile(uploadFile);
                } else {
                    pauseUploadFile();
                }
                break;
        }
        // Reports every click to the analytics helper after the switch, whichever view was tapped.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Updates the UI first and then cancels the running task registered under tempfileId;
     * reSendFileMsgMsg also calls this when the upload throws IOException.
     */
    private void pauseUploadFile() {
        isPaused = true;
        downLoadStateIv.setImageResource(R.drawable.upload);
        processTv.setText(getString(R.string.pause_uploading));
        UpLoadFileManager.getInstance().cancel(tempfileId);
    }

    /**
     * The text starts from the sizes stored in the passed upload record, and the event
     * subscription then moves it on; the argument is the uploadFile field set in initData.
     */
    private void startUpLoadFile(UploadFile uploadFile) {

        isPaused = false;
        progressbar_lin.setVisibility(View.VISIBLE);
        downLoadStateIv.setImageResource(R.drawable.cancel_download);
        downLoadStateIv.setVisibility(View.VISIBLE);
        processTv.setVisibility(View.VISIBLE);
        processTv.setText(getDowningText(uploadFile.getHasUploadSize(), uploadFile.getFileSize()));
        reSendFileMsgMsg(messageVM);
    }

    /**
     * Fills the finished view for a one-to-one or device file. Images and small text files are
     * handed to a viewer, and this screen finishes instead of showing a button.
     */
    public void showInfoByPersonFile(FileInfo fileInfo) {
        fileId = fileInfo.getFileId();
        fileName = fileInfo.getFileName();
        fileNameTv.setText(fileName);
        mHeader.setActionTextTitle(fileName);
        file_icon.setImageDrawable(Utils.fileTypeDrawable(this, fileName));
        menuList.add(getString(R.string.other_open));
        // hideProgress reads fileName for the apk check, so fileName must be set before this call.
        hideProgress();
        if (isWifiDownload(fileName)) {

            // Matches the "txt" extension, as isWifiDownload checked it.
            if (Utils.getFileExt(fileName).equals("txt")) {//小文本
                Intent readerIntent = new Intent(this, TxtReadActivity.class);
                readerIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                readerIntent.putExtra("filename", fileName);
                readerIntent.putExtra("titlename", fileName);
                readerIntent.putExtra("dirpath", messageVM.getMediaUrl());
                readerIntent.putExtra("isOfficail", false);
                readerIntent.putExtra("file_type", chat_type);
                readerIntent.putExtra("fileId", fileId);
                // The reader gets the message meta re-serialized with fastjson, together with the
                // local path as "dirpath".
                readerIntent.putExtra("file_meta", JSONObject.toJSONString(messageVM.getMsgMeta()));
                startActivity(readerIntent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            } else {
                startPhotoActivity();
            }
            // The screen closes after the viewer is started; startPhotoActivity also finishes on
            // its own path.
            finish();
        }
    }

    /**
     * Group counterpart of showInfoByPersonFile: fileId takes the record id, and the reader
     * receives "group_id" and "recid_group" instead of "fileId".
     */
    public void showInfoByGroupFile(GroupFileInfo fileInfo) {
        fileId = fileInfo.getRecId();
        fileName = fileInfo.getFileName();
        fileNameTv.setText(fileName);
        mHeader.setActionTextTitle(fileName);
        file_icon.setImageDrawable(Utils.fileTypeDrawable(this, fileName));
        hideProgress();
        menuList.add(getString(R.string.other_open));
        if (isWifiDownload(fileName)) {
            if (Utils.getFileExt(fileName).equals("txt")) {
                Intent readerIntent = new Intent(this, TxtReadActivity.class);
                readerIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                readerIntent.putExtra("filename", fileName);
                readerIntent.putExtra("titlename", fileName);
                readerIntent.putExtra("dirpath", messageVM.getMediaUrl());
                readerIntent.putExtra("isOfficail", false);
                readerIntent.putExtra("group_id", group_id);
                readerIntent.putExtra("recid_group", fileId);
                readerIntent.putExtra("file_type", chat_type);
                readerIntent.putExtra("file_meta", JSONObject.toJSONString(messageVM.getMsgMeta()));
                startActivity(readerIntent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            } else {

                startPhotoActivity();
            }
            finish();
        }
    }

    /**
     * Fills the progress view from an upload-table row and sets isPaused from its status.
     */
    public void showInfoByUpLoadFile(UploadFile uploadFile) {
        // The status is stored as a string and must parse as an int, or Integer.valueOf throws
        // NumberFormatException.
        fileStatus = Integer.valueOf(uploadFile.getFileStatus());
        fileName = uploadFile.getFileName();

        hasUploadSize = uploadFile.getHasUploadSize();
        totlaSize = uploadFile.getFileSize();

        fileNameTv.setText(fileName);
        mHeader.setActionTextTitle(fileName);
        file_icon.setImageDrawable(Utils.fileTypeDrawable(this, fileName));
        progressbar_lin.setVisibility(View.VISIBLE);
        downLoadStateIv.setVisibility(View.VISIBLE);
        processTv.setVisibility(View.VISIBLE);
        // Example: 1536 of 2048 bytes gives a bar at 75.
        progressBarView.setProgress(getProgress(hasUploadSize, totlaSize));
        progressBarView.setIndicatorPos();
        otherStart.setVisibility(View.GONE);
        // Status 7 shows the paused text with the upload icon; any other status is shown as
        // uploading with the cancel icon.
        if (fileStatus == 7) {
            isPaused = true;
            processTv.setText(R.string.pause_uploading);
            downLoadStateIv.setImageResource(R.drawable.upload);
        } else {
            isPaused = false;
            processTv.setText(getDowningText(hasUploadSize, totlaSize));
            downLoadStateIv.setImageResource(R.drawable.cancel_download);
        }
    }

    /**
     * Builds the upload status label followed by "(uploaded/total)", with each size formatted by
     * Utils.FormetFileSize.
     */
    private String getDowningText(long has, long fileSize) {
        return getString(R.string.uploading) + "(" + Utils.FormetFileSize(has) + "/" + Utils.FormetFileSize(fileSize) + ")";
    }

    /**
     * Marks the message as a resend with server time and send status -1, and pushes that update
     * through ChatUtils. It then reads the resume offset, file id and data version (plus the
     * record id for groups) from the upload table, using 0 and empty strings when no row exists.
     * Finally it builds an AllRangeUpLoadTask keyed by tempfileId, registers it so cancel can find
     * it, and runs it on CmdWorker.
     */
    public void reSendFileMsgMsg(MessageInfo messageVM) {
        // These locals shadow the fileId and recId fields, so a resend never changes the fields.
        String fileId = "";
        String recId = "";
        long hasUpload = 0;
        String dataVersion = "";
        // Branches on the message's own contact type, not on chat_type from the extras.
        int chatType = messageVM.getContactType();
        List<KeyValue> add = null;
        long timestamp = TimeHelper.getServerTimeStamp();//获取服务器时间
        try {
            if (chatType == 0) {//单聊
                messageVM.setResend(true);
                messageVM.setTimestamp(timestamp);
                messageVM.setSendStatus(-1);
                ChatUtils.sendUpdateFileMsg(messageVM);
                if (MTCoreData.getDefault().judgeFileIsExist(userId, tempfileId)) {//表里已经存在,取已上传进度
                    UploadFile uploadDB = MTCoreData.getDefault().findUploadFileByTempId(userId, tempfileId);
                    hasUpload = uploadDB.getHasUploadSize();
                    fileId = uploadDB.getFileId();
                    dataVersion = uploadDB.getDataVersion();
                }
                // Sleeps 500 ms on the calling thread, which is the UI thread when started from
                // onClick, before the task is built.
                Thread.sleep(500);
                add = new ArrayList<>();
                // One-to-one uploads send a single form field, "type" = "online_file", to the
                // person upload endpoint.
                add.add(new KeyValue("type", "online_file"));
                AllRangeUpLoadTask task = new AllRangeUpLoadTask(tempfileId, FTHttpInterface.PERSON_FILE_UPLOAD, messageVM.getMediaUrl(), "file", add, new UploadFileTaskCallback(messageVM), hasUpload, fileId, "", dataVersion, true);
                UpLoadFileManager.getInstance().addUploadTask(task);
                CmdWorker.runnable(task);
            } else if (chatType == 1) {//群聊
                messageVM.setResend(true);
                messageVM.setTimestamp(timestamp);
                messageVM.setSendStatus(-1);
                ChatUtils.sendUpdateFileMsg(messageVM);
                if (MTCoreData.getDefault().judgeFileIsExist(userId, tempfileId)) {//表里已经存在,取已上传进度
                    UploadFile uploadDB = MTCoreData.getDefault().findUploadFileByTempId(userId, tempfileId);
                    hasUpload = uploadDB.getHasUploadSize();
                    fileId = uploadDB.getFileId();
                    dataVersion = uploadDB.getDataVersion();
                    recId = uploadDB.getRecId();
                }
                Thread.sleep(500);
                add = new ArrayList<>();
                // Group uploads send userId, groupId and an empty md5 field to the group upload
                // endpoint.
                add.add(new KeyValue("userId", DataWatcher.getInstance().getUserId()));
                add.add(new KeyValue("groupId", messageVM.getToGroupId()));

                add.add(new KeyValue("md5", ""));
                // Only the group task passes the stored record id; the person and device tasks
                // pass an empty string there.
                AllRangeUpLoadTask task = new AllRangeUpLoadTask(tempfileId, FTHttpInterface.GROUP_FILE_UPLOAD, messageVM.getMediaUrl(), "file", add, new UploadFileTaskCallback(messageVM), hasUpload, fileId, recId, dataVersion, true);
                UpLoadFileManager.getInstance().addUploadTask(task);
                CmdWorker.runnable(task);
            } else if (chatType == 4) {//我的设备
                messageVM.setResend(true);
                messageVM.setTimestamp(timestamp);
                messageVM.setSendStatus(-1);
                ChatUtils.sendUpdateFileMsg(messageVM);
                if (MTCoreData.getDefault().judgeFileIsExist(userId, tempfileId)) {//表里已经存在,取已上传进度
                    UploadFile uploadDB = MTCoreData.getDefault().findUploadFileByTempId(userId, tempfileId);
                    hasUpload = uploadDB.getHasUploadSize();
                    fileId = uploadDB.getFileId();
                    dataVersion = uploadDB.getDataVersion();
                }
                Thread.sleep(500);
                add = new ArrayList<>();
                add.add(new KeyValue("type", "online_file"));
                // Device files reuse the person endpoint and the same form field as one-to-one
                // uploads.
                AllRangeUpLoadTask task = new AllRangeUpLoadTask(tempfileId, FTHttpInterface.PERSON_FILE_UPLOAD, messageVM.getMediaUrl(), "file", add, new UploadFileTaskCallback(messageVM), hasUpload, fileId, "", dataVersion, true);
                UpLoadFileManager.getInstance().addUploadTask(task);
                CmdWorker.runnable(task);
            }
            // Posted after any of the branches, and also when the contact type matches none of
            // them. It is skipped if an IOException or InterruptedException was thrown above.
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_REFESH_CHATLIST_MSG, messageVM)));
        } catch (IOException e) {
            e.printStackTrace();
            pauseUploadFile();
        } catch (InterruptedException e) {
            // An interruption is only logged, so the screen stays in the uploading state with no
            // task started.
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending what == 1 so showFileInfoByChatType cannot run after the views are gone.
        handler.removeCallbacksAndMessages(null);
        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
    }

    /**
     * Switches to the finished view: progress and pause hidden, open button shown and made
     * clickable.
     */
    private void hideProgress() {
        progressbar_lin.setVisibility(View.GONE);
        lin_pause.setVisibility(View.GONE);
        processTv.setVisibility(View.GONE);
        otherStart.setVisibility(View.VISIBLE);
        otherStart.setOnClickListener(this);
        // Only for apk files the button text is replaced with "open" (打开); other types keep the
        // layout's text.
        if (Utils.getFileExt(fileName).equals("apk")) {//apk文件按钮显示为打开
            otherStart.setText("打开");
        }
        otherStart.setOnClickListener(this);
    }

    @Override
    public void rightBtnClick() {
        if (mListSelector == null) {
            // The dialog is built from menuList, so the items present at the first click decide
            // what it shows.
            mListSelector = new TMSelectListDialog(UpLoadFileActivity.this, menuList);
        }
        mListSelector.setOnItemSelectedListener(new TMSelectListDialog.SFSelectListDialogItemSelected() {
            @Override
            public void onItemSelected(int n) {
                switch (n) {
                    case 0:
                        // A row still in the upload table (looked up with DataWatcher's user id)
                        // means the file exists only locally, so it is forwarded by path with
                        // ACTION_SEND. Otherwise it is forwarded by its server ids plus the meta
                        // JSON.
                        if (MTCoreData.getDefault().judgeFileIsExist(DataWatcher.getInstance().getUserId(), tempfileId)) {//上传表中存在,按本地文件转发
                            Intent it_forward = new Intent(UpLoadFileActivity.this, ForwardFileActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("filePath", messageVM.getMediaUrl());
                            it_forward.putExtras(bundle);
                            it_forward.setAction(Intent.ACTION_SEND);
                            startActivity(it_forward);
                        } else {
                            Intent it_forward = new Intent(UpLoadFileActivity.this, ForwardFileActivity.class);
                            Bundle extras = jumpForwardActivity();
                            extras.putString("file_meta", JSONObject.toJSONString(messageVM.getMsgMeta()));
                            it_forward.putExtras(extras);
                            startActivity(it_forward);
                        }

                        break;
                    case 1:
                        // Same local-open behaviour as the others_start button.
                        String filePath = messageVM.getMediaUrl();
                        File file = new File(filePath);
                        if (file.exists()) {
                            OpenFilesUtil.openFile(UpLoadFileActivity.this, file, Utils.getFileExt(fileName));
                        }
                        break;
                }
            }
        });
        mListSelector.show();
    }

    /**
     * Uses the same extra keys that initData reads, so the forward screen can look the file up the
     * same way; for a chat_type other than 0, 1 or 4 the bundle is empty.
     */
    public Bundle jumpForwardActivity() {
        Bundle bundle = new Bundle();
        if (chat_type == 0) {//单聊
            bundle.putString("fileId", fileId);
            bundle.putInt("file_type", chat_type);
        } else if (chat_type == 1) {//群聊
            bundle.putString("group_id", group_id);
            bundle.putString("recid_group", fileId);
            bundle.putInt("file_type", chat_type);
        } else if (chat_type == 4) {//我的设备
            bundle.putString("fileId", fileId);
            bundle.putInt("file_type", chat_type);
        }
        return bundle;
    }

    /**
     * True for bmp, gif, jpg, jpeg and png of any size, and for txt only up to 2097152 bytes (2
     * MiB) by totlaSize. Example: a 3000000-byte txt returns false and stays on this screen.
     */
    private boolean isWifiDownload(String fileName) {

        if (Utils.getFileExt(fileName).equals("bmp")
                || Utils.getFileExt(fileName).equals("gif")
                ||
                Utils.getFileExt(fileName).equals("jpg")
                || Utils.getFileExt(fileName).equals("jpeg")
                ||
                Utils.getFileExt(fileName).equals("png")
                || Utils.getFileExt(fileName).equals("txt")) {

            if (Utils.getFileExt(fileName).equals("txt") && totlaSize > 2097152L) {//文本超过2M则不直接打开

                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes a one-item list with the local path and index 0 to the image preview, then closes
     * this screen.
     */
    private void startPhotoActivity() {
        Intent intent = new Intent(UpLoadFileActivity.this, PreFileImageShowActivity.class);
        ArrayList<String> list = new ArrayList<>();
        list.add(messageVM.getMediaUrl());
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("pre_photo", list);
        bundle.putInt("index", 0);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Integer percent, truncated: 1536 of 2048 gives 75. With bytecount 0, the double division
     * yields NaN (0/0), which casts to 0, or Infinity, which casts to Integer.MAX_VALUE.
     */
    private int getProgress(long fileLength, long bytecount) {

        return (int) (((double) fileLength / bytecount) * 100);
    }
}
