/*
 * Drives one chat screen, which is a personal chat (type 0), a group chat (type 1) or the "my
 * device" chat (type 4), and reports every change to an IChatView. initBundle reads the chat
 * identity, restores the draft, shows header info and the first page of messages, and then
 * subscribes to three MTRxBus streams. Bus messages and EventBus events are turned into view
 * calls, and group and friend changes go out again as EventBus events that come back through the
 * onEventMainThread overloads. The send methods build a MessageInfo and add it to the view's list
 * at once, then pass it to ChatUtils. Pictures and videos are processed on an io thread first, and
 * large files go through resumable upload tasks. mChatType and mChatId are set only by initBundle
 * and are read by the non-device send and lookup methods, so initBundle must run before them.
 */
package com.talvino.inner.biz.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.android.pojo.conversation.LoadMessage;
import com.zennoza.tm.tminner.android.pojo.conversation.LoadSearchMessage;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.message.MTMyGroupStatus;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.message.MutilMediaType;
import com.zennoza.tm.tminner.android.pojo.message.PictureExtend;
import com.zennoza.tm.tminner.android.pojo.message.VideoExtend;
import com.zennoza.tm.tminner.android.pojo.sdkbean.account.UserInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.zennoza.tm.tminner.util.SensorsDataUtil;
import com.zennoza.tm.tminner.util.SensorsEventName;
import com.zennoza.tm.tminner.util.decodeMessage.ExpressionsUtils;
import com.zennoza.tm.tminner.util.decodeMessage.MessageUtils;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.ActivityManager;
import com.prirator.android.lib.capability.request.file.upload.AllRangeUpLoadTask;
import com.prirator.android.lib.capability.request.file.upload.KeyValue;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.compress.CompressionPredicate;
import com.talvino.compress.Luban;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.contact.GroupDetailActivity;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.bean.chating.LinkUrlMsgInfo;
import com.talvino.inner.bean.event.Event;
import com.talvino.inner.bean.event.FriendOperationEvent;
import com.talvino.inner.bean.event.GroupOperationEvent;
import com.talvino.inner.bean.event.LoginEvent;
import com.talvino.inner.biz.BasePresenter;
import com.talvino.inner.bridge.notification.NotificationManager;
import com.talvino.inner.constant.FTHttpInterface;
import com.talvino.inner.testben.ChatUserInfoBean;
import com.talvino.inner.trtc.TrtcAudioRoomWatcher;
import com.talvino.inner.trtc.TrtcUtils;
import com.talvino.inner.trtc.TrtcVideoRoomWatcher;
import com.talvino.inner.upLoadFile.FileUtils;
import com.talvino.inner.upLoadFile.UpLoadFileManager;
import com.talvino.inner.upLoadFile.UploadFileTaskCallback;
import com.talvino.inner.util.AppStatusManager;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.ImageUtil;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.Utils;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.tm_mid_transform_lib.util.ModelUtils;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;
import com.talvino.tm_mid_transform_lib.viewmodel.group.GroupInfoVM;
import com.tencent.liteav.demo.trtc.tm.call.delegate.AudioEventCallback;
import com.tencent.liteav.demo.trtc.tm.call.model.TMAudioParam;
import com.tencent.liteav.demo.trtc.tm.call.videocall.VideoEventCallback;

import de.greenrobot.event.EventBus;

import greendao.gen.Account;
import greendao.gen.ChatDraftMsg;
import greendao.gen.FileInfo;
import greendao.gen.Friend;
import greendao.gen.Group;
import greendao.gen.GroupMessageDB;
import greendao.gen.GroupUser;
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

/**
 * mvpView, mAppContext, mUserSession, l and TAG are not declared here and come from BasePresenter.
 * The view may be null in some callbacks, and only some paths check for that.
 */
public class ChatListPresenter extends BasePresenter<IChatView> {

    /**
     * The chat kind, read from "chat_type_key" with a default of 0. processInfoByTypeAndId treats
     * any value other than 0 or 4 as a group, while the message queries cover only 0, 1 and 4 and
     * return an empty list for anything else.
     */
    private int mChatType = 0;
    public String mChatId = "";
    private String mChatName = "";
    public String mChatFlag = "";
    /**
     * Read from "chat_msg_id" in initBundle and exposed through getmMsgId. Nothing else in this
     * class reads it.
     */
    private String mMsgId = "";
    /**
     * Parcelable taken from the "atmessage" bundle key. initDispose passes it to showAtIcon even
     * when it is null.
     */
    private GroupMessageDB mAtMessage = null;
    /**
     * Either the off-line string or "". processFriendInfo sets it to "" for any online, busy or
     * away device, and processGroupInfo always clears it.
     */
    private String mChatStatus = "";
    /**
     * Holds the code of the latest group event for this chat, or the state that processGroupInfo
     * derives: 0 for a usable group, OTHER_DISABLE_GROUP for a disabled one and KICK_OUT_GROUP for
     * a missing or kicked one. It is public so the screen can read it.
     */
    public int mGroupOpeCode = 0;
    /**
     * 50 << 20 is 50 * 1,048,576 = 52,428,800 bytes. sendPicsMsg sends any picture at or above
     * this size as a file upload rather than as an inline picture.
     */
    private final int sendSizeLimit = 50 << 20;//发送文件大小限制50M
    /**
     * Only ever set to true in this class, by the group branches of jumpDownloadActivity and
     * jumpForwardActivity. The group-file sync progress dialog therefore appears at most once per
     * presenter, and later misses show the "file does not exist" alert.
     */
    private boolean isShowToast = false;
    /**
     * Keeps repeated SELF_EXIT_GROUP or KICK_OUT_GROUP events from stacking exit dialogs. It is
     * reset only in onDestroyDispose.
     */
    private boolean isShowExitGroupDialog = false;
    /**
     * Chooses the call type in chatToTrtcActivity: 0 opens the video room, and any other value,
     * including the default 1, opens the audio room.
     */
    public int rtcType = 1;
    /**
     * isFromActivity is passed straight to BasePresenter. The context is kept for toasts, dialogs,
     * the image compressor and the call rooms.
     */
    public ChatListPresenter(Context paramContext,boolean isFromActivity) {
        super(isFromActivity);
        mContext = paramContext;
    }

    public int getmChatType() {
        return mChatType;
    }

    public String getmChatId() {
        return mChatId;
    }

    /**
     * Context passed to the constructor, as opposed to the application context that mAppContext
     * provides.
     */
    private Context mContext;

    public String getmMsgId() {
        return mMsgId;
    }

    public String getmChatName() {
        return mChatName;
    }

    public String getCurrentUserId() {
        return mUserSession.getUserId();
    }

    public String getCurrentUserName() {
        return mUserSession.getUserAccount().getUserNickName();
    }
    /**
     * bus event processor
     */
    @Override
    public void onEventMainThread(Event event) {
        // Dispatches the app-wide Event values. initBundle and the bus subscription also call this
        // directly, with CONVERSATION_LIST_UPDATE and STRANGER_INFO_UPDATE, to reuse these
        // branches.
        switch (event) {
            // Re-reads the signed-in account from MTCoreData. If there is no account yet, the
            // header is left as it is.
            case FRIEND_SELF_HEAD_UPDATE:
                l.i(TAG+"FRIEND_SELF_HEAD_UPDATE , update account");
                Account account = MTCoreData.getDefault().getSelfInfo().getAccount();
                if (account != null) {
                    ChatUserInfoBean chatUserInfoBean = new ChatUserInfoBean(account);
                    mvpView.refreshChatHead(chatUserInfoBean);
                }
                break;
            // Counts unread messages in all conversations except this one, so the back button
            // badge leaves out messages already on screen.
            case CONVERSATION_LIST_UPDATE:
                int count = MTCoreData.getDefault().getAllConversationInfoModel().
                        allUnreadCountExceptOne(mChatId);
                processCount(count);
                break;
            case STRANGER_INFO_UPDATE:
                if( mvpView != null){
                    mvpView.refreshInfo();
                }
                break;
            case REFRESH_INFO_MSG:
                l.i(TAG + "REFRESH_INFO_MSG , stranger info update");
                mvpView.refreshInfoAndMsg();
                break;
        }
    }
    /**
     * Turns a count into the badge text. For example 0 calls withoutUnReadCount, 7 gives
     * "<msg>(7)" and 150 gives "<msg>(99+)". Without a view nothing happens.
     */
    public void processCount(int count) {
        if(mvpView == null){
            return;
        }
        String unRead = "";
        if (count > 0) {
            if (count > 99) {
                unRead = "99+";
            } else {
                // String concatenation turns the int into its decimal text, so 7 becomes "7".
                unRead += count;
            }
            unRead = mAppContext.getString(R.string.msg) + "(" + unRead + ")";
            mvpView.processUnReadCount(unRead);
        } else {
            mvpView.withoutUnReadCount();
        }
    }

    /**
     * Only event code 10003 leads to LoginKickOut on the view. Every other login code is logged
     * and ignored.
     */
    public void onEventMainThread(LoginEvent event){
        l.i(TAG+"LoginEvent,code"+event.getCode());
        int code = event.getCode();
        if(code == 10003){
            mvpView.LoginKickOut();
        }
    }

    /**
     * Friend changes are handled differently by chat kind. Outside a personal chat, only head and
     * info updates count, and they refresh the header from this group's member record. In a
     * personal chat, only events for the chat partner count.
     */
    public void onEventMainThread(FriendOperationEvent event) {
        FriendInfoVM friendInfoVM = event.getFriendInfoVM();
        String friendUserId = friendInfoVM.getFriend().getFriendUserId();
        // In a non-personal chat this branch always returns, so processFriendInfo is never reached
        // from a group or device chat.
        if (mChatType != 0) {
            if(event.getEventCode() == FriendOperationEvent.UPDATE_HEAD
                    || event.getEventCode() == FriendOperationEvent.UPDATE_INFO){
                // The member is looked up by the current user, this chat's id and the changed
                // friend's id. If the changed friend is not a member, the lookup finds nothing and
                // the header is left alone.
                GroupUser groupUser = MTCoreData.getDefault().findGroupUser(
                        DataWatcher.getInstance().getUserId(),mChatId,friendUserId);
                if(GeneralUtils.isNotNull(groupUser)){
                    ChatUserInfoBean peopleCollector = new ChatUserInfoBean(groupUser);
                    l.i(TAG+"FriendOperationEvent,UPDATE_HEAD | UPDATE_INFO ,will to init chatUserInfo, name:"+
                            (friendInfoVM.getFriend() != null ? friendInfoVM.getFriend().getUserName() : "friend is null"));
                    mvpView.refreshChatHead(peopleCollector);
                }
            }
            return;
        }
        if (!friendUserId.equals(mChatId)) {
            return;
        }
        l.i(TAG+"FriendOperationEvent,code"+event.getEventCode());
        switch (event.getEventCode()) {
            // Remark and status updates add nothing beyond the common path below, which recomputes
            // the name and online status through processFriendInfo.
            case FriendOperationEvent.UPDATE_REMARK:
            case FriendOperationEvent.UPDATE_STATUS:
                break;
            case FriendOperationEvent.UPDATE_HEAD:
            case FriendOperationEvent.UPDATE_INFO:
                l.i(TAG+"update ChatUserInfoBean friendName:"+friendInfoVM.getFriend().getUserName());
                ChatUserInfoBean peopleCollector = new ChatUserInfoBean(friendInfoVM);
                mvpView.refreshChatHead(peopleCollector);
                break;
            // Any other event code returns here and skips processFriendInfo.
            default:
                return;
        }
        l.i(TAG+"update friend info friendName:"+friendInfoVM.getFriend().getUserName());
        processFriendInfo(friendInfoVM);
    }
    /**
     * Events for other groups are dropped by comparing group ids. The code is stored before the
     * switch, so it is recorded even in the branches that return early without a dialog.
     */
    public void onEventMainThread(GroupOperationEvent event) {
        if(!event.getGroup().getGroupId().equals(mChatId)){
            return;
        }
        l.i(TAG+"GroupOperationEvent,code"+event.getEventCode());
        mGroupOpeCode = event.getEventCode();
        switch (event.getEventCode()) {
            // Skipped in personal chats, where mChatId is a user id. The GroupInfoVM is rebuilt
            // from the group id rather than from the event's Group object.
            case GroupOperationEvent.UPDATE_GROUP_INFO:
                /*群信息更新*/
                if(mChatType != 0){
                    Group group = event.getGroup();
                    GroupInfoVM groupInfoVM = new GroupInfoVM(group.getGroupId());
                    l.i(TAG+"update group info groupName:"+group.getGroupName());
                    processGroupInfo(groupInfoVM);
                }
                break;
            case GroupOperationEvent.SELF_DISABLE_GROUP:
                /*
                * 群被解散
                * */
                if(isTopActIsGroupDetail()){
                    return;
                }
                mvpView.showDisableGroupDialog(event.getEventCode(),mAppContext.getString(R.string.you_disable_group));
                break;
            case GroupOperationEvent.OTHER_DISABLE_GROUP:
                /*
                * 群被解散
                * */
                if(isTopActIsGroupDetail()){
                    return;
                }
                mvpView.showDisableGroupDialog(event.getEventCode(),mAppContext.getString(R.string.group_been_disable));
                break;
            case GroupOperationEvent.SELF_EXIT_GROUP:
                /*
                * 自己被kick
                * */
                if(isTopActIsGroupDetail()){
                    return;
                }
                // The flag is set before the dialog opens, so a kick followed by an exit event, in
                // either order, shows only the first dialog until onDestroyDispose clears the
                // flag.
                if(isShowExitGroupDialog){
                    return;
                }
                isShowExitGroupDialog = true;
                mvpView.showExitGroupDialog(event.getEventCode(),mAppContext.getString(R.string.self_exit_from_group));
                break;
            case GroupOperationEvent.KICK_OUT_GROUP:
                /*挑出群员*/
                if(isTopActIsGroupDetail()){
                    return;
                }
                if(isShowExitGroupDialog){
                    return;
                }
                isShowExitGroupDialog = true;
                mvpView.showExitGroupDialog(event.getEventCode(),mAppContext.getString(R.string.member_be_delete_from_group));
                break;
        }
    }
    /**
     * Checks the last activity recorded by ActivityManager, which is taken as the top of the
     * stack.
     */
    private boolean isTopActIsGroupDetail(){
        if(ActivityManager.getInstance().getLastActivity() instanceof GroupDetailActivity){
            return true;
        }
        return false;
    }
    /**
     * Sends the view back to the conversation list for the four group loss codes. Any other value,
     * including 0 and UPDATE_GROUP_INFO, does nothing.
     */
    public void dealGroupOperateCodeFromGroupDetail(int paramInt){
        switch (paramInt){
            case GroupOperationEvent.SELF_DISABLE_GROUP:
            case GroupOperationEvent.OTHER_DISABLE_GROUP:
            case GroupOperationEvent.SELF_EXIT_GROUP:
            case GroupOperationEvent.KICK_OUT_GROUP:
                mvpView.backToConverFragment();
                break;
        }
    }
    /**
     * Returns true, and logs, only when AppStatusManager reports status 0. initBundle then does
     * nothing at all.
     */
    private boolean checkAppStatus(){
        if(AppStatusManager.getInstance().getAppStatus() == 0){
            Log.e("checkAppStatus  Status",getName());
            return true;
        }
        return false;
    }

