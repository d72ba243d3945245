/*
 * Shows one chat message and the replies to it. The intent supplies the chat id, chat type, the
 * message id and the reply ids. The message is loaded from the local store and drawn into a
 * vertical layout, with a view picked per message type. The replies are fetched by id on a
 * background thread and arrive as a MessageModel event on MTRxBus. They then get their revoke
 * status from the local store, are sorted by timestamp and go to the RecyclerView adapter. A
 * progress dialog covers the fetch for up to five seconds. Taps on file, image, video and
 * merged-forward items open preview or download screens, and the same bus subscription also
 * handles web-preview URL request and response events.
 */
package com.talvino.inner.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.ExceptionHandler;
import com.zennoza.tm.tminner.util.HMException;
import com.zennoza.tm.tminner.util.decodeMessage.MessageUtils;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.base.PresentationLayerFuncHelper;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.biz.chat.adapter.ViewReplyMsgListAdapter;
import com.talvino.inner.biz.chat.holder.viewReply.ViewReplySpacesItemDecoration;
import com.talvino.inner.testben.ChatUserInfoBean;
import com.talvino.inner.testben.ImageMessageBean;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.DensityUtil;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.Utils;
import com.talvino.inner.util.WebViewUtils;
import com.talvino.inner.util.media.NativeExecutorService;
import com.talvino.inner.view.BottomArrowTextView;
import com.talvino.inner.view.header.TMActionBar;
import com.talvino.inner.view.viewReply.ViewReplayFileView;
import com.talvino.inner.view.viewReply.ViewReplyForwardMsgView;
import com.talvino.inner.view.viewReply.ViewReplyImageView;
import com.talvino.inner.view.viewReply.ViewReplyMergeImageFileView;
import com.talvino.inner.view.viewReply.ViewReplyMergeText;
import com.talvino.inner.view.viewReply.ViewReplyVideoView;
import com.talvino.tm_mid_transform_lib.util.ModelUtils;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.Account;
import greendao.gen.GroupMessageDB;
import greendao.gen.GroupUser;
import greendao.gen.PersonMessage;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 查看回复消息，不支持的消息类型统一采用{@link ViewReplyMergeText} 进行显示
 */
public class ShowViewReplyActivity extends NewBaseActivity implements View.OnClickListener , View.OnLongClickListener {

    /**
     * Id of the chat the message belongs to: the friend id for a single chat or the group id for a
     * group chat, used for member lookup and the group message query.
     */
    private String chatId;
    private String currentMsgId;
    /**
     * 0 selects the single-chat branches and 1 the group-chat branches throughout. Any other value
     * matches neither, so no members or message are loaded.
     */
    private int chatType;
    private TMActionBar mHeader;
    private ViewReplyMsgListAdapter adapter;
    /**
     * Sender info keyed by chat user id, filled by initChatUserInfo and read with each message's
     * fromUserId when a view is bound. A sender not in the map is passed on as null.
     */
    private Map<String, ChatUserInfoBean> mChatUserMap = new HashMap<>();
    private RecyclerView recyclerView;
    /**
     * Starts as the list the adapter is built with. The fetch handler later clears it and assigns
     * the parsed reply list to this field.
     */
    private List<MessageInfo> list = new ArrayList<>();
    /**
     * Server ids of the replies to fetch. An empty list skips the fetch and hides the reply
     * header.
     */
    private ArrayList<String> msgIds = new ArrayList<>();
    // True from sending this screen's fetch until its 1201 reply has been handled.
    private volatile boolean awaitingReply;
    public PresentationLayerFuncHelper mLayerHelper;

    /**
     * View-type value that getItemViewType returns for a file message whose name ends in an image
     * extension, so processMsg can check for it before switching on the message type.
     */
    private int imageFileType = 1000;

