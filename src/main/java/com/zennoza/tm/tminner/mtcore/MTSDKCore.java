/*
 * Keeps one shared core that binds to MTSDKService and passes the app's requests on to it.
 * startSDK stores the context, applies the SDK configuration and binds the service through the
 * shared ServiceConnection. When the connection arrives, the callback stores the service, runs
 * initialization, posts a success SDKInitResult and starts the timeout checker. On disconnect it
 * closes TCP, clears the service and schedules checkAlive, which rebinds with the stored
 * configuration. Most public methods hand straight to the bound service. A few first build request
 * objects, and joinGroup and deleteGroupUsers go through MTCmd processors without using the
 * service at all.
 */
package com.zennoza.tm.tminner.mtcore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.SpannableString;

import androidx.core.content.ContextCompat;

import ch.qos.logback.classic.Level;

import com.zennoza.tm.tminner.MTInitHelper;
import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.SDKConfig;
import com.zennoza.tm.tminner.android.pojo.req.AddGroupAdminData;
import com.zennoza.tm.tminner.android.pojo.req.CreateGroupData;
import com.zennoza.tm.tminner.android.pojo.req.DeleteGroupUserData;
import com.zennoza.tm.tminner.android.pojo.req.GroupSingleUserInfoReqData;
import com.zennoza.tm.tminner.android.pojo.req.InviteJoinGroupData;
import com.zennoza.tm.tminner.android.pojo.req.JoinGroupData;
import com.zennoza.tm.tminner.android.pojo.req.TransferToQueryBean;
import com.zennoza.tm.tminner.android.pojo.sdkInterface.GroupSysNoticeParser;
import com.zennoza.tm.tminner.android.pojo.viewmodel.SDKInitResult;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.ForwardMsgModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.network.TcpService;
import com.zennoza.tm.tminner.network.nio.INioListener;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.LocalManageUtil;
import com.zennoza.tm.tminner.util.decodeMessage.MessageUtils;
import com.zennoza.tm.tminner.util.decodeMessage.NotificationMessageUtils;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.zennoza.tm.tminner.utility.Unicode2Pinyin;
import com.prirator.android.lib.capability.cache.FileUtil;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.log.Slf4jAndLogback;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.GroupSetting;
import greendao.gen.ScheduleInfo;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Only getDefault creates instances, because the constructor is private; state lives in instance
 * fields, so a new instance made after onDestroy starts unbound and without a context.
 */
public final class MTSDKCore {

    /**
     * Set only by startSDK; reBindService refuses to bind while it is null, and getLogPath derives
     * the log directory from it.
     */
    private Context appContext;
    /**
     * Volatile so the double-checked locking in getDefault never publishes a partly built instance
     * to another thread.
     */
    private static volatile MTSDKCore defaultInstance;
    /**
     * Null until onServiceConnected stores the bound service and again after
     * onServiceDisconnected; methods that call it without a check need the binding to be complete.
     */
    private MTSDKService service = null;

    protected L l = new L(this.getClass().getSimpleName());