    /**
     * A null bundle or an app status of 0 leaves every field at its earlier value and adds no
     * subscriptions. Otherwise the steps run in order: drop old subscriptions, read the chat
     * identity, restore the draft, load the header and messages, refresh the unread badge, then
     * subscribe again.
     */
    public void initBundle(Bundle bundle){
        if(bundle == null){
            return;
        }
        if(checkAppStatus()){
            return;
        }
        // Disposes any subscriptions from an earlier call first, so calling initBundle again, for
        // example for a new chat, does not leave two handlers getting each bus message. This also
        // resets isShowExitGroupDialog.
        onDestroyDispose();
        mChatType = bundle.getInt("chat_type_key", 0);
        mChatId = bundle.getString("chat_id_key", "");
        mChatName = bundle.getString("chat_default_name", "");
        mChatFlag = bundle.getString("flag", "");
        mAtMessage = bundle.getParcelable("atmessage");
        mMsgId = bundle.getString("chat_msg_id", "");
        // The draft is found by current user, chat type and chat id, so it must run after those
        // fields are read from the bundle. Expression codes in the saved text are turned into
        // editable form before they reach the input box.
        ChatDraftMsg chatDraftMsg = MTCoreData.getDefault().findChatDraftMsgFromDB(getCurrentUserId(), mChatType, mChatId);
        if(GeneralUtils.isNotNull(chatDraftMsg)){
            int widthPixels = TMApplication.getContext().getResources().getDisplayMetrics().widthPixels;
            if (widthPixels <= 720) {
                mvpView.setDraftMsgToTextView(MessageUtils.handlerEditTxetExpression(chatDraftMsg.getDraftMsg()));
            } else {
                mvpView.setDraftMsgToTextView(MessageUtils.handlerEditTxetExpression(chatDraftMsg.getDraftMsg()));
            }
        }
        // Runs only after mChatType and mChatId are set, because processInfoByTypeAndId reads the
        // fields rather than only its arguments.
        processInfoByTypeAndId(mChatType, mChatId);
        onEventMainThread(Event.CONVERSATION_LIST_UPDATE);
        initDispose();
    }
    /**
     * Saves the draft only when the view returns a non-null draft. The text goes through
     * ExpressionsUtils.phraseSendText first, so it is stored in the same form as outgoing text.
     * Called on close and on WHAT_SAVE_DRAFT_MSG.
     */
    public void saveDraftMsgOnTime(){
        if(mvpView == null){
            return;
        }
        if (GeneralUtils.isNotNull(mvpView.getChatDraftMsg())) {
            ChatUtils.syncSaveChatDraftMsg(mChatType,
                    mChatId, ExpressionsUtils.phraseSendText(mvpView.getChatDraftMsg()));
        }
    }
    /**
     * Marks this chat as open through ChatUtils and cancels the notification whose id is
     * mChatId.hashCode().
     */
    public void openChatWindow() {
        ChatUtils.openChatWindow(mChatType, mChatId, true);
        /*取消该会话的通知*/
        NotificationManager.getInstance(TMApplication.getContext()).cancelNotificaitonById(mChatId.hashCode());
    }