    /**
     * Container for the views of the message being replied to, added one by one through
     * addFullView. The fetched replies go to recyclerView instead.
     */
    private LinearLayout view_reply_lin;
    //拉取回复消息超时后关闭进度框
    public Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The no-argument Handler runs on the looper of the thread that creates the activity,
            // so the dialog is hidden on that thread. Only what == 1 is handled, which processData
            // posts with a 5000 ms delay and the fetch handler removes. A timeout only hides the
            // dialog and leaves awaitingReply set, so a reply that arrives later is still shown.
            switch (msg.what) {
                case 1:
                    hideProcessAlert();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initData because processData opens the progress dialog through this
        // helper.
        mLayerHelper = new PresentationLayerFuncHelper(this);
        initData();
    }


    @Override
    public void initViews(Context context, View contentView) {
        super.initViews(context, contentView);
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        mHeader.setTMActionBarListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.dialog_list);
        view_reply_lin = (LinearLayout) findViewById(R.id.view_reply_lin);
        // Adds spacing between reply rows; the amount is set inside the decoration class.
        recyclerView.addItemDecoration(new ViewReplySpacesItemDecoration(15));
        // Vertical scrolling is turned off in the layout manager, so the RecyclerView never
        // scrolls its rows on its own.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

    }

    @Override
    public void initData() {
        super.initData();
        // Reads the intent, builds the message views and starts the fetch before the bus
        // subscription and the adapter are created below.
        processData();
        mHeader.setActionTextTitle("查看回复");
        // The subscription is stored in the subscribe field so that onDestroy can dispose it. Each
        // MessageModel on the bus reaches this consumer and is routed by getType().
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                if (messageModel != null) {
                    switch (messageModel.getType()) {
                        // Response to the URL request below. The dialog opened for the request is
                        // closed first, then a non-empty extra is opened as a web page; an empty
                        // one gives the no-permission toast.
                        case HandlerMsg.WHAT_STUDY_CENTER_RSP_SUCCESS: //有地址时跳转网页预览，否则提示无权限
                            hideProcessAlert();
                            if (GeneralUtils.isNotNullOrEmpty(messageModel.getExtra())) {
                                WebViewUtils.jumpWebView(ShowViewReplyActivity.this, messageModel.getExtra());
                            } else {
                                mLayerHelper.showToast("暂无权限查看");
                            }
                            break;
                        case HandlerMsg.WHAT_STUDY_CENTER_REQ: //获取网页文件预览的url
                            // Here the extra is the request payload passed to ChatUtils, and the
                            // dialog stays up until the response case hides it.
                            mLayerHelper.showProgressDialog("加载中...");
                            ChatUtils.asynStudyCenterUrlReq(messageModel.getExtra());
                            break;
                        case HandlerMsg.WHAT_FETCH_MESSAGE_BY_ID:
                            // Fetch replies that reach this screen when it has no request open are
                            // ignored. Clearing the flag first means only the first reply after
                            // each request is handled.
                            if (!awaitingReply) {
                                break;
                            }
                            awaitingReply = false;
                            // Drops the pending timeout so it cannot hide a dialog opened later.
                            // The dialog is hidden here directly.
                            updateHandler.removeMessages(1);
                            hideProcessAlert();
                            list.clear();
                            Map<String, List<MessageInfo>> messageMap = messageModel.getMap();
                            if (!messageMap.isEmpty()) {
                                // Only the first key the map yields is used, because the loop ends
                                // with the break below. An empty map leaves the adapter as it was.
                                for (Object item : messageMap.keySet()) {
                                    String key = item.toString();
                                    List<MessageInfo> msgList = messageMap.get(key);
                                    l.i("Message map key:" + key + ", msgList size:" + msgList.size());
                                    // list is replaced by a new list here, so the adapter gets it
                                    // through updateListData and not through the reference it was
                                    // built with.
                                    // The reply lists the messages in reverse order, so it is
                                    // turned back before their parts are split out; the sort
                                    // keeps that order for equal times.
                                    Collections.reverse(msgList);
                                    // The parsed list can be null or empty. In that case the
                                    // adapter is not updated and the field keeps that value.
                                    list = MessageUtils.checkMultipleMessageList(msgList);
                                    if (list != null && list.size() > 0) {
                                        // The revoke status is fixed before sorting and before the
                                        // adapter gets the list, so the rows are first drawn with
                                        // the local revoke state.
                                        processLocalMsgStatus(list);
                                        Collections.sort(list, new MessageVMComparator());
                                        adapter.updateListData(list);
                                    }
                                    break; //只处理第一组消息
                                }
                            }
                            break;
                    }
                }
            }
        });
        // The adapter is bound to the list field, the sender map and this activity as listener.
        // Later data reaches it only through updateListData.
        adapter = new ViewReplyMsgListAdapter(this, list, mChatUserMap,this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 更新 群聊，单聊 是否含当前用戶是否撤回的消息用来做显示上的对应
     */
    private void processLocalMsgStatus(List<MessageInfo> list) {
        // chatType 0 is a single chat and 1 is a group chat. Only the two revoke types are copied
        // from the local record. Any other local type, or no local record (a cleared chat record),
        // keeps the fetched type.
        if (this.chatType == 0) {
            for (MessageInfo view : list) {
                // Looked up by the current user's id and the fetched message's server id, then the
                // type is changed in place on the same MessageInfo object the adapter will show.
                PersonMessage personMessage = MTCoreData.getDefault().findPersonMsgByMsgId(DataWatcher.getInstance().getUserId(), view.getSvrMsgId());
                if (personMessage == null) {
                    continue;
                }
                if (personMessage.getMsgType() == MTMessageType.REVOKE_MESSAGE.value()) {
                    view.setMsgType(MTMessageType.REVOKE_MESSAGE);
                } else if (personMessage.getMsgType() == MTMessageType.SELF_REVOKE_MESSAGE.value()) {
                    view.setMsgType(MTMessageType.SELF_REVOKE_MESSAGE);
                }
            }
        } else if (this.chatType == 1) {
            for (MessageInfo view : list) {
                // Same in-place update for group messages, looked up by user id and server id
                // without the chat id.
                GroupMessageDB groupMessage = MTCoreData.getDefault().findGroupMsgByMsgId(DataWatcher.getInstance().getUserId(), view.getSvrMsgId());
                if (groupMessage == null) {
                    continue;
                }
                if (groupMessage.getMsgType() == MTMessageType.REVOKE_MESSAGE.value()) {
                    view.setMsgType(MTMessageType.REVOKE_MESSAGE);
                } else if (groupMessage.getMsgType() == MTMessageType.SELF_REVOKE_MESSAGE.value()) {
                    view.setMsgType(MTMessageType.SELF_REVOKE_MESSAGE);
                }
            }
        }
    }

    /**
     * 处理传递过来的数据
     */
    private void processData() {
        // Reads the reply ids and chat keys from the extras. chatType defaults to 0 when the extra
        // is absent, because Bundle.getInt returns 0 for a missing key.
        msgIds = getIntent().getStringArrayListExtra("msgIds");
        chatId = getIntent().getExtras().getString("chatId");
        currentMsgId = getIntent().getExtras().getString("currentMsgId");
        chatType = getIntent().getExtras().getInt("chatType");
        //获取聊天成员信息，注意群聊和单聊分别处理
        initChatUserInfo();
        // Runs after the member map is filled, since processMsg reads sender info from that map
        // while building each view.
        initReplyMsg(chatType, currentMsgId);
        if (msgIds.size() > 0) {
            TextView tv = (TextView) findViewById(R.id.show_tv);
            // The header shows the reply count, for example three ids give "3条回复".
            tv.setText(msgIds.size() + "条回复");
            LinearLayout line = (LinearLayout) findViewById(R.id.show_reply_flag_lin);
            line.setVisibility(View.VISIBLE);
            showProcessAlert(R.string.add_friend_ing);
            // Set before the background thread starts, so the fetch result cannot reach the
            // subscriber while the flag is still false.
            awaitingReply = true;
            // The request is sent off the main thread. Its result comes back only through the
            // MessageModel bus event handled in initData.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ChatUtils.asyncFetchMsgByIdReq(chatType, msgIds);
                }
            }).start();
            // A five-second limit on the progress dialog. If no result arrives in time,
            // updateHandler hides the dialog.
            updateHandler.sendEmptyMessageDelayed(1, 5000);
        } else {
            LinearLayout line = (LinearLayout) findViewById(R.id.show_reply_flag_lin);
            line.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化当前消息
     *
     * @param currentMsgId
     */
    private void initReplyMsg(int chatType, String currentMsgId) {
        // Loads the replied-to message from the local store. If it is not found, nothing is added
        // to view_reply_lin.
        MessageInfo msg = null;
        if (chatType == 0) {
            PersonMessage dbMsg = MTCoreData.getDefault().findPersonMsgByMsgId(DataWatcher.getInstance().getUserId(), currentMsgId);
            msg = dbMsg == null ? null : Pb2DbBean.friendDBToMesssageVM(dbMsg);
        } else if (chatType == 1) {
            // The group lookup is keyed by the current user id, the group id and the message id,
            // while the single-chat lookup uses only the user id and message id.
            GroupMessageDB dbMsg = MTCoreData.getDefault().findGroupMsgByMsgId(MTCoreData.getDefault().getUserid(), chatId, currentMsgId);
            msg = dbMsg == null ? null : Pb2DbBean.groupDBToMesssageVM(dbMsg);
        }
        if (msg == null) {
            return;
        }
        // The converted message becomes a list of MessageInfo. Each entry is drawn by processMsg
        // and appended to view_reply_lin in list order.
        List<MessageInfo> list = MessageUtils.checkMultipleMessage(msg);
        if (list != null && list.size() > 0) {
            for (MessageInfo msginfo : list) {
                processMsg(msginfo);
            }
        }
    }

    private void processMsg(MessageInfo msgInfo) {
        // The image-file check comes before the switch because file types 7 and 20 would otherwise
        // go to the file view.
        int msgType = getItemViewType(msgInfo);
        if (msgType == imageFileType) {
            //以文件形式发送的图片
            ViewReplyMergeImageFileView imageFileView = new ViewReplyMergeImageFileView(this);
            // This activity is passed as the click listener, so taps on the bound view arrive in
            // onClick and are routed there by view id.
            imageFileView.bindHolder(this, msgInfo, mChatUserMap.get(msgInfo.getFromUserId()),this);
            addFullView(view_reply_lin, imageFileView.getView());
            return;
        }
        // Each case builds one view, binds the message and the sender looked up by fromUserId, and
        // appends it through addFullView.
        switch (msgType) {
            case 0:
            case 201:
            case 200:
                ViewReplyMergeText view = new ViewReplyMergeText(this);
                view.bindHolder(this, msgInfo, mChatUserMap.get(msgInfo.getFromUserId()));
                addFullView(view_reply_lin, view.getView());
                break;
            case 1: //纯图片
                // Type 1 adds a view only when the message text equals the runtime picture tag.
                // Any other text adds nothing for this entry.
                if (msgInfo.getMessage().equals(MTRuntime.getPicTag())) { //进行增强判断，暂定图片
                    //Image
                    ViewReplyImageView viewReplyImageView = new ViewReplyImageView(this);
                    viewReplyImageView.bindHolder(this, msgInfo, mChatUserMap.get(msgInfo.getFromUserId()),this);
                    addFullView(view_reply_lin, viewReplyImageView.getView());
                }
                break;
            case 45:
                //MergeText
                ViewReplyForwardMsgView merge = new ViewReplyForwardMsgView(this);
                merge.bindHolder(this, msgInfo, mChatUserMap.get(msgInfo.getFromUserId()),this);
                addFullView(view_reply_lin, merge.getView());
                break;

            case 46: //视频消息
                // Type 46 likewise adds a view only when the message text equals the runtime video
                // tag. This view gets the activity as both click and long-click listener.
                if (msgInfo.getMessage().equals(MTRuntime.getVideoTag())) {
                    //Video
                    ViewReplyVideoView videoView = new ViewReplyVideoView(this);
                    videoView.bindHolder(this, msgInfo, mChatUserMap.get(msgInfo.getFromUserId()), this, this);
                    addFullView(view_reply_lin, videoView.getView());
                }
                break;
            case 7:
            case 20:
                //File
                ViewReplayFileView fileView = new ViewReplayFileView(this);
                fileView.bindholder(this, msgInfo, mChatUserMap.get(msgInfo.getFromUserId()),this,this);
                addFullView(view_reply_lin, fileView.getView());
                break;
            default:
                //MergeText
                ViewReplyMergeText defView = new ViewReplyMergeText(this);
                // Any unmatched type is shown as plain text, and its message text is first
                // replaced with the upgrade notice on the same MessageInfo object.
                msgInfo.setMessage("不支持的消息类型，请升级至最新版查看");
                defView.bindHolder(this, msgInfo, mChatUserMap.get(msgInfo.getFromUserId()));
                addFullView(view_reply_lin, defView.getView());
                break;
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.file_image_ct: {
                //检测文件是否存在
                MessageInfo messageView = (MessageInfo) view.getTag();
                MessageMeta fileMeta = messageView.getMsgMeta();
                MessageMeta meta = GsonHelper.toType(fileMeta, MessageMeta.class);
                MessageMeta.CustomMeta customMeta = meta.getCustomMeta();
                MessageMeta.MultiMediaDescriptor descriptor = null;
                if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {
                    descriptor = customMeta.getMultiMedias().get(0);
                }
                String groupId = messageView.getToGroupId();
                if (descriptor != null) {
                    String fileJson = JSONObject.toJSONString(messageView.getMsgMeta());
                    // Returns null after showing a missing-file toast when the local file record
                    // is not found. It also supplies the file id or group keys the preview screen
                    // needs.
                    Bundle bundle = jumpDownloadActivity(chatType, descriptor, groupId);
                    // This early return skips the tracking call at the end of the method, so it is
                    // made here before returning.
                    if (GeneralUtils.isNull(messageView) || bundle == null) {//做下文件消息为空的容错处理
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    bundle.putString("file_meta", fileJson);
                    bundle.putString("file_msg_id", messageView.getSvrMsgId());
                    // The preview URL is stored under a second tag key on the same view, next to
                    // the MessageInfo tag.
                    String previewUrl = (String) view.getTag(R.id.file_img_pre);
                    bundle.putString("preview_url", previewUrl);
                    startActivity(BigImagePreDownloadActivity.class, bundle);
                    overridePendingTransition(0, R.anim.activity_fade_out);
                }
                break;
            }
            case R.id.iv_video_pre: {
                //点击视频方式一样
                MessageInfo msg = (MessageInfo) view.getTag(R.id.msg);
                // Holds at most one item: it stays empty when no bean can be built from the
                // message, and the preview opens at index 0 of it.
                ArrayList<ImageMessageBean> list = new ArrayList<>();
                ImageMessageBean bean = NativeExecutorService.getInstance().getImageMessageBean(msg);
                if (GeneralUtils.isNotNull(bean))
                    list.add(bean);
                Intent intent = new Intent(ShowViewReplyActivity.this, ChatMediaPreViewActivity.class);
                intent.putExtra("singleImageIndex", 0);
                intent.putExtra("singleImageMsgId", msg.getSvrMsgId());
                intent.putExtra("imagePathLists", list);
                intent.putExtra("msg_type", this.chatType);
                startActivity(intent);
                overridePendingTransition(0, R.anim.activity_fade_out);
                break;
            }
            // Same checks as the image-file branch, but it opens the download screen and sends no
            // preview URL.
            case R.id.ll_file_msg_content: {
                //检测文件是否存在
                MessageInfo messageView = (MessageInfo) view.getTag();
                MessageMeta fileMeta = messageView.getMsgMeta();
                MessageMeta meta = GsonHelper.toType(fileMeta, MessageMeta.class);
                MessageMeta.CustomMeta customMeta = meta.getCustomMeta();
                MessageMeta.MultiMediaDescriptor descriptor = null;
                if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {
                    descriptor = customMeta.getMultiMedias().get(0);
                }
                String groupId = messageView.getToGroupId();
                if (descriptor != null) {
                    String fileJson = JSONObject.toJSONString(messageView.getMsgMeta());
                    Bundle bundle = jumpDownloadActivity(chatType, descriptor, groupId);
                    if (GeneralUtils.isNull(messageView) || bundle == null) {//做下文件消息为空的容错处理
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    bundle.putString("file_meta", fileJson);
                    bundle.putString("file_msg_id", messageView.getSvrMsgId());
                    startActivity(DownLoadActivity.class, bundle);
                    overridePendingTransition(0, R.anim.activity_fade_out);
                }
                break;
            }
            case R.id.merge_forward_ll: {
                MessageMeta msgMeta = ((MessageInfo)view.getTag()).getMsgMeta();
                if (msgMeta != null && msgMeta.getCustomMeta() != null) {
                    // Only merged-forward messages with a custom meta open the merged list. Any
                    // other message under this id does nothing.
                    if (msgMeta.isMergeMsg()) {
                        jumpShowMergeMsgList(msgMeta);
                    }
                }
                break;
            }
            case R.id.view_reply_video_iv: {
                //点击视频方式一样
                MessageInfo msg = (MessageInfo) view.getTag(R.id.msg);
                ArrayList<ImageMessageBean> list = new ArrayList<>();
                ImageMessageBean bean = NativeExecutorService.getInstance().getImageMessageBean(msg);
                if (GeneralUtils.isNotNull(bean))
                    list.add(bean);
                Intent intent = new Intent(ShowViewReplyActivity.this, ChatMediaPreViewActivity.class);
                intent.putExtra("singleImageIndex", 0);
                intent.putExtra("singleImageMsgId", msg.getSvrMsgId());
                intent.putExtra("imagePathLists", list);
                intent.putExtra("msg_type", this.chatType);
                startActivity(intent);
                overridePendingTransition(0, R.anim.activity_fade_out);
                break;
            }
            default:
        }
        // Tracks every click that reaches the end of the switch, whether or not a branch matched.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.view_reply_video_iv:
                BottomArrowTextView tv = new BottomArrowTextView(this);
                // The popup wraps the arrow label's size and is created focusable. A new popup is
                // built on each long press.
                PopupWindow pw=new PopupWindow(tv, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // Places the label above the view, centred on it. For a view 300 px wide and 200
                // px tall at a density of 2, the x offset is 150 − 66 = 84 px and the y offset is
                // −200 − 70 = −270 px.
                pw.showAsDropDown(v, v.getMeasuredWidth()/2 -DensityUtil.dip2px(33), -v.getMeasuredHeight() - DensityUtil.dip2px(35),
                        Gravity.CENTER);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pw.dismiss();
                        //点击视频方式一样
                        MessageInfo msg = (MessageInfo) v.getTag(R.id.msg);
                        ArrayList<ImageMessageBean> list = new ArrayList<>();
                        ImageMessageBean bean = NativeExecutorService.getInstance().getImageMessageBean(msg);
                        if (GeneralUtils.isNotNull(bean))
                            list.add(bean);
                        Intent intent = new Intent(ShowViewReplyActivity.this, ChatMediaPreViewActivity.class);
                        intent.putExtra("singleImageIndex", 0);
                        intent.putExtra("singleImageMsgId", msg.getSvrMsgId());
                        intent.putExtra("imagePathLists", list);
                        intent.putExtra("msg_type", ShowViewReplyActivity.this.chatType);
                        // Opens the same media preview as a normal tap, with one extra flag set to
                        // true.
                        intent.putExtra("VIDEO_PLAY_MUTE" , true);
                        startActivity(intent);
                        overridePendingTransition(0, R.anim.activity_fade_out);

                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                break;
        }
        // Returning true consumes every long press, including views with no case here, so no click
        // follows a long press on them.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    public Disposable subscribe;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops bus events from reaching a destroyed activity. Clearing the field keeps
        // a second call from disposing it again.
        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_show_view_reply_msg;
    }

    /**
     * Raw Comparator for MessageInfo, used with Collections.sort on the fetched replies.
     */
    public static class MessageVMComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            // A null on either side counts as equal to the other item, so nulls stay where they
            // are relative to their neighbours.
            if (lhs == null || rhs == null) {
                return 0;
            }
            MessageInfo mc1 = (MessageInfo) lhs;
            MessageInfo mc2 = (MessageInfo) rhs;

            // Sorts by ascending timestamp, for example 1000 before 2000. Long.compare avoids the
            // overflow that subtracting two longs could cause.
            return Long.compare(mc1.getTimestamp(), mc2.getTimestamp());
        }

    }

    /**
     * 跳转到下载界面
     *
     */
    public Bundle jumpDownloadActivity(int type, MessageMeta.MultiMediaDescriptor descriptor, String groupId) {
        // Builds the extras the download and preview screens need. It returns null after a toast
        // when the local file record is missing.
        Bundle bundle = new Bundle();
        if (type == 0) {
            if (GeneralUtils.isNull(MTCoreData.getDefault().findFileInfoByFildId(DataWatcher.getInstance().getUserId(), descriptor.getFileId()))) {
                ToastUtil.showOkToast(this, getString(R.string.file_no_exit));
                return null;
            }
            bundle.putString("fileId", descriptor.getFileId());
            bundle.putInt("file_type", type);
        } else if (type == 1 && GeneralUtils.isNotNullOrEmpty(groupId)) {
            if (GeneralUtils.isNull(MTCoreData.getDefault().findGroupFileByFildId(DataWatcher.getInstance().getUserId(), groupId, descriptor.getRecordId()))) {
                ToastUtil.showOkToast(this, getString(R.string.file_no_exit));
                return null;
            }
            bundle.putString("group_id", groupId);
            bundle.putString("recid_group", descriptor.getRecordId());
            bundle.putInt("file_type", type);
        }
        // The callers add the meta JSON and the server message id to this bundle before starting
        // the next screen.
        return bundle;
    }


    /**
     * @param msgMeta 合并转发消息，进行跳转
     */
	private void jumpShowMergeMsgList(MessageMeta msgMeta) {

        // Opens the merged list only when the meta carries a message descriptor. The whole meta is
        // sent as fastjson text under file_meta.
        if (msgMeta.getCustomMeta().getMsgDescriptor() != null) {
            String fileJson = JSONObject.toJSONString(msgMeta);
            Bundle bundle = new Bundle();
            bundle.putString("file_meta",fileJson);
            startActivity(ShowMergeListActivity.class, bundle);
            overridePendingTransition(0, R.anim.activity_fade_out);
        }
    }

    /**
     * 显示进度框
     *
     * @param resId
     */
    public void showProcessAlert(int resId) {
        mLayerHelper.showProgressDialog(resId);
    }

    /**
     * 隐藏进度框
     */
    public void hideProcessAlert() {
        // Also called when the URL response arrives and when the fetch timeout fires, so it may
        // run when no dialog is showing.
        mLayerHelper.hideProgressDialog();
    }

    /**
     * 获取聊天成员信息，单聊和群聊的分隔处理
     */
    public void initChatUserInfo() {
        // Cleared first so the map holds only this chat's members. In a group, a later member with
        // the same chat user id replaces an earlier one.
        mChatUserMap.clear();
        Account acc;
        if (this.chatType == 0) {
            // A single chat holds the friend whose id is chatId, added only when the model and its
            // friend part both exist.
            FriendModel friendModel = MTCoreData.getDefault().getFriendModelByfid(this.chatId);
            if (friendModel != null && friendModel.getFriend() != null) {
                FriendInfoVM info = ModelUtils.transModleToFriendVM(friendModel);
                ChatUserInfoBean bean = new ChatUserInfoBean(info);
                mChatUserMap.put(bean.getChatUserId(), bean);
            }
        } else if (this.chatType == 1) {
            // For a group, every member returned for the group id is converted and added.
            List<GroupUser> groupUserList = MTCoreData.getDefault().getGroupUserById(this.chatId);
            if (groupUserList != null && !groupUserList.isEmpty()) {
                for (GroupUser groupUser : groupUserList) {
                    ChatUserInfoBean bean = new ChatUserInfoBean(groupUser);
                    mChatUserMap.put(bean.getChatUserId(), bean);
                }
            }
        }
        // A single chat also needs the current user's own info, so messages sent by either side
        // find a sender.
        if (this.chatType == 0) { //单聊时加入自己的用户信息
            try {
                acc = null;
                // The self-info account is used when present. Otherwise an HMException is built,
                // reported through ExceptionHandler, and acc stays null.
                if (!GeneralUtils.isNull(MTCoreData.getDefault().getSelfInfo())) {
                    acc = MTCoreData.getDefault().getSelfInfo().getAccount();
                } else {
                    try {
                        throw new HMException();
                    } catch (HMException e) {
                        e.printStackTrace();
                        ExceptionHandler.dealWithChatlistByDataEmpty(e);
                    }
                }
            } catch (Exception ex) {
                // Any other exception in the lookup falls back to the current account.
                acc = MTCoreData.getDefault().getCurrentAccount();
            }
            // The bean is built and added even when acc is null.
            ChatUserInfoBean bean = new ChatUserInfoBean(acc);
            mChatUserMap.put(bean.getChatUserId(), bean);
        }

    }

    /**
     * 图片文件单独作为一种显示类型，其余按消息类型处理
     *
     * @param msgInfo
     * @return
     */
    public int getItemViewType(MessageInfo msgInfo) {

        // Image-file messages get the imageFileType value 1000 and all others their message type's
        // numeric value, so processMsg can use one switch for both.
        if (isImageFile(msgInfo)) return imageFileType;
        return msgInfo.getMsgType().value();
    }


    public boolean isImageFile(MessageInfo messageView) { // 以文件形式发送的图片
        int type = messageView.getMsgType().value();
        boolean isImageFile = false;
        // Only types 7 and 20 are checked. Every other type returns false without reading the
        // meta.
        if (type == 7 || type == 20) {
            MessageMeta fileMeta = messageView.getMsgMeta();
            MessageMeta meta = GsonHelper.toType(fileMeta, MessageMeta.class);
            MessageMeta.CustomMeta customMeta = meta.getCustomMeta();
            MessageMeta.MultiMediaDescriptor descriptor = null;
            if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {
                descriptor = customMeta.getMultiMedias().get(0);
            }
            if (descriptor == null) {
                return false;
            }
            String fileName = descriptor.getFileName();
            // The extension is lowercased before matching, so "Photo.JPG" gives "jpg" and counts
            // as an image, while "notes.pdf" does not.
            String onlyFileType = Utils.getFileExt(fileName).toLowerCase();
            isImageFile = onlyFileType.equals("png") || onlyFileType.equals("gif")
                    || onlyFileType.equals("bmp") || onlyFileType.equals("jpg") || onlyFileType.equals("jpeg");
        }
        return isImageFile;
    }

    private void addFullView(LinearLayout lin, View view){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // LayoutParams margins are in pixels, so two stacked views are 20 px apart at any screen
        // density.
        lp.topMargin = 10;
        lp.bottomMargin = 10;
        lin.addView(view, lp);
    }
}
