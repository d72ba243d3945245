/*
 * Drives the chat screen. initData creates the ChatListPresenter and passes the intent extras to
 * it; the presenter then calls back through IChatView, and onChatMsgWithTypeAndId builds a fresh
 * MessageListAdapter and places the list on a search hit, on the first unread message or at the
 * bottom. Panel callbacks turn user input into presenter send calls, using the device variants for
 * chat type 4. Clicks on list items are routed by view id, with the message data carried in the
 * view tags. The selected-message list is shared with the adapter, and the lifecycle calls open
 * the chat window on resume, save the draft on pause and close the window on destroy.
 */
package com.talvino.inner.activity.chat;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.BasePermissionActivity;
import com.talvino.inner.activity.chat.impl.GetChatIdCallBack;
import com.talvino.inner.activity.chat.impl.MsgReEditCallBack;
import com.talvino.inner.activity.chat.impl.RefreshResultCallBack;
import com.talvino.inner.activity.chat.impl.SpanPhoneLinkCallBack;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.activity.main.contact.FriendDetailActivity;
import com.talvino.inner.activity.main.contact.GroupDetailActivity;
import com.talvino.inner.activity.main.setting.ProfileActivity;
import com.talvino.inner.album.PhotoPicker;
import com.talvino.inner.biz.chat.ChatListPresenter;
import com.talvino.inner.biz.chat.IChatView;
import com.talvino.inner.biz.chat.adapter.MessageListAdapter;
import com.talvino.inner.testben.AudioBean;
import com.talvino.inner.testben.ChatUserInfoBean;
import com.talvino.inner.testben.ImageMessageBean;
import com.talvino.inner.util.AppStatusManager;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.ShowNameUtils;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.WebViewUtils;
import com.talvino.inner.util.media.MyMediaPlayer;
import com.talvino.inner.util.media.NativeExecutorService;
import com.talvino.inner.view.chatView.ChatOperationPanelView;
import com.talvino.inner.view.chatView.OnOperationPanelListener;
import com.talvino.inner.view.conversion.EmptyDataView;
import com.talvino.inner.view.dialog.ChatAudioMenuDialog;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.internal.PullToRefreshBase;
import com.talvino.inner.view.internal.PullToRefreshListView;
import com.talvino.inner.view.popupWindow.Location;
import com.talvino.inner.view.popupWindow.PromptViewHelper;
import com.zennoza.library_camera.activity.ImageVideoActivity;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.decodeMessage.ExpressionsUtils;
import com.zennoza.tm.tminner.util.SensorsDataUtil;
import com.zennoza.tm.tminner.util.SensorsEventName;
import com.zennoza.tm.tminner.util.decodeMessage.MessageUtils;

import greendao.gen.GroupMessageDB;
import greendao.gen.PersonMessage;

import java.util.ArrayList;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 聊天界面: 单聊(chat_type_key 0), 群聊(1) 和我的设备(4). 消息列表由 MessageListAdapter 显示, 输入和发送由
 * ChatOperationPanelView 完成, 收发和加载由 ChatListPresenter 处理.
 * 启动参数: chat_type_key, chat_id_key, chat_default_name, flag, chat_msg_id, atmessage,
 * isNeedShowNew / readTimeStamp / lastReadTimestamp (有未读时, 打开后定位到第一条未读).
 */