    /**
     * Returns false at once when already bound or when startSDK never stored a context; otherwise
     * it reapplies the stored config, resets connection flags and binds. The true result only
     * means Android accepted the bind request; the actual connection arrives later through sc, and
     * any exception is reported as false.
     */
    public boolean reBindService() {
        boolean result = false;
        try {
            if (GeneralUtils.isNotNull(service)) {
                return false;
            }

            if (GeneralUtils.isNotNull(appContext)) {
                l.i("MTSDKCore reBindService");

                // The config saved by onConfigSdkOptions is applied again, so the BizRxBus
                // subscriber and message parser are reinstalled before the new binding
                // initializes.
                SDKConfig sdkConfig = MTDtManager.getDefault().getSdkConfig();
                if (GeneralUtils.isNotNull(sdkConfig)) {
                    l.i("MTSDKCore reBindService getSdkConfig");
                    onConfigSdkOptions(sdkConfig);
                }
                // Clearing these flags makes onTcpConnectStatus report false until a fresh
                // connection sets the reconnect-success flag again.
                MTDtManager.getDefault().setNeedTcpSelect(false);
                MTCoreService.getService().getTcpService().setConnectting(false);
                MTCoreService.setIsReconnectSuccess(false);
                l.info("connect log reBindService isNeedTcpSelect:" + MTDtManager.getDefault().isNeedTcpSelect());

                Intent intent = new Intent(appContext, MTSDKService.class);
                // BIND_AUTO_CREATE starts the service if it is not running; the result of the bind
                // is delivered to sc, the same connection startSDK uses.
                result = appContext.bindService(intent, sc, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * A null context or config returns false and changes nothing. The config is applied before
     * binding, so the parser and notice subscriber are in place when onServiceConnected runs
     * initialization; the return value is the bindService result, not proof of a connection.
     */
    public boolean startSDK(Context context, SDKConfig sdkConfig) {
        l.i("MTSDKCore startSDK 1");
        Intent intent;
        if (null == context || null == sdkConfig) {
            return false;
        }
        l.i("MTSDKCore startSDK 2");
        // In international mode the stored context is the English-localized one from
        // LocalManageUtil, while the pinyin table and the bind still use the caller's context.
        if(MTRuntime.isEnableInterNational()){
            this.appContext = LocalManageUtil.setLocal(context, Locale.ENGLISH);
        }else {
            this.appContext = context;
        }
        Unicode2Pinyin.loadProperties(context);
        onConfigSdkOptions(sdkConfig);

        intent = new Intent(context, MTSDKService.class);

        boolean bool = context.bindService(intent, sc, Context.BIND_AUTO_CREATE);

        return bool;
    }


    /**
     * Sets up the logback file logging once per instance, at INFO level under the name sdk-log,
     * with lines showing time with milliseconds, thread, level, logger and message.
     */
    private MTSDKCore() {
        l.i("MTSDKCore 初始化日志");
        String path = getLogPath();
        Slf4jAndLogback.initLogFramework(path, "sdk-log", Level.INFO, 5, "%d{HH:mm:ss.SSS} [%thread] %-5level %logger{35} - %msg%n");
    }

    /**
     * One connection object shared by startSDK and reBindService, so both paths go through the
     * same connect and disconnect handling.
     */
    private ServiceConnection sc = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            l.i("MTSDKCore onServiceConnected");
            // The binder is cast to MTSDKService.MTBinder, so it must be the service's in-process
            // binder; the service is stored before initialization and the success event, so code
            // reacting to them finds the core bound.
            MTSDKCore.this.service = ((MTSDKService.MTBinder) service).getService();
            l.i("createFragment onServiceConnected");
            MTInitHelper.getDefault().initalization();
            BizRxBus.getDefault().post(new SDKInitResult(true));
            // The timeout checker starts only after initialization and the success notice, once
            // per successful connection.
            AsynTimeoutChecker.getDefault().startTimer();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            l.i("MTSDKCore onServiceDisconnected");

            l.warn("onServiceDisconnected");
            BizRxBus.getDefault().post(new SDKInitResult(false));
            MTCoreService.getService().getTcpService().close();

            MTSDKCore.this.service = null;

            // Rebinding is handed to CmdWorker instead of being done inside the connection
            // callback.
            CmdWorker.runnable(new Runnable() {
                @Override
                public void run() {
                    MTSDKCore.getDefault().checkAlive();
                }
            });
        }
    };



    /**
     * Expects a non-null config, since getMidBizNotice is called on it directly. A null mid-level
     * notice keeps whatever MTDtManager already holds, while the BizRxBus subscriber and the
     * message parser are replaced on every call before the config is stored.
     */
    public void onConfigSdkOptions(SDKConfig sdkConfig) {
        if (sdkConfig.getMidBizNotice() != null) {
            MTDtManager.getDefault().setMidBizNotice(sdkConfig.getMidBizNotice());
        }
        BizRxBus.getDefault().setSubscriber(new MTBizNotice());
        // Parser that formats group system notices by delegating to MessageUtils for conversation
        // text and expressions and to NotificationMessageUtils for picture-and-text notices.
        GroupSysNoticeParser groupSysNoticeParser = new GroupSysNoticeParser() {
            @Override
            public String parse(MessageInfo message) {
                return MessageUtils.getConversationMsgContent(message);
            }

            @Override
            public SpannableString handlerExpression(String content) {
                return MessageUtils.handlerExpression(content, 1);
            }

            @Override
            public String parsePicAndText(MessageInfo q) {

                // Combines the member-filtered text with the message's multimedia list; the
                // message must carry msgMeta and customMeta, or this line throws.
                return NotificationMessageUtils.getMegMetaText(NotificationMessageUtils.getMemberFilterString(q), q.getMsgMeta().getCustomMeta().getMultiMedias());
            }
        };
        sdkConfig.setMsgParser(groupSysNoticeParser);
        MTDtManager.getDefault().setSdkConfig(sdkConfig);
    }

    /**
     * Does nothing while a service is bound; otherwise it logs and requests a rebind, which itself
     * returns false if startSDK never supplied a context.
     */
    public void checkAlive() {

        if (GeneralUtils.isNull(service)) {
            if (GeneralUtils.isNotNull(l)) {
                l.warn("MTSDKService isnot alive try rebind");
            }

            reBindService();
        }
    }

    /**
     * No effect unless the service is bound; it then tells the TCP listener from MTCoreService
     * whether the app went to the background (true) or came back (false).
     */
    public void reStartTcpService(boolean isInBackground) {
        if (GeneralUtils.isNotNull(service)) {
            INioListener iNioListener = MTCoreService.getService().getTcpService();
            if (isInBackground) {
                if (l != null) {
                    l.e("reStartTcpService app 退到后台: ");
                }

                if (iNioListener != null) {
                    iNioListener.onAppRunInBackground(true);
                }
            } else {
                if (l != null) {
                    l.e("reStartTcpService 后台返回前台: ");
                }

                if (iNioListener != null) {
                    iNioListener.onAppRunInBackground(false);
                }
            }
        }
    }



    /**
     * Only acts while bound: it closes the VPN side of the TCP service and then runs the
     * listener's disconnect handling, in that order.
     */
    public void reSetConnectStatus(boolean isNetWorkReg) {
        l.e("connect log  reSetConnectStatus 1: ");
        if (GeneralUtils.isNotNull(service)) {
            l.e("connect log  reSetConnectStatus 2: ");
            INioListener iNioListener = MTCoreService.getService().getTcpService();
            MTCoreService.getService().getTcpService().vpnClose();
            iNioListener.onDisconnected();
        }
    }


    public Context getAppContext() {
        return appContext;
    }

    /**
     * First check skips the lock on the common path; the second check inside the lock stops two
     * threads that both saw null from each building an instance.
     */
    public static MTSDKCore getDefault() {
        if (defaultInstance == null) {
            synchronized (MTSDKCore.class) {
                //双重锁定，防止重复的null判断
                if (defaultInstance == null) {
                    defaultInstance = new MTSDKCore();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Drops only the static reference; the next getDefault builds a fresh instance that starts
     * logging again and has no context or service until startSDK runs.
     */
    public void onDestroy() {
        if (defaultInstance != null) {
            defaultInstance = null;
        }
    }


    /**
     * When unbound, the request is not queued: it starts a rebind and returns false, so false
     * means no login was sent; once bound it returns the service's result.
     */
    public boolean asyncLogin(String userName, String token) {
        if (service == null) {
            checkAlive();
            return false;
        } else {
            return service.asyncLogin(userName, token);
        }
    }

    /**
     * Same unbound handling as asyncLogin: a rebind is triggered and false returned without
     * sending anything.
     */
    public boolean asyncLoginWithToken(String employeeId) {

        if (service == null) {
            checkAlive();
            return false;
        } else {
            return service.asyncLoginWithToken(employeeId);
        }
    }

    /**
     * Unlike the two login methods above, this one has no unbound check and needs the service to
     * be bound.
     */
    public void asyncLoginWithShortMsgReq(String userName, String token, String clientMobileNumber) {
        service.asyncLoginWithShortMsg(userName, token, clientMobileNumber);
    }

    public void asyncLoginOut() {
        service.asyncLoginOut();
    }


    public boolean asyncsendUpdateFileMsg(MessageInfo info) {
        return service.asyncsendUpdateFileMsg(info);
    }

    public boolean asyncsendUpdateFileFailMsg(MessageInfo info) {
        return service.asyncsendUpdateFileFailMsg(info);
    }


    public boolean asyncSendMessage(MessageInfo info) {
        return service.asyncSendMessage(info);
    }


    public boolean asyncSendDeviceMessage(final MessageInfo msgInfo) {
        return service.asyncSendDeviceMessage(msgInfo);
    }

    public boolean asyncSendForwardFileMessage(ForwardMsgModel model) {
        return service.asyncSendForwardFileMessage(model);
    }

    public boolean asyncSendOfficialMessage(MessageInfo info) {
        return service.asyncSendOfficialMessage(info);
    }

    public void asyncSendOfficialSingleAccount(String accountId) {
        service.asyncSendOfficialSingleAccount(accountId);
    }

    public void asyncSendLocalMessage(Map<String, MessageInfo> msgMap) {
        service.asyncSendLocalMessage(msgMap);
    }


    /**
     * Returns the result of the service's auto-login for the given employee id.
     */
    public boolean checkLogined(String employeeId) {

        return service.asyncAutoLogin(employeeId);
    }

    public boolean asyncloadEarlyMessage(String conversationId) {
        return service.asyncloadEarlyMessage(conversationId);
    }

    public boolean asyncloadEarlyMsgFromSever(String conversationId) {
        return service.asyncloadEarlyMsgFromSever(conversationId);
    }


    public boolean asyncLoadSearchMessage(String message) {

        return service.asyncloadSearchMessages(message);
    }

    public void asyncLoadPendingConversation() {
        service.asyncLoadPendingConversation();
    }

    public void setVoiceMessagePlay(final String msgId, final int isPlayed) {
        service.setVoiceMessagePlay(msgId, isPlayed);
    }


    public boolean asynDeleteConversation(Integer conversationType, String conversationId) {
        return service.asynDeleteConverstaion(conversationType, conversationId);
    }

    public void asynChangePending(Integer conversationType, String sessionId, Integer pending) {
        service.asynChangePending(conversationType, sessionId, pending);
    }

    public void asynChangeTopList(Integer conversationType, String sessionId, int topMost) {
        service.asynChangeTopList(conversationType, sessionId, topMost);
    }

    public void asynGetPendingList(String userId) {
        service.asynGetPendingList(userId);
    }

    public void asynUpdateUserSetting(Messages.UpdateUserSettingReq req) {
        service.asynUpdateUserSetting(req);
    }

    public boolean conversationOpenOrClosed(Integer conversationType, String sessionId, boolean isOpen) {
        return service.conversationOpenOrClosed(conversationType, sessionId, isOpen);
    }


    /**
     * Passes the draft to the service's asyncSaveDraftMsg.
     */
    public void syncSaveChatDraftMsgReq(int conversationType, String sessionId, String msgContent) {
        service.asyncSaveDraftMsg(conversationType, sessionId, msgContent);
    }


    public void getGroupUserById(String accountId) {
        service.asynGetGroupUserById(accountId);
    }

    public void asyncGetFriendInfo(String accountId) {
        service.asyncGetFriendInfo(accountId);
    }

    public void updateFriendRemark(String remarkName, String accountId) {
        service.updateFriendRemark(remarkName, accountId);
    }

    public void updateGroupSignature(String groupId, String userId, String groupSignatureName) {
        service.updateGroupSignature(groupId, userId, groupSignatureName);
    }

    public void updateGroupNickname(String groupId, String groupNicknameName) {
        service.updateGroupNickname(groupId, groupNicknameName);
    }


    public void updateGroupRemark(String groupId, String groupRemarkName) {
        service.updateGroupRemark(groupId, groupRemarkName);
    }

    public void updateGroupName(String groupId, String groupName, String groupNickName) {
        service.updateGroupName(groupId, groupName, groupNickName);
    }

    public void asyncUpdateMySignature(String signature) {
        service.asyncUpdateMySignature(signature);
    }

    public void asyncUpdateGroupUserSetting(GroupSetting groupSetting) {
        service.asyncUpdateGroupUserSetting(groupSetting);
    }

    /**
     * Packs name, category, member ids and the divided id into one CreateGroupData before handing
     * it to the service.
     */
    public void createGroup(String groupNameString, List<String> accountIdList, String vGroupDiviedId, Messages.GroupCategory vGroupCategoryId) {
        CreateGroupData cgd = new CreateGroupData();
        cgd.setGroupName(groupNameString);
        cgd.setGroupCategory(vGroupCategoryId);
        cgd.setList(accountIdList);
        cgd.setGroupDiviedId(vGroupDiviedId);
        service.createGroup(cgd);

    }

    public void inviteUserJoinGroup(String groupId, List<String> ids) {
        InviteJoinGroupData ijg = new InviteJoinGroupData();
        ijg.setGroupId(groupId);
        ijg.setUserIds(ids);
        service.inviteUserJoinGroup(ijg);
    }

    /**
     * Skips the service: the request is stamped with NTP-corrected time and sent through the
     * REQ_JOIN_GROUP command processor, so this method does not read the service field.
     */
    public void joinGroup(String groupId) {
        JoinGroupData reqData = new JoinGroupData();
        reqData.setGroupId(groupId);
        reqData.setTimestamp(NTPTime.now());
        MTCmd.sendProcessor(MTCmd.REQ_JOIN_GROUP).getProcessor().doRequest(reqData);
    }

    /**
     * Like joinGroup, it goes straight to the REQ_DELETE_GROUP_USER processor with the group id
     * and the user ids to remove.
     */
    public void deleteGroupUsers(String groupId, List<String> ids) {

        DeleteGroupUserData dgu = new DeleteGroupUserData(groupId, ids);

        MTCmd.sendProcessor(MTCmd.REQ_DELETE_GROUP_USER).getProcessor().doRequest(dgu);
    }


    public void updateHeadImg(String headImgUrl) {
        service.asyncUpdateHeadImg(headImgUrl);
    }


    public void asyncUpLoadLog(Map<String, String> gSendUpLoad) {
        service.asyncUpLoadLog(gSendUpLoad);
    }

    public void asyncDelfriend(String userId) {
        service.asyncDelFriend(userId);
    }

    public void asyncGetFriendRule(String userId) {
        service.asyncGetFriendRule(userId);
    }

    public void asyncAddFriend(String accountId, String message) {
        service.asyncAddFriend(accountId, message);
    }

    public void asyncAddedFriend(String accountId, int result, String msgId) {

        service.asyncAddedFriend(accountId, result, msgId);
    }

    public void asyncNotifyFileDownLoad(String fileId, String fileKey) {
        service.asyncNotifyFileDownload(fileId, fileKey);
    }

    public void asyncUserSetting(String UserId) {
        service.asyncUserSetting(UserId);
    }

    public void asyncGroupUserIds(String UserId) {

        service.asyncGroupUserIds(UserId);
    }

    /**
     * Group id and user id are wrapped in one request object for the service.
     */
    public void asycnSingleGroupUser(String groupId, String userId) {

        GroupSingleUserInfoReqData groupSingleUserInfoReqData = new GroupSingleUserInfoReqData(groupId, userId);
        service.asycnSingleGroupUser(groupSingleUserInfoReqData);

    }

    public void asycnSendOfficialHttp(String accountId, String pageId, String term, List<String> param) {
        service.asycnSendOfficialHttp(accountId, pageId, term, param);

    }

    public void asycnSendOfficialHttpContent(String accountId, String pageId, String term, String exChange, String contentJsonString) {
        service.asycnSendOfficialHttpContent(accountId, pageId, term, exChange, contentJsonString);

    }

    public void asycnCheckSafePhone(Map<String, String> params) {

        service.asycnCheckSafePhone(params);
    }

    public void asycnSendShortMsgReq(String phoneNumber) {
        service.asycnSendShortMsgReq(phoneNumber);
    }

    public void asyncGetMicKeyQrCodeReq(String employeeId) {
        service.asyncGetMicKeyQrCodeReq(employeeId);
    }

    public void asycnEnableMicKeyTokenReq(String companyId, String macAndDibbleCode) {
        service.asycnEnableMicKeyTokenReq(companyId, macAndDibbleCode);
    }

    public void asyncActivateKeyAndTokenReq(String companyId, boolean isActive) {
        service.asyncActivateKeyAndTokenReq(companyId, isActive);
    }

    public void asycnMicKeyRelieveLostReq(String companyId) {
        service.asycnMicKeyRelieveLostReq(companyId);
    }

    public void asyncCreateScheduleReq(ScheduleInfo scheduleInfo, List<String> createdUserIdList) {
        service.asyncCreateScheduleReq(scheduleInfo, createdUserIdList);
    }

    public void asyncGetScheduleReq(String scheduleId) {
        service.asyncGetScheduleReq(scheduleId);
    }

    public void asyncDeleteScheduleReq(String scheduleId) {
        service.asyncDeleteScheduleReq(scheduleId);
    }

    public void asyncCompleteScheduleReq(String scheduleId) {
        service.asyncCompleteScheduleReq(scheduleId);
    }

    public void asyncCancelScheduleReq(String scheduleId) {
        service.asyncCancelScheduleReq(scheduleId);
    }

    public void asyncUpdateScheduleReq(ScheduleInfo scheduleInfo, List<String> createdUserIdList) {
        service.asyncUpdateScheduleReq(scheduleInfo, createdUserIdList);
    }

    public void asyncScheduleTipHasReadReq(String scheduleId, String msgId) {
        service.asyncScheduleTipHasReadReq(scheduleId, msgId);
    }

    public void asyncRevokeMsgReq(String msgId, int bizTypeInt, long sevTime) {
        service.asyncRevokeMsgReq(msgId, bizTypeInt, sevTime);
    }

    public void asyncDeleteGroupFileReq(String groupId, String fileId) {
        service.asynDeleteGroupFile(groupId, fileId);
    }

    /**
     * When unbound the keyboard-input notice is dropped without any error or rebind.
     */
    public void asyncKeyboardMsgReq(String groupId) {
        if (service != null) {
            service.asyncKeyboardInputReq(groupId);
        }
    }

    public void asyncGroupFileOperateReq(String groupId, int opertion, String filePath) {
        service.asyncGroupFileOperateReq(groupId, opertion, filePath);
    }

    public void asyncChangeFacePandentReq(String accountId, int friendState) {
        service.asyncChangeFacePandentReq(accountId, friendState);
    }

    public void asynExitGroupReq(String groupId, long version) {
        service.asynExitGroupReq(groupId, version);
    }

    public void asynDisableGroupReq(String groupId) {
        service.asynDisableGroupReq(groupId);
    }

    /**
     * Builds the work-path directory ending in log_new and a separator, and returns what
     * FileUtil.createNewFile gives back for it.
     */
    private String getLogPath() {
        return FileUtil.createNewFile(FileUtil.getAppWorkPath(this.appContext) + File.separator + "log_new" + File.separator);
    }

    public void asyncMoveFriendToBlackListReq(String accountId,String nickName){
        service.asyncMoveFriendToBlackListReq(accountId,nickName);
    }

    public void asyncUpdateFriendNoDisturbReq(String accountId,boolean noDisturb){
        service.asyncUpdateFriendNoDisturbReq(accountId,noDisturb);
    }
    /**
     * Any exception from the service, including the one raised when it is unbound, is caught and
     * printed, so callers see no failure.
     */
    public void asyncReqUserInfoByDomainInfo(String domainId, String scopeSet, String key){
        try {
            service.asyncReqUserInfoByDomainInfo(domainId,scopeSet,key);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same catch-and-print handling as asyncReqUserInfoByDomainInfo.
     */
    public void asyncUpdateContactCompanyName(Map<String,String> params){
        try {
            service.asyncUpdateContactCompanyName(params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True only when the TCP service exists, reports connected and the reconnect-success flag is
     * set; right after reBindService clears that flag it returns false.
     */
    public boolean onTcpConnectStatus() {
        return GeneralUtils.isNotNull(MTCoreService.getService().getTcpService()) && MTCoreService.getService().getTcpService().isConnected() && MTCoreService.isReconnectSuccess();
    }

    /**
     * Returns false when a TCP service exists and is flagged disconnected, is not connected, or
     * has no successful reconnect; otherwise true. For example, connected with reconnect success
     * and the flag clear gives true, and a null TCP service also gives true.
     */
    public boolean onTcpDisConnectStatus() {
        boolean Disconnect = true;
        TcpService tcpService = MTCoreService.getService().getTcpService();

        if (GeneralUtils.isNotNull(tcpService)) {
            if (tcpService.isonDisconnected) {
                return false;
            }
            if (!tcpService.isConnected() || !MTCoreService.isReconnectSuccess()) {
                return false;
            }
        }
        return Disconnect;
    }

    public void asynAddGroupAdminReq(AddGroupAdminData addGroupAdminData){
        service.asynAddGroupAdminReq(addGroupAdminData);
    }



    public void asynTransGroupReq(String groupId,String accountId,long version){
        service.asynTransGroupReq(groupId,accountId,version);
    }

    /**
     * Returns true when the permission is granted for the context, using ContextCompat's check.
     */
    public   boolean checkLacksPermission(Context context , String permission) {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public void asynGetEmployeeIdForQrCode(String employeeId){
        service.asynGetEmployeeIdForQrCode(employeeId);
    }


    /**
     * Source, start time, source type and target user are copied into one TransferToQueryBean for
     * the service.
     */
    public void asynTransferToQueryReq(long startTime, String sourceType, String sourceId, String toUserId){
        TransferToQueryBean toQueryBean = new TransferToQueryBean();
        toQueryBean.setSourceId(sourceId);
        toQueryBean.setStartTime(startTime);
        toQueryBean.setSourceType(sourceType);
        toQueryBean.setToUserId(toUserId);
        service.asynTransferToQueryReq(toQueryBean);
    }
    /**
     * 地理位置上报
     *
     * @param userId
     * @param metaJson
     */
    public void asyncGeoLocationReportReq(String userId, String metaJson) {
        service.asyncGeoLocationReportReq(userId, metaJson);
    }

    public void asynGetUserSafePhone(String accountId){
        service.asynGetUserSafePhone(accountId);
    }
    public void sendResetPwdShortMsgReq(String phoneNumber, String clientMobileNumber){
        service.sendResetPwdShortMsgReq(phoneNumber,clientMobileNumber);
    }

    public void asynVaildateReq(String vaild ,String phoneNumber){
        service.asynVaildateReq(vaild,phoneNumber);
    }


    public void asynResetPwdReq(String accountId,String password){
        service.asynResetPwdReq(accountId,password);
    }

    public void asynStudyCenterUrlReq(String userId){
        service.asynStudyCenterUrlReq(userId);
    }

    /**
     * Passes the count and the conversation id list to the service unchanged.
     */
    public void asyncFetchMsgByIdReq(int fetchCount , List<String> conversationIds){
        service.asyncFetchMsgByIdReq(fetchCount,conversationIds);
    }


    public void asynGetRtcToken(){
        service.asynGetRtcToken();
    }

    public void asynRtcReqWithRoomId(String conversationId,String messageId,int requestRtc){
        service.asynRtcReqWithRoomId(conversationId,messageId,requestRtc);
    }

    public void asynRtcOverReq(String conversationId,String messageId,String callDuration,String callResult,int requestRtc){
        service.asynRtcOverReq(conversationId,messageId,callDuration,callResult,requestRtc);
    }
    public void syncGetOfflineFileCompleteReq(String fileId, String filePath, String picKey, String thumbPicKey, long size){
        service.syncGetOfflineFileCompleteReq(fileId, filePath, picKey, thumbPicKey, size);
    }

    /**
     * Set as the BizRxBus subscriber by onConfigSdkOptions; each notice it receives has its model
     * posted again on MTRxBus, linking the two buses.
     */
    public class MTBizNotice implements IBizNotice {
        @Override
        public void onBizNotice(BizMtNotice mtNotice) {
            MTRxBus.getDefault().post(mtNotice.getModel());
        }
    }


}
