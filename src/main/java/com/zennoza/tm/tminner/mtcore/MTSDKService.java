/*
 * Runs as an Android Service that same-package callers reach through a local Binder, and turns
 * most of its public calls into requests for the command layer. Most request methods pack their
 * arguments into a payload (a request bean, a greenDAO entity, a built protobuf message or a
 * HashMap with fixed string keys), look up a processor through MTCmd and call doRequest on it;
 * some hand the processor and payload to CmdWorker.doRequest instead. While created, it listens
 * for screen on and off broadcasts and passes that state to the TCP listener held by
 * MTCoreService. Boolean results mostly report that a request was dispatched, not how it ended.
 */
package com.zennoza.tm.tminner.mtcore;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.android.AndroidPhone;
import com.zennoza.tm.tminner.android.pojo.conversation.LoadMessage;
import com.zennoza.tm.tminner.android.pojo.conversation.LoadSearchMessage;
import com.zennoza.tm.tminner.android.pojo.message.AudioPlayer;
import com.zennoza.tm.tminner.android.pojo.req.AddFriendData;
import com.zennoza.tm.tminner.android.pojo.req.AddGroupAdminData;
import com.zennoza.tm.tminner.android.pojo.req.CreateGroupData;
import com.zennoza.tm.tminner.android.pojo.req.DeleteGroupUserData;
import com.zennoza.tm.tminner.android.pojo.req.GroupInfoReqData;
import com.zennoza.tm.tminner.android.pojo.req.GroupSingleUserInfoReqData;
import com.zennoza.tm.tminner.android.pojo.req.InviteJoinGroupData;
import com.zennoza.tm.tminner.android.pojo.req.JoinGroupData;
import com.zennoza.tm.tminner.android.pojo.req.LoginData;
import com.zennoza.tm.tminner.android.pojo.req.TransferToQueryBean;
import com.zennoza.tm.tminner.android.pojo.req.UserHeadData;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.ForwardMsgModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.req.ReqMessageHasBeenRead;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.network.nio.INioListener;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Conversation;
import greendao.gen.GroupSetting;
import greendao.gen.ScheduleInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * Holds no request state beyond the logger, the binder and the screen receiver. The request
 * methods read singletons such as MTCmd, MTCoreService, MTCoreData, MTDtManager and DBHelper at
 * call time, so those must be set up before these methods are used.
 */
public class MTSDKService extends Service {
    /**
     * Tagged with the simple class name and used alongside android.util.Log, which records the
     * same lifecycle events under a fixed tag.
     */
    private final L logger = new L(this.getClass().getSimpleName());
    /**
     * One binder instance is returned from every onBind, so all bound clients reach this same
     * service object.
     */
    private final IBinder binder = new MTBinder();

