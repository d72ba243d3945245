/*
 * Lets the user pick a recipient for a file and then sends it there. The file is either one
 * already held in a chat or one handed in by another app through a send intent. initData reads the
 * intent into fields, builds the recent-contact list with pinned entries first, and subscribes to
 * bus events. A click on a list row, on the my-device header entry or on a search result leads to
 * a confirm dialog or a direct send. Incoming files are checked by showDifferAlertTip before each
 * send and then routed by type to the image, video or generic upload senders, while chat files are
 * re-sent through sendForwardMsg.
 */
package com.talvino.inner.activity.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.message.MutilMediaType;
import com.zennoza.tm.tminner.android.pojo.message.PictureExtend;
import com.zennoza.tm.tminner.android.pojo.message.VideoExtend;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.FileInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.ForwardMsgModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.receiver.NetUtil;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.LogFormat;
import com.prirator.android.lib.capability.request.file.upload.AllRangeUpLoadTask;
import com.prirator.android.lib.capability.request.file.upload.KeyValue;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.compress.CompressionPredicate;
import com.talvino.compress.Luban;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.activity.main.setting.LocalForwardSearchActivity;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.bean.chating.ForwardRecentInfo;
import com.talvino.inner.bean.chating.SearchResultInfo;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.constant.FTHttpInterface;
import com.talvino.inner.trtc.TrtcManager;
import com.talvino.inner.upLoadFile.FileUtils;
import com.talvino.inner.upLoadFile.UpLoadFileManager;
import com.talvino.inner.upLoadFile.UploadFileTaskCallback;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.ImageUtil;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.Utils;
import com.talvino.inner.view.adapter.ForwardFileRecentAdapter;
import com.talvino.inner.view.chatView.SearchView;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.FileInfo;
import greendao.gen.GroupFileInfo;
import greendao.gen.TopList;
import greendao.gen.UploadFile;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * initData sets the screen state once, and the click, dialog and send callbacks share it
 * afterwards. isUploadFile chooses between two sets of fields: the upload path reads filePath and
 * intentType, and the forward path reads meta_str, fileId, recId and group_id.
 */
