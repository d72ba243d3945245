/*
 * Logs in with a user name and an RSA-encrypted password. doRequest hands the data to the
 * synchronized doLogin. While the link is down, doLogin retries every ten seconds; otherwise it
 * resets sync state, connects, registers the request under the checker key LoginReq and sends it.
 * onTimeout reports failure, clears that key and calls doLogin again, so a login repeats until a
 * reply arrives or a reconnect succeeds. The token login uses the same key, so only one of the two
 * can be pending at a time.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.req.LoginData;
import com.zennoza.tm.tminner.android.pojo.sdkbean.account.UserInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.CodeDefine;
import com.zennoza.tm.tminner.android.pojo.viewmodel.TMessageEvent;
import com.zennoza.tm.tminner.android.pojo.viewmodel.network.NetworkEvent;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.local.LocalAccountProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.RSAUtil;
import com.zennoza.tm.tminner.util.SDKContants;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.zennoza.tm.tminner.util.SensorsDataUtil;
import com.zennoza.tm.tminner.util.TimeHelperUtil;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Timer;
import java.util.TimerTask;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqLoginProcessor extends AbstractProcessor<LoginData, Void> {
    /**
     * This checker key is shared with ReqLoginWithTokenProcessor; a pending entry under it blocks
     * both kinds of login.
     */
    public static final String reqName = "LoginReq";
    private final L logger = new L(getClass().getSimpleName());
    private LoginData reqData;

    @Override
    public Void doRequest(LoginData reqData) {
        this.reqData = reqData;
        doLogin(reqData);
        return super.doRequest(reqData);
    }

    /**
     * Synchronized on the instance, because doRequest, the timeout retry and the timer thread all
     * call it. This stops two calls from passing the pending check before either one registers.
     */
    private synchronized void doLogin(LoginData paramter) {
        if (tcpService().isConnected()) {
            logger.info("ReqLoginProcessor-->login");
            AsynContent check = AsynTimeoutChecker.getDefault()
                .findContent(ReqLoginProcessor.reqName);
            // An entry under LoginReq means a password or token login is still waiting for a reply
            // or a timeout, so this call sends nothing.
            if (check != null) {
                logger.warn("one login asyn operation was in process !");
                return;
            }
            logger.info("ReqLoginProcessor-->loginsyncing" + MTCoreService.getService().getTcpService().syncing);
            // 如果syncing 为 true 则改为false 下面一行记录日志
            if (MTCoreService.getService().getTcpService().syncing) {
                MTCoreService.getService().getTcpService().syncing = false;
                logger.info("ReqLoginProcessor-->syncing" + MTCoreService.getService().getTcpService().syncing);
            }
            // 如果DoneSyncForReconnect 为 false 则改为true
            if (!MTCoreService.getService().isDoneSyncForReconnect()) {
                MTCoreService.getService().setDoneSyncForReconnect(true);
            }

            // An earlier successful reconnect ends the call here, after the sync flags were reset
            // but before the account check or connect.
            if (MTCoreService.isReconnectSuccess()) {
                logger.warn("RspLoginProcessor is success !");
                return;
            }

            LocalAccountProcessor localAccountProcessor =
                (LocalAccountProcessor) MTCmd.LOCAL_ACTIVATEACCOUNT.getProcessor();

            // The account check runs only when the processor exists and hasLocalInit is false. The
            // flag is then cleared either way, so a later login runs the check again.
            if (GeneralUtils.isNotNull(localAccountProcessor) && !SDKContants.hasLocalInit) {
                logger.info("createFragment LocalAccountProcessor !");
                localAccountProcessor.checkChangeAccount(paramter.getUserName(),
                    paramter.getPasswd());
            }
            SDKContants.hasLocalInit = false;
            // Old request ids are cleared, the connection opened and sync state reset, all before
            // the request is built.
            SDKUtils.removeAllReqId();

            MTCoreService.getService().getTcpService().connect();

            MTCoreService.getService().getTcpService().resetSync();

            try {
                Messages.LoginReq.Builder loginReqReq = Messages.LoginReq.newBuilder();
                // The two branches differ only in the safety verify code: it is set when a short
                // message is present and left out otherwise.
                if (GeneralUtils.isNullOrEmpty(paramter.getShortMsg())) {
                    loginReqReq.setEquipment(Messages.Equipment.MOBILE_ANDROID)
                        .setEquipmentInfo(paramter.getEquipmentInfo())
                        .setUserName(paramter.getUserName())
                        .setUserPassword(RSAUtil.encrypt(paramter.getPasswd(),RSAUtil.PublicKey_RSA))
                        .setRole(Messages.Role.valueOf(paramter.getRole()))
                        .setLocale(paramter.getLocale())
                        .setDeviceToken(paramter.getDeviceToken())
                        .setIdentityCode(paramter.getIdentityCode())
                        .setNeedIdentify(paramter.isNeedIdentify());
                }else {
                    loginReqReq.setEquipment(Messages.Equipment.MOBILE_ANDROID)
                        .setEquipmentInfo(paramter.getEquipmentInfo())
                        .setUserName(paramter.getUserName())
                        .setUserPassword(RSAUtil.encrypt(paramter.getPasswd(),RSAUtil.PublicKey_RSA))
                        .setRole(Messages.Role.valueOf(paramter.getRole()))
                        .setLocale(paramter.getLocale())
                        .setSafetyVerifyCode(paramter.getShortMsg())
                        .setDeviceToken(paramter.getDeviceToken())
                        .setIdentityCode(paramter.getIdentityCode())
                        .setNeedIdentify(paramter.isNeedIdentify());
                }
                // Checked a second time just before registering and sending; a success at this
                // point skips both, so no timeout entry is left behind.
                if (MTCoreService.isReconnectSuccess()) {
                    logger.warn("RspLoginProcessor is success !");
                    return;
                }

                String reqName = MTCmd.REQ_LOGIN.getValue();

                // The login time is written onto the caller's LoginData, the same object stored in
                // the timeout entry and later passed to onTimeout.
                paramter.setLoginTime(NTPTime.now());

                // Registered under the class key "LoginReq", not the command value. That key is
                // what the pending check above looks up, and what RspLoginProcessor reads the
                // user name and password from: it is registered before the send, as
                // TcpService.send does, so that a quick reply finds it.
                AsynContent<LoginData> asynContent = new AsynContent<LoginData>(reqName,
                    30,
                    15,
                    1,
                    paramter);
                AsynTimeoutChecker.getDefault().addAsynContent(ReqLoginProcessor.reqName, asynContent);
                asynSend(reqName, loginReqReq.build());

                logger.info("setInLogining true");

                // Status 0 and the password-login flag are set only after the send, so they stay
                // untouched when an exception ends the request earlier.
                MTDtManager.getDefault().setLoginStatus(0);
                MTDtManager.getDefault().setLoginWithToken(false);

                BizRxBus.getDefault().post(new NetworkEvent(
                    NetworkEvent.EVENTTYPE.CONNECT_START));
                /* 发送功能点的耗时start */
                SensorsDataUtil.loginToOnlineConsumeTime_start = TimeHelperUtil.getCurMillis();
                logger.info(
                    "sendSensorsData loginToOnlineConsumeTime_start:"
                        + SensorsDataUtil.loginToOnlineConsumeTime_start);
                // Both sensor start times are taken just after the send.
                SensorsDataUtil.loginToFetchUnreadMsgTime_start = TimeHelperUtil.getCurMillis();
                logger.info(
                    "sendSensorsData loginToFetchUnreadMsgTime_start:"
                        + SensorsDataUtil.loginToFetchUnreadMsgTime_start);
                /* 发送功能点的耗时end */
            } catch (Exception e) {
                e.printStackTrace();
                // If building the request fails before registration, no LoginReq entry exists and
                // the failure is reported here. If the entry was already added, the timeout path
                // reports it instead.
                if (AsynTimeoutChecker.getDefault().findContent(ReqLoginProcessor.reqName) == null) {
                    UserInfoModel userInfo = new UserInfoModel();
                    userInfo.setCode(CodeDefine.LOGIN_ERROR_CODE_TIMEOUT.getCode());
                    userInfo.setCodeInfo("Login Failed");
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.RSP_LOGIN_FAIL, userInfo));
                }
            }
        } else {
            // While the link is down nothing is sent. delayNextLogin schedules another doLogin,
            // which comes back to this branch every ten seconds until the link is connected.
            delayNextLogin(paramter);
        }


    }

    @Override
    public void onTimeout(final LoginData reqData) {
        // The timeout is reported three ways: a login-fail notice, a connect-start network event,
        // and an app-login-timeout message carrying the same user info.
        super.onTimeout(reqData);
        logger.info("timeout reqLogin");
        UserInfoModel userInfo = new UserInfoModel();
        userInfo.setCode(CodeDefine.LOGIN_ERROR_CODE_TIMEOUT.getCode());
        userInfo.setCodeInfo("Login Timeout");
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.RSP_LOGIN_FAIL, userInfo));
        BizRxBus.getDefault().post(new NetworkEvent(
            NetworkEvent.EVENTTYPE.CONNECT_START));
        BizRxBus.getDefault().post(
            new BizMtNotice(MTBIZTYPE.UNKNOWN, new TMessageEvent(
                HandlerMsg.WHAT_APP_LOGIN_TIME_OUT,
                userInfo)));
        // 超时，再进行一次login，避开asyn中多次的检测调用
        AsynTimeoutChecker.getDefault().removeContent(ReqLoginProcessor.reqName);
        logger.info("reqLogin again");
        // Without the removal above, this retry would stop at the pending check; so each timeout
        // starts exactly one more login.
        doLogin(reqData);
    }

    @Override
    public boolean onReceipt(TMProtocol protocol) {
        return super.onReceipt(protocol);
    }


    public void delayNextLogin(final LoginData paramter) {
        // Updates the stored request-login count on each delayed attempt.
        MTDtManager.getDefault().updateReqLoginCount();
        // Each call uses a new single-use Timer: it runs doLogin once after 10000 ms and is
        // cancelled inside its own task, which ends the timer's thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                logger.info("connect log delayNextLogin");
                logger.info("timeout reqLogin 2"
                    + paramter.getUserName());
                doLogin(paramter);
                timer.cancel();

            }
        }, 10000);
    }
}