    /**
     * Does nothing unless isClickBack is true. Subscriptions are dropped first so no more bus
     * messages reach the closing view, then the chat is marked closed, then the draft is saved
     * while mvpView can still supply it.
     */
    public void closeChatWindow(boolean isClickBack) {
        if (isClickBack) {
            onDestroyDispose();
            ChatUtils.closeChatWindow(mChatType, mChatId, false);
            //在关闭窗口的时候，把草稿消息保存下处理
            saveDraftMsgOnTime();
        }
    }
    /**
     * The three subscriptions made by initDispose. They are public and set to null by
     * onDestroyDispose once disposed.
     */
    public Disposable self_head_subscribe;
    public Disposable friend_head_subscribe;
    public Disposable subscribe_list;
    /**
     * Must be called with a non-null mvpView, since showAtIcon and several handlers call it
     * without a check. Each call replaces the three Disposable fields, so initBundle disposes the
     * old ones first.
     */
    public void initDispose() {
        /*自己头像的变化*/
        self_head_subscribe = MTRxBus.getDefault()
                .tObservable(UserInfoModel.class)
                .subscribe(new Consumer<UserInfoModel>() {
                    @Override
                    public void accept(UserInfoModel t) throws Exception {
                        if (t != null) {
                            Account account = t.getAccount();
                            if (account != null) {
                                ChatUserInfoBean chatUserInfoBean = new ChatUserInfoBean(account);
                                mvpView.refreshChatHead(chatUserInfoBean);
                            }
                        }
                    }
                });

        /*好友头像的更改可以查看当前聊天界面 */
        friend_head_subscribe = MTRxBus.getDefault()
                .tObservable(FriendInfoVM.class)
                .subscribe(new Consumer<FriendInfoVM>() {
                    @Override
                    public void accept(FriendInfoVM t) throws Exception {
                        // Refreshes the header for any FriendInfoVM posted on the bus, without
                        // comparing it to mChatId.
                        if (t != null) {
                                ChatUserInfoBean peopleCollector = new ChatUserInfoBean(t);
                                mvpView.refreshChatHead(peopleCollector);
                        }
                    }
                });
        /*显示@提示*/
        mvpView.showAtIcon(mAtMessage);
        // One handler for all MessageModel bus traffic, switched on getType(). Some cases update
        // the view directly, some forward to DataWatcher observers, and some turn into EventBus
        // events handled by the onEventMainThread overloads.
        subscribe_list = MTRxBus.getDefault()
                .tObservable(MessageModel.class)
                .subscribe(messageModel -> {
                    // A null model is ignored, and so is any type not listed below.
                    if (messageModel != null)
                        switch (messageModel.getType()) {
                            // The message is not applied here. It goes to DataWatcher, whose
                            // observers update the list.
                            case HandlerMsg.WHAT_UPDATE_MSG:
                                DataWatcher.getInstance().updateMsgToObserver(messageModel.getMessage());
                                break;
                            // Clears the popup background and the input-state indicator on the
                            // view before the new message goes to DataWatcher observers.
                            case HandlerMsg.WHAT_RECEIVE_MSG:
                                if (mvpView != null) {
                                    mvpView.dismissPopHelperBg();
                                    mvpView.refreshInputing();
                                }
                                DataWatcher.getInstance().receiveMsgToObserver(messageModel.getMessage());
                                break;
                            case HandlerMsg.WHAT_REFESH_CHATLIST_MSG:
                                mvpView.refreshListMsg(messageModel.getMessage());
                                break;
                            case HandlerMsg.WHAT_REFRESH_INFO_MSG:
                                onEventMainThread(Event.STRANGER_INFO_UPDATE);
                                break;
                            // A nickname change in some group causes a header refresh only when it
                            // is this group and this is a group chat.
                            case HandlerMsg.WHAT_UPDATE_GROUP_NICKNAME_FOR_ALL:
                                String param = messageModel.getParam();
                                if (GeneralUtils.isNotNullOrEmpty(param) && param.equals(mChatId)
                                        && mChatType == 1) {
                                    onEventMainThread(Event.STRANGER_INFO_UPDATE);
                                }
                                break;
                            case HandlerMsg.WHAT_UPDATE_FILE_STATUS:
                                String url = messageModel.getParam();
                                mvpView.refreshFileMsg(url);
                                break;
                            // Reloads messages up to the current server time with the same
                            // per-type query as processInfoByTypeAndId. An unknown type sends an
                            // empty list.
                            case HandlerMsg.WHAT_REFRESH_CHATLIST:
                                List<MessageInfo> info = new ArrayList<>();
                                if (mChatType == 4){
                                    info = MTCoreData.getDefault().findDeviceMsg(
                                            MTCoreData.getDefault().getUserid(),
                                            TimeHelper.getServerTimeStamp());
                                }else if(mChatType == 0){
                                    info = MTCoreData.getDefault().findPersonMsg(
                                            MTCoreData.getDefault().getUserid(),mChatId,
                                            TimeHelper.getServerTimeStamp());
                                }else if(mChatType == 1){
                                    info = MTCoreData.getDefault().findGroupMsg(
                                            MTCoreData.getDefault().getUserid(),mChatId,
                                            TimeHelper.getServerTimeStamp());
                                }
                                mvpView.refreshChatlist(info);
                                break;
                            // Only logged. No recovery is attempted here.
                            case HandlerMsg.WHAT_DATA_EMPTY_CHATLIST: //底层数据库错误,需要重启app
                                l.i("底层数据库报错，重新启动app  WHAT_DATA_EMPTY");
                                break;
                            case HandlerMsg.WHAT_UPDATE_CHATLIST_COUNT:
                                onEventMainThread(Event.CONVERSATION_LIST_UPDATE);
                                break;
                            case HandlerMsg.WHAT_CLEAR_CHAT_RECORD:
                                mvpView.refreshChatlistByRemove();
                                break;
                            // Only the first key the iterator yields is used, because the loop
                            // breaks after one pass. For {"k1": [m1, m2], "k2": [m3]} only one
                            // list goes to the DataWatcher observers. An empty map makes the
                            // lambda return, which ends handling of this one message only.
                            case HandlerMsg.WHAT_ADD_MSG_LIST_TO_FIRST:
                                /** 刷新消息列表*/
                                Map<String, List<MessageInfo>> msgMap = messageModel.getMap();
                                if (msgMap.isEmpty()){
                                    return;
                                }
                                for (Iterator iterator = msgMap.keySet().iterator(); iterator.hasNext(); ){
                                    String FIRST_ID = iterator.next().toString();
                                    List<MessageInfo> msgList = msgMap.get(FIRST_ID);
                                    l.i("Message map key:"+FIRST_ID+", msgList size:"+msgList.size());
                                    DataWatcher.getInstance().getMsgListToFirstObserver(msgList,FIRST_ID);
                                    break;
                                }
                                break;
                            // Same first-key rule as WHAT_ADD_MSG_LIST_TO_FIRST, but the list goes
                            // straight to the view instead of through DataWatcher. With no view,
                            // the list is dropped.
                            case HandlerMsg.WHAT_ADD_MSG_LIST_TO_FIRST_FOR_LOCLASEARCH:
                                /** 刷新消息列表*/
                                Map<String, List<MessageInfo>> map = messageModel.getMap();
                                if (map.isEmpty()){
                                    return;
                                }
                                for (Iterator iterator = map.keySet().iterator(); iterator.hasNext(); ){
                                    String FIRST_ID = iterator.next().toString();
                                    List<MessageInfo> msgList = map.get(FIRST_ID);
                                    if(mvpView != null){
                                        l.i("WHAT_ADD_MSG_LIST_TO_FIRST_FOR_LOCLASEARCH "+"map key:"+FIRST_ID+", msgList size:"+msgList.size());
                                        mvpView.addListMsgToFirst(msgList,FIRST_ID);
                                    }
                                    break;
                                }
                                break;
                            // The parameter carries the id of the revoked message. An empty or
                            // null value is ignored.
                            case HandlerMsg.WHAT_NOTIFY_REVOKE_MSG:
                                if (GeneralUtils.isNotNullOrEmpty(messageModel.getParam())) {
                                    mvpView.setRevokeAudioMsg(messageModel.getParam());
                                }
                                break;
                            case HandlerMsg.WHAT_SAVE_DRAFT_MSG:
                                //保存草稿
                                saveDraftMsgOnTime();
                                break;
                            // Both revoke outcomes end the loading state, and only a failure shows
                            // a message.
                            case HandlerMsg.WHAT_NOTIFY_REVOKE_FAIL:
                                mvpView.hideLoading();
                                mvpView.showRevokeFailMsg();
                                break;
                            case HandlerMsg.WHAT_NOTIFY_REVOKE_SUCCESS:
                                mvpView.hideLoading();
                                break;
                            // Typing notices are matched to this chat by id, so notices for other
                            // chats do not refresh the keyboard state.
                            case HandlerMsg.WHAT_KEYBOARD_INPUT_MESSAGE:
                                if (GeneralUtils.isNotNullOrEmpty(messageModel.getParam())
                                        && messageModel.getParam().equals(mChatId)) {
                                    mvpView.refreshKeyboard();
                                }
                                break;
                            // Each group loss notice is turned into a GroupOperationEvent whose
                            // Group holds only the id from the parameter. The EventBus handler
                            // filters it by id and shows the matching dialog.
                            case HandlerMsg.WHAT_GROUP_STOP:
                                /*
                                * 群被解散
                                * */
                                Group group = new Group();
                                group.setGroupId(messageModel.getParam());
                                EventBus.getDefault().post(new GroupOperationEvent(GroupOperationEvent.SELF_DISABLE_GROUP, group));
                                break;
                            case HandlerMsg.WHAT_GROUP_DELETE_USER:
                                /*挑出群员*/
                                Group group22 = new Group();
                                group22.setGroupId(messageModel.getParam());
                                EventBus.getDefault().post(new GroupOperationEvent(GroupOperationEvent.KICK_OUT_GROUP, group22));
                                break;
                            case HandlerMsg.WHAT_OTHER_DISABLE_GROUP:
                                /*除我之外群被解散*/
                                Group group3 = new Group();
                                group3.setGroupId(messageModel.getParam());
                                EventBus.getDefault().post(new GroupOperationEvent(GroupOperationEvent.OTHER_DISABLE_GROUP, group3));
                                break;
                            // Both notice types map to SELF_EXIT_GROUP, so they share the
                            // one-dialog guard.
                            case HandlerMsg.WHAT_GROUP_EXIT:
                            case HandlerMsg.WHAT_USER_QUIT:
                                /*自己被T出群*/
                                Group group2 = new Group();
                                group2.setGroupId(messageModel.getParam());
                                EventBus.getDefault().post(new GroupOperationEvent(GroupOperationEvent.SELF_EXIT_GROUP, group2));
                                break;
                            // Unlike the loss notices, this loads the full Group from MTCoreData,
                            // because the UPDATE_GROUP_INFO handler reads its id and name.
                            case HandlerMsg.WHAT_UPDATE_GROUP_REMARK:
                            case HandlerMsg.WHAT_UPDATE_GROUP_INFO:
                                /*通知展示最新的群内容*/
                                Group mGroup = MTCoreData.getDefault().getGroupById(messageModel.getParam());
                                EventBus.getDefault().post(new GroupOperationEvent(GroupOperationEvent.UPDATE_GROUP_INFO, mGroup));
                                break;
                            // Friend notices are turned into FriendInfoVM and posted as
                            // FriendOperationEvent with a matching code (head, info or status).
                            // onEventMainThread(FriendOperationEvent) then does the filtering.
                            case HandlerMsg.WHAT_FRIEND_UPDATE_HEAD:
                                FriendModel friendModel = messageModel.getFriendModel();
                                FriendInfoVM friendInfoVM = ModelUtils.transModleToFriendVM(friendModel);
                                EventBus.getDefault().post(new FriendOperationEvent(FriendOperationEvent.UPDATE_HEAD, friendInfoVM));
                                break;
                            case HandlerMsg.WHAT_FRIEND_UPDATE_INFO:
                                FriendModel friendModel2 = messageModel.getFriendModel();
                                FriendInfoVM friendInfoVM2 = ModelUtils.transModleToFriendVM(friendModel2);
                                EventBus.getDefault().post(new FriendOperationEvent(FriendOperationEvent.UPDATE_INFO, friendInfoVM2));
                                break;
                            case HandlerMsg.WHAT_UPDATE_PERSION_STATUS:
                                FriendModel friendModel3 = messageModel.getFriendModel();
                                FriendInfoVM friendInfoVM3 = ModelUtils.transModleToFriendVM(friendModel3);
                                EventBus.getDefault().post(new FriendOperationEvent(FriendOperationEvent.UPDATE_STATUS, friendInfoVM3));
                                break;
                            // Friend info is reloaded only for this chat's partner, but
                            // STRANGER_INFO_UPDATE is handled for every notice, so the view
                            // refreshes either way.
                            case HandlerMsg.WHAT_STRANGER_INFO_UPDATE:
                                if (messageModel.getParam().equals(mChatId)) {
                                    updateFriendInfoByTypeAndId(mChatType, mChatId);
                                }
                                onEventMainThread(Event.STRANGER_INFO_UPDATE);
                                break;
                            case HandlerMsg.WHAT_GET_RTC_TOKEN_SUCCESS:
                                Map<String,Object> map_micKey = messageModel.getMap_micKey();
                                // Both values are cast to String from the map, so the entries
                                // under these exact keys must be strings or the cast throws.
                                String rtcToken = (String) map_micKey.get("rtcToken");
                                String roomId = (String)map_micKey.get("roomId");
                                chatToTrtcActivity(mChatId, roomId, rtcToken);
                                break;
                            case HandlerMsg.WHAT_GET_RTC_TOKEN_FAIL:
                                ToastUtil.showOkToast(mContext,"进入房间失败");
                                break;
                            case HandlerMsg.WHAT_STUDY_CENTER_RSP_SUCCESS:
                                mvpView.hideLoading();
                                if (GeneralUtils.isNotNullOrEmpty(messageModel.getExtra())) {
                                    mvpView.jumpToWebView(messageModel.getExtra());
                                }
                                break;
                            case HandlerMsg.WHAT_STUDY_CENTER_RSP_TIME_OUT:
                                mvpView.hideLoading();
                                ToastUtil.showOkToast(mContext,R.string.short_msg_net_error);
                                break;
                        }
                });
    }
    /**
     * The mChatId parameter shadows the field. A null TMAudioParam joins nothing. After joining,
     * the room-entered callback reports the room id with 0 for a video call or 1 for an audio
     * call, matching rtcType 0 or anything else.
     */
    private void chatToTrtcActivity(String mChatId,String roomId,String rtcToken){
        TMAudioParam tmAudioParam = TrtcUtils.getTMAudioParam(mChatId, roomId,rtcToken, false, DataWatcher.getInstance().getUserId());
        if(tmAudioParam != null){
            if(rtcType == 0){
                TrtcVideoRoomWatcher.getINSTANCE().joinRtcVideoActivity(mContext,tmAudioParam, getCurrentUserId(), mChatId);
                TrtcVideoRoomWatcher.getINSTANCE().setVideoEventCallback(new VideoEventCallback() {
                    @Override
                    public void onEnterRoomSuccess() {
                        ChatUtils.asynRtcReqWithRoomId(roomId, mChatId, 0);
                    }
                });
            }else{
                TrtcAudioRoomWatcher.getINSTANCE().joinRtcAudioActivity(mContext,tmAudioParam, getCurrentUserId(), mChatId);
                TrtcAudioRoomWatcher.getINSTANCE().setAudioEventCallback(new AudioEventCallback() {
                    @Override
                    public void onEnterRoomSuccess() {
                        ChatUtils.asynRtcReqWithRoomId(roomId, mChatId, 1);
                    }
                });
            }
        }
    }
    /**
     * Can be called any number of times, because each subscription is checked for null before it
     * is disposed and cleared. Clearing isShowExitGroupDialog lets the next session show the exit
     * dialog again.
     */
    public void onDestroyDispose() {
        if (subscribe_list != null) {
            l.i("WHAT_ADD_MSG_LIST_TO_FIRST_FOR_LOCLASEARCH onDestroyDispose");
            subscribe_list.dispose();
            subscribe_list = null;
        }
        if(friend_head_subscribe != null){
            friend_head_subscribe.dispose();
            friend_head_subscribe = null;
        }
        if(self_head_subscribe != null){
            self_head_subscribe.dispose();
            self_head_subscribe = null;
        }
        isShowExitGroupDialog = false;
    }

    /**
     * Fills the header, then loads messages. Device chats get a fixed display name. Personal chats
     * try the cached friend model, then the database, then fall back to the bundle name with a
     * default icon plus a stranger detail request. Every other type is handled as a group.
     */
    private void processInfoByTypeAndId(int chatType, String chatId) {
        if(mvpView == null){
            return;
        }
        if (chatType == 4) {
            processMyDeviceInfo();
        } else if (chatType == 0) {
            // The lookup uses the mChatId field, not the chatId argument; initBundle passes the
            // same value for both.
            FriendModel friendModelByfid = MTCoreData.getDefault().getFriendModelByfid(mChatId);
            if(GeneralUtils.isNotNull(friendModelByfid) && GeneralUtils.isNotNull(friendModelByfid.getFriend())) {
                FriendInfoVM friendInfoVM = ModelUtils.transModleToFriendVM(friendModelByfid);
                if(friendInfoVM!=null && friendInfoVM.getFriend() != null) {
                    Friend friend = friendInfoVM.getFriend();
                    l.i(TAG + " processInfoByTypeAndId: friend is not null : " + friend.getUserName());
                    processFriendInfo(friendInfoVM);
                }
            }else {
                // will to find from db
                Friend friend = MTCoreData.getDefault().getFriendByFriendUid(getCurrentUserId(), mChatId);
                // A friend found in the database is also put into MTCoreData's cache, so the next
                // lookup in updateFriendInfoByTypeAndId hits the cached model.
                if (GeneralUtils.isNotNull(friend)) {
                    FriendModel friendModelOfDb = new FriendModel(friend);
                    processFriendInfo(new FriendInfoVM(friend));
                    MTCoreData.getDefault().putFriendInfoVm(friend.getFriendUserId(),friendModelOfDb);
                } else {
                    // No friend record at all: the view gets the name from the bundle with an
                    // empty status, and ChatUtils.getStrangeFriendDetail is asked for details by
                    // id.
                    l.i(TAG + " processInfoByTypeAndId: friend is null , stranger is null  : stranger name:" + mChatName);
                    mvpView.onGetChatNameAndStatus(mChatType, mChatName, "");
                    mvpView.ShowPersonIcon(R.drawable.icon_person);
                    ChatUtils.getStrangeFriendDetail(chatId);
                }
            }
        } else {
            processGroupInfo(new GroupInfoVM(mChatId));
        }

        // Messages up to the current server time are loaded for types 4, 0 and 1. Other types give
        // an empty list, but onChatMsgWithTypeAndId is still called.
        List<MessageInfo> info = new ArrayList<>();
        if (mChatType == 4){
            info = MTCoreData.getDefault().findDeviceMsg(
                    MTCoreData.getDefault().getUserid(),
                    TimeHelper.getServerTimeStamp());
        }else if(mChatType == 0){
            info = MTCoreData.getDefault().findPersonMsg(
                    MTCoreData.getDefault().getUserid(),chatId,
                    TimeHelper.getServerTimeStamp());
        }else if(mChatType == 1){
            info = MTCoreData.getDefault().findGroupMsg(
                    MTCoreData.getDefault().getUserid(),chatId,
                    TimeHelper.getServerTimeStamp());
        }
        mvpView.onChatMsgWithTypeAndId(chatType, chatId, info);
    }

