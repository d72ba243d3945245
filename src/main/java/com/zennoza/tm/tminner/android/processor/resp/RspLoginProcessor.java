/*
 * Handles the login response for both token and password login. It pairs the reply with the
 * pending "LoginReq" entry in AsynTimeoutChecker and records the channel id, and on a non-zero
 * code it clears caches and posts failure notices. On success it may first load local data, then
 * stores the user id and server timestamp in the "loginuser" preferences, saves an Account built
 * from the response and the original request, updates the cached self info, resets four fetch
 * processors' timestamps, removes the timeout check and hands the post-login requests to
 * CmdWorker. Any exception takes the failure path in the catch block.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennoza.tm.tminner.SDKConfig;
import com.zennoza.tm.tminner.android.pojo.req.LoginData;
import com.zennoza.tm.tminner.android.pojo.sdkbean.account.UserInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.CodeDefine;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.TMessageEvent;
import com.zennoza.tm.tminner.android.pojo.viewmodel.network.NetworkEvent;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.req.ReqFetchMessageProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqFetchMyDeviceMessageProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqFetchOfficialMessageProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqFetchScheduleTipProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.AccountUtlis;
import com.zennoza.tm.tminner.util.SDKContants;
import com.zennoza.tm.tminner.util.SensorsDataUtil;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Account;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * <p>
 * 登录相应处理（其中包括token登陆，和账号密码登录）
 */