    public class MTBinder extends Binder {
        /**
         * Package-private, so only code in this package can unwrap the binder into the service
         * instance.
         */
        MTSDKService getService() {
            return MTSDKService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("MTSDKService", "onStartCommand");
        logger.info("onStartCommand with START_STICKY");
        flags = START_STICKY;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("MTSDKService", "onCreate");
        //新建并注册一个broadcastReceiver对象
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // The same receiver instance is registered twice, once per screen action, so it gets both
        // broadcasts and has to tell them apart by action.
        registerReceiver(mScreenOReceiver, filter);
        IntentFilter filterOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenOReceiver, filterOff);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("MTSDKService", "onBind");
        logger.info("MTSDKService onBind");
        MTSDKCore.getDefault().getAppContext();
        // Clients cast this to MTBinder and call getService to reach the request methods.
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.e("MTSDKService", "onRebind");
        logger.info("rebind");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("MTSDKService", "onDestroy");
        logger.info("MTSDKService onDestroy");

    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("MTSDKService", "onUnbind");
        logger.info("MTSDKService onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Looks up the TCP listener again on every broadcast, so a listener created or replaced after
     * registration is still reached. A null listener is skipped, but the screen-on notice below is
     * still posted.
     */
    private BroadcastReceiver mScreenOReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            INioListener mTCPService = MTCoreService.getService().getTcpService();
            // equals is called on the action, so the intent must carry one; only the two screen
            // actions are handled, and any other action does nothing.
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                logger.info("—— SCREEN_ON ——");
                if (mTCPService != null) {
                    mTCPService.onScreenStatus(true);
                }
                // Only screen-on reaches the app bus: a BizMtNotice of type UNKNOWN wrapping a
                // MessageModel built from WHAT_SCREEN_ON_NOTIFY. Screen-off only informs the TCP
                // listener.
                BizRxBus.getDefault().post(new BizMtNotice<MessageModel>(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_SCREEN_ON_NOTIFY)));

            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                logger.info("—— SCREEN_OFF ——");
                if (mTCPService != null) {
                    mTCPService.onScreenStatus(false);
                }
            }
        }
    };

    //登录
    public boolean asyncLogin(String userName, String pwd) {
        // Builds LoginData from ONLINE status, the PARENT_MOBILE role, the device-info string, a
        // fixed locale string and the device UUID, then hands it with the REQ_LOGIN processor to
        // CmdWorker. Below Android M (API 23), a device-info string containing one fixed vendor
        // token has that token replaced by others; on M and later, or without the token, info() is
        // sent unchanged. The true result only marks the hand-off.
        CmdWorker.doRequest((AbstractProcessor) MTCmd.sendProcessor(MTCmd.REQ_LOGIN).getProcessor(), new LoginData(userName, pwd,//
                Messages.Status.ONLINE.name(), Messages.Role.PARENT_MOBILE.name(), Build.VERSION.SDK_INT < Build.VERSION_CODES.M && AndroidPhone.getInstance().info().contains("huawei") ? AndroidPhone.getInstance().info().replace("huawei", "others") : AndroidPhone.getInstance().info(),
                "zh_cn", AndroidPhone.getInstance().getMyUUID()));
        return true;
    }

    //通过Token登录
    public boolean asyncLoginWithToken(String token) {
        // Same status, role and device fields as asyncLogin, but LoginData is built from the token
        // instead of name and password, and no locale string is passed.
        CmdWorker.doRequest((AbstractProcessor) MTCmd.sendProcessor(MTCmd.REQ_LOGIN_WITH_TOKEN).getProcessor(), new LoginData(token, Messages.Status.ONLINE.name(),//
                Messages.Role.PARENT_MOBILE.name(), Build.VERSION.SDK_INT < Build.VERSION_CODES.M && AndroidPhone.getInstance().info().contains("huawei") ? AndroidPhone.getInstance().info().replace("huawei", "others") : AndroidPhone.getInstance().info(),
                AndroidPhone.getInstance().getMyUUID()));
        return true;
    }

    //登录验证短信验证码
    public boolean asyncLoginWithShortMsg(String userName, String pwd, String shortMsgCode) {
        // Matches asyncLogin except that the SMS code is appended to LoginData; it uses the same
        // REQ_LOGIN command, so that extra field is the only difference this call adds.
        CmdWorker.doRequest((AbstractProcessor) MTCmd.sendProcessor(MTCmd.REQ_LOGIN).getProcessor(), new LoginData(userName, pwd,//
                Messages.Status.ONLINE.name(), Messages.Role.PARENT_MOBILE.name(), Build.VERSION.SDK_INT < Build.VERSION_CODES.M && AndroidPhone.getInstance().info().contains("huawei") ? AndroidPhone.getInstance().info().replace("huawei", "others") : AndroidPhone.getInstance().info(),
                "zh_cn", AndroidPhone.getInstance().getMyUUID(), shortMsgCode));
        return true;
    }

    //自动登录
    public boolean asyncAutoLogin(String userId) {
        // The only login call that returns the processor's own result; the cast unboxes it, so a
        // null or non-Boolean result throws instead of yielding false.
        return (boolean) MTCmd.sendProcessor(MTCmd.LOCAL_ACTIVATEACCOUNT).getProcessor().doRequest(userId);
    }

    //发送消息
    public boolean asyncSendMessage(MessageInfo messageInfo) {
        // true is returned as soon as doRequest comes back, whatever happens to the message later.
        MTCmd.sendProcessor(MTCmd.REQ_SENDMessage).getProcessor().doRequest(messageInfo);
        return true;
    }

    //发送移动端消息
    public boolean asyncSendDeviceMessage(MessageInfo messageInfo) {
        MTCmd.sendProcessor(MTCmd.REQ_SEND_DEVICE_MESSAGES).getProcessor().doRequest(messageInfo);
        return true;
    }

    //转发文件
    public boolean asyncSendForwardFileMessage(ForwardMsgModel forwardMsgModel) {
        MTCmd.sendProcessor(MTCmd.REQ_FORWARD_MESSAGES).getProcessor().doRequest(forwardMsgModel);
        return true;
    }

    /**
     * This method and the next reach their commands as MTCmd constants directly, not through
     * MTCmd.sendProcessor as the send methods above do.
     */
    public boolean asyncsendUpdateFileMsg(MessageInfo msg) {
        MTCmd.UPDATE_FILE_MSG.getProcessor().doRequest(msg);
        return true;
    }

    public boolean asyncsendUpdateFileFailMsg(MessageInfo msg) {
        MTCmd.UPDATE_FILE_MSG_FAIL.getProcessor().doRequest(msg);
        return true;
    }

    public boolean asyncSendOfficialMessage(MessageInfo messageInfo) {
        MTCmd.sendProcessor(MTCmd.OFFICIAL_ACCOUNT_MESSAGE).getProcessor().doRequest(messageInfo);
        return true;
    }

    public void asyncSendOfficialSingleAccount(String officialAccountId) {
        MTCmd.sendProcessor(MTCmd.REQ_OFFICIAL_SINGLE_ACCOUNT).getProcessor().doRequest(officialAccountId);
    }

    public void asyncSendLocalMessage(Map<String, MessageInfo> message) {
        // The caller's map is passed on as it is, with whatever keys the caller chose.
        MTCmd.sendProcessor(MTCmd.REQ_SEND_LOCAL_MESSAGE).getProcessor().doRequest(message);
    }

    //读取更早数据
    public boolean asyncloadEarlyMessage(String message) {
        // fastjson parses the text into LoadMessage. Only a null parse result makes the method
        // return false, with nothing dispatched; malformed text makes the parser throw rather than
        // return false.
        LoadMessage loadMessage = JSONObject.parseObject(message, LoadMessage.class);
        if (loadMessage != null) {
            MTCmd.sendProcessor(MTCmd.LOCAL_EARLY_MESSAGE).getProcessor().doRequest(loadMessage);
            return true;
        } else {
            return false;
        }
    }

    public boolean asyncloadEarlyMsgFromSever(String message) {
        LoadMessage loadMessage = JSONObject.parseObject(message, LoadMessage.class);
        if (loadMessage != null) {
            // Same parse and null rule as asyncloadEarlyMessage, but the request goes to the
            // server-fetch command, taken directly from MTCmd.
            MTCmd.REQ_FECTH_FRIEND_MSG_FROM_SEVER.getProcessor().doRequest(loadMessage);
            return true;
        } else {
            return false;
        }
    }

    public boolean asyncloadSearchMessages(String message) {
        // Same null rule, with LoadSearchMessage handed to the local search command.
        LoadSearchMessage loadMessage = JSONObject.parseObject(message, LoadSearchMessage.class);
        if (loadMessage != null) {
            MTCmd.sendProcessor(MTCmd.LOCAL_SEARCH_MESSAGE).getProcessor().doRequest(loadMessage);
            return true;
        } else {
            return false;
        }
    }

    public void asyncLoadPendingConversation() {
        try {
            // The current user id is read when the call is made; any exception from that read or
            // from the dispatch is caught and dropped, so the caller gets no signal of failure.
            MTCmd.sendProcessor(MTCmd.LOCAL_CONVERSATION_PENDING).getProcessor().doRequest(MTCoreData.getDefault().getCurrentUserId());
        } catch (Exception e) {
        }
    }

    //保存草稿信息
    public void asyncSaveDraftMsg(int recentContactType, String recentId, String draftMsg) {
        // Packs the three values under fixed keys, so the raw map mixes a boxed Integer chat type
        // with two Strings. For example, type 1 gives chatType=1 next to the chatId and draftMsg
        // strings.
        Map rawData = new HashMap<>();
        rawData.put("chatType", recentContactType);
        rawData.put("chatId", recentId);
        rawData.put("draftMsg", draftMsg);
        MTCmd.sendProcessor(MTCmd.LOCAL_SAVE_DRAFT_MESSAGE).getProcessor().doRequest(rawData);
    }

    //设置声音消息播放的状态
    public void setVoiceMessagePlay(String rawMessage, int cType) {
        AudioPlayer material = new AudioPlayer(rawMessage, cType);
        // AudioPlayer is built even for a null message, but only a non-null message is dispatched,
        // so a null call does nothing.
        if (rawMessage != null) {
            MTCmd.sendProcessor(MTCmd.LOCAL_SET_MSG_PLAY).getProcessor().doRequest(material);
        }
    }


    public boolean asynDeleteConverstaion(Integer id, String recentId) {
        // getTcpService() must be non-null here. When it reports no connection, nothing is sent
        // and false comes back; true means only that the delete was handed to CmdWorker.
        if (MTCoreService.getService().getTcpService().isConnected()) {
            // A fresh Conversation entity carries just the contact type and id for the request.
            Conversation conversation = new Conversation();
            conversation.setRecentContactType(id);
            conversation.setRecentId(recentId);
            CmdWorker.doRequest((AbstractProcessor) MTCmd.REQ_DELETEConverstaion.getProcessor(), conversation);
            return true;
        }
        return false;
    }

    public void asynChangePending(Integer id, String recentId, Integer status) {
        // A call made while disconnected returns here, so the status change is dropped and never
        // queued.
        if (!MTCoreService.getService().getTcpService().isConnected()) {
            return;
        }

        Messages.TodoItem.Builder todo = Messages.TodoItem.newBuilder();
        // Only status 1 maps to PENDING; any other value, for example 0 or 2, maps to SOLVED. A
        // null status throws when it is unboxed.
        todo.setStatus(status == 1 ? Messages.TodoStatus.PENDING : Messages.TodoStatus.SOLVED);
        todo.setTargetId(recentId);
        // The protobuf lookup by number yields null for a number with no constant, and a generated
        // builder setter throws on null, so id must be a defined RecentContactType.
        todo.setTargetType(Messages.RecentContactType.valueOf(id));
        Messages.UpdateTodoStatusReq.Builder req = Messages.UpdateTodoStatusReq.newBuilder();
        req.setTodoItem(todo);
        CmdWorker.doRequest((AbstractProcessor) MTCmd.REQ_PENDING_CONVERSATION.getProcessor(), req.build());
    }

    public void asynChangeTopList(Integer recentType, String targetId, int status) {
        // Built without a connection check and stamped with the current wall-clock time in
        // milliseconds. recentType and status must be defined enum numbers for the same reason as
        // in asynChangePending.
        Messages.TopItem.Builder builder = Messages.TopItem.newBuilder();
        builder.setRecentType(Messages.RecentContactType.valueOf(recentType));
        builder.setStatus(Messages.TopStatus.valueOf(status));
        builder.setTimestamp(System.currentTimeMillis());
        builder.setTargetId(targetId);
        CmdWorker.doRequest((AbstractProcessor) MTCmd.REQ_UPDATE_TOP_STATUS.getProcessor(), builder.build());
    }

    public void asynGetPendingList(String me) {
        if (!MTCoreService.getService().getTcpService().isConnected()) {
            return;
        }
        // Dropped while disconnected, as in asynChangePending; otherwise me goes to the processor
        // unchanged.
        CmdWorker.doRequest((AbstractProcessor) MTCmd.REQ_PENDING_CONVERSATION_LIST.getProcessor(), me);
    }

    public void asynUpdateUserSetting(Messages.UpdateUserSettingReq settingReq) {
        CmdWorker.doRequest((AbstractProcessor) MTCmd.REQ_UPDATE_USERSETTIN.getProcessor(), settingReq);
    }

    public boolean conversationOpenOrClosed(Integer contactTye, String contractId, boolean flag) {
        // Records the window state before anything is sent, then sets the flag on the read-receipt
        // processor, then dispatches.
        MTDtManager.getDefault().getMidUpdateConversation().setConversationWindowOpen(contactTye, contractId, flag);
        ReqMessageHasBeenRead req = (ReqMessageHasBeenRead) MTCmd.sendProcessor(MTCmd.REQ_MSGHASBEENREAD).getProcessor();
        // Set on the processor object before CmdWorker receives it, so the request runs with this
        // open or closed value. The read request goes out on both opening and closing, and the
        // method always returns true.
        req.setWindowOpend(flag);
        //发送已读消息
        Conversation conversation = new Conversation();
        conversation.setRecentContactType(contactTye);
        conversation.setRecentId(contractId);
        CmdWorker.doRequest(req, conversation);
        return true;
    }

    /************************************群组部分************************************************/
    //请求获取群用户
    public void asynGetGroupUserById(String groupId) {
        // A null groupId is ignored and nothing is sent.
        if (groupId != null) {
            MTCmd.sendProcessor(MTCmd.LOCAL_GET_GROUP_USER).getProcessor().doRequest(groupId);
        }
    }

    public void addGroupDivide(String string) {
    }

    public void moveGrouptoNewDivied(String userGroupId, String diviedGourpId) {
    }

    public void updateGroupDivideName(String userGroupId, String divideName) {
    }

    public void updateGroupDiviedOrder(List<String> userGroupIds) {
    }

    public void deleteGroupDivide(String userGroupId) {
    }

    public void asyncUpdateGroupName(String userId, String groupId, String groupName) {
    }

    public void asyncUpdateGroupSign(String userId, String groupId, String groupSign) {
    }

    public void asyncUpdateGroupNickName(String userId, String groupId, String groupNickName) {
    }

    public void asyncUpdateGroupRemark(String userId, String groupId, String groupRemark) {
    }


    public void asyncGetFriendInfo(String uid) {
        // A null uid is ignored and nothing is sent.
        if (uid != null) {
            MTCmd.sendProcessor(MTCmd.REQ_USER_INFO).getProcessor().doRequest(uid);
        }
    }

    //更新联系人备注
    public void updateFriendRemark(String friendUserId, String newRemark) {
        // A null remark is put into the map as a null value; nothing here checks it.
        Map rawData = new HashMap<>();
        rawData.put("friendUserId", friendUserId);
        rawData.put("newRemark", newRemark);
        MTCmd.sendProcessor(MTCmd.REQ_UPDATE_FRIEND_REMARK).getProcessor().doRequest(rawData);
    }

    public void updateGroupRemark(String groupId, String newRemark) {
        Map rawData = new HashMap<>();
        rawData.put("groupId", groupId);
        rawData.put("newRemark", newRemark);
        MTCmd.sendProcessor(MTCmd.REQ_UPDATE_GROUP_REMARK).getProcessor().doRequest(rawData);
    }

    public void updateGroupName(String groupId, String newGroupName, String newSignature) {
        // Sends name and signature together in one REQ_UPDATE_GROUP_INFO map. updateGroupSignature
        // builds the same three-key map, so either method carries both values.
        Map rawData = new HashMap<>();
        rawData.put("groupId", groupId);
        rawData.put("groupName", newGroupName);
        rawData.put("groupSignature", newSignature);
        MTCmd.sendProcessor(MTCmd.REQ_UPDATE_GROUP_INFO).getProcessor().doRequest(rawData);
    }

    public void updateGroupSignature(String groupId, String newGroupName, String newSignature) {
        Map rawData = new HashMap<>();
        rawData.put("groupId", groupId);
        rawData.put("groupName", newGroupName);
        rawData.put("groupSignature", newSignature);
        MTCmd.sendProcessor(MTCmd.REQ_UPDATE_GROUP_INFO).getProcessor().doRequest(rawData);
    }


    //更新群昵称
    public void updateGroupNickname(String groupId, String newGroupNickName) {
        Map rawData = new HashMap<>();
        rawData.put("groupId", groupId);
        rawData.put("groupNickName", newGroupNickName);
        // Uses a command of its own, separate from REQ_UPDATE_GROUP_INFO.
        MTCmd.sendProcessor(MTCmd.REQ_UpdateGroupNickName).getProcessor().doRequest(rawData);
    }

    public void asyncUpdateMySignature(String newSignature) {
        MTCmd.sendProcessor(MTCmd.REQ_UPDATE_USER_SIGNATURE).getProcessor().doRequest(newSignature);
    }


    //登出
    public void asyncLoginOut() {
        // Logout carries no payload; the processor gets null.
        MTCmd.sendProcessor(MTCmd.REQ_LOGOUT).getProcessor().doRequest(null);
    }

    /**************************************************************群组****************************************************************/

    //同步群设置
    public void asyncUpdateGroupUserSetting(GroupSetting groupSetting) {
        // groupSetting is dereferenced for logging before the dispatch, so a null argument throws
        // here.
        logger.info(groupSetting.toString());
        MTCmd.sendProcessor(MTCmd.REQ_UpdateGroupUserSetting).getProcessor().doRequest(groupSetting);
    }

    //创建群
    public void createGroup(CreateGroupData data) {
        MTCmd.sendProcessor(MTCmd.REQ_CREATE_GROUP).getProcessor().doRequest(data);
    }

    //邀请用户加入群
    public void inviteUserJoinGroup(InviteJoinGroupData data) {
        MTCmd.sendProcessor(MTCmd.REQ_INVITE_USER_JOIN_GROUP).getProcessor().doRequest(data);
    }

    //加入群组
    public void joinGroup(JoinGroupData applyJoinGroupData) {
        MTCmd.sendProcessor(MTCmd.REQ_JOIN_GROUP).getProcessor().doRequest(applyJoinGroupData);
    }

    public void exitGroup(String userGroupId) {
    }

    //删除群用户
    public void deleteGroupUsers(DeleteGroupUserData data) {
        MTCmd.sendProcessor(MTCmd.REQ_DELETE_GROUP_USER).getProcessor().doRequest(data);
    }

    public void disableGroup(String groupId) {
    }

    public void asyncUpdateGroupCategory(int cateType, String groupId, String categoryId) {
        DBHelper.getDefault().getGroupService().get(groupId, categoryId);
    }

    public void asyncUpdateHeadImg(String headImg) {
        // headImg is parsed from JSON into UserHeadData and passed straight on. Unlike the load
        // methods, a null parse result is not checked before the dispatch.
        MTCmd.sendProcessor(MTCmd.REQ_UPDATE_USER_HEAD).getProcessor().doRequest(JSONObject.parseObject(headImg, UserHeadData.class));
    }

    //上传日志文件
    public void asyncUpLoadLog(Map<String, String> map) {
        MTCmd.sendProcessor(MTCmd.UP_LOAD_LOG).getProcessor().doRequest(map);
    }

    /*****删除联系人***/
    public void asyncDelFriend(String uid) {
        MTCmd.sendProcessor(MTCmd.REQ_DELFRIEND).getProcessor().doRequest(uid);
    }

    public void asyncGetFriendRule(String uid) {
        MTCmd.sendProcessor(MTCmd.REQ_GETFriendRule).getProcessor().doRequest(uid);
    }

    /****添加联系人****/
    public void asyncAddFriend(String targetUserId, String msg) {
        // ext is a JSON string with one key, message; for example msg hi gives {"message":"hi"}.
        // fastjson leaves out null values by default, so a null msg gives {}.
        JSONObject extInfo = new JSONObject();
        extInfo.put("message", msg);
        AddFriendData data = new AddFriendData();
        data.setTargetFriendUserId(targetUserId);
        data.setExt(extInfo.toJSONString());
        MTCmd.sendProcessor(MTCmd.REQ_ADD_FRIEND).getProcessor().doRequest(data);
    }

    /**
     * 添加已经添加了我的
     *
     * @param answerCode
     * @param uuid
     */
    public void asyncAddedFriend(String targetFriendUserId, int answerCode, String uuid) {
        // The int answer code is boxed under answerCode, and the friend id goes under friUid.
        Map params = new HashMap<>();
        params.put("friUid", targetFriendUserId);
        params.put("answerCode", answerCode);
        params.put("uuid", uuid);
        MTCmd.sendProcessor(MTCmd.REQ_ADDED_FRIEND).getProcessor().doRequest(params);
    }

    /**
     * 文件是否已经下载到本地
     *
     * @param recid
     */
    public void asyncNotifyFileDownload(String recid, String newUrl) {
        // newUrl is stored under the groupid key. The map keys, not the parameter names, are what
        // the processor receives.
        Map map = new HashMap<>();
        map.put("recid", recid);
        map.put("groupid", newUrl);
        MTCmd.sendProcessor(MTCmd.REQ_NOTIFY_GROUP_FILE_DOWNLOAD).getProcessor().doRequest(map);
    }

    /**
     * 用户设置
     *
     * @param data
     */
    public void asyncUserSetting(String data) {
        MTCmd.sendProcessor(MTCmd.REQ_USERSETTING).getProcessor().doRequest(data);
    }

    /**
     * 获取群用户id列表
     *
     * @param groupId
     */
    public void asyncGroupUserIds(String groupId) {
        MTCmd.sendProcessor(MTCmd.REQ_GROUPUSER_IDS).getProcessor().doRequest(groupId);
    }

    /***单个群用户信息***/
    public void asycnSingleGroupUser(GroupSingleUserInfoReqData data) {
        MTCmd.sendProcessor(MTCmd.REQ_GroupSingleUserInfo).getProcessor().doRequest(data);
    }

    public void asycnSendOfficialHttp(String officialId, String newMsgId, String url, List<String> forwardKeys) {
        Map map = new HashMap<>();
        map.put("officialAccountId", officialId);
        map.put("svrMsgId", newMsgId);
        map.put("url", url);
        // key is added only when GeneralUtils.isNotNull accepts forwardKeys, so the map may lack
        // it; the other three keys are always present, even when null.
        if (GeneralUtils.isNotNull(forwardKeys))
            map.put("key", forwardKeys);
        MTCmd.sendProcessor(MTCmd.REQ_OFFICIAL_HTTP_REQ).getProcessor().doRequest(map);
    }

    public void asycnSendOfficialHttpContent(String content, String officialId, String newMsgId, String url, String forwardKey) {
        Map map = new HashMap<>();
        map.put("officialAccountId", officialId);
        map.put("svrMsgId", newMsgId);
        map.put("url", url);
        map.put("content", content);
        // Here the single key is added only when GeneralUtils finds it neither null nor empty;
        // content always goes in.
        if (GeneralUtils.isNotNullOrEmpty(forwardKey)) {
            map.put("key", forwardKey);
        }
        MTCmd.sendProcessor(MTCmd.REQ_OFFICIAL_HTTP_CONTENT_REQ).getProcessor().doRequest(map);
    }

    /**
     * 查询安全手机
     *
     * @param param
     */
    public void asycnCheckSafePhone(Map<String, String> param) {
        MTCmd.sendProcessor(MTCmd.REQ_CHECK_SAFE_PHONE).getProcessor().doRequest(param);
    }

    public void asycnSendShortMsgReq(String sn) {
        MTCmd.sendProcessor(MTCmd.REQ_SEND_SHORT_MSG).getProcessor().doRequest(sn);
    }

    public void asyncGetMicKeyQrCodeReq(String keyId) {
        MTCmd.sendProcessor(MTCmd.REQ_SEND_MICKEY_QRCODE).getProcessor().doRequest(keyId);
    }

    public void asycnEnableMicKeyTokenReq(String token, String codeType) {
        Map param = new HashMap<>();
        // The keys differ from the parameter names: token goes under secureKey and codeType under
        // actToken.
        param.put("secureKey", token);
        param.put("actToken", codeType);
        MTCmd.sendProcessor(MTCmd.REQ_SEND_ENABLE_MICKEY_TOKEN).getProcessor().doRequest(param);
    }

    public void asyncActivateKeyAndTokenReq(String keySn,boolean deviceInvalidConfirmed) {
        Map param = new HashMap<>();
        // keySn travels under userName, and the confirmation flag goes in as a boxed Boolean.
        param.put("userName", keySn);
        param.put("deviceInvalidConfirmed", deviceInvalidConfirmed);
        MTCmd.sendProcessor(MTCmd.REQ_SEND_ENABLE_MICKEY).getProcessor().doRequest(param);
    }

    public void asycnMicKeyRelieveLostReq(String token) {
        MTCmd.sendProcessor(MTCmd.REQ_SEND_RELIEVE_LOST).getProcessor().doRequest(token);
    }

    public void asyncGetScheduleReq(String scheduleId) {
        MTCmd.sendProcessor(MTCmd.REQ_GET_SCHEDULE_INFO).getProcessor().doRequest(scheduleId);
    }

    public void asyncCreateScheduleReq(ScheduleInfo scheduleInfo, List<String> selids) {
        Map param = new HashMap<>();
        // Create and update send the same two-key shape, the greenDAO ScheduleInfo entity and the
        // selected id list; only the command differs.
        param.put("scheduleInfo", scheduleInfo);
        param.put("selectids", selids);
        MTCmd.sendProcessor(MTCmd.REQ_CREATE_SCHEDULE).getProcessor().doRequest(param);
    }

    public void asyncUpdateScheduleReq(ScheduleInfo scheduleInfo, List<String> selids) {
        Map param = new HashMap<>();
        param.put("scheduleInfo", scheduleInfo);
        param.put("selectids", selids);
        MTCmd.sendProcessor(MTCmd.REQ_UPDATE_SCHEDULE).getProcessor().doRequest(param);
    }

    public void asyncDeleteScheduleReq(String scheduleId) {
        MTCmd.sendProcessor(MTCmd.REQ_DELETE_SCHEDULE).getProcessor().doRequest(scheduleId);
    }

    public void asyncCompleteScheduleReq(String scheduleId) {
        MTCmd.sendProcessor(MTCmd.REQ_DONE_SCHEDULE).getProcessor().doRequest(scheduleId);
    }

    public void asyncCancelScheduleReq(String scheduleId) {
        MTCmd.sendProcessor(MTCmd.REQ_CANCEL_SCHEDULE).getProcessor().doRequest(scheduleId);
    }

    public void asyncScheduleTipHasReadReq(String scheduleId, String svrmsgid) {
        // The id key here is svrmsgId with a lower-case m, unlike the svrMsgId key used by the
        // revoke and official requests.
        Map param = new HashMap<>();
        param.put("scheduleId", scheduleId);
        param.put("svrmsgId", svrmsgid);
        MTCmd.sendProcessor(MTCmd.REQ_MESSAGE_SCHEDULE_TIP_HAS_READ).getProcessor().doRequest(param);
    }

    public void asyncRevokeMsgReq(String svrMsgId, int msgType, long timestamp) {
        Map param = new HashMap<>();
        // msgType and timestamp are boxed into the map as Integer and Long.
        param.put("svrMsgId", svrMsgId);
        param.put("type", msgType);
        param.put("timestamp", timestamp);
        MTCmd.sendProcessor(MTCmd.REQ_REVOKEMESSAGE).getProcessor().doRequest(param);
    }

    public void asynDeleteGroupFile(String groupId, String fileId) {
        Map param = new HashMap<>();
        // fileId goes under recId, and groupId under groupId.
        param.put("recId", fileId);
        param.put("groupId", groupId);
        MTCmd.sendProcessor(MTCmd.REQ_DELETE_GROUP_FILE).getProcessor().doRequest(param);
    }

    public void asyncKeyboardInputReq(String recentId) {
        MTCmd.sendProcessor(MTCmd.MESSAGE_KEYBOARDINPUT).getProcessor().doRequest(recentId);
    }

    public void asyncGroupFileOperateReq(String groupId, int groupType, String ids) {
        Map param = new HashMap<>();
        param.put("groupId", groupId);
        // groupType is sent under type, and the id string under data as it is, without parsing.
        param.put("type", groupType);
        param.put("data", ids);
        MTCmd.sendProcessor(MTCmd.REQ_OPERATE_GROUP_FILE).getProcessor().doRequest(param);
    }

    public void asyncChangeFacePandentReq(String pendant, int type) {
        Map param = new HashMap<>();
        // The pendant value travels under the uid key.
        param.put("uid", pendant);
        param.put("type", type);
        MTCmd.sendProcessor(MTCmd.REQ_CHANGE_HEAD_PENDANT).getProcessor().doRequest(param);
    }

    public void asynExitGroupReq(String groupId, long timestamp) {
        Map param = new HashMap<>();
        param.put("groupId", groupId);
        // timestamp is boxed as Long next to groupId.
        param.put("timestamp", timestamp);
        MTCmd.sendProcessor(MTCmd.REQ_EXIT_GROUP).getProcessor().doRequest(param);
    }

    public void asynDisableGroupReq(String groupId) {
        MTCmd.sendProcessor(MTCmd.REQ_DISABLE_GROUP).getProcessor().doRequest(groupId);
    }

    public void asyncMoveFriendToBlackListReq(String friUid, String unFriendGroupId) {
        Map param = new HashMap<>();
        param.put("friUid", friUid);
        // unFriendGroupId is sent under the key newFriendGourpId, spelled exactly as written.
        param.put("newFriendGourpId", unFriendGroupId);
        MTCmd.sendProcessor(MTCmd.REQ_MOVE_FRIEND_TO).getProcessor().doRequest(param);
    }

    public void asyncUpdateFriendNoDisturbReq(String friUid, boolean notDisturb) {
        Map param = new HashMap<>();
        param.put("friUid", friUid);
        // The no-disturb flag goes in as a boxed Boolean.
        param.put("noDisturbSetting", notDisturb);
        MTCmd.sendProcessor(MTCmd.REQ_FRIEND_NO_DISTURB).getProcessor().doRequest(param);
    }

    public void asyncReqUserInfoByDomainInfo(String domain, String domainId, String domainUserName) {
        Map param = new HashMap<>();
        param.put("domain", domain);
        // domainId goes under domainUserId.
        param.put("domainUserId", domainId);
        param.put("domainUserName", domainUserName);
        MTCmd.sendProcessor(MTCmd.REQ_DOMAIN_USER_INFO).getProcessor().doRequest(param);
    }

    public void asyncUpdateContactCompanyName(Map<String, String> rawData) {
        MTCmd.sendProcessor(MTCmd.LOCAL_UPDADTE_USER_COMPANY_INFO).getProcessor().doRequest(rawData);
    }

    public void asynAddGroupAdminReq(AddGroupAdminData data) {
        MTCmd.sendProcessor(MTCmd.REQ_ADD_GROUP_ADMIN).getProcessor().doRequest(data);
    }

    public void asynTransGroupReq(String groupId, String groupUserId, long timestamp) {
        Map map = new HashMap<>();
        map.put("groupId", groupId);
        map.put("groupUserId", groupUserId);
        // The transfer carries groupId, groupUserId and a Long timestamp.
        map.put("timestamp", timestamp);
        MTCmd.sendProcessor(MTCmd.REQ_TRANSFER_GROUP).getProcessor().doRequest(map);
    }

    public void asynGetEmployeeIdForQrCode(String qrcode) {
        MTCmd.sendProcessor(MTCmd.REQ_GET_EMPLOYEEID).getProcessor().doRequest(qrcode);
    }

    public void asynTransferToQueryReq(TransferToQueryBean bean) {
        MTCmd.sendProcessor(MTCmd.REQ_TRANSFER_TO_QUERY).getProcessor().doRequest(bean);
    }

    public void asyncGeoLocationReportReq(String longitude,String latitude) {
        Map map = new HashMap<>();
        // The coordinates stay strings, under lot and lat; nothing here checks that they are
        // numbers.
        map.put("lot", longitude);
        map.put("lat", latitude);
        MTCmd.sendProcessor(MTCmd.REQ_GEO_LOCATION_REPORT).getProcessor().doRequest(map);
    }

    public void asynGetUserSafePhone(String uid) {
        MTCmd.sendProcessor(MTCmd.REQ_USER_INFO_SAFE_PHONE).getProcessor().doRequest(uid);
    }

    public void sendResetPwdShortMsgReq(String phoneNum,String uid) {
        Map map = new HashMap<>();
        // The phone number goes under mobilePhone and the uid under userId.
        map.put("mobilePhone", phoneNum);
        map.put("userId", uid);
        MTCmd.sendProcessor(MTCmd.REQ_SEND_RESET_PWD_SHORT_MSG).getProcessor().doRequest(map);
    }

    public void asynVaildateReq(String vaildateCode,String uid) {
        Map map = new HashMap<>();
        // The code goes under verifyCode and the uid under userId.
        map.put("verifyCode", vaildateCode);
        map.put("userId", uid);
        MTCmd.sendProcessor(MTCmd.REQ_SEND_VALIDATE_SHORT_MSG).getProcessor().doRequest(map);
    }

    public void asynStudyCenterUrlReq(String url) {
        MTCmd.sendProcessor(MTCmd.REQ_STUDY_CENTER_URL).getProcessor().doRequest(url);
    }

    public void asynResetPwdReq(String pwd,String uid) {
        Map map = new HashMap<>();
        // The new password travels in the map under password, next to userId.
        map.put("password", pwd);
        map.put("userId", uid);
        MTCmd.sendProcessor(MTCmd.REQ_RESET_PWD).getProcessor().doRequest(map);
    }


    public void asyncFetchMsgByIdReq(int vaildateCode,List<String> uid) {
        Map map = new HashMap<>();
        // The int goes under sourceType and the list under msgIds, whatever the parameter names
        // suggest.
        map.put("sourceType", vaildateCode);
        map.put("msgIds", uid);
        MTCmd.sendProcessor(MTCmd.REQ_FETCH_MESSAGE_BY_ID).getProcessor().doRequest(map);
    }

    public void asynGetRtcToken() {
        // No payload is needed; the processor gets null.
        MTCmd.sendProcessor(MTCmd.REQ_RTC_TOKEN).getProcessor().doRequest(null);
    }

    public void asynRtcReqWithRoomId(String roomId,String fromUserId,int rtcType) {
        Map map = new HashMap<>();
        map.put("roomId", roomId);
        map.put("fromUserId", fromUserId);
        // rtcType is boxed as Integer next to the two ids.
        map.put("rtcType", rtcType);
        MTCmd.sendProcessor(MTCmd.REQ_RTC).getProcessor().doRequest(map);
    }

    public void asynRtcOverReq(String roomId, String meetingId, String statusCode, String msg, int rtc) {
        Map map = new HashMap<>();
        // The keys do not follow the parameter names: meetingId goes under fromUserId, statusCode
        // under targetUserId, msg under meta and rtc under rtcType.
        map.put("roomId", roomId);
        map.put("fromUserId", meetingId);
        map.put("targetUserId", statusCode);
        map.put("meta", msg);
        map.put("rtcType", rtc);
        MTCmd.sendProcessor(MTCmd.NEQ_RTC_OVER).getProcessor().doRequest(map);
    }

    public void syncGetOfflineFileCompleteReq(String scope, String source, String result, String complete, long key) {
        Map map = new HashMap<>();
        // The keys are chatId from scope, fileId from source, timestamp from key as a Long, msgId
        // from result and meta_str from complete.
        map.put("chatId", scope);
        map.put("fileId", source);
        map.put("timestamp", key);
        map.put("msgId", result);
        map.put("meta_str", complete);
        MTCmd.sendProcessor(MTCmd.REQ_OFFLINE_FILE_COMPLETE).getProcessor().doRequest(map);
    }

    public void asyncUpdateGroupInfo(GroupInfoReqData groupInfoReqData) {
    }
}