public class ChatListActivity extends BasePermissionActivity<ChatListPresenter> implements IChatView,
        OnOperationPanelListener, GetChatIdCallBack, RefreshResultCallBack, SpanPhoneLinkCallBack,
        MsgReEditCallBack, View.OnClickListener, View.OnLongClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, PromptViewHelper.OnItemClickListener {

    /** 拍摄 */
    private static final int REQ_CAMERA = 1001;
    /** @ 群成员 */
    private static final int REQ_AT_SEARCH = 1002;
    /** 底部相册预览 (BottomPreAlbumView 发起) 与相册选取 (onOpenAlbum): 都以 SELECTED_PHOTOS 返回 */
    private static final int REQ_BOTTOM_PRE = 1008;
    /** 群详情 (退出、解散等时带回 group_operate_code) */
    private static final int REQ_GROUP_DETAIL = 1009;

    private PullToRefreshListView mPullRefreshListView;
    private ListView mMsgLv;
    private EmptyDataView mEmptyView;
    private ChatOperationPanelView mPanelView;
    private MessageListAdapter mAdapter;
    private PromptViewHelper mPopHelper;
    /** 长按菜单对应的消息 */
    private MessageInfo mMenuMsg;
    /**
     * Rebuilt on every long press. onItemClick matches the chosen entry by its label text, not by
     * its position.
     */
    private final List<String> mMenuItems = new ArrayList<>();
    /** 多选时选中的消息 (服务器消息 ID), MessageListAdapter 按它显示复选框 */
    private final List<String> mMergeIds = new ArrayList<>();
    /** 多选时代替输入面板的合并转发按钮 */
    private TextView mMergeForwardTv;
    /** 进入多选前输入面板的可见性, 退出时恢复 */
    private int mPanelVisibility;

    /** 当前聊天对象的 id, 由 onChatMsgWithTypeAndId 设置 */
    public String chatingId = "";

    /**
     * Used once. onChatMsgWithTypeAndId clears it after jumping to the first unread message, so
     * later reloads scroll to the bottom instead.
     */
    private boolean isNeedShowNew;
    /**
     * A message counts as unread when its timestamp is strictly greater than this. The default of
     * 0 makes every message unread.
     */
    private long readTimeStamp;

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat_list;
    }

    @Override
    public String getName() {
        return "聊天界面";
    }

    @Override
    public void hasPermission() {
    }

    @Override
    public void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void initViews(Context context, View container) {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // The inner ListView receives the adapter, the selection calls and the touch listener.
        // Selection positions must include its header views.
        mMsgLv = mPullRefreshListView.getRefreshableView();
        mEmptyView = (EmptyDataView) findViewById(R.id.view_data_empty);
        // Hidden at first; it is later handed to each new adapter, which controls it from then on.
        mEmptyView.setVisibility(View.GONE);
        mPanelView = (ChatOperationPanelView) findViewById(R.id.view_panel);
        mMergeForwardTv = (TextView) findViewById(R.id.merge_forward_tv);
        mPopHelper = new PromptViewHelper(this, "ChatListActivity");
        mPopHelper.setOnItemClickListener(this);
    }

    @Override
    public void initListeners() {
        mPullRefreshListView.setOnRefreshListener(this);
        mPanelView.setListener(this);
        mPanelView.setCallBack(this);
        mMergeForwardTv.setOnClickListener(this);
        // 点列表收起键盘和面板
        mMsgLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchForChat();
                return false;
            }
        });
    }

    @Override
    public void initData() {
        // 进程被回收后重建时没有登录数据, 不加载
        if (AppStatusManager.getInstance().getAppStatus() == 0) {
            return;
        }
        mHeader.setActionLeftVisible(View.VISIBLE);
        mHeader.setActionLeftDrawable(R.drawable.back);
        // The presenter must exist before readIntent runs, because readIntent passes the extras to
        // it. Lifecycle methods check it for null because initData can return early.
        presenter = new ChatListPresenter(this, true);
        presenter.attachView(this);
        readIntent(getIntent());
    }

    private void readIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Read before initBundle, because the presenter's load may call back into
        // onChatMsgWithTypeAndId, which checks isNeedShowNew.
        isNeedShowNew = intent.getBooleanExtra("isNeedShowNew", false);
        readTimeStamp = intent.getLongExtra("readTimeStamp", 0L);
        presenter.initBundle(intent.getExtras());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so that refreshInfoAndMsg later reloads from the new chat's
        // extras and not the old ones.
        setIntent(intent);
        if (presenter != null) {
            readIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.openChatWindow();
        }
    }

    @Override
    protected void onPause() {
        // Stops audio playback when the screen leaves the foreground, and saves the draft on every
        // pause.
        MyMediaPlayer.getInstance().stopPlay();
        if (presenter != null) {
            presenter.saveDraftMsgOnTime();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mAdapter != null) {
            mAdapter.removeObserver();
            mAdapter.releaseUserInfo();
        }
        if (mPanelView != null) {
            mPanelView.clearHandler();
        }
        if (presenter != null) {
            presenter.closeChatWindow(true);
        }
        super.onDestroy();
    }

    @Override
    public void leftBtnClick() {
        // While multi-select is active, the back button only leaves it and does nothing else.
        if (leaveMergeMode()) {
            return;
        }
        dismissPopHelperBg();
        // 从通知或外部打开的聊天 (没有 flag) 返回主界面
        if (presenter != null && GeneralUtils.isNullOrEmpty(presenter.mChatFlag)) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity and removes the
            // activities above it, instead of starting another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        super.leftBtnClick();
    }

    @Override
    public void onBackPressed() {
        if (!leaveMergeMode()) {
            super.onBackPressed();
        }
    }

    @Override
    public void rightBtnClick() {
        super.rightBtnClick();
        if (presenter == null) {
            return;
        }
        // The draft is saved before the detail screen opens, because this screen may be finished
        // from that result.
        presenter.saveDraftMsgOnTime();
        Intent intent;
        // Group chats open group details, and every other chat type opens chat settings. Both use
        // REQ_GROUP_DETAIL, and onActivityResult only acts on RESULT_OK with data.
        if (presenter.getmChatType() == 1) {
            intent = new Intent(this, GroupDetailActivity.class);
            intent.putExtra("group_id", presenter.getmChatId());
        } else {
            intent = new Intent(this, ChatSettingActivity.class);
            intent.putExtra("friend_user_id", presenter.getmChatId());
        }
        startActivityForResult(intent, REQ_GROUP_DETAIL);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    // ---------------------------------------------------------------- IChatView

    @Override
    public void onChatMsgWithTypeAndId(int chatType, String chatID, List<MessageInfo> msgList) {
        // Set first, because addListMsgToFirst compares incoming pages against it and drops pages
        // that belong to a chat no longer shown.
        chatingId = chatID;
        if (mAdapter != null) {
            // The replaced adapter's observer is removed before the new adapter is built for this
            // chat.
            mAdapter.removeObserver();
        }
        // Pull-down loading is enabled again for each chat, and nextRefresh may turn it off once
        // no older messages remain.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = new MessageListAdapter(this, this, this, mGlideManager, mMsgLv, chatType,
                presenter.getCurrentUserId(), chatID, this, this, mEmptyView);
        mAdapter.setMsgReEditCallBack(this);
        // The shared selection list is set before any data, so rows are bound with their selection
        // state from the start.
        mAdapter.setPosSelect(mMergeIds);
        mAdapter.initChatUserInfo();
        mMsgLv.setAdapter(mAdapter);
        mAdapter.setData(msgList);
        // Placement order: a message id from search wins, then the first unread message (only
        // once), and otherwise the list scrolls to the bottom.
        if (GeneralUtils.isNotNullOrEmpty(presenter.getmMsgId())) {
            searchLocalMsg();
        } else if (isNeedShowNew) {
            isNeedShowNew = false;
            showFirstUnread();
        } else {
            solwToBottom();
        }
    }

    /**
     * 定位到第一条晚于上次阅读时间的消息
     */
    private void showFirstUnread() {
        // Example: with readTimeStamp 1000 and timestamps [900, 1000, 1100], index 2 is chosen,
        // and the header count is added because setSelection counts header rows. If no message is
        // newer, the list goes to the bottom.
        List<MessageInfo> list = mAdapter.getmMsgList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTimestamp() > readTimeStamp) {
                mMsgLv.setSelection(i + mMsgLv.getHeaderViewsCount());
                return;
            }
        }
        solwToBottom();
    }

    @Override
    public void refreshChatlist(List<MessageInfo> msgList) {
        if (mAdapter != null) {
            mAdapter.setData(msgList);
        }
    }

    @Override
    public void addListMsgToFirst(List<MessageInfo> list, String chatID) {
        // Pages for a chat other than the current one, or pages that arrive before an adapter
        // exists, are dropped. The pull-down spinner is stopped in every case.
        if (mAdapter != null && chatID != null && chatID.equals(chatingId)) {
            mAdapter.onAddListMsgToAdapter(list, chatID);
        }
        refreshFinish();
    }

    @Override
    public void addMsgToChatList(MessageInfo messageInfo) {
        if (mAdapter == null) {
            return;
        }
        // The new message is appended, the rows are redrawn and the list always scrolls down, even
        // if the user was reading older messages.
        mAdapter.addMsg(messageInfo);
        mAdapter.notifyDataSetChanged();
        solwToBottom();
    }

    @Override
    public void refreshListMsg(MessageInfo msgInfo) {
        if (mAdapter != null) {
            mAdapter.updateSingleView(msgInfo, 104);
        }
    }

    @Override
    public void refreshFileMsg(String serverMsgId) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setRevokeAudioMsg(String serverMsgId) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshChatlistByRemove() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshChatHead(ChatUserInfoBean chatUserInfoBean) {
        if (mAdapter != null) {
            mAdapter.refreshUserInfo(chatUserInfoBean);
        }
    }

    @Override
    public void refreshInfo() {
        if (mAdapter != null) {
            mAdapter.initChatUserInfo();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshInfoAndMsg() {
        if (presenter != null) {
            presenter.initBundle(getIntent().getExtras());
        }
    }

    @Override
    public void refreshInputing() {
    }

    @Override
    public void refreshKeyboard() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void ShowPersonIcon(int membersNumber) {
        mHeader.setActionRightVisible(View.VISIBLE);
        mHeader.setActionRightDrawable(membersNumber);
        mHeader.setSecRightActionImg(R.drawable.tm_rtc_mic_enable);
    }

    /**
     * 单聊标题栏的通话按钮: 选语音或视频, ChatListPresenter 取到房间和 token (1102) 后打开通话界面
     */
    @Override
    public void secRightClick() {
        new ChatAudioMenuDialog().setMenuClickListener(new ChatAudioMenuDialog.MenuClickListener() {
            @Override
            public void onAudioClick() {
                askJoinRtc(1);
            }

            @Override
            public void onVideoClick() {
                askJoinRtc(0);
            }
        }).show(getFragmentManager(), "");
    }

    /**
     * 标题栏的通话按钮选了语音(1)或视频(0): 申请房间
     */
    private void askJoinRtc(int rtcType) {
        presenter.rtcType = rtcType;
        // The tracking event is chosen from the same flag: 1 sends the audio event and any other
        // value sends the video event.
        SensorsDataUtil.strack((rtcType == 1 ? SensorsEventName.clickRTCAudioEvent : SensorsEventName.clickRTCVideoEvent).eventName);
        presenter.askJoinRtcInfo();
    }

    @Override
    public void showGroupIcon(int groupNumber) {
        mHeader.setActionRightVisible(View.VISIBLE);
        mHeader.setActionRightDrawable(groupNumber);
    }

    @Override
    public void showAtIcon(GroupMessageDB groupMessageDB) {
    }

    /**
     * 从聊天记录搜索进入: 搜到的消息不在已加载的消息里时, 加载它到已加载的第一条之间的消息
     */
    @Override
    public void searchLocalMsg() {
        // First looks for the target among the loaded messages and jumps to it if it is found.
        List<MessageInfo> list = mAdapter.getmMsgList();
        for (int i = 0; i < list.size(); i++) {
            if (presenter.getmMsgId().equals(list.get(i).getSvrMsgId())) {
                mMsgLv.setSelection(i + mMsgLv.getHeaderViewsCount());
                return;
            }
        }
        String userId = presenter.getCurrentUserId();
        Long time = null;
        // Only single (0) and group (1) chats are searched in the local store. In other chat
        // types, or when the message is not stored locally, nothing happens.
        if (presenter.getmChatType() == 0) {
            PersonMessage msg = MTCoreData.getDefault().findPersonMsgByMsgId(userId, presenter.getmMsgId());
            time = msg == null ? null : msg.getTimestamp();
        } else if (presenter.getmChatType() == 1) {
            GroupMessageDB msg = MTCoreData.getDefault().findGroupMsgByMsgId(userId, presenter.getmChatId(), presenter.getmMsgId());
            time = msg == null ? null : msg.getTimestamp();
        }
        if (time != null) {
            // Loads from the found message's time up to the oldest loaded message. When nothing is
            // loaded, the current server time is used as the upper bound.
            presenter.pullSearchRefresh(time, list.isEmpty() ? TimeHelper.getServerTimeStamp() : list.get(0).getTimestamp());
        }
    }

    @Override
    public void withoutUnReadCount() {
        mHeader.setActionLeftDrawable(R.drawable.back);
    }

    @Override
    public void processUnReadCount(String chatID) {
        mHeader.setActionLeftDrawableWithText(R.drawable.back, chatID);
    }

    @Override
    public String getChatDraftMsg() {
        // Returns null before the views are built, so the presenter must treat a null draft as
        // "nothing to save".
        return mPanelView == null ? null : mPanelView.mMsgEdt.getText().toString();
    }

    @Override
    public void setDraftMsgToTextView(SpannableString span) {
        mPanelView.mMsgEdt.setText(span);
    }

    @Override
    public void onGetChatNameAndStatus(int chatType, String chatName, String chatStatus) {
        if (GeneralUtils.isNotNullOrEmpty(chatStatus)) {
            mHeader.setActionTextTitle(chatName + "(" + chatStatus + ")");
        } else {
            mHeader.setActionTextTitle(chatName);
        }
    }

    @Override
    public void showChatPanelEnable(boolean isSpeaker) {
        // The whole input panel is hidden when the user may not speak. setMergeMode records this
        // visibility and later restores it.
        mPanelView.setVisibility(isSpeaker ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showRevokeFailMsg() {
        alertWaring(getString(R.string.revoke_fail));
    }

    @Override
    public void alertWaring(String msg) {
        mLayerHelper.showAlert(msg, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
    }

    @Override
    public void showAlarmDialog(String groupID) {
        alertWaring(groupID);
    }

    @Override
    public void showExitGroupDialog(int chatType, String chatId) {
        alertWaring(getString(R.string.member_be_delete_from_group));
    }

    @Override
    public void showDisableGroupDialog(int chatType, String chatId) {
        alertWaring(getString(R.string.group_been_disable));
    }

    @Override
    public void backToConverFragment() {
        finish();
    }

    @Override
    public void jumpToWebView(String url) {
        WebViewUtils.jumpWebView(this, url);
    }

    @Override
    public void showProgressDialog(String loadingMsg) {
        mLayerHelper.showProgressDialog(loadingMsg);
    }

    @Override
    public void hideLoading() {
        mLayerHelper.hideProgressDialog();
    }

    @Override
    public void solwToBottom() {
        if (mAdapter != null) {
            // The scroll is posted to the adapter's handler with a 300 ms delay instead of being
            // done directly. Each call posts its own message.
            mAdapter.updateHandler.sendEmptyMessageDelayed(HandlerMsg.WHAT_LV_SCROLL_TO_BOTTOM, 300);
        }
    }

    @Override
    public void smoothToBottom() {
        // Only runs when there is at least one row.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            mMsgLv.smoothScrollToPosition(mAdapter.getCount());
        }
    }

    @Override
    public void dismissPopHelperBg() {
        if (mPopHelper != null) {
            mPopHelper.dismissViewBg();
        }
    }

    /**
     * 帐号在别处登录: 收起菜单, 录音和键盘, 提示框由 LoginManager 弹出
     */
    @Override
    public void LoginKickOut() {
        dismissPopHelperBg();
        if (mPanelView != null) {
            // Stops a recording in progress, so that nothing is sent after the account has been
            // logged out elsewhere.
            mPanelView.cancelRecordByOutEvent();
        }
        mLayerHelper.hideSoftKeyboard();
    }

    // ---------------------------------------------------------------- 发送 (OnOperationPanelListener)

    @Override
    public void onSendText(List<String> path) {
        // A null or empty list is ignored. Device chats (type 4) use the device send path, and
        // every other type uses the normal text send.
        if (presenter == null || path == null || path.isEmpty()) {
            return;
        }
        if (presenter.getmChatType() == 4) {
            presenter.sendDeviceTextMsg(path);
        } else {
            presenter.sendTextMsg(path);
        }
    }

    @Override
    public void onSendQuoteTextMsg(List<String> path, String quoteContent) {
        presenter.sendQuoteTextMsg(path, quoteContent);
    }

    @Override
    public void onSendAudio(long length, String path) {
        if (presenter.getmChatType() == 4) {
            // The recording length is narrowed to int here, so the presenter receives an int.
            presenter.sendDeviceAudioMsg(path, (int) length);
        } else {
            presenter.sendAudioMsg(path, (int) length);
        }
    }

    @Override
    public void sendImags(List<String> imgs) {
        presenter.sendPicsMsg(imgs);
    }

    @Override
    public void sendVideos(List<String> videos) {
        presenter.sendVideoMsg(videos);
    }

    @Override
    public void onOpenCamera() {
        startActivityForResult(new Intent(this, ImageVideoActivity.class), REQ_CAMERA);
    }

    @Override
    public void onOpenAlbum() {
        // Album picks reuse REQ_BOTTOM_PRE, so they are handled in the same branch as the bottom
        // preview and read SELECTED_PHOTOS.
        PhotoPicker.builder().start(this, REQ_BOTTOM_PRE);
    }

    @Override
    public void onShowDialog(String msg) {
        alertWaring(msg);
    }

    @Override
    public void onMsgMoveToLast() {
        solwToBottom();
    }

    @Override
    public void onHideSoft() {
        mLayerHelper.hideSoftKeyboard();
    }

    // ---------------------------------------------------------------- 输入框 (GetChatIdCallBack)

    @Override
    public void onTextChanged() {
    }

    @Override
    public void onLinkUrlSearch(String url) {
    }

    /**
     * 群聊中输入 @ 时选择群成员
     */
    @Override
    public void startAtSearch() {
        // @ member search only applies to group chats, and the call is ignored in every other
        // chat.
        if (presenter.getmChatType() != 1) {
            return;
        }
        Intent intent = new Intent(this, AtSearchActivity.class);
        intent.putExtra("title", presenter.getmChatName());
        intent.putExtra("chatid", presenter.getmChatId());
        startActivityForResult(intent, REQ_AT_SEARCH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result without a data intent is dropped, including cancelled ones and camera results
        // that carry no data.
        if (data == null) {
            return;
        }
        if (requestCode == REQ_GROUP_DETAIL && resultCode == RESULT_OK) {
            // If the extra is missing, code 0 is passed on.
            presenter.dealGroupOperateCodeFromGroupDetail(data.getIntExtra("group_operate_code", 0));
        } else if (requestCode == REQ_AT_SEARCH && resultCode == RESULT_OK) {
            // Inserts the chosen member's name and user id into the input box.
            mPanelView.spilecName(data.getStringExtra("atname"), data.getStringExtra("userid"), true);
        } else if (requestCode == REQ_CAMERA && GeneralUtils.isNotNullOrEmpty(data.getStringExtra("path"))) {
            // 拍摄结果: 1 照片, 2 视频
            List<String> paths = new ArrayList<>();
            paths.add(data.getStringExtra("path"));
            // For the camera, the result code carries the media kind, not RESULT_OK or
            // RESULT_CANCELED. Any other code sends nothing.
            if (resultCode == 1) {
                presenter.sendPicsMsg(paths);
            } else if (resultCode == 2) {
                presenter.sendVideoMsg(paths);
            }
        } else if (requestCode == REQ_BOTTOM_PRE) {
            ArrayList<String> selected = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (selected == null) {
                return;
            }
            if (resultCode == RESULT_OK) {
                // A selection type of 2 sends videos. Any other value, including the default of 1,
                // sends pictures, and the preview is then emptied.
                if (data.getIntExtra("extra_result_selection_type", 1) == 2) {
                    presenter.sendVideoMsg(selected);
                } else {
                    presenter.sendPicsMsg(selected);
                }
                mPanelView.refreshPreAlbum(new ArrayList<String>(), 0);
            } else {
                // Without RESULT_OK the returned selection stays in the bottom preview, so the
                // user can go on choosing. Here the selection type defaults to 0.
                mPanelView.refreshPreAlbum(selected, data.getIntExtra("extra_result_selection_type", 0));
            }
        }
    }

    // ---------------------------------------------------------------- 列表

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        long time = 0L;
        if (mAdapter != null && mAdapter.getCount() > 0) {
            // Asks for messages strictly older than the oldest one loaded. For example, an oldest
            // timestamp of 5000 asks for 4999 and below. With nothing loaded, 0 is passed.
            time = mAdapter.getItem(0).getTimestamp() - 1;
        }
        presenter.pullDownRefresh(time);
    }

    @Override
    public void nextRefresh(boolean refreshEnable) {
        mPullRefreshListView.setMode(refreshEnable ? PullToRefreshBase.Mode.PULL_FROM_START
                : PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void refreshFinish() {
        mPullRefreshListView.onRefreshComplete();
    }

    @Override
    public void onTouchForChat() {
        dismissPopHelperBg();
        mPanelView.hidePanelView();
        mLayerHelper.hideSoftKeyboard();
    }

    /**
     * 撤回后重新编辑: 撤回的文字放回输入框
     */
    @Override
    public void reEditRevokeMsg(MessageInfo msg) {
        mPanelView.insertEditText(this, MessageUtils.getMemberFilterString(msg));
    }

    /**
     * 消息中的链接(1)打开网页, 电话号码(0)复制
     */
    @Override
    public void msgLinkType(int type, String text) {
        // Any type other than 0 or 1 is ignored.
        if (type == 1) {
            jumpToWebView(text);
        } else if (type == 0) {
            copy(text);
        }
    }

    /** 上一次点击文字的时间, 800 ms 内再点一次放大文字 */
    private long firstClickTime = 0;

    /**
     * 重发按钮: 重新发送这条消息; 图片或视频: 预览本聊天的图片和视频; 双击文字: 放大;
     * 合并转发消息: 查看合并的消息; 查看回复或点引用消息: 被引用的消息和它的回复; 多选时点消息: 选中或取消;
     * 链接: 打开网页; 头像: 自己的打开个人资料, 对方的打开好友详情; 语音: 播放 (收到的标为已听)
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        switch (v.getId()) {
            case R.id.chat_item:
                // 只有发送成功的消息显示复选框
                MessageInfo item = (MessageInfo) tag;
                // Example: tapping the same sent message twice removes its id again, so the
                // message ends up unselected.
                if (item.getSendStatus() == MessageInfo.SEND_STATUS_SUCCESS) {
                    if (!mMergeIds.remove(item.getSvrMsgId())) {
                        mMergeIds.add(item.getSvrMsgId());
                    }
                    // Only the tapped row is refreshed, using the list position stored in its tag.
                    mAdapter.setMergeStatusByPosition((Integer) v.getTag(R.id.list_position));
                }
                break;
            case R.id.merge_forward_tv:
                mergeForward();
                break;
            case R.id.send_link_url_msg_ll:
            case R.id.rece_link_url_msg_ll:
                // For link messages, the message text itself is the URL that is opened.
                jumpToWebView(((MessageInfo) tag).getMessage());
                break;
            case R.id.sender_head_iv:
                startActivity(ProfileActivity.class, null);
                break;
            case R.id.receiver_head_iv:
                // 陌生人的资料还没取到时头像没有 userId
                if (GeneralUtils.isNotNullOrEmpty((String) tag)) {
                    Bundle friend = new Bundle();
                    friend.putString("friend_user_id", (String) tag);
                    // The group id is passed only from group chats, so the detail screen knows the
                    // group context.
                    friend.putString("group_id", presenter.getmChatType() == 1 ? presenter.getmChatId() : null);
                    startActivity(FriendDetailActivity.class, friend);
                }
                break;
            case R.id.send_audio_iv:
                // The adapter keeps the tapped icon so that playback updates from its handler can
                // animate the right view.
                mAdapter.sendRecordIv = (ImageView) v;
                MyMediaPlayer.getInstance().play(((AudioBean) tag).getmLocalFilePath(), ((AudioBean) tag).getPosition(), (ImageView) v, mAdapter.updateHandler);
                break;
            case R.id.receive_audio_iv:
                AudioBean audio = (AudioBean) tag;
                mAdapter.receiveRecordIv = (ImageView) v;
                MyMediaPlayer.getInstance().play_(audio.getmLocalFilePath(), audio.getPosition(), (ImageView) v, mAdapter.updateHandler);
                // The first play marks the audio as played in three places: on the bean, through
                // the presenter by server message id, and in the adapter row. Later plays skip all
                // three.
                if (!audio.ismPlayed()) {
                    audio.setmPlayed(true);
                    presenter.setAudioPlayedByServerMsgId(audio.getmSerMsgId());
                    mAdapter.setAudioPlayedByPosition(audio.getPosition());
                }
                break;
            case R.id.send_text_state_ibtn:
            case R.id.receive_msg_reload_ibtn:
                // The type check keeps a view without a MessageInfo tag from causing a resend.
                if (tag instanceof MessageInfo) {
                    presenter.reSendMsg((MessageInfo) tag);
                }
                break;
            case R.id.send_picture_iv:
            case R.id.receive_picture_iv:
            case R.id.send_video_iv:
            case R.id.receive_video_iv:
                // Media views carry their message under R.id.msg, not as the plain tag.
                showMedia((MessageInfo) v.getTag(R.id.msg));
                break;
            case R.id.send_content_tv:
            case R.id.receive_content_tv:
                long now = SystemClock.uptimeMillis();
                // A second tap within 800 ms opens the enlarged text and resets the timer, so a
                // third tap starts a new pair. Example: taps at 1000 and 1500 open it, while taps
                // at 1000 and 2000 make 2000 the new first tap.
                if (firstClickTime > 0 && now - firstClickTime < 800) {
                    firstClickTime = 0;
                    Intent intent = new Intent(this, DoubleEnlargeActivity.class);
                    intent.putExtra("enlargetv", ((TextView) v).getText().toString());
                    startActivity(intent);
                } else {
                    firstClickTime = now;
                }
                break;
            case R.id.send_merge_msg_ll:
            case R.id.receive_merge_msg_ll:
                Bundle merge = new Bundle();
                merge.putString("file_meta", JSONObject.toJSONString(((MessageInfo) tag).getMsgMeta()));
                startActivity(ShowMergeListActivity.class, merge);
                break;
            case R.id.send_view_replay_lin:
            case R.id.rece_view_replay_lin:
            case R.id.send_quote_text_ll:
            case R.id.receive_quote_text_ll:
                // Quote views look up the quoted message (its reid), while reply views use the
                // tapped message's own server id.
                String msgId = v.getId() == R.id.send_quote_text_ll || v.getId() == R.id.receive_quote_text_ll
                        ? ((MessageInfo) tag).getMsgMeta().getReid() : ((MessageInfo) tag).getSvrMsgId();
                Intent reply = new Intent(this, ShowViewReplyActivity.class);
                reply.putStringArrayListExtra("msgIds", MTCoreData.getDefault().getViewReplyList(presenter.getCurrentUserId(), msgId));
                reply.putExtra("chatId", presenter.getmChatId());
                reply.putExtra("currentMsgId", msgId);
                reply.putExtra("chatType", presenter.getmChatType());
                startActivity(reply);
                break;
            // 文件: 收到的打开下载界面, 自己发的打开上传界面
            case R.id.rece_file_msg_ll:
                // When the presenter returns null, no download screen opens.
                Bundle download = presenter.jumpDownloadActivity((MessageMeta.MultiMediaDescriptor) tag);
                if (download != null) {
                    download.putString("file_meta", (String) v.getTag(R.id.mate_string));
                    download.putString("file_msg_id", (String) v.getTag(R.id.file_msg_id));
                    download.putString("chat_id_key", presenter.getmChatId());
                    startActivity(DownLoadActivity.class, download);
                    overridePendingTransition(0, R.anim.activity_fade_out);
                }
                break;
            case R.id.send_file_msg_ll:
                MessageInfo sent = (MessageInfo) tag;
                // The stored meta is parsed with Gson, and its first multimedia entry is taken as
                // the file to show on the upload screen.
                MessageMeta.MultiMediaDescriptor file = GsonHelper.toType(sent.getMsgMeta(), MessageMeta.class)
                        .getCustomMeta().getMultiMedias().get(0);
                Bundle upload = presenter.jumpUpLoadActivity(file);
                upload.putString("svrMsgId", sent.getSvrMsgId());
                startActivity(UpLoadFileActivity.class, upload);
                overridePendingTransition(0, R.anim.activity_fade_out);
                break;
            default:
                break;
        }
    }

    /**
     * 进入或退出多选: 每条消息前显示复选框 (清空已选), 底部的合并转发代替输入面板
     */
    private void setMergeMode(boolean merge) {
        if (merge) {
            // On entry, the keyboard, panel and menu are closed, and the panel's visibility is
            // saved so that leaving multi-select restores it.
            onTouchForChat();
            mPanelVisibility = mPanelView.getVisibility();
        }
        mAdapter.showAndDisMergeFlag(merge);
        mMergeForwardTv.setVisibility(merge ? View.VISIBLE : View.GONE);
        mPanelView.setVisibility(merge ? View.GONE : mPanelVisibility);
    }

    /**
     * 返回键: 多选时只退出多选
     */
    private boolean leaveMergeMode() {
        // Multi-select is detected only from the forward button's visibility; there is no separate
        // flag for it.
        if (mMergeForwardTv.getVisibility() != View.VISIBLE) {
            return false;
        }
        setMergeMode(false);
        return true;
    }

    /**
     * 合并转发选中的消息: 按聊天中的顺序记下每条的发送者和服务器消息 ID, 卡片上显示各条的摘要,
     * 由 MergeMsgActivity 选择发给谁; 然后退出多选
     */
    private void mergeForward() {
        List<MessageMeta.MergeMsgBean> merged = new ArrayList<>();
        StringBuilder card = new StringBuilder();
        // Walking the adapter list keeps the chat order, not the tap order. Card lines are joined
        // with a newline and have none in front, for example "A: hi\nB: ok".
        for (MessageInfo msg : mAdapter.getmMsgList()) {
            if (mMergeIds.contains(msg.getSvrMsgId())) {
                MessageMeta.MergeMsgBean bean = mAdapter.processMergeBean(msg);
                merged.add(bean);
                card.append(card.length() == 0 ? "" : "\n").append(bean.getFromName()).append(": ")
                        .append(MessageUtils.dealWithConversationLastMsg(msg));
            }
        }
        // With nothing selected, the method returns and the screen stays in multi-select.
        if (merged.isEmpty()) {
            return;
        }
        MessageMeta.MergeMsgDescriptor descriptor = new MessageMeta.MergeMsgDescriptor();
        // Group chats get a fixed title. Other chats get a title formatted from the own account
        // name and the chat name.
        descriptor.setTitle(presenter.getmChatType() == 1 ? getString(R.string.merge_msg_title_group)
                : getString(R.string.merge_msg_title, ShowNameUtils.showAccountName(MTCoreData.getDefault().getCurrentAccount()), presenter.getmChatName()));
        descriptor.setSourceType(presenter.getmChatType());
        descriptor.setCardMsg(card.toString());
        descriptor.setMergeMsg(merged);
        MessageMeta meta = new MessageMeta();
        meta.setCustomMeta(new MessageMeta.CustomMeta());
        meta.getCustomMeta().setMsgDescriptor(descriptor);
        Intent intent = new Intent(this, MergeMsgActivity.class);
        intent.putExtra("meta", JSONObject.toJSONString(meta));
        intent.putExtra("msg_type", MTMessageType.MERGE_FORWARD.value());
        startActivity(intent);
        // Multi-select is left right after the forward screen starts, whatever the user chooses
        // there.
        setMergeMode(false);
    }

    /**
     * 预览本聊天已加载的图片和视频, 从点击的那一条开始
     */
    private void showMedia(MessageInfo clicked) {
        ArrayList<ImageMessageBean> media = new ArrayList<>();
        int index = 0;
        for (MessageInfo msg : mAdapter.getmMsgList()) {
            // Messages without a preview bean are skipped, and the start index counts only beans.
            // Example: for [text, img1, text, img2], tapping img2 gives index 1. The tapped
            // message is matched by reference.
            ImageMessageBean bean = NativeExecutorService.getInstance().getImageMessageBean(msg);
            if (bean != null) {
                if (msg == clicked) {
                    index = media.size();
                }
                media.add(bean);
            }
        }
        if (media.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, ChatMediaPreViewActivity.class);
        intent.putExtra("singleImageIndex", index);
        intent.putExtra("imagePathLists", media);
        intent.putExtra("chat_id_key", presenter.getmChatId());
        intent.putExtra("msg_type", presenter.getmChatType());
        startActivity(intent);
        overridePendingTransition(0, R.anim.activity_fade_out);
    }

    /**
     * 长按消息: 复制 / 转发 / 引用 / 多选, 自己发的还可撤回
     */
    @Override
    public boolean onLongClick(View v) {
        Object tag = v.getTag();
        // Only views tagged with a MessageInfo show the menu. Returning true consumes the long
        // press, so no click follows it.
        if (!(tag instanceof MessageInfo)) {
            return false;
        }
        mMenuMsg = (MessageInfo) tag;
        mMenuItems.clear();
        mMenuItems.add(getString(R.string.copy));
        mMenuItems.add(getString(R.string.forward));
        mMenuItems.add(getString(R.string.quote));
        mMenuItems.add(getString(R.string.multi_select));
        // Revoke is offered only when the message sender is the current user.
        if (presenter.getCurrentUserId().equals(mMenuMsg.getFromUserId())) {
            mMenuItems.add(getString(R.string.revoke));
        }
        Object position = v.getTag(R.id.list_position);
        mPopHelper.setShow(false);
        mPopHelper.setDataArrayAndLocation(mMenuItems.toArray(new String[0]), Location.TOP_CENTER,
                position instanceof Integer ? (Integer) position : 0);
        mPopHelper.createPrompt(v);
        return true;
    }

    @Override
    public void onItemClick(int position, String contentName, int lvPosion) {
        // Uses the message saved at the last long press. Nothing happens if no menu has been
        // opened yet.
        MessageInfo msg = mMenuMsg;
        if (msg == null) {
            return;
        }
        if (contentName.equals(getString(R.string.copy))) {
            copy(ExpressionsUtils.getFromatedText(MessageUtils.getMemberFilterString(msg)));
        } else if (contentName.equals(getString(R.string.forward))) {
            Intent intent = new Intent(this, ForwardMsgActivity.class);
            Bundle bundle = new Bundle();
            // A message without meta is forwarded with a null meta extra.
            bundle.putString("meta", msg.getMsgMeta() == null ? null : JSONObject.toJSONString(msg.getMsgMeta()));
            bundle.putString("msg_content", msg.getMessage());
            bundle.putInt("msg_type", msg.getMsgType().value());
            bundle.putString("msg_id", msg.getSvrMsgId());
            bundle.putInt("chat_type_key", presenter.getmChatType());
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (contentName.equals(getString(R.string.quote))) {
            mPanelView.showQuoteData(mAdapter.processUserName(msg.getFromUserId()), msg.getSvrMsgId());
        } else if (contentName.equals(getString(R.string.revoke))) {
            ChatUtils.asyncRevokeMsg(msg.getSvrMsgId(), presenter.getmChatType(), msg.getTimestamp());
        } else if (contentName.equals(getString(R.string.multi_select))) {
            setMergeMode(true);
        }
    }

    private void copy(String text) {
        // Null or empty text copies nothing and shows no toast.
        if (GeneralUtils.isNullOrEmpty(text)) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
        ToastUtil.showOkToast(this, R.string.copy_success);
    }
}