public class RspLoginProcessor extends AbstractProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol msg) throws Throwable {
        // Looked up first so the request parameters can fill the Account later; when no pending
        // LoginReq is found it is null, and role, login time, password and user name are then left
        // unset.
        AsynContent content = AsynTimeoutChecker.getDefault().findContent("LoginReq");
        try {
            // The channel id is set before the body is parsed, so it is applied even when parsing
            // fails and the catch path runs.
            MTCoreService.getService().getTcpService().setChannel(msg.getHead().getChannelId());

            Messages.LoginRsp loginRsp = Messages.LoginRsp.parseFrom(msg.getBody());
            printReceived(msg.getHead(), loginRsp);
            // Zero is the only success code; any other value removes the pending check, clears all
            // caches and posts both RSP_LOGIN_FAIL and a WHAT_APP_LOGIN_STATUS_FAIL event carrying
            // the code, message and mobile phone, then returns before any preference or account is
            // written.
            if (loginRsp.getCode() != 0) {
                AsynTimeoutChecker.getDefault().removeContent("LoginReq");
                logger.error("登录失败了 code=" + loginRsp.getCode() + " message :" + loginRsp.getMessage());

                //清空所有缓存
                MTCoreData.getDefault().resetAllCache();
                UserInfoModel userInfoModel = new UserInfoModel();
                userInfoModel.setCode(loginRsp.getCode());
                userInfoModel.setCodeInfo(loginRsp.getMessage());
                userInfoModel.setMobilePhone(loginRsp.getMobilePhone());

                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.RSP_LOGIN_FAIL, userInfoModel));
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new TMessageEvent(
                        HandlerMsg.WHAT_APP_LOGIN_STATUS_FAIL, userInfoModel)));
                return;
            }

            // An empty stored "userid" means these preferences hold no user id yet; only then is
            // the local Account read so cached data can be loaded before the preferences are
            // written below.
            if (GeneralUtils.isNullOrEmpty(MTSDKCore.getDefault().getAppContext().getSharedPreferences("loginuser", Context.MODE_PRIVATE).
                    getString("userid", ""))) {

                // Looks up the account by the id from the response; if none is stored, only a log
                // line is written and no local load happens.
                Account account = accountDb().getAccount(loginRsp.getUserId());
                if (GeneralUtils.isNotNull(account)) {
                    logger.info("RspLoginProcessor account1 not null");

                    MTCoreData.getDefault().updateUserAccount(account);
                    // The local loads run only while SDKContants.hasGetLastMessage is false, and
                    // each of the five LOCAL_ commands receives the user id from the response.
                    if (!SDKContants.hasGetLastMessage) {
                        logger.info("RspLoginProcessor hasGetLastMessage  true");

                        MTCmd.sendProcessor(MTCmd.LOCAL_LOADFRIENDGROUPS).getProcessor().doRequest(loginRsp.getUserId());
                        MTCmd.sendProcessor(MTCmd.LOCAL_GROUPSINFO).getProcessor().doRequest(loginRsp.getUserId());
                        MTCmd.sendProcessor(MTCmd.LOCAL_CONVERSATION).getProcessor().doRequest(loginRsp.getUserId());
                        MTCmd.sendProcessor(MTCmd.LOCAL_PENDING_CONVERSATION).getProcessor().doRequest(loginRsp.getUserId());
                        MTCmd.sendProcessor(MTCmd.LOCAL_OFFICIALACCOUNTS).getProcessor().doRequest(loginRsp.getUserId());
                    }
                } else {
                    logger.info("RspLoginProcessor account1 is null");
                }
            }

            //登陆信息存取
            SharedPreferences prefs = MTSDKCore.getDefault().getAppContext().getSharedPreferences("loginuser", Context.MODE_PRIVATE);
            // Written after the empty-userid check above, so that check sees the value stored
            // before this response.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("beforeTime", loginRsp.getTimestamp());
            editor.putString("userid", loginRsp.getUserId());
            // commit writes synchronously, so both values are stored before the account is built.
            editor.commit();

            // Both branches build a fresh Account from the response, save it through addOrUpdate
            // and put it in the cached self info, creating that model if MTCoreData holds none.
            // The token branch copies only role and login time from the request; the password
            // branch also stores the encrypted password and the lower-cased user name.
            if (MTDtManager.getDefault().isLoginWithToken()) {
                UserInfoModel userInfoModel = MTCoreData.getDefault().getSelfInfo();
                if (GeneralUtils.isNull(userInfoModel)) {
                    userInfoModel = new UserInfoModel();
                }
                Account account = new Account();
                account.setUserId(loginRsp.getUserId());
                account.setLastToken(loginRsp.getToken());
                account.setTmNum(loginRsp.getTmNum());
                account.setTimestamp(loginRsp.getTimestamp());
                userInfoModel.setPlantData(loginRsp.getPlantData());
                if (content != null) {
                    LoginData loginReq = (LoginData) content.parameter;
                    // The request's role name goes through Messages.Role to its number, which is
                    // stored as a Long.
                    account.setRole(Long.valueOf(Messages.Role.valueOf(loginReq.getRole()).getNumber()));
                    account.setLastLoginTime(loginReq.getLoginTime());
                }
                account.setLastAction(0l);
                account.setChannelId(msg.getHead().getChannelId());
                account.setDomain(msg.getHead().getDomainName());
                // The Account returned by addOrUpdate replaces the local one, so the self info
                // holds whatever the account service hands back.
                account = DBHelper.getDefault().getAccountService().addOrUpdate(account);
                userInfoModel.setAccount(account);
                userInfoModel.setCode(loginRsp.getCode());
                userInfoModel.setMobilePhone(loginRsp.getMobilePhone());
                MTCoreData.getDefault().setSelfInfo(userInfoModel);
                ((RspUserInfoProcessor) MTCmd.RSP_USERINFO.getProcessor()).infoRspLoginComplted();
            } else {
                UserInfoModel userInfoModel = MTCoreData.getDefault().getSelfInfo();
                if (GeneralUtils.isNull(userInfoModel)) {
                    userInfoModel = new UserInfoModel();
                }
                Account account = new Account();
                account.setUserId(loginRsp.getUserId());
                account.setLastToken(loginRsp.getToken());
                account.setTmNum(loginRsp.getTmNum());
                account.setTimestamp(loginRsp.getTimestamp());
                userInfoModel.setPlantData(loginRsp.getPlantData());
                if (content != null) {
                    LoginData loginReq = (LoginData) content.parameter;
                    // The password is stored in the form AccountUtlis.encryptPwd returns, and the
                    // user name is lower-cased so names that differ only in case give the same
                    // stored value.
                    account.setPassword(AccountUtlis.encryptPwd(loginReq.getPasswd()));
                    account.setUserName(loginReq.getUserName().toLowerCase());
                    account.setRole(Long.valueOf(Messages.Role.valueOf(loginReq.getRole()).getNumber()));
                    account.setLastLoginTime(loginReq.getLoginTime());
                }
                account.setLastAction(0l);
                account.setChannelId(msg.getHead().getChannelId());
                account.setDomain(msg.getHead().getDomainName());
                account = DBHelper.getDefault().getAccountService().addOrUpdate(account);
                userInfoModel.setAccount(account);
                userInfoModel.setCode(loginRsp.getCode());
                userInfoModel.setMobilePhone(loginRsp.getMobilePhone());
                MTCoreData.getDefault().setSelfInfo(userInfoModel);
                ((RspUserInfoProcessor) MTCmd.RSP_USERINFO.getProcessor()).infoRspLoginComplted();
            }

            //重置获取信息的缓存记录
            ((ReqFetchMessageProcessor) MTCmd.REQ_FETCHMESSAGES.getProcessor()).resetFetchTimestamp();
            ((ReqFetchMyDeviceMessageProcessor) MTCmd.REQ_FETCH_DEVICE_MESSAGES.getProcessor()).resetFetchTimestamp();
            ((ReqFetchOfficialMessageProcessor) MTCmd.REQ_FETCH_OFFICIAL_ACCOUNT.getProcessor()).resetOfficialFetchTimestamp();
            ((ReqFetchScheduleTipProcessor) MTCmd.REQ_FETCH_MESSAGE_SCHEDULE_TIP.getProcessor()).resetScheduleFetchTimestamp();

            //移除登陆校验
            AsynTimeoutChecker.getDefault().removeContent("LoginReq");
            // The reconnect-success and kick-out flags are reset before the post-login requests
            // are handed to CmdWorker.
            MTCoreService.setIsReconnectSuccess(true);
            MTCoreService.getService().setKickOut(false);
            finishLoginProcess(loginRsp.getUserId());
            logger.info("setFetchFirstEnd 1" + MTDtManager.getDefault().isFetchFirstEnd());
            // The fetch-first-end flag is set to false on every successful login; the two log
            // lines record its value before and after.
            MTDtManager.getDefault().setFetchFirstEnd(false);
            logger.info("setFetchFirstEnd 2" + MTDtManager.getDefault().isFetchFirstEnd());

            // Once account and fetch state are in place, a WHAT_TCP_CONNECT_FOR_MIC notice is
            // posted and the recent-contacts and local-init flags are cleared.
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_TCP_CONNECT_FOR_MIC)));
            SDKContants.hasDealWithRecentContacts = false;
            SDKContants.hasLocalInit = false;
            SensorsDataUtil.connectEfficiency();
        } catch (Exception e) {
            // Any exception here skips the remaining steps. On that path the LoginReq check is
            // removed, caches are cleared and RSP_LOGIN_FAIL is posted.
            logger.info(e.getMessage());
            AsynTimeoutChecker.getDefault().removeContent("LoginReq");
            MTCoreData.getDefault().resetAllCache();
            UserInfoModel failModel = new UserInfoModel();
            // Every exception is reported with the LOGIN_ERROR_CODE_TIMEOUT code and the exception
            // message, whatever its cause.
            failModel.setCode(CodeDefine.LOGIN_ERROR_CODE_TIMEOUT.getCode());
            failModel.setCodeInfo(e.getMessage());
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.RSP_LOGIN_FAIL, failModel));
        }
    }

    /**
     * 登陆成功发起的网络请求
     *
     * @param userId 用户id
     */
    private void finishLoginProcess(final String userId) {
        // All requests below run inside one Runnable given to CmdWorker, after a
        // CONNECT_FETCH_BEGIN network event is posted. The SDK config picks the request set:
        // external builds, and internal builds without the group module, request last chat time
        // and friends only; internal builds with the group module also request groups, official
        // accounts, user settings, status, system notices, the top list and pending conversations.
        // Each path then marks other accounts and deletes other users' person-message records.
        CmdWorker.runnable(new Runnable() {
            @Override
            public void run() {
                logger.info("收到登录成功响应");
                logger.info("RxBusManager  RspLoginProcessor 2");
                BizRxBus.getDefault().post(new NetworkEvent(NetworkEvent.EVENTTYPE.CONNECT_FETCH_BEGIN));

                try {
                    SDKConfig sdkConfig = MTDtManager.getDefault().getSdkConfig();
                    //如果是内部版本,就启动所有网络请求
                    if (sdkConfig.isInternalVersion) {
                        if (!sdkConfig.isStartGroupModule) {
                            MTCmd.sendProcessor(MTCmd.REQ_GETLASTCHATTIME).getProcessor().doRequest(userId);
                            MTCmd.sendProcessor(MTCmd.REQ_FRIENDS).getProcessor().doRequest(userId);
                            //针对离线登录帐号，每次在线登录新帐号时，删除非在线登录帐号
                            //设置其他帐号不再处于已登录状态
                            DBHelper.getDefault().getAccountService().updaterOtherAccount(userId);
                            DBHelper.getDefault().getLastPersonMessageService().deleteOtherUserPersonMsg(userId);
                        } else {
                            MTCmd.sendProcessor(MTCmd.REQ_GETLASTCHATTIME).getProcessor().doRequest(userId);
                            if (sdkConfig.isStartOfficialModule) {
                                // These calls take the id from getUserId(), not from the userId
                                // argument.
                                MTCmd.sendProcessor(MTCmd.REQ_GET_OFFICIAL_LASTCHATTIME).getProcessor().doRequest(getUserId());
                            }
                            MTCmd.sendProcessor(MTCmd.REQ_FRIENDS).getProcessor().doRequest(userId);
                            MTCmd.sendProcessor(MTCmd.REQ_Groups).getProcessor().doRequest(null);

                            SharedPreferences prefs = MTSDKCore.getDefault().getAppContext().getSharedPreferences("loginuser", Context.MODE_PRIVATE);
                            // The key is the user id followed by "isGetRspGroups", and a missing
                            // key reads as false; when true recent contacts are requested,
                            // otherwise friend groups are fetched.
                            if (prefs.getBoolean(getUserId() + "isGetRspGroups", false)) {
                                MTCmd.sendProcessor(MTCmd.REQ_RecentContacts).getProcessor().doRequest(getUserId());
                            } else {
                                MTCmd.sendProcessor(MTCmd.REQ_GETFRIENDGROUPS).getProcessor().doRequest(userId);
                            }
                            MTCmd.sendProcessor(MTCmd.REQ_OFFICIAL_ACCOUNTS).getProcessor().doRequest(null);
                            MTCmd.sendProcessor(MTCmd.REQ_USERSETTING).getProcessor().doRequest(userId);
                            // Status is set to ONLINE, and the system-notice request starts from
                            // 0.
                            MTCmd.sendProcessor(MTCmd.REQ_UPDATEUSERSTATUS).getProcessor().doRequest(Messages.Status.ONLINE);
                            MTCmd.sendProcessor(MTCmd.REQ_GET_SYS_NTY).getProcessor().doRequest(0l);
                            MTCmd.sendProcessor(MTCmd.REQ_TOP_LIST).getProcessor().doRequest(userId);
                            MTCmd.sendProcessor(MTCmd.REQ_PENDING_CONVERSATION_LIST).getProcessor().doRequest(userId);
                            //针对离线登录帐号，每次在线登录新帐号时，删除非在线登录帐号
                            //设置其他帐号不再处于已登录状态
                            DBHelper.getDefault().getAccountService().updaterOtherAccount(userId);
                            DBHelper.getDefault().getLastPersonMessageService().deleteOtherUserPersonMsg(userId);
                            // Only this path also deletes other users' group-message records.
                            DBHelper.getDefault().getLastGroupMessageService().deleteOtherUserGroupMsg(userId);
                        }
                    } else {//外部版本启动获取好友以及通讯录
                        MTCmd.sendProcessor(MTCmd.REQ_GETLASTCHATTIME).getProcessor().doRequest(userId);
                        MTCmd.sendProcessor(MTCmd.REQ_FRIENDS).getProcessor().doRequest(userId);
                        //针对离线登录帐号，每次在线登录新帐号时，删除非在线登录帐号
                        //设置其他帐号不再处于已登录状态
                        DBHelper.getDefault().getAccountService().updaterOtherAccount(userId);
                        DBHelper.getDefault().getLastPersonMessageService().deleteOtherUserPersonMsg(userId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