    /**
     * Returns a new list without entries whose type is ERROR_META_MESSAGE, keeping the order. For
     * example [TEXT, ERROR_META_MESSAGE, MULTI_MEDIA] gives [TEXT, MULTI_MEDIA]. A null or empty
     * input gives a new empty list, never the input itself.
     */
    public List<MessageInfo> duplicationList(List<MessageInfo> list){
        List<MessageInfo> infos = new ArrayList<>();
        if(GeneralUtils.isNotNull(list) && list.size() > 0){
            for(MessageInfo messageInfo : list){
                int type = messageInfo.getMsgType().value();
                if(messageInfo != null &&
                        type == MTMessageType.ERROR_META_MESSAGE.value()) {
                    continue;
                }
                infos.add(messageInfo);
            }
            return infos;
        }
        return new ArrayList<>();
    }

    /**
     * Repeats the personal-chat header lookup from processInfoByTypeAndId without reloading
     * messages. Any chat type other than 0 does nothing.
     */
    public void updateFriendInfoByTypeAndId(int chatType, String chatId) {
        if (chatType == 0) {
            FriendModel friendModelByfid = MTCoreData.getDefault().getFriendModelByfid(mChatId);
            if (friendModelByfid != null && friendModelByfid.getFriend() != null) {
                FriendInfoVM friendInfoVM = ModelUtils.transModleToFriendVM(friendModelByfid);
                Friend friend = friendInfoVM.getFriend();
                l.i(TAG + " processInfoByTypeAndId: friend is not null : " + friend.getUserName());
                processFriendInfo(friendInfoVM);
            }else {
                // will to find from db
                Friend friend = MTCoreData.getDefault().getFriendByFriendUid(getCurrentUserId(), mChatId);
                // Same database fallback as in processInfoByTypeAndId: the found friend is shown
                // and put into the cache.
                if (GeneralUtils.isNotNull(friend)) {
                    FriendModel friendModelOfDb = new FriendModel(friend);
                    processFriendInfo(new FriendInfoVM(friend));
                    MTCoreData.getDefault().putFriendInfoVm(friend.getFriendUserId(),friendModelOfDb);
                } else {
                    l.i(TAG + " processInfoByTypeAndId: friend is null , stranger is null  : stranger name:" + mChatName);
                    mvpView.onGetChatNameAndStatus(this.mChatType, mChatName, "");
                    mvpView.ShowPersonIcon(R.drawable.icon_person);
                    ChatUtils.getStrangeFriendDetail(chatId);
                }
            }
        }
    }
    /**
     * 处理设备信息
     */
    private void processMyDeviceInfo() {
        // A stand-alone Friend holding only the chat id, marked as a device, so displayName()
        // gives the device name and not a user's.
        Friend friend = new Friend();
        friend.setFriendUserId(getmChatId());
        FriendInfoVM friendInfoVM = new FriendInfoVM(friend);
        friendInfoVM.setDevice(true);
        mChatName = friendInfoVM.displayName();
        mvpView.onGetChatNameAndStatus(this.mChatType, mChatName, "");
    }

    /**
     * 处理好友信息
     *
     * @param friendInfoVM
     */
    private void processFriendInfo(FriendInfoVM friendInfoVM) {
        // Starts as offline (5) and is lowered by scanning each device status. An online, busy or
        // away desktop entry (PC, MAC or WEB) sets 2 and stops the scan. A mobile one sets 1 and
        // keeps scanning. For example [ANDROID ONLINE, PC BUSY] ends at 2, and [IOS LEAVE] ends at
        // 1. An empty list leaves 5.
        int status = 5;//1:在线 5: 离线
        mChatStatus = mAppContext.getString(R.string.off_line);
        if (friendInfoVM != null) {
            if (GeneralUtils.isNotNullOrEmpty(friendInfoVM.getStatusList().toString())) {
                for (Messages.EquipmentStatus equipmentStatus : friendInfoVM.getStatusList()) {
                    if (equipmentStatus.getStatus() == Messages.Status.ONLINE
                            || equipmentStatus.getStatus() == Messages.Status.BUSY
                            || equipmentStatus.getStatus() == Messages.Status.LEAVE) {
                        if (equipmentStatus.getEquipment() == Messages.Equipment.PC
                                || equipmentStatus.getEquipment() == Messages.Equipment.MAC
                                || equipmentStatus.getEquipment() == Messages.Equipment.WEB) {
                            status = 2;
                            break;
                        } else if (equipmentStatus.getEquipment() == Messages.Equipment.MOBILE_ANDROID
                                || equipmentStatus.getEquipment() == Messages.Equipment.MOBILE_IOS) {
                            status = 1;
                        }
                    }
                }
            } else {
                status = 5;
            }

            // Only offline versus not offline reaches the view: 5 shows the off-line string, while
            // 1 and 2 both show an empty status.
            if (status == 5) {
                mChatStatus = mAppContext.getString(R.string.off_line);
            } else {
                mChatStatus = "";
            }

            // With a null FriendInfoVM the previous name is kept and the status stays off-line
            // from the first assignment, but the view is still updated.
            mChatName = friendInfoVM.displayName();
        }
        l.i(TAG + "processFriendInfo: friend is not null : friendName:" + mChatName + ", status:" + mChatStatus);
        mvpView.onGetChatNameAndStatus(this.mChatType, mChatName, mChatStatus);
        mvpView.ShowPersonIcon(R.drawable.icon_person);
    }

    /**
     * 处理群信息
     *
     * @param groupInfoVM
     */
    private void processGroupInfo(GroupInfoVM groupInfoVM) {
        // The status and the group code are reset on every call, so a group that was re-enabled
        // loses a stale disable code.
        mChatStatus = "";
        mGroupOpeCode = 0;
        Group group = groupInfoVM.getGroup();
        // A missing group and a kicked membership are treated the same: the panel is disabled and
        // the code becomes KICK_OUT_GROUP. mChatName keeps its earlier value, such as the name
        // from the bundle.
        if (group != null && groupInfoVM.getGroupEnable() != MTMyGroupStatus.GROUP_KICKED.value()) {
            l.i(TAG + "processGroupInfo: group is not null : " + group.getGroupName());
            // A non-empty remark wins over the group name.
            if (GeneralUtils.isNotNullOrEmpty(group.getGroupRemark())) {
                mChatName = group.getGroupRemark();
            } else {
                mChatName = group.getGroupName();
            }
            if (groupInfoVM.getGroupEnable() == MTMyGroupStatus.GROUP_DISABLED.value()
                    || groupInfoVM.getGroupEnable() == MTMyGroupStatus.GROUP_DISABLED_SELF.value()) {
                mGroupOpeCode = GroupOperationEvent.OTHER_DISABLE_GROUP;
                mvpView.showChatPanelEnable(false);
            } else {
                mvpView.showChatPanelEnable(true);
            }
        } else {
            l.i(TAG + "processGroupInfo: group is null : so show panel disable");
            mGroupOpeCode = GroupOperationEvent.KICK_OUT_GROUP;
            mvpView.showChatPanelEnable(false);
        }
        mvpView.onGetChatNameAndStatus(this.mChatType, mChatName, mChatStatus);
        mvpView.showGroupIcon(R.drawable.icon_group);
    }
    /**
     * 我的设备发送文字消息
     * @param messageList
     */
    public void sendDeviceTextMsg(List<String> messageList)   {
        /*存入消息列表*/
        for (final String text : messageList) {
            // Each string becomes its own message with a fresh server timestamp and is added to
            // the view before it is sent. Device messages carry no user ids, only contact type 4
            // and the equipment values 4 and 1.
            long timestamp = TimeHelper.getServerTimeStamp();
            final MessageInfo info = new MessageInfo();
            info.setMsgType(MTMessageType.TEXT);
            info.setContactType(4);
            info.setMessage(text + "");
            info.setTimestamp(timestamp);
            info.setFromEquipment(4);
            info.setToEquipment(1);
            info.setResend(false);
            mvpView.addMsgToChatList(info);
            ChatUtils.sendDeviceMessage(info);
        }
    }