public class ForwardFileActivity extends NewBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Id of the current user, read in initData and used for the chat-file lookups.
     */
    private String userId;
    /**
     * Source kind of a forwarded chat file, read from the file_type extra. Values 0 and 4 look up
     * a FileInfo by fileId and 1 looks up a GroupFileInfo. sendForwardMsg uses it to pick the
     * outgoing message type.
     */
    private int chatType;

    private TMActionBar mHeader;
    private SearchView search_view_forward;
    private ListView list_view_forward;
    private ForwardFileRecentAdapter adapter;
    /**
     * Recent contacts shown by the adapter, which is given this same list. Reordering it in place
     * with userTopSort therefore shows on the next notifyDataSetChanged. Because of the header
     * view, ListView position p maps to index p - 1 here.
     */
    private ArrayList<ForwardRecentInfo> list = new ArrayList<>();
    private RelativeLayout my_device_rel;

    private GroupFileInfo groupFileInfo;
    private FileInfo fileInfo;
    private MessageMeta meta;
    private String recId;
    private String fileId;
    private String fileName = "";
    private String intentType;
    private String filePath;
    private String group_id = "";
    private long fileSize = 0;
    /**
     * Raw JSON of the message meta from the file_meta extra; it is parsed into meta only when
     * sendForwardMsg runs.
     */
    private String meta_str;
    /**
     * True when the file came in through ACTION_SEND. It turns on the showDifferAlertTip check
     * before each send and routes sends to sendUploadFileMsg instead of sendForwardMsg.
     */
    private Boolean isUploadFile = false;
    /**
     * Bus subscription made at the end of initData and disposed in onDestroy.
     */
    public Disposable subscribe;
    /**
     * Tip dialog shared by alertTipMsg and alertTipForFileSizeMsg; only the OK handler in
     * alertTipForFileSizeMsg sets it back to null.
     */
    private TMAlertDialog dialog;
    /**
     * Confirm dialog built lazily by alertSendTipMsg; its cancel handler dismisses it and sets it
     * back to null.
     */
    private TMAlertDialog sendDialog;
    /**
     * Read from the send intent extras. When true, leaving the screen through leftBtnClick opens
     * MainActivity before finishing.
     */
    private boolean isFromLoadingAct = false;
    // maximum video duration in milliseconds
    private final int VIDEO_DURATION_LIMIT = 180000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData dereferences mHeader and list_view_forward, so initViews must have bound them
        // before this call.
        initData();
    }

    @Override
    public void initListeners() {
        search_view_forward.setOnClickListener(this);
        list_view_forward.setOnItemClickListener(this);
        my_device_rel.setOnClickListener(this);
    }

    @Override
    public void initViews(Context mContext, View mConvertView) {
        mHeader = findViewById(R.id.sf_header);
        // The header holds the search box and the my-device entry; it is inflated without a parent
        // because the ListView adopts it in addHeaderView.
        View headView = LayoutInflater.from(mContext).inflate(R.layout.forward_recent_header_layout, null);
        search_view_forward = headView.findViewById(R.id.search_view_forward);
        my_device_rel = headView.findViewById(R.id.my_device_rel);
        list_view_forward = findViewById(R.id.list_view_forward);
        // isSelectable is false and the header takes position 0, which onItemClick skips and which
        // shifts every contact row by one.
        list_view_forward.addHeaderView(headView, null, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_forward_file_layout;
    }

    @Override
    public void initData() {
        userId = MTCoreData.getDefault().getUserid();
        Intent intent = getIntent();
        // MIME type of the incoming intent, such as one starting with "video" or "image/". It
        // decides the video duration check, the dispatch in sendUploadFileMsg and the label in the
        // confirm dialog; it stays null on the forward path.
        intentType = intent.getType();
        Bundle bundle = intent.getExtras();
        // A send intent means an outside file to upload; any other action means forwarding a file
        // that already exists in a chat.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            l.e(LogFormat.LogModule.SERVICE, LogFormat.Operation.INIT_APP , "ACTION_SEND error mainActivity3");
            // With a stream extra, the content Uri is resolved to a local path, and the file is
            // checked at once so the user sees a tip before picking anyone.
            if (bundle.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    isUploadFile = true;
                    Uri textUri = bundle.getParcelable(Intent.EXTRA_STREAM);
                    filePath = FileUtils.getFileByUri(textUri, getContentResolver());
                    // A path inside the app's own data directory is dropped, so the check that
                    // follows reports a missing path and every later send is blocked.
                    if (isInAppDataDir(filePath)) {
                        filePath = null;
                    }
                    Log.i("ForwardFileActivity","uri:" + filePath);
                    fileName = FileUtils.getFileName(filePath);
                    isFromLoadingAct = bundle.getBoolean("isFromLoadingAct", false);
                    Log.i("ForwardFileActivity","uri:" + filePath);
                    // The result is not used here: the tip is shown early, and each send path
                    // calls showDifferAlertTip again before sending.
                    showDifferAlertTip(filePath);
                } catch (Exception e) {
                    // Any failure while resolving the Uri is only printed; the screen still opens
                    // with whatever fields were set so far.
                    e.printStackTrace();
                }
            } else {
                isUploadFile = true;
                // Without a stream extra, the path comes from the "filePath" extra and goes
                // through the same data-directory filter.
                filePath = bundle.getString("filePath");
                if (isInAppDataDir(filePath)) {
                    filePath = null;
                }
                // Only an empty path shows a tip right away; a non-empty path is checked when a
                // recipient is chosen.
                if (GeneralUtils.isNotNullOrEmpty(filePath)) {
                    fileName = FileUtils.getFileName(filePath);
                } else {
                    showDifferAlertTip(filePath);
                }
            }
        } else {
            chatType = bundle.getInt("file_type");
            meta_str = bundle.getString("file_meta");
            Log.i("ForwardFileActivity", "meta_str:"+meta_str);
            // When the lookup below returns null, fileName stays "" and fileSize stays 0, and
            // those values go into the forwarded message.
            if (chatType == 0) {
                fileId = bundle.getString("fileId");
                fileInfo = MTCoreData.getDefault().findFileInfoByFildId(userId, fileId);
                if (GeneralUtils.isNotNull(fileInfo)) {
                    fileName = fileInfo.getFileName();
                    fileSize = fileInfo.getFileSize();
                }
            } else if (chatType == 1) {
                recId = bundle.getString("recid_group");
                group_id = bundle.getString("group_id");
                groupFileInfo = MTCoreData.getDefault().findGroupFileByFildId(userId, group_id, recId);
                if (GeneralUtils.isNotNull(groupFileInfo)) {
                    fileName = groupFileInfo.getFileName();
                    fileId = groupFileInfo.getFileId();
                    fileSize = groupFileInfo.getFileSize();
                }
            } else if (chatType == 4) {
                fileId = bundle.getString("fileId");
                fileInfo = MTCoreData.getDefault().findFileInfoByFildId(userId, fileId);
                if (GeneralUtils.isNotNull(fileInfo)) {
                    fileName = fileInfo.getFileName();
                    fileSize = fileInfo.getFileSize();
                }
            }
        }
        mHeader.setTMActionBarListener(this);
        mHeader.setActionLeftVisible(0);
        mHeader.setActionLeftDrawable(R.drawable.back);
        mHeader.setActionTextTitle(getName());
        // The list is filled first, then pinned entries are moved to the front, and only then is
        // the adapter built over that same list.
        getRecentContactDate();
        userTopSort();
        adapter = new ForwardFileRecentAdapter(this, list);
        list_view_forward.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The subscription stays active until onDestroy disposes it.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel model) throws Exception {
                if (null != model) {
                    switch (model.getType()) {
                        case HandlerMsg.WHAT_NOTIFY_FINISH_FORWARD:
                            finish();
                            break;
                        case HandlerMsg.WHAT_NOTIFY_SUCCESS_FORWARD:
                            // On success a toast is shown, MainActivity is opened and this screen
                            // closes.
                            showSendSuccess(R.string.forward_send);
                            startActivity(new Intent(ForwardFileActivity.this, MainActivity.class));
                            finish();
                            break;
                        // When the pinned list changes, the same list is re-sorted in place and
                        // redrawn.
                        case HandlerMsg.WHAT_UPDATA_TOP_LIST_SUCCESS:
                            if (null != list && null != adapter) {
                                userTopSort();
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Returns true when the path resolves to the app data directory or to something under it. Null
     * or empty paths return false, so their own empty-path handling applies.
     */
    private boolean isInAppDataDir(String path) {
        if (!GeneralUtils.isNotNullOrEmpty(path)) {
            return false;
        }
        try {
            // Canonical paths resolve ".." and symbolic links before the comparison.
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String canonical = new File(path).getCanonicalPath();
            // The appended separator stops a sibling with the same prefix from matching. With
            // dataDir "/d/app", "/d/app/x/f.txt" matches and "/d/app2/f.txt" does not.
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // If either path cannot be resolved it counts as inside the data directory, so
            // initData discards it.
            return true;
        }
    }

    /**
     * Moves pinned contacts to the front of list while keeping their relative order. For example,
     * [A, B, C] with only B pinned becomes [B, A, C].
     */
    private void userTopSort() {
        Map<String, TopList> topMap = MTDtManager.getDefault().getTopListMapCache();
        // With no pinned entries at all, it returns without resetting any top flags set earlier.
        if (topMap.isEmpty()) {
            return;
        }
        Iterator<ForwardRecentInfo> it = list.iterator();
        List<ForwardRecentInfo> topList = new ArrayList<>();
        while (it.hasNext()) {
            ForwardRecentInfo app = it.next();
            // Only friend (0) and group (1) rows are checked; rows of any other type keep their
            // position and flag.
            if (app.getType() == 0 || app.getType() == 1) {
                if (topMap.containsKey(app.getId())) {
                    app.setTop(true);
                    topList.add(app);
                    it.remove();
                } else {
                    app.setTop(false);
                }
            }
        }
        // The pinned rows were removed from list while iterating, so adding them at index 0 cannot
        // create duplicates.
        list.addAll(0, topList);
    }

    /**
     * Returns true, and shows a tip, when the file must not be sent. Checks run in order: no path,
     * zero bytes, then either video duration or general size. Any exception while checking shows a
     * tip and returns true, so the send is blocked.
     */
    private boolean showDifferAlertTip(String filePath) {
        try {
            if (!GeneralUtils.isNotNullOrEmpty(filePath)) {
                String message = getResources().getString(R.string.forward_file_not_path);
                alertTipForFileSizeMsg(message);
                return true;
            } else {
                // A zero-size file is refused before any type-specific check.
                if (0 == FileUtils.getFileSize(new File(filePath))) {
                    alertTipForFileSizeMsg(getResources().getString(R.string.forward_file_zero));
                    return true;
                } else {
                    // Videos are limited by duration instead of size. A 200000 ms video is
                    // blocked, and one of exactly 180000 ms passes because the test is strictly
                    // greater.
                    if (intentType != null && intentType.startsWith("video")) {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        String durationStr;
                        try {
                            retriever.setDataSource(filePath);
                            durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        } finally {
                            // The retriever is released even if setDataSource throws. A missing
                            // duration makes parseInt throw, and the outer catch turns that into
                            // the file_damage tip.
                            releaseRetriever(retriever);
                        }
                        int duration = Integer.parseInt(durationStr);
                        if (duration > VIDEO_DURATION_LIMIT) {
                            alertTipForFileSizeMsg(getResources().getString(R.string.forward_video_duration));
                            return true;
                        }
                    } else {
                        // Files other than videos are blocked only when their size is strictly
                        // greater than 104857600.
                        if (FileUtils.getFileSize(new File(filePath)) > 104857600) {
                            String message = getResources().getString(R.string.forward_file_size);
                            alertTipForFileSizeMsg(message);
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            alertTipForFileSizeMsg(getResources().getString(R.string.file_damage));
            return true;
        }
        return false;
    }

    /**
     * Any error from release is printed and swallowed, so it cannot replace the caller's result.
     */
    private void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void leftBtnClick() {
        // If a call screen is open it is brought back. Otherwise, a send that came through the
        // loading screen returns to MainActivity, and any other case simply finishes.
        if (TrtcManager.getINSTANCE().isOpenRtcActivity()) {
            TrtcManager.getINSTANCE().reStartRtcActivity(this);
            finish();
        } else {
            if (isFromLoadingAct) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        }

    }

    @Override
    public String getName() {
        return getResources().getString(R.string.forward_msg);
    }

    @Override
    protected void onDestroy() {
        // The bus subscription is disposed before the base teardown, so the bus can no longer call
        // into this finishing activity.
        subscribe.dispose();
        subscribe = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.my_device_rel) {
            // Only uploaded files are checked here; chat files are sent as stored.
            if (isUploadFile) {
                if (showDifferAlertTip(filePath)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
            }
            // The my-device target is built on the fly with type 4 and the current user's own id;
            // it is not part of list.
            ForwardRecentInfo info = new ForwardRecentInfo();
            info.setType(4);
            info.setName("我的电脑");
            info.setId(MTCoreData.getDefault().getUserid());
            info.setIconUrl("file:///android_asset/avatar/device_PC.png");
            alertSendTipMsg(info);
        } else if (view.getId() == R.id.search_view_forward) {
            Intent intent = new Intent(this, LocalForwardSearchActivity.class);
            intent.putExtra("fileName", fileName);
            intent.putExtra("isfromActivity", "ForwardFileActivity");
            // Request code 998 is the one onActivityResult checks; fileName is passed along to the
            // search screen.
            startActivityForResult(intent, 998);
        }
        // Each path through onClick records the click exactly once, including the early return
        // above.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Appends one entry per usable conversation to list without clearing it, so a second call
     * would add every entry again. Friends (0) are kept only if the friendship still exists,
     * groups (1) only if the user is still an enabled member, and any other contact type is
     * skipped.
     */
    public List<ForwardRecentInfo> getRecentContactDate() {
        for (ConversationInfoModel model : MTCoreData.getDefault().getAllConversationInfoModel().getConversationList()) {
            // Conversations without a conversation object are skipped before their contact type is
            // read.
            if (GeneralUtils.isNull(model.getConversation())) {
                continue;
            }
            if (model.getConversation().getRecentContactType() == 0) {
                if (GeneralUtils.isNotNull(model.getConversation()) && MTCoreData.getDefault().judgeFriendIsExist(DataWatcher.getInstance().getUserId(), model.getConversation().getRecentId())) {
                    ForwardRecentInfo info = new ForwardRecentInfo();
                    info.setIconUrl(model.getConversationHeadUrl());
                    info.setId(model.getConversation().getRecentId());
                    info.setName(model.getConversationName());
                    info.setType(0);
                    list.add(info);
                }
            } else if (model.getConversation().getRecentContactType() == 1) {
                if (GeneralUtils.isNotNull(model.getConversation()) && MTCoreData.getDefault().judgeGroupEnable(DataWatcher.getInstance().getUserId(), model.getConversation().getRecentId())) {
                    ForwardRecentInfo info = new ForwardRecentInfo();
                    info.setIconUrl(model.getConversationHeadUrl());
                    info.setId(model.getConversation().getRecentId());
                    info.setName(model.getConversationName());
                    info.setType(1);
                    list.add(info);
                }
            }
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the non-selectable header, so a click on it does nothing.
        if (position == 0) {
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }
        if (isUploadFile) {
            if (showDifferAlertTip(filePath)) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
        }
        // Each later position is shifted by the header; for example, position 3 maps to list index
        // 2.
        ForwardRecentInfo info = list.get(position - 1);
        int type = info.getType();
        // Friend and group targets are checked again because the list may be stale. On failure,
        // alertTipMsg shows a tip whose OK closes the screen.
        if (type == 0) {
            if (!MTCoreData.getDefault().judgeFriendIsExist(DataWatcher.getInstance().getUserId(), info.getId())) {
                String message = getResources().getString(R.string.forward_object_fail);
                alertTipMsg(message);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
        } else if (type == 1) {
            if (!MTCoreData.getDefault().judgeGroupEnable(DataWatcher.getInstance().getUserId(), info.getId())) {
                String message = getResources().getString(R.string.forward_object_fail);
                alertTipMsg(message);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
        }
        // Each return path records the list click exactly once.
        alertSendTipMsg(info);
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    /**
     * Shows a one-button tip whose OK closes the whole screen; it is used when a chosen recipient
     * is no longer valid.
     */
    private void alertTipMsg(String info) {
        if (dialog == null) {
            dialog = new TMAlertDialog(this, info, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        }
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back-key event is swallowed, so back cannot close the dialog with
                // a single press; repeated events pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void singleOk(String msg, int showType) {
                finish();
            }

            @Override
            public void clickCancel(int showType) {

            }

            @Override
            public void clickOk(String msg, int showType) {

            }
        });
        dialog.show();
        dialog.setSingleBtnText("确定");
        dialog.setCanceledOnTouchOutside(false);
    }

    public void showSendSuccess(int message) {
        mLayerHelper.showToast(message);
    }

    /**
     * Asks the user to confirm sending to info and performs the send on OK. A null info does
     * nothing.
     */
    private void alertSendTipMsg(ForwardRecentInfo info) {
        if (GeneralUtils.isNull(info)) {
            return;
        }
        // Type and id are copied into finals so the OK callback sends to the recipient that was
        // shown, even if the dialog is reused.
        final int recentType = info.getType();
        final String chatId = info.getId();
        if (sendDialog == null) {
            sendDialog = new TMAlertDialog(this, "", TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO_SHOW);
        }
        sendDialog.setCancelable(false);
        sendDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        sendDialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void singleOk(String msg, int showType) {

            }

            @Override
            public void clickCancel(int showType) {
                // Clearing the field makes the next call build a new dialog.
                sendDialog.dismiss();
                sendDialog = null;
            }

            @Override
            public void clickOk(String msg, int showType) {
                // With no network, only a toast is shown; the dialog and the screen stay as they
                // are.
                if (!NetworkUtil.isNetworkConnected(ForwardFileActivity.this)) {
                    ToastUtil.showOkToast(ForwardFileActivity.this, R.string.network_not_available);
                } else {
                    int messageType = -1;
                    // Friend and group targets are checked once more at confirm time, and their
                    // message types are set here.
                    if (recentType == 0) {// 判断是否是好友关系
                        if (!MTCoreData.getDefault().judgeFriendIsExist(DataWatcher.getInstance().getUserId(), chatId)) {
                            String message = getResources().getString(R.string.forward_object_fail);
                            alertTipMsg(message);
                            return;
                        }
                        messageType = MTMessageType.OFFLINE_FILE.value();
                    } else if (recentType == 1) {// 判断是否是该群的有效成员
                        boolean isExit = MTCoreData.getDefault().judgeGroupEnable(DataWatcher.getInstance().getUserId(), chatId);
                        if (!isExit) {
                            String message = getResources().getString(R.string.forward_object_fail);
                            alertTipMsg(message);
                            return;
                        }
                        messageType = MTMessageType.GROUP_FILE.value();
                    } else if (recentType == 4) {
                        if (isUploadFile) {
                            messageType = MTMessageType.OFFLINE_FILE.value();
                        } else {
                            messageType = MTMessageType.OFFLINE_FILE.value();
                        }
                    }
                    // Only a positive message type triggers a send; upload mode then ignores the
                    // type and passes the recipient kind instead.
                    if (messageType > 0) {
                        if (isUploadFile) {
                            sendUploadFileMsg(recentType, chatId);
                        } else {
                            sendForwardMsg(messageType, chatId);
                        }
                    }
                    // The success notice is posted whenever the network check passes and no
                    // recipient check returned early.
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_NOTIFY_SUCCESS_FORWARD)));
                }
            }

        });
        sendDialog.show();
        // The first line gets an extra non-wifi warning prefix whenever getWifiApState returns
        // false.
        if (NetUtil.getWifiApState(this)) {
            sendDialog.setContenViewTextAndColor("确定发给：" + info.getName(), getResources().getColor(R.color.black));
        } else {
            sendDialog.setContenViewTextAndColor("当前为非wifi环境，确定发给：" + info.getName(), getResources().getColor(R.color.black));
        }
        // The second line shows the selected name; it is labelled as a video only when intentType
        // starts with "video".
        if (intentType == null) {
            sendDialog.setContenViewTwoTextAndColor("已选择文件：" + fileName, getResources().getColor(R.color.app_sign_color));
        } else if (intentType.startsWith("video")) {
            sendDialog.setContenViewTwoTextAndColor("已选择视频: " + fileName, getResources().getColor(R.color.app_sign_color));
        } else {
            sendDialog.setContenViewTwoTextAndColor("已选择文件：" + fileName, getResources().getColor(R.color.app_sign_color));
        }
    }

    /**
     * Re-sends an existing chat file by rebuilding its meta and file info, with no upload.
     * messageType is the recipient's type and decides whether id goes into the user or the group
     * target.
     */
    public void sendForwardMsg(int messageType, String id) {
        meta = GsonHelper.toType(meta_str, MessageMeta.class);
        MessageMeta.CustomMeta meta1 = meta.getCustomMeta();
        MessageMeta.MultiMediaDescriptor descriptor = null;
        // Only the first multimedia descriptor is rewritten. Its record id, and for group sources
        // also its file id, are replaced by placeholder tokens, and its media type is set to 0.
        if (meta1 != null && meta1.getMultiMedias() != null && !meta1.getMultiMedias().isEmpty()) {
            descriptor = meta1.getMultiMedias().get(0);
            if (this.chatType == 1) {
                descriptor.setFileId("/:file_Id");
            }
            descriptor.setRecordId("/:file_recId");
            descriptor.setMultiMediaType(0);
        }
        ForwardMsgModel model = new ForwardMsgModel();
        model.setMsg("/:offline_file");
        model.setMsgMeta(JSONObject.toJSONString(meta));
        // The message type follows where the file came from, not where it is going. For example, a
        // group file forwarded to a friend keeps GROUP_FILE but gets toUserIds set.
        if (chatType == 1) {
            model.setMessageType(MTMessageType.GROUP_FILE.value());
        } else if (chatType == 0) {
            model.setMessageType(MTMessageType.OFFLINE_FILE.value());
        } else if (chatType == 4) {
            model.setMessageType(MTMessageType.OFFLINE_FILE.value());
        }

        if (messageType == MTMessageType.OFFLINE_FILE.value()) {
            model.setToUserIds(id);
        } else {
            model.setToGroupIds(id);
        }
        FileInfoModel fileInfoModel = new FileInfoModel();
        // Group-sourced files also carry their record id and the descriptor's group file id as the
        // md5.
        if (this.chatType == 1) {
            fileInfoModel.setRecid(recId);
            fileInfoModel.setFileMd5(descriptor.getFileId_group());
        }
        fileInfoModel.setFileId(fileId);
        fileInfoModel.setFileName(fileName);
        fileInfoModel.setFileSize(fileSize);
        model.setFileInfo(fileInfoModel);
        ChatUtils.sendForwardFileMessage(model);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the result of the search screen opened with request 998; a cancelled search
        // sends nothing.
        if (requestCode == 998) {
            if (resultCode == RESULT_OK) {
                Bundle b = data.getExtras();
                SearchResultInfo searchResultInfo = (SearchResultInfo) b.get("searchResultInfo");
                int type = searchResultInfo.getType();
                String id = searchResultInfo.getId();
                // An uploaded file is checked again before sending, as on the other send paths.
                if (isUploadFile) {
                    if (showDifferAlertTip(filePath)) {
                        return;
                    }
                }
                int messageType = -1;
                if (type == 0) {
                    messageType = MTMessageType.OFFLINE_FILE.value();
                } else if (type == 1) {
                    messageType = MTMessageType.GROUP_FILE.value();
                } else if (type == 4) {
                    messageType = MTMessageType.OFFLINE_FILE.value();
                }
                // Here any non-negative type triggers a send, and the success notice is posted
                // whether or not a send happened.
                if (messageType >= 0) {
                    if (isUploadFile) {
                        sendUploadFileMsg(searchResultInfo.getType(), searchResultInfo.getId());
                    } else {
                        sendForwardMsg(messageType, id);
                    }
                }
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_NOTIFY_SUCCESS_FORWARD)));
            }
        }
    }

    /**
     * Chooses a sender by MIME type and extension. "image/png" with "a.PNG" becomes "png" and goes
     * to sendImage, while "image/webp" with ".webp" falls through to the generic upload. Any type
     * starting with "video" goes to sendVideo whatever its extension.
     */
    public void sendUploadFileMsg(int receiveType, String receiveId) {
        String end = Utils.getFileExt(filePath).toLowerCase();
        boolean isImage = end.equals("png") || end.equals("gif") || end.equals("bmp") || end.equals("jpg") || end.equals("jpeg");
        if (GeneralUtils.isNotNullOrEmpty(intentType) && intentType.startsWith("image/") && isImage) {
            sendImage(receiveType, receiveId);
        } else if (GeneralUtils.isNotNullOrEmpty(intentType) && intentType.startsWith("video")) {
            sendVideo(receiveType, receiveId);
        } else {
            sendOtherFileMsg(receiveType, receiveId);
        }
    }

    private void sendVideo(int receiveType, String sendId) {
        sendVideoMessage(receiveType, sendId);
    }

    /**
     * Builds a short-video message from filePath, writes its first frame as a cover image on an IO
     * thread, and then sends it.
     */
    private void sendVideoMessage(int receiveType, String chatId) {
        final MessageInfo messageInfo = new MessageInfo();
        messageInfo.setMsgType(MTMessageType.SHORT_VIDEO);
        messageInfo.setFromUserId(DataWatcher.getInstance().getUserId());
        // 0 targets a user and 4 targets the user's own device; every other type is treated as a
        // group id.
        if (receiveType == 0) {
            messageInfo.setToUserId(chatId);
            messageInfo.setContactType(0);
        } else if (receiveType == 4) {
            messageInfo.setContactType(4);
            messageInfo.setFromEquipment(4);
            messageInfo.setToEquipment(1);
        } else {
            messageInfo.setToGroupId(chatId);
            messageInfo.setContactType(1);
        }
        messageInfo.setMediaUrl(filePath);
        // The retriever stays open after this method returns, because the frame grab in the map
        // step uses it and releases it there.
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(filePath);
        int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        int videoOri = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        // A quarter-turn rotation swaps width and height with XOR. For example, 1920x1080 at 90
        // degrees becomes width 1080 and height 1920.
        if (videoOri == 90 || videoOri == 270) {
            width ^= height;
            height ^= width;
            width ^= height;
        }
        String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        MessageMeta.CustomMeta customMeta = new MessageMeta.CustomMeta();
        List<MessageMeta.MultiMediaDescriptor> multiMedias = new ArrayList<>();
        final MessageMeta.MultiMediaDescriptor multiMediaDescriptor = new MessageMeta.MultiMediaDescriptor();
        final MessageMeta.VideoInfo videoInfo = new MessageMeta.VideoInfo();
        // The millisecond duration is truncated to whole seconds; for example, 95400 becomes 95.
        videoInfo.setVideoTime(Integer.parseInt(durationStr) / 1000);
        multiMediaDescriptor.setMultiMediaType(MutilMediaType.VIDEO.value());
        multiMediaDescriptor.setExtend(VideoExtend.MP4.value());
        multiMediaDescriptor.setWidth(width);
        multiMediaDescriptor.setHeight(height);
        // The byte length is cast to int, so it fits only for files below 2^31 bytes.
        multiMediaDescriptor.setSize((int) new File(filePath).length());
        multiMediaDescriptor.setFileName(new File(filePath).getName());
        multiMediaDescriptor.setVideoInfo(videoInfo);
        multiMedias.add(multiMediaDescriptor);
        customMeta.setMultiMedias(multiMedias);
        messageInfo.getMsgMeta().setCustomMeta(customMeta);
        messageInfo.setMessage(MTRuntime.getVideoTag());
        messageInfo.setTimestamp(TimeHelper.getServerTimeStamp());
        messageInfo.setResend(false);
        // No observeOn is used, so the frame grab and the send below both run on an IO scheduler
        // thread.
        Observable.just(messageInfo)
                .subscribeOn(Schedulers.io())
                .map(new Function<MessageInfo, MessageInfo>() {
                    @Override
                    public MessageInfo apply(MessageInfo messageInfo) throws Exception {
                        // Cover frames go to a "VideoFrame" folder under the app's external files
                        // directory, which is created if it is missing.
                        File videoFrameFile = new File(MTSDKCore.getDefault().getAppContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "VideoFrame");
                        if (!videoFrameFile.exists()) {
                            videoFrameFile.mkdirs();
                        }
                        // The file name is the current time in milliseconds, so each video gets
                        // its own cover file.
                        File file = new File(videoFrameFile, System.currentTimeMillis() + ".JPEG");
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(file);
                            Bitmap bitmap = retriever.getFrameAtTime(0L);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                        } finally {
                            // The retriever is released, and the stream closed, even when the
                            // frame grab or the compress call throws; errors reach the error
                            // consumer below.
                            releaseRetriever(retriever);
                            if (fos != null) {
                                fos.close();
                            }
                        }
                        videoInfo.setVideoImageUrl(file.getAbsolutePath());
                        videoInfo.setVideoImgExt(PictureExtend.JPG.value());
                        videoInfo.setVideoSize(file.length());
                        return messageInfo;
                    }
                }).subscribe(new Consumer<MessageInfo>() {
            @Override
            public void accept(MessageInfo messageInfo) throws Exception {
                // Device targets (4) go through sendDeviceMessage and all others through
                // sendMessage.
                if (receiveType == 4) {
                    ChatUtils.sendDeviceMessage(messageInfo);
                } else {
                    ChatUtils.sendMessage(messageInfo);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Reads only the image bounds first. A bounds decode failure leaves outWidth or outHeight at
     * -1, and that case shows the file_damage toast instead of sending.
     */
    private void sendImage(int receiveType, String sendId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        if (options.outHeight == -1 || options.outWidth == -1) {
            ToastUtil.showOkToastUnlimit(TMApplication.getContext(), R.string.file_damage);
        } else {
            choosePic(receiveType, sendId, options);
        }

    }

    /**
     * The chatType parameter is the recipient type and hides the field of the same name. It builds
     * a picture message at the original size, compresses the image on an IO thread and sends the
     * result.
     */
    private void choosePic(final int chatType, final String targetId, final BitmapFactory.Options options) {
        int degree = ImageUtil.getImageOrientation(filePath);
        // Orientation values 6 and 8 mean a quarter turn, so the bounds are swapped with XOR
        // before they are recorded.
        if (degree == 6 || degree == 8) {
            // 转了90度
            options.outWidth ^= options.outHeight;
            options.outHeight ^= options.outWidth;
            options.outWidth ^= options.outHeight;
        }

        final long timeStamp = TimeHelper.getServerTimeStamp();
        final MessageInfo message = new MessageInfo();
        message.setMsgType(MTMessageType.MULTI_MEDIA);
        message.setFromUserId(DataWatcher.getInstance().getUserId());
        if (chatType == 0) {
            message.setToUserId(targetId);
            message.setContactType(0);
        } else if (chatType == 4) {
            message.setContactType(4);
            message.setFromEquipment(4);
            message.setToEquipment(1);
        } else {
            message.setToGroupId(targetId);
            message.setContactType(1);
        }
        message.setMessage(MTRuntime.getPicTag());
        message.resetMediaAsPicture(filePath, Utils.getFormatIntegerBySuffix(filePath), options.outWidth, options.outHeight);
        message.setTimestamp(timeStamp);
        message.setResend(false);
        Observable.just(message)
                .subscribeOn(Schedulers.io())
                .map(new Function<MessageInfo, MessageInfo>() {
                    @Override
                    public MessageInfo apply(final MessageInfo messageInfo) throws Exception {
                        Log.i("compress", "开始压缩:         " + messageInfo.getMediaUrl());
                        List<String> path = new ArrayList<>();
                        path.add(messageInfo.getMediaUrl());
                        List<File> list = Luban.with(ForwardFileActivity.this)
                                .filter(new CompressionPredicate() {
                                    @Override
                                    public boolean apply(String path) {
                                        // The predicate returns false for GIFs and true for every
                                        // other MIME type.
                                        return options.outMimeType.toLowerCase().equals("image/gif") ? false : true;
                                    }
                                })
                                .load(path)
                                .setFocusAlpha(true)
                                .get();
                        // Only the first output file is used. Its measured size replaces the
                        // original one, while the format still comes from the original path's
                        // suffix.
                        Point point = ImageUtil.getImageSize(list.get(0).getAbsolutePath());
                        messageInfo.resetMediaAsPicture(list.get(0).getAbsolutePath(), Utils.getFormatIntegerBySuffix(filePath), point.x, point.y);
                        Log.i("compress", "结束压缩:         " + list.get(0).getAbsolutePath());
                        return messageInfo;
                    }
                })
                .subscribe(new Consumer<MessageInfo>() {
                    @Override
                    public void accept(MessageInfo messageInfo) throws Exception {
                        Log.i("compress", "发送");
                        // message and messageInfo are the same object here, so the compressed path
                        // set in the map step is what gets sent.
                        if (chatType == 4) {
                            ChatUtils.sendDeviceMessage(message);
                        } else {
                            ChatUtils.sendMessage(message);
                        }
                    }
                });

    }

    /**
     * Sends any other file as a chunked upload. Each branch creates the message, saves an upload
     * record keyed by the message timestamp and shows the message, then starts an upload task with
     * that same timestamp as its id.
     */
    private void sendOtherFileMsg(int sendIdType, String sendId) {
        try {
            if (sendIdType == 0) {
                MessageInfo messageInfo = sendMsgModel(sendIdType, sendId);
                saveUploadFile("" + messageInfo.getTimestamp(), "6");
                ChatUtils.sendUpdateFileMsg(messageInfo);
                long timeStamp = messageInfo.getTimestamp();

                List<KeyValue> values = new ArrayList<>();
                // Person uploads are tagged with type=online_file and go to the personal upload
                // endpoint.
                values.add(new KeyValue("type", "online_file"));
                AllRangeUpLoadTask task = new AllRangeUpLoadTask("" + timeStamp, FTHttpInterface.PERSON_FILE_UPLOAD, filePath, "file", values, new UploadFileTaskCallback(messageInfo), true);
                UpLoadFileManager.getInstance().addUploadTask(task);
                CmdWorker.runnable(task);
            } else if (sendIdType == 1) {
                MessageInfo messageInfo = sendMsgModel(sendIdType, sendId);
                saveUploadFile("" + messageInfo.getTimestamp(), "6");
                ChatUtils.sendUpdateFileMsg(messageInfo);
                long timeStamp = messageInfo.getTimestamp();
                List<KeyValue> values = new ArrayList<>();
                // Group uploads send the user id, the group id and an empty md5 to the group
                // upload endpoint.
                values.add(new KeyValue("userId", DataWatcher.getInstance().getUserId()));
                values.add(new KeyValue("groupId", sendId));
                values.add(new KeyValue("md5", ""));
                AllRangeUpLoadTask task = new AllRangeUpLoadTask("" + timeStamp, FTHttpInterface.GROUP_FILE_UPLOAD, filePath, "file", values, new UploadFileTaskCallback(messageInfo), true);
                UpLoadFileManager.getInstance().addUploadTask(task);
                CmdWorker.runnable(task);
            } else if (sendIdType == 4) {
                // The device branch builds its message with sendDeviceMsgModel but otherwise
                // uploads like the person branch.
                MessageInfo messageInfo = sendDeviceMsgModel(sendIdType, sendId);
                saveUploadFile("" + messageInfo.getTimestamp(), "6");
                ChatUtils.sendUpdateFileMsg(messageInfo);
                long timeStamp = messageInfo.getTimestamp();
                List<KeyValue> values = new ArrayList<>();
                values.add(new KeyValue("type", "online_file"));
                AllRangeUpLoadTask task = new AllRangeUpLoadTask("" + timeStamp, FTHttpInterface.PERSON_FILE_UPLOAD, filePath, "file", values, new UploadFileTaskCallback(messageInfo), true);
                UpLoadFileManager.getInstance().addUploadTask(task);
                CmdWorker.runnable(task);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a file message for a group (1) or, for any other type, a user. The server timestamp
     * is used both as the message time and, as a string, as the file's temporary id.
     */
    public MessageInfo sendMsgModel(int sendIdType, String sendId) {
        MessageInfo result = new MessageInfo();
        try {
            String mySessionId = DataWatcher.getInstance().getUserId();
            long timeStamp = TimeHelper.getServerTimeStamp();
            if (sendIdType == 1) {
                result.setMsgType(MTMessageType.GROUP_FILE);
                result.setToGroupId(sendId);//设置接收群id
                result.setContactType(1);//设置聊天类型
                result.setMessage("");
            } else {
                result.setToUserId(sendId);//设置接收用户id
                result.setMsgType(MTMessageType.OFFLINE_FILE);
                result.setContactType(0);
                result.setMessage("/:offline_file");
            }
            result.setFromUserId(mySessionId);//设置自己的userId
            result.resetMediaAsFile(sendIdType, fileName, timeStamp + "", FileUtils.getFileSize(new File(filePath)));
            result.setTimestamp(timeStamp);//设置时间戳
            result.setResend(false);
            result.setMediaUrl(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the device-bound file message: contact type 4, sent from equipment 4 to equipment 1,
     * with the same timestamp-as-temporary-id scheme as sendMsgModel.
     */
    public MessageInfo sendDeviceMsgModel(int sendIdType, String sendId) {
        MessageInfo result = new MessageInfo();
        try {
            long timeStamp = TimeHelper.getServerTimeStamp();
            result.setMsgType(MTMessageType.OFFLINE_FILE);
            result.setContactType(4);
            result.setMessage("/:offline_file");
            result.resetMediaAsFile(sendIdType, fileName, timeStamp + "", FileUtils.getFileSize(new File(filePath)));
            result.setTimestamp(timeStamp);//设置时间戳
            result.setResend(false);
            result.setFromEquipment(4);
            result.setToEquipment(1);
            result.setMediaUrl(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Shows a one-button tip about the file that closes only the dialog, not the screen, and
     * clears the shared field so the next tip creates a new dialog.
     */
    private void alertTipForFileSizeMsg(String info) {
        if (dialog == null) {
            dialog = new TMAlertDialog(this, info, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        }
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void singleOk(String msg, int showType) {
                dialog.dismiss();
                dialog = null;
            }

            @Override
            public void clickCancel(int showType) {

            }

            @Override
            public void clickOk(String msg, int showType) {

            }
        });
        dialog.show();
        dialog.setSingleBtnText("确定");
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same exit logic as the header back button and returns false; all
        // other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leftBtnClick();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Stores a pending upload record whose file id is the temporary id, with 0 uploaded so far.
     * Any failure, such as an unreadable file, is only printed.
     */
    private void saveUploadFile(String tempFileId, String fileStatus) {
        try {
            UploadFile uploadFile = new UploadFile();
            uploadFile.setFileName(FileUtils.getFileName(filePath));
            uploadFile.setTempFileId(tempFileId);
            uploadFile.setHasUploadSize(0l);
            uploadFile.setFileSize((long) FileUtils.getFileSize(new File(filePath)));
            uploadFile.setFileId(tempFileId);
            uploadFile.setFileStatus(fileStatus);
            uploadFile.setUserId(DataWatcher.getInstance().getUserId());
            MTCoreData.getDefault().addOrUpdateForUploadFile(uploadFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