    /**
     * One message per string. Personal texts go out unchanged. Group texts with "[2f" mention
     * tokens are rewritten into @ markers plus a meta list of mentioned ids. Each message is added
     * to the view, sent, and starts the text-send timer event.
     */
    public void sendTextMsg(List<String> messageList){
        String userid = getCurrentUserId();
        for (String text : messageList) {
            String atUser = "";
            //存储要@好友的id,用"&"拼接，eg:@全员id_@ALL&@某人id&
            String msgA = "";
            //存储转译后的文本，eg:@某人,/:@ALL
            long timestamp = TimeHelper.getServerTimeStamp();
            /*构造消息对象*/
            final MessageInfo info = new MessageInfo();
            info.setMsgType(MTMessageType.TEXT);
            info.setFromUserId(userid);
            // Only type 0 is addressed to a user. Every other type, 4 included, is addressed to
            // the group id.
            if (mChatType == 0) {
                info.setToUserId(mChatId);
                info.setContactType(0);
                msgA += text;
            } else {
                info.setToGroupId(mChatId);
                info.setContactType(1);
                //处理群消息@操作
                if(text.contains("[2f")){
                    // The text is split just before every '[' and just after every ']', keeping
                    // both, so a mention written as [2fName/uid] becomes its own token and the
                    // text around it becomes the other tokens. For example, "hi [2fBob/u7] ok"
                    // gives "hi ", "[2fBob/u7]" and " ok".
                    String[] stringsA = text.split("(?=\\[)|(?<=\\])");
                    // Non-mention tokens are appended unchanged, so the text around mentions keeps
                    // its order.
                    for(int i=0;i<stringsA.length;i++){
                        // A token counts only if it starts with "[2f" and ends with "]". The
                        // brackets are cut off and the rest is split on "/". A token such as
                        // "[2fBob]" has no "/", so it gives one part and is kept as plain text.
                        String[] strings1 = stringsA[i].startsWith("[2f") && stringsA[i].endsWith("]")
                                ? stringsA[i].substring(1, stringsA[i].length() - 1).split("/") : new String[0];
                        if(strings1.length > 1){
                            // A mention token must hold "/" with the user id after it: "[2fBob/u7]"
                            // gives name "2fBob" and uid "u7". The name is read but never used.
                            String uid = strings1[1];
                            String name = strings1[0];
                            // A mention whose uid equals the group id stands for the whole group.
                            // For group g1, "[2fAll/g1]" adds "g1_@ALL&" to the id list and
                            // "/:@ALL" to the text.
                            if(uid.equals(mChatId)){
                                atUser+=uid+"_@ALL&";
                                msgA +="/:@ALL";
                            }else{
                                atUser+=uid+"&";
                                msgA +="/:@TA";
                            }
                        }else{
                            msgA += stringsA[i];
                        }
                    }
                    // Every id entry ends in "&", so cutting at the last "&" drops only the
                    // trailing one. For example "u7&g1_@ALL&" becomes "u7&g1_@ALL".
                    if(atUser.length()>0){
                        atUser = atUser.substring(0,atUser.lastIndexOf("&"));
                    }
                    // A fresh MessageMeta replaces the message's meta only for texts that contain
                    // a mention token. Other texts keep the meta that MessageInfo starts with.
                    MessageMeta messageMeta = new MessageMeta();
                    MessageMeta.CustomMeta customMetaA = new MessageMeta.CustomMeta();
                    customMetaA.setAsUsers(atUser);
                    messageMeta.setCustomMeta(customMetaA);
                    info.setMsgMeta(messageMeta);
                }else{
                    msgA += text;
                }
            }
            info.setMessage(msgA);
            info.setTimestamp(timestamp);
            info.setResend(false);
            // The message is shown before ChatUtils sends it, so the list entry and the sent
            // message are the same object.
            mvpView.addMsgToChatList(info);
            ChatUtils.sendMessage(info);
            SensorsDataUtil.trackTimerStart(SensorsEventName.textMsgSendingConsumeTime.eventName);
        }
    }
    /**
     * The body is the runtime voice tag, and the file path and duration go into the media fields
     * through resetMediaAsVoiceFile.
     */
    public void sendDeviceAudioMsg(String audiofile,int mediaLength) {
        long timestamp = TimeHelper.getServerTimeStamp();
        final MessageInfo info = new MessageInfo();
        info.setMsgType(MTMessageType.MULTI_MEDIA);
        info.setMessage(MTRuntime.getVoiceTag());
        info.setContactType(4);
        info.resetMediaAsVoiceFile(audiofile, mediaLength);
        info.setTimestamp(timestamp);
        info.setResend(false);
        info.setFromEquipment(4);
        info.setToEquipment(1);
        mvpView.addMsgToChatList(info);
        ChatUtils.sendDeviceMessage(info);
    }
    /**
     * Same addressing rule as text: only type 0 goes to a user, and everything else goes to the
     * group id.
     */
    public void sendAudioMsg(String audiofile,int mediaLength){
        String userid = getCurrentUserId();
        long timestamp = TimeHelper.getServerTimeStamp();
        final MessageInfo info = new MessageInfo();
        info.setMsgType(MTMessageType.MULTI_MEDIA);
        info.setFromUserId(userid);
        info.setMessage(MTRuntime.getVoiceTag());
        if (mChatType == 0) {
            info.setToUserId(mChatId);
            info.setContactType(0);
        } else {
            info.setToGroupId(mChatId);
            info.setContactType(1);
        }
        info.resetMediaAsVoiceFile(audiofile, mediaLength);
        info.setTimestamp(timestamp);
        info.setResend(false);
        mvpView.addMsgToChatList(info);
        ChatUtils.sendMessage(info);
    }
    public void sendDevicePicMsg(String picFile) {
        //压缩图片并且保存本地
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the width, height and MIME type without loading pixels. A
        // failed decode leaves -1, which the next check treats as a damaged file.
        options.inJustDecodeBounds = true;//不加载到内存
        BitmapFactory.decodeFile(picFile, options);
        // A damaged or unreadable file shows a toast and returns before any message exists, so
        // nothing is added to the list.
        if (options.outHeight != -1 && options.outWidth != -1) {
            int orientation = com.talvino.inner.util.ImageUtil.getImageOrientation(picFile);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                // XOR swap of width and height for pictures stored rotated 90 or 270 degrees. With
                // height 3000 and width 4000: h = 3000^4000, w = h^4000 = 3000, h = h^3000 = 4000.
                // The reported size is then 3000 wide by 4000 high.
                options.outHeight = options.outHeight ^ options.outWidth;
                options.outWidth = options.outHeight ^ options.outWidth;
                options.outHeight = options.outHeight ^ options.outWidth;
            }
        } else {
            ToastUtil.showOkToastUnlimit(TMApplication.getContext(), R.string.file_damage);
            return;
        }

        // The format code is taken from the file suffix and stored as mediaLength, in both the
        // first and the compressed media data.
        int mediaLength = Utils.getFormatIntegerBySuffix(picFile);
        long timestamp = TimeHelper.getServerTimeStamp();
        final MessageInfo info = new MessageInfo();
        info.setMsgType(MTMessageType.MULTI_MEDIA);
        info.setContactType(4);
        info.setMessage(MTRuntime.getPicTag());
        info.resetMediaAsPicture(picFile, mediaLength, options.outWidth, options.outHeight);
        info.setTimestamp(timestamp);
        info.setResend(false);
        info.setFromEquipment(4);
        info.setToEquipment(1);
        // The bubble first shows the original file with its rotated size. The compressed copy
        // replaces it on the io thread before sending.
        mvpView.addMsgToChatList(info);
        Observable.just(info).subscribeOn(Schedulers.io())
                .map(new Function<MessageInfo, MessageInfo>() {
                    @Override
                    public MessageInfo apply(MessageInfo info) throws Exception {
                        Log.i("compress", "开始压缩:         " + info.getMediaUrl());
                        List<String> list = new ArrayList<>();
                        list.add(info.getMediaUrl());
                        List<File> files = Luban.with(mContext)
                                .filter(new CompressionPredicate() {
                                    @Override
                                    public boolean apply(String path) {
                                        // The choice uses the MIME type from the first bounds
                                        // decode, not the path argument. The predicate gives false
                                        // for image/gif and true for every other type.
                                        return !(options.outMimeType.toLowerCase().equals("image/gif"));
                                    }
                                }).load(list).setFocusAlpha(true).get();
                        // The compressed file's size is measured again, because compression can
                        // change it, and the message's media data is reset to that file.
                        Point size = ImageUtil.getImageSize(files.get(0).getAbsolutePath());
                        info.resetMediaAsPicture(files.get(0).getAbsolutePath(), mediaLength, size.x, size.y);
                        Log.i("compress", "结束压缩:         " + files.get(0).getAbsolutePath());
                        return info;
                    }
                })
                .subscribe(new Consumer<MessageInfo>() {
                    @Override
                    public void accept(MessageInfo messageInfo) throws Exception {
                        Log.i("compress", "发送");
                        // Sends the outer info object, which is the same instance that was changed
                        // in map().
                        ChatUtils.sendDeviceMessage(info);
                    }
                });
    }

    /**
     * 发送图片
     *
     * @param picFile
     */
    public void sendPicMsg(String picFile) {
        //压缩图片并且保存本地
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//不加载到内存
        BitmapFactory.decodeFile(picFile, options);
        // Same damaged-file rule and rotation swap as sendDevicePicMsg.
        if (options.outHeight != -1 && options.outWidth != -1) {
            int orientation = com.talvino.inner.util.ImageUtil.getImageOrientation(picFile);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                options.outHeight = options.outHeight ^ options.outWidth;
                options.outWidth = options.outHeight ^ options.outWidth;
                options.outHeight = options.outHeight ^ options.outWidth;
            }
        } else {
            ToastUtil.showOkToastUnlimit(TMApplication.getContext(), R.string.file_damage);
            return;
        }

        // Same flow as sendDevicePicMsg: validate, show, compress on the io thread, then send. The
        // only difference is user or group addressing from mChatType and sending through
        // ChatUtils.sendMessage.
        String userid = getCurrentUserId();
        int mediaLength = Utils.getFormatIntegerBySuffix(picFile);
        long timestamp = TimeHelper.getServerTimeStamp();
        final MessageInfo info = new MessageInfo();
        info.setMsgType(MTMessageType.MULTI_MEDIA);
        info.setFromUserId(userid);
        if (mChatType == 0) {
            info.setToUserId(mChatId);
            info.setContactType(0);
        } else {
            info.setToGroupId(mChatId);
            info.setContactType(1);
        }
        info.setMessage(MTRuntime.getPicTag());
        info.resetMediaAsPicture(picFile, mediaLength, options.outWidth, options.outHeight);
        info.setTimestamp(timestamp);
        info.setResend(false);
        mvpView.addMsgToChatList(info);
        Observable.just(info).subscribeOn(Schedulers.io())
                .map(new Function<MessageInfo, MessageInfo>() {
                    @Override
                    public MessageInfo apply(MessageInfo info) throws Exception {
                        Log.i("compress", "开始压缩:         " + info.getMediaUrl());
                        List<String> list = new ArrayList<>();
                        list.add(info.getMediaUrl());
                        List<File> files = Luban.with(mContext)
                                .filter(new CompressionPredicate() {
                                    @Override
                                    public boolean apply(String path) {
                                        return !(options.outMimeType.toLowerCase().equals("image/gif"));
                                    }
                                }).load(list).setFocusAlpha(true).get();
                        Point size = ImageUtil.getImageSize(files.get(0).getAbsolutePath());
                        info.resetMediaAsPicture(files.get(0).getAbsolutePath(), mediaLength, size.x, size.y);
                        Log.i("compress", "结束压缩:         " + files.get(0).getAbsolutePath());
                        return info;
                    }
                })
                .subscribe(new Consumer<MessageInfo>() {
                    @Override
                    public void accept(MessageInfo messageInfo) throws Exception {
                        Log.i("compress", "发送");
                        ChatUtils.sendMessage(info);
                    }
                });
    }

    /**
     * 发送多张图片
     *
     * @param paths
     */

    public void sendPicsMsg(List<String> paths) {
        // Handles each path on its own. A missing file shows a toast and is skipped. A file at or
        // above sendSizeLimit goes out as a file upload. Anything else goes out as a picture for
        // the chat type. For example 60 MB goes as a file and 3 MB as a picture.
        File file;
        for (String path : paths) {
            file = new File(path);
            if (!file.exists()) {
                ToastUtil.showOkToastUnlimit(TMApplication.getContext(), R.string.file_not_exit);
                continue;
            }
            if (file.length() >= sendSizeLimit) {
                sendMediaFile(path);
                continue;
            }
            // Type 4 uses the device picture path, and any other type uses the user or group one.
            if(mChatType != 4){
                sendPicMsg(path);
            }else{
                sendDevicePicMsg(path);
            }
        }
        // Scrolls once after the whole batch, including when every path was skipped.
        mvpView.smoothToBottom();
    }
    /**
     * 保存文件上传表
     * @param fileId 文件在本地表中的唯一id,发送消息的时间戳
     * @param status
     * @param filepath
     */
    private void saveUploadFile(String fileId, String status, String filepath){
        // Creates an upload record whose temp id and file id are both fileId, with 0 bytes
        // uploaded. Any exception is printed and swallowed, so a failed save leaves no record and
        // the send goes on.
        try {
            UploadFile uploadFile = new UploadFile();
            uploadFile.setFileName(FileUtils.getFileName(filepath));
            uploadFile.setTempFileId(fileId);
            uploadFile.setHasUploadSize(0L);
            uploadFile.setFileSize((long) FileUtils.getFileSize(new File(filepath)));
            uploadFile.setFileId(fileId);
            uploadFile.setFileStatus(status);
            uploadFile.setUserId(DataWatcher.getInstance().getUserId());
            MTCoreData.getDefault().addOrUpdateForUploadFile(uploadFile);//将该文件保存到本地数据库
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 在本地插入刚发送的文件消息ACK（文件消息数据库）及发送文件消息 缺少文件保存在群文件接口是有这个文件的  不需要再保存一次
     *
     * @param filePath
     */
    private void sendMediaFile(String filePath) {
        // For each chat type the order is the same: build the file message, save its upload
        // record, call sendUpdateFileMsg, queue and start the resumable upload task, and add the
        // message to the list last. A type other than 0, 1 or 4 does nothing.
        try {
            if (mChatType == 0) {
                MessageInfo messageInfo = sendMsgModel(0, mChatId, filePath);
                // The server timestamp in text form identifies the upload record and the task.
                // sendMsgModel passes the same timestamp string to resetMediaAsFile and
                // setTimestamp.
                String fileId = messageInfo.getTimestamp()+"";
                saveUploadFile(fileId, 6+"", filePath);
                ChatUtils.sendUpdateFileMsg(messageInfo);
                long timestamp = messageInfo.getTimestamp();
                List<KeyValue> keyValues = new ArrayList<>();
                keyValues.add(new KeyValue("type", "online_file"));// 个人文件传输类型
                // Personal and device files use the personal upload endpoint with
                // type=online_file, under the task id from the timestamp.
                AllRangeUpLoadTask task = new AllRangeUpLoadTask(timestamp + "", FTHttpInterface.PERSON_FILE_UPLOAD, filePath, "file", keyValues, new UploadFileTaskCallback(messageInfo), true);
                UpLoadFileManager.getInstance().addUploadTask(task);
                CmdWorker.runnable(task);
                mvpView.addMsgToChatList(messageInfo);
            } else if (mChatType == 1) {
                MessageInfo messageInfo = sendMsgModel(1, mChatId, filePath);
                String fileId = messageInfo.getTimestamp()+"";
                saveUploadFile(fileId, 6+"", filePath);
                ChatUtils.sendUpdateFileMsg(messageInfo);
                long timestamp = messageInfo.getTimestamp();
                List<KeyValue> keyValues = new ArrayList<>();
                // Group uploads send the user id, the group id and an empty md5 field to the group
                // file endpoint.
                keyValues.add(new KeyValue("userId", DataWatcher.getInstance().getUserId()));
                keyValues.add(new KeyValue("groupId", mChatId));
                keyValues.add(new KeyValue("md5", ""));// 群文件传输
                AllRangeUpLoadTask task = new AllRangeUpLoadTask(
                        timestamp + "", FTHttpInterface.GROUP_FILE_UPLOAD, filePath,
                        "file", keyValues, new UploadFileTaskCallback(messageInfo), true);
                UpLoadFileManager.getInstance().addUploadTask(task);
                CmdWorker.runnable(task);
                mvpView.addMsgToChatList(messageInfo);
            }else if(mChatType == 4){
                MessageInfo messageInfo = sendDeviceMsgModel(4, mChatId, filePath);
                String fileId = messageInfo.getTimestamp()+"";
                saveUploadFile(fileId, 6+"", filePath);
                ChatUtils.sendUpdateFileMsg(messageInfo);
                long timestamp = messageInfo.getTimestamp();
                List<KeyValue> keyValues = new ArrayList<>();
                keyValues.add(new KeyValue("type", "online_file"));// 个人文件传输类型
                AllRangeUpLoadTask task = new AllRangeUpLoadTask(timestamp + "", FTHttpInterface.PERSON_FILE_UPLOAD, filePath, "file", keyValues, new UploadFileTaskCallback(messageInfo), true);
                UpLoadFileManager.getInstance().addUploadTask(task);
                CmdWorker.runnable(task);
                mvpView.addMsgToChatList(messageInfo);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public MessageInfo sendDeviceMsgModel(int chatType,String chatId,String filePath){

        // Builds an OFFLINE_FILE message for the device chat. The chatId argument is not read. If
        // reading the file fails, the exception is printed and the message comes back with only
        // the fields set before it.
        MessageInfo messageInfo = new MessageInfo();
        try {
            long timestamp = TimeHelper.getServerTimeStamp();
            messageInfo.setMsgType(MTMessageType.OFFLINE_FILE);
            messageInfo.setContactType(4);
            messageInfo.setMessage("/:offline_file");
            messageInfo.resetMediaAsFile(chatType,
                    FileUtils.getFileName(filePath),
                    timestamp + "",
                    FileUtils.getFileSize(new File(filePath)));
            //设置时间戳为固定值
            messageInfo.setTimestamp(timestamp);
            messageInfo.setResend(false);
            messageInfo.setFromEquipment(4);
            messageInfo.setToEquipment(1);
            messageInfo.setMediaUrl(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageInfo;
    }
    /**
     * Group chats get a GROUP_FILE with an empty body. Any other type becomes an OFFLINE_FILE to a
     * user with the "/:offline_file" body. One server timestamp is used both as the message time
     * and in resetMediaAsFile.
     */
    public MessageInfo sendMsgModel(int chatType, String chatId,String filePath) {
        MessageInfo messageInfo = new MessageInfo();
        try {
            String userid = DataWatcher.getInstance().getUserId();
            long timestamp = TimeHelper.getServerTimeStamp();
            if(chatType == 1){
                messageInfo.setMsgType(MTMessageType.GROUP_FILE);
                messageInfo.setToGroupId(chatId);
                messageInfo.setContactType(1);
                messageInfo.setMessage("");
            }else{
                messageInfo.setToUserId(chatId);
                messageInfo.setMsgType(MTMessageType.OFFLINE_FILE);
                messageInfo.setContactType(0);
                messageInfo.setMessage("/:offline_file");
            }
            messageInfo.setFromUserId(userid);
            messageInfo.resetMediaAsFile(chatType,
                    FileUtils.getFileName(filePath),
                    timestamp + "",
                    FileUtils.getFileSize(new File(filePath)));
            //设置时间戳为固定值
            messageInfo.setTimestamp(timestamp);
            messageInfo.setResend(false);
            messageInfo.setMediaUrl(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageInfo;
    }

    public void sendVideoMsg(List<String> paths) {
        // The usage event is recorded once per call, not once per video.
        SensorsDataUtil.strack(SensorsEventName.shortVideoUseEvent.eventName);
        File localVideo;
        for (String path : paths) {
            localVideo = new File(path);
            // Missing files show a toast and are skipped. Other paths go to the device or normal
            // video sender by chat type, with no size limit in this method.
            if (!localVideo.exists()) {
                ToastUtil.showOkToastUnlimit(TMApplication.getContext(), R.string.file_not_exit);
                continue;
            }
            if(mChatType != 4){
                sendVideoMsg(path);
            }else{
                sendDeviceVideoMsg(path);
            }
        }
    }

    private void showBigVideoHintDialog(String filePath) {
        // A two-button dialog with no title. OK closes it and sends the video through
        // sendMediaFile as a file upload. The cancel and single-OK callbacks do nothing here.
        TMAlertDialog dialog = new TMAlertDialog(mContext, "视频过大，将以文件形式发送", TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back key events with a repeat count of 0 are consumed, so a plain back press
                // cannot close the dialog. Held-key repeats return false.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {

            @Override
            public void clickOk(String arg, int requestCode) {
                dialog.dismiss();
                sendMediaFile(filePath);
            }

            @Override
            public void clickCancel(int requestCode) {
            }

            @Override
            public void singleOk(String arg, int requestCode) {
            }
        });
        dialog.show();
        // Outside touches are disabled after show() as well, so the dialog can be left only
        // through its buttons.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 发送视频
     *
     * @param videoPath 视频地址
     */
    private void sendVideoMsg(final String videoPath) {

        // Metadata is read on the calling thread before the message is shown. If a width, height,
        // rotation or duration key is missing, parseInt throws here and nothing is added or sent.
        final MessageInfo messageInfo = new MessageInfo();
        messageInfo.setMsgType(MTMessageType.SHORT_VIDEO);
        messageInfo.setFromUserId(getCurrentUserId());
        // Only type 0 is addressed to a user. Every other type goes to the group id.
        if (mChatType == 0) {
            messageInfo.setToUserId(mChatId);
            messageInfo.setContactType(0);
        } else {
            messageInfo.setToGroupId(mChatId);
            messageInfo.setContactType(1);
        }
        messageInfo.setMediaUrl(videoPath);

        // The retriever stays open for the background step, which grabs the first frame from it.
        // It is released there once the frame has been written.
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);

        int videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        int degree = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        // For 90 or 270 degree rotation the stored size is swapped with the same XOR steps as
        // pictures. A 1920x1080 stream at 90 degrees is described as 1080 wide by 1920 high.
        if (degree == 90 || degree == 270) {
            videoWidth = videoWidth ^ videoHeight;
            videoHeight = videoWidth ^ videoHeight;
            videoWidth = videoWidth ^ videoHeight;
        }
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        MessageMeta.CustomMeta customMeta = new MessageMeta.CustomMeta();
        List<MessageMeta.MultiMediaDescriptor> multiMediaDescriptors = new ArrayList<>();

        final MessageMeta.MultiMediaDescriptor descriptor = new MessageMeta.MultiMediaDescriptor();
        final MessageMeta.VideoInfo videoInfo = new MessageMeta.VideoInfo();
        // Duration comes in milliseconds, and integer division gives whole seconds, so 4,700 ms is
        // stored as 4.
        videoInfo.setVideoTime(Integer.parseInt(duration) / 1000);
        descriptor.setMultiMediaType(MutilMediaType.VIDEO.value());
        Utils.getVideoExtend(videoPath).value();
        descriptor.setExtend(Utils.getVideoExtend(videoPath).value());
        descriptor.setWidth(videoWidth);
        descriptor.setHeight(videoHeight);
        // Size and file name are taken from the local file, not from the retriever.
        descriptor.setSize((int) (new File(videoPath).length()));
        descriptor.setFileName(new File(videoPath).getName());
        descriptor.setVideoInfo(videoInfo);
        multiMediaDescriptors.add(descriptor);
        customMeta.setMultiMedias(multiMediaDescriptors);
        messageInfo.getMsgMeta().setCustomMeta(customMeta);
        messageInfo.setMessage(MTRuntime.getVideoTag());
        messageInfo.setTimestamp(TimeHelper.getServerTimeStamp());
        messageInfo.setResend(false);
        // The message is shown before the thumbnail exists. The background step fills the
        // thumbnail fields of this same videoInfo object afterwards.
        mvpView.addMsgToChatList(messageInfo);
        Observable.just(messageInfo).subscribeOn(Schedulers.io())
                .map(new Function<MessageInfo, MessageInfo>() {
                    @Override
                    public MessageInfo apply(MessageInfo info) throws Exception {
                        // Thumbnails go to a "VideoFrame" folder under the app's external files
                        // directory, created on first use and named by the current time in
                        // milliseconds.
                        File file = new File(MTSDKCore.getDefault().getAppContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "VideoFrame");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        File cacheFile = new File(file, System.currentTimeMillis() + ".JPEG");
                        // Writes the first frame and releases the retriever, so the retriever must
                        // not be used after this call.
                        writeFirstFrame(retriever, cacheFile);
                        videoInfo.setVideoImageUrl(cacheFile.getAbsolutePath());
                        videoInfo.setVideoImgExt(PictureExtend.JPG.value());
                        videoInfo.setVideoSize(cacheFile.length());
                        // Returns the outer messageInfo, the object the view already holds, so the
                        // thumbnail fields it gained here appear on the shown message.
                        return messageInfo;
                    }
                })
                .subscribe(new Consumer<MessageInfo>() {
                    @Override
                    public void accept(MessageInfo listMessageList) throws Exception {
                        ChatUtils.sendMessage(messageInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure in thumbnail writing is printed and the message is never
                        // sent, though it stays in the view's list.
                        throwable.printStackTrace();
                    }
                });
    }
    /**
     * Writes the frame at time 0 to cacheFile as a quality-100 JPEG, then releases the retriever.
     */
    private static void writeFirstFrame(MediaMetadataRetriever retriever, File cacheFile) throws IOException {
        FileOutputStream out = null;
        try {
            // The stream is opened before the frame is grabbed, so a failed grab can leave an
            // empty or partial JPEG at cacheFile.
            out = new FileOutputStream(cacheFile);
            retriever.getFrameAtTime(0).compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            // Nested finally blocks release the retriever first, then close the stream. Each runs
            // even if the step before it throws.
            try {
                retriever.release();
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
    }
    /**
     * 发送设备视频
     *
     * @param videoPath 视频地址
     */
    private void sendDeviceVideoMsg(final String videoPath) {
        // Same flow as sendVideoMsg, but for the device chat: contact type 4, equipment 4 to 1,
        // extension always MP4, and sending through sendDeviceMessage. The retriever stays open
        // until writeFirstFrame releases it on the io thread.
        final MessageInfo messageInfo = new MessageInfo();
        messageInfo.setMsgType(MTMessageType.SHORT_VIDEO);
        messageInfo.setFromUserId(getCurrentUserId());
        messageInfo.setContactType(4);
        messageInfo.setFromEquipment(4);
        messageInfo.setToEquipment(1);
        messageInfo.setMediaUrl(videoPath);

        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);

        int videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        int degree = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        if (degree == 90 || degree == 270) {
            videoWidth = videoWidth ^ videoHeight;
            videoHeight = videoWidth ^ videoHeight;
            videoWidth = videoWidth ^ videoHeight;
        }
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        MessageMeta.CustomMeta customMeta = new MessageMeta.CustomMeta();
        List<MessageMeta.MultiMediaDescriptor> multiMediaDescriptors = new ArrayList<>();

        final MessageMeta.MultiMediaDescriptor descriptor = new MessageMeta.MultiMediaDescriptor();
        final MessageMeta.VideoInfo videoInfo = new MessageMeta.VideoInfo();
        videoInfo.setVideoTime(Integer.parseInt(duration) / 1000);
        descriptor.setMultiMediaType(MutilMediaType.VIDEO.value());
        descriptor.setExtend(VideoExtend.MP4.value());
        descriptor.setWidth(videoWidth);
        descriptor.setHeight(videoHeight);
        descriptor.setSize((int) (new File(videoPath).length()));
        descriptor.setFileName(new File(videoPath).getName());
        descriptor.setVideoInfo(videoInfo);
        multiMediaDescriptors.add(descriptor);
        customMeta.setMultiMedias(multiMediaDescriptors);
        messageInfo.getMsgMeta().setCustomMeta(customMeta);
        messageInfo.setMessage(MTRuntime.getVideoTag());
        messageInfo.setTimestamp(TimeHelper.getServerTimeStamp());
        messageInfo.setResend(false);
        mvpView.addMsgToChatList(messageInfo);
        Observable.just(messageInfo).subscribeOn(Schedulers.io())
                .map(new Function<MessageInfo, MessageInfo>() {
                    @Override
                    public MessageInfo apply(MessageInfo info) throws Exception {
                        File file = new File(MTSDKCore.getDefault().getAppContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "VideoFrame");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        File cacheFile = new File(file, System.currentTimeMillis() + ".JPEG");
                        writeFirstFrame(retriever, cacheFile);
                        videoInfo.setVideoImageUrl(cacheFile.getAbsolutePath());
                        videoInfo.setVideoImgExt(PictureExtend.JPG.value());
                        videoInfo.setVideoSize(cacheFile.length());
                        return messageInfo;
                    }
                })
                .subscribe(new Consumer<MessageInfo>() {
                    @Override
                    public void accept(MessageInfo listMessageList) throws Exception {
                        ChatUtils.sendDeviceMessage(messageInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }
    /**
     * 重发消息
     *
     * @param info
     */
    public void reSendMsg(MessageInfo info) {
        // Both branches reset the message the same way: resend flag on, a new server timestamp,
        // send status -1, then it is added to the list again. Only the ChatUtils resend call
        // differs between device and other chats.
        int contactType = info.getContactType();
        if (contactType == 4) {
            long timestamp = TimeHelper.getServerTimeStamp();
            info.setResend(true);
            info.setTimestamp(timestamp);
            info.setSendStatus(-1);
            mvpView.addMsgToChatList(info);
            ChatUtils.reSendDeviceMessage(info);
        } else {
            long timestamp = TimeHelper.getServerTimeStamp();
            info.setResend(true);
            info.setTimestamp(timestamp);
            info.setSendStatus(-1);
            mvpView.addMsgToChatList(info);
            ChatUtils.reSendMessage(info);
        }
    }

    /**
     * 重发文件消息
     */
    public void reSendFileMsgMsg(MessageInfo info) {
        // Re-queues a file upload and resumes it when a saved record exists. The message is reset
        // the same way as in reSendMsg and shown again, the stored status is set back to "6", and
        // the task resumes from the recorded offset, file id and path. Contact types other than 0,
        // 1 and 4 do nothing. IO and interrupt failures are printed.
        try {
            String recId;
            String fileId;
            String tempFileId;
            String path = "";
            int chatType = info.getContactType();
            long hasUploadSize = 0;
            long timestamp = TimeHelper.getServerTimeStamp();
            if (chatType == 0) {
                info.setResend(true);
                info.setTimestamp(timestamp);
                info.setSendStatus(-1);
                // The temp id comes from the first media descriptor: the file id for personal and
                // device chats, and the record id for groups. It is also used as the upload task
                // id.
                tempFileId = getFileIdFromMsgMate(info);
                MTCoreData.getDefault().updateFileUploadStatus(getCurrentUserId(), tempFileId, 6 + "");
                mvpView.addMsgToChatList(info);// 上传之前就显示到界面
                ChatUtils.sendUpdateFileMsg(info);
                // With a saved record the task resumes at its uploaded size. For example a record
                // showing 3,145,728 bytes sent starts the upload at that offset. Without one it
                // starts at 0 with an empty file id.
                if (MTCoreData.getDefault().judgeFileIsExist(getCurrentUserId(), tempFileId)) {
                    UploadFile uploadFile = MTCoreData.getDefault().findUploadFileByTempId(getCurrentUserId(), tempFileId);
                    hasUploadSize = uploadFile.getHasUploadSize();
                    fileId = uploadFile.getFileId();
                    path = uploadFile.getDataVersion();
                } else {
                    hasUploadSize = 0;
                    fileId = "";
                }
                // Blocks the calling thread for 500 ms after the message update and before the
                // upload task is queued.
                Thread.sleep(500L);
                List<KeyValue> keyValues = new ArrayList<>();
                keyValues.add(new KeyValue("type", "online_file"));// 个人文件传输类型
                AllRangeUpLoadTask task = new AllRangeUpLoadTask(
                        tempFileId, FTHttpInterface.PERSON_FILE_UPLOAD, info.getMediaUrl(), "file", keyValues,
                        new UploadFileTaskCallback(info), hasUploadSize, fileId, "", path, true);
                UpLoadFileManager.getInstance().addUploadTask(task);
                CmdWorker.runnable(task);
            } else if (chatType == 1) {
                info.setResend(true);
                info.setTimestamp(timestamp);
                info.setSendStatus(-1);
                tempFileId = getFileIdFromMsgMate(info);
                MTCoreData.getDefault().updateFileUploadStatus(getCurrentUserId(), tempFileId, 6 + "");
                mvpView.addMsgToChatList(info);
                ChatUtils.sendUpdateFileMsg(info);
                // Group resends also take the record id from the upload record, or "" when there
                // is none, and pass it to the task.
                if (MTCoreData.getDefault().judgeFileIsExist(getCurrentUserId(), tempFileId)) {
                    UploadFile uploadFile = MTCoreData.getDefault().findUploadFileByTempId(getCurrentUserId(), tempFileId);
                    hasUploadSize = uploadFile.getHasUploadSize();
                    fileId = uploadFile.getFileId();
                    path = uploadFile.getDataVersion();
                    recId = uploadFile.getRecId();
                }else{
                    hasUploadSize = 0;
                    fileId = "";
                    recId = "";
                }
                Thread.sleep(500L);
                List<KeyValue> keyValues = new ArrayList<>();
                keyValues.add(new KeyValue("userId", DataWatcher.getInstance().getUserId()));
                keyValues.add(new KeyValue("groupId", info.getToGroupId()));
                keyValues.add(new KeyValue("md5", ""));// 群文件传输
                AllRangeUpLoadTask task = new AllRangeUpLoadTask(tempFileId,
                        FTHttpInterface.GROUP_FILE_UPLOAD, info.getMediaUrl(), "file", keyValues,
                        new UploadFileTaskCallback(info), hasUploadSize, fileId, recId, path, true);
                UpLoadFileManager.getInstance().addUploadTask(task);
                CmdWorker.runnable(task);
            } else if (chatType == 4) {
                info.setResend(true);
                info.setTimestamp(timestamp);
                info.setSendStatus(-1);
                tempFileId = getFileIdFromMsgMate(info);
                MTCoreData.getDefault().updateFileUploadStatus(getCurrentUserId(), tempFileId, 6 + "");
                mvpView.addMsgToChatList(info);// 上传之前就显示到界面
                ChatUtils.sendUpdateFileMsg(info);
                if (MTCoreData.getDefault().judgeFileIsExist(getCurrentUserId(), tempFileId)) {
                    UploadFile uploadFile = MTCoreData.getDefault().findUploadFileByTempId(getCurrentUserId(), tempFileId);
                    hasUploadSize = uploadFile.getHasUploadSize();
                    fileId = uploadFile.getFileId();
                    path = uploadFile.getDataVersion();
                } else {
                    hasUploadSize = 0;
                    fileId = "";
                }
                Thread.sleep(500L);
                List<KeyValue> keyValues = new ArrayList<>();
                keyValues.add(new KeyValue("type", "online_file"));// 个人文件传输类型
                AllRangeUpLoadTask task = new AllRangeUpLoadTask(
                        tempFileId, FTHttpInterface.PERSON_FILE_UPLOAD, info.getMediaUrl(), "file", keyValues,
                        new UploadFileTaskCallback(info), hasUploadSize, fileId, "", path, true);
                UpLoadFileManager.getInstance().addUploadTask(task);
                CmdWorker.runnable(task);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拿到互传文件ack或群文件ack
     *
     * @param info
     * @return
     */
    public String getFileIdFromMsgMate(MessageInfo info) {
        int chatType = info.getContactType();
        // Reads only the first media descriptor. A message with no custom meta or an empty media
        // list throws here instead of returning null.
        final MessageMeta.MultiMediaDescriptor offlineFile = (MessageMeta.MultiMediaDescriptor) info.getMsgMeta().getCustomMeta().getMultiMedias().get(0);
        if (GeneralUtils.isNull(offlineFile)) {
            return null;
        }
        // Personal and device messages are identified by file id, group messages by record id, and
        // any other type gives null.
        if (chatType == 0) {
            return offlineFile.getFileId();
        } else if (chatType == 1) {
            return offlineFile.getRecordId();
        }else if (chatType == 4) {
            return offlineFile.getFileId();
        } else {
            return null;
        }
    }

    /**
     * 刷新消息列表
     */
    public void pullDownRefresh(long timestamp) {
        // Loads messages older than timestamp for this chat and type through ChatUtils. The
        // results come back later and are not returned here.
        this.l.i(TAG+" pullDownRefresh time stamp :" + timestamp + ", chatId:" + mChatId);
        ChatUtils.loadEarlyMessage(new LoadMessage(mUserSession.getUserId(),
                mChatId, timestamp, mChatType));
    }

    public void pullMessageFromSever(long timeStamp) {
        // Same request as pullDownRefresh, but it asks ChatUtils to fetch the earlier messages
        // from the server.
        this.l.info(" pullMessageFromSever time stamp :" + timeStamp + ", chatId:" + mChatId);
        ChatUtils.loadEarlyMsgFromSever(new LoadMessage(getCurrentUserId(),
                mChatId, timeStamp, mChatType));
    }
    public void pullSearchRefresh(long startTime, long endTime) {
        // Requests this chat's messages between startTime and endTime for search results.
        LoadSearchMessage loadSearchMessage = new LoadSearchMessage(mUserSession.getUserId(),
                mChatId, startTime, endTime, mChatType);
        ChatUtils.loadSearchMessage(loadSearchMessage);
    }

    /**
     * 修改语音消息点击状态
     *
     * @param serverMsgId 本地数据库更新,消息列表更新
     */
    public void setAudioPlayedByServerMsgId(String serverMsgId) {
        // The chat type is passed along with the server message id so ChatUtils can find the right
        // record.
        ChatUtils.setAudioPlayed(serverMsgId, mChatType);
    }

    /**
     * 压缩文件图片
     */
    public static String compressImageFromFile(String path, int inSampleSize, String compressImageDir) {
        // Decodes the image with the given sample size, so 2 gives about half the width and
        // height. It writes the result as a quality-100 JPEG under compressImageDir with the
        // source's file name, and returns that path.
        BitmapFactory.Options opts = new BitmapFactory.Options();//创建一个Options对象
        opts.inSampleSize = inSampleSize;//压缩为原来的1/inSampleSize
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        // A failed decode leaves a size of 0 or less, and the original path is returned unchanged.
        if (width <= 0 || height <= 0) {
            return path;
        }
        //获取图片名字
        String[] imagesNames = path.split("/");
        // The output name is the last "/" segment of the source, extension included, even though
        // the bytes written are JPEG.
        String myCaptureFile = imagesNames[imagesNames.length - 1];
        File dir = new File(compressImageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        //替换 文件所在路径
        File file = new File(compressImageDir, myCaptureFile);
        // An existing file with that name is returned as it is, so two sources with the same name
        // in different folders give the same cached file.
        if (file.exists()) {
            return compressImageDir + "/" + myCaptureFile;
        }
        try {
            FileOutputStream bos = new FileOutputStream(file);
            //压缩图片，第一个参数的取值范围0-100，0代表压缩成最小的 100代表压缩为原图
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The output path is returned even when writing threw and printed its exception.
        return compressImageDir + "/" + myCaptureFile;
    }

    public Bundle jumpDownloadActivity(MessageMeta.MultiMediaDescriptor descriptor) {
        // Returns a bundle for the download screen, or null after showing a message when the file
        // record is missing. An unknown chat type gives an empty bundle.
        Bundle bundle = new Bundle();
        if (mChatType == 0) {
            FileInfo fileInfo = MTCoreData.getDefault().findFileInfoByFildId(getCurrentUserId(), descriptor.getFileId());
            if (GeneralUtils.isNull(fileInfo)) {
                showDialogExsitUser();
                return null;
            }
            bundle.putString("fileId", descriptor.getFileId());
            bundle.putInt("file_type", mChatType);
        } else if (mChatType == 1) {
            if (GeneralUtils.isNull(MTCoreData.getDefault().findGroupFileByFildId(getCurrentUserId(), mChatId, descriptor.getRecordId()))) {
                // On a missing group file, the first miss while the login status is 1 or higher
                // shows a sync progress dialog. Every later miss, and every miss while logged out,
                // shows the alert. The flag is set either way.
                if(MTDtManager.getDefault().getLoginStatus() >= 1 && !isShowToast){
                    mvpView.showProgressDialog("正在同步群文件");
                }else{
                    showDialogExsitUser();
                }
                isShowToast = true;
                return null;
            }
            bundle.putString("group_id", mChatId);
            bundle.putString("recid_group", descriptor.getRecordId());
            bundle.putInt("file_type", mChatType);
        } else if(mChatType == 4){
            FileInfo fileInfo = MTCoreData.getDefault().findFileInfoByFildId(getCurrentUserId(), descriptor.getFileId());
            if (GeneralUtils.isNull(fileInfo)) {
                showDialogExsitUser();
                return null;
            }
            bundle.putString("fileId", descriptor.getFileId());
            bundle.putInt("file_type", mChatType);
        }
        return bundle;
    }

    /**
     * 文件转发点击事件
     *
     * @param descriptor
     */
    public Bundle jumpForwardActivity(MessageMeta.MultiMediaDescriptor descriptor) {
        // Same checks as jumpDownloadActivity. For personal and device chats it stores the file id
        // from the found FileInfo record rather than from the descriptor.
        Bundle bundle = new Bundle();
        if (mChatType == 0) {
            FileInfo fileInfo = MTCoreData.getDefault().findFileInfoByFildId(getCurrentUserId(), descriptor.getFileId());
            if (GeneralUtils.isNull(fileInfo)) {
                showDialogExsitUser();
                return null;
            }
            bundle.putString("fileId", fileInfo.getFileId());
            bundle.putInt("file_type", mChatType);
        } else if (mChatType == 1) {
            if (GeneralUtils.isNull(MTCoreData.getDefault().findGroupFileByFildId(getCurrentUserId(), mChatId, descriptor.getRecordId()))) {
                if(MTDtManager.getDefault().getLoginStatus() >= 1 && !isShowToast){
                    mvpView.showProgressDialog("正在同步群文件");
                }else{
                    showDialogExsitUser();
                }
                isShowToast = true;
                return null;
            }
            bundle.putString("group_id", mChatId);
            bundle.putString("recid_group", descriptor.getRecordId());
            bundle.putInt("file_type", mChatType);
        } else if (mChatType == 4) {
            FileInfo fileInfo = MTCoreData.getDefault().findFileInfoByFildId(getCurrentUserId(), descriptor.getFileId());
            if (GeneralUtils.isNull(fileInfo)) {
                showDialogExsitUser();
                return null;
            }
            bundle.putString("fileId", fileInfo.getFileId());
            bundle.putInt("file_type", mChatType);
        }
        return bundle;
    }

    public Bundle jumpUpLoadActivity(MessageMeta.MultiMediaDescriptor descriptor) {
        // Builds the upload screen bundle from the descriptor alone, with no existence check. An
        // unknown type gives an empty bundle.
        Bundle bundle = new Bundle();
        if (mChatType == 0) {
            bundle.putString("fileId", descriptor.getFileId());
            bundle.putInt("file_type", mChatType);
        } else if (mChatType == 1) {
            bundle.putString("group_id", mChatId);
            bundle.putString("recid_group", descriptor.getRecordId());
            bundle.putInt("file_type", mChatType);
        } else if (mChatType == 4) {
            bundle.putString("fileId", descriptor.getFileId());
            bundle.putInt("file_type", mChatType);
        }
        return bundle;
    }

    public void showDialogExsitUser() {
        mvpView.showAlarmDialog(mAppContext.getString(R.string.file_no_exit));
    }

    public void sendLinkUrlMsg(LinkUrlMsgInfo linkUrlMsgInfo) {
        // Sent as a TEXT message whose body is the URL. Preview data goes in the link descriptor:
        // the image URL in the field slot, the title, and the description, with "分享链接" used when
        // the description is empty.
        String userid = getCurrentUserId();
        long timestamp = TimeHelper.getServerTimeStamp();
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setMsgType(MTMessageType.TEXT);
        messageInfo.setFromUserId(userid);
        messageInfo.setMessage(linkUrlMsgInfo.getLinkUrl());
        if (mChatType == 0) {
            messageInfo.setToUserId(mChatId);
            messageInfo.setContactType(0);
        } else {
            messageInfo.setToGroupId(mChatId);
            messageInfo.setContactType(1);
        }
        MessageMeta messageMeta = new MessageMeta();
        MessageMeta.CustomMeta customMeta = new MessageMeta.CustomMeta();
        MessageMeta.LinkUrlDescriptor linkUrlDescriptor = new MessageMeta.LinkUrlDescriptor();

        linkUrlDescriptor.setField(linkUrlMsgInfo.getImgUrl());
        linkUrlDescriptor.setTitle(linkUrlMsgInfo.getTitle());
        if (GeneralUtils.isNotNullOrEmpty(linkUrlMsgInfo.getDescription())) {
            linkUrlDescriptor.setDescription(linkUrlMsgInfo.getDescription());
        } else {
            linkUrlDescriptor.setDescription("分享链接");
        }

        customMeta.setMultiLinkUrl(linkUrlDescriptor);
        messageMeta.setCustomMeta(customMeta);
        messageInfo.setMsgMeta(messageMeta);
        messageInfo.setTimestamp(timestamp);
        messageInfo.setResend(false);
        mvpView.addMsgToChatList(messageInfo);
        ChatUtils.sendMessage(messageInfo);

    }

    public void sendDeviceLinkUrlMsg(LinkUrlMsgInfo linkUrlMsgInfo) {
        // Device version of sendLinkUrlMsg with the same descriptor rules, addressed by contact
        // type 4 and equipment 4 to 1 instead of user ids.
        long timestamp = TimeHelper.getServerTimeStamp();
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setMsgType(MTMessageType.TEXT);
        messageInfo.setContactType(4);
        messageInfo.setMessage(linkUrlMsgInfo.getLinkUrl());
        messageInfo.setTimestamp(timestamp);

        MessageMeta messageMeta = new MessageMeta();
        MessageMeta.CustomMeta customMeta = new MessageMeta.CustomMeta();
        MessageMeta.LinkUrlDescriptor linkUrlDescriptor = new MessageMeta.LinkUrlDescriptor();

        linkUrlDescriptor.setField(linkUrlMsgInfo.getImgUrl());
        linkUrlDescriptor.setTitle(linkUrlMsgInfo.getTitle());
        if (GeneralUtils.isNotNullOrEmpty(linkUrlMsgInfo.getDescription())) {
            linkUrlDescriptor.setDescription(linkUrlMsgInfo.getDescription());
        } else {
            linkUrlDescriptor.setDescription("分享链接");
        }

        customMeta.setMultiLinkUrl(linkUrlDescriptor);
        messageMeta.setCustomMeta(customMeta);
        messageInfo.setMsgMeta(messageMeta);
        messageInfo.setFromEquipment(4);
        messageInfo.setToEquipment(1);
        messageInfo.setResend(false);
        mvpView.addMsgToChatList(messageInfo);
        ChatUtils.sendDeviceMessage(messageInfo);
    }

    public void sendQuoteTextMsg(List<String> messageList,String reid){
        // Works like sendTextMsg, including the group mention parsing, but every message carries
        // the quoted message id reid in its custom meta, personal ones too. The text-send timer
        // event is not started here.
        String userid = getCurrentUserId();
        for (String text : messageList) {
            String atUser = "";
            //存储要@好友的id,用"&"拼接，eg:@全员id_@ALL&@某人id&
            String msgA = "";
            //存储转译后的文本，eg:@某人,/:@ALL
            long timestamp = TimeHelper.getServerTimeStamp();
            /*构造消息对象*/
            final MessageInfo info = new MessageInfo();
            info.setMsgType(MTMessageType.TEXT);
            info.setFromUserId(userid);
            if (mChatType == 0) {
                info.setToUserId(mChatId);
                info.setContactType(0);

                // Personal quotes always get a new meta that holds only reid.
                MessageMeta messageMeta = new MessageMeta();
                MessageMeta.CustomMeta customMetaA = new MessageMeta.CustomMeta();
                customMetaA.setReid(reid);
                messageMeta.setCustomMeta(customMetaA);
                info.setMsgMeta(messageMeta);

                msgA += text;
            } else {
                info.setToGroupId(mChatId);
                info.setContactType(1);

                //处理群消息@操作
                if(text.contains("[2f")){
                    // Same mention parsing as sendTextMsg: "[2f...]" tokens become @ markers,
                    // and the rest are joined back into the text.
                    String[] stringsA = text.split("(?=\\[)|(?<=\\])");
                    for(int i=0;i<stringsA.length;i++){
                        String[] strings1 = stringsA[i].startsWith("[2f") && stringsA[i].endsWith("]")
                                ? stringsA[i].substring(1, stringsA[i].length() - 1).split("/") : new String[0];
                        if(strings1.length > 1){
                            String uid = strings1[1];
                            String name = strings1[0];
                            if(uid.equals(mChatId)){
                                atUser+=uid+"_@ALL&";
                                msgA +="/:@ALL";
                            }else{
                                atUser+=uid+"&";
                                msgA +="/:@TA";
                            }
                        }else{
                            msgA += stringsA[i];
                        }
                    }
                    // Trailing "&" is trimmed as in sendTextMsg, and reid is stored next to the
                    // mention list in the same custom meta.
                    if(atUser.length()>0){
                        atUser = atUser.substring(0,atUser.lastIndexOf("&"));
                    }
                    MessageMeta messageMeta = new MessageMeta();
                    MessageMeta.CustomMeta customMetaA = new MessageMeta.CustomMeta();
                    customMetaA.setReid(reid);
                    customMetaA.setAsUsers(atUser);
                    messageMeta.setCustomMeta(customMetaA);
                    info.setMsgMeta(messageMeta);
                }else{
                    MessageMeta messageMeta = new MessageMeta();
                    MessageMeta.CustomMeta customMetaA = new MessageMeta.CustomMeta();
                    customMetaA.setReid(reid);
                    messageMeta.setCustomMeta(customMetaA);
                    info.setMsgMeta(messageMeta);
                    msgA += text;
                }
            }
            info.setMessage(msgA);
            info.setTimestamp(timestamp);
            info.setResend(false);
            mvpView.addMsgToChatList(info);
            ChatUtils.sendMessage(info);
            // Saves the pairing of the message's server id with reid, read right after sendMessage
            // returns.
            dealwithQuoteInfo(info.getSvrMsgId(),reid);
        }
    }

    private void dealwithQuoteInfo(final String svrmsgid,final String reid){
        // Starts a new thread for each message, so the database write does not block the caller.
        // Nothing waits for it, and nothing handles its failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MTCoreData.getDefault().addOrUpdate(getCurrentUserId(),svrmsgid,reid);
            }
        }).start();
    }
    //获取RTC token
    public void askJoinRtcInfo(){
        // Only starts the token request. A room is joined later, when WHAT_GET_RTC_TOKEN_SUCCESS
        // arrives on the bus, and chatToTrtcActivity reads rtcType at that moment, so rtcType
        // should be set before this call.
        ChatUtils.asynGetRtcToken();
    }
}
