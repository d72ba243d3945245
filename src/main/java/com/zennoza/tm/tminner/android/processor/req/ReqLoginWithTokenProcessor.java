/*
 * Logs in with a token instead of a password. doLogin has no link check: it resets the sync flags,
 * clears request ids and connects. Then, unless a reconnect already succeeded, it registers the
 * request under the shared LoginReq key and sends it. On timeout it posts failure notices but,
 * unlike the password login, does not retry.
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
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqLoginWithTokenProcessor extends AbstractProcessor<LoginData, Void> {
    /**
     * This is the same key as ReqLoginProcessor.reqName, so a pending password login makes this
     * call return, and the other way round.
     */
    public static final String reqName = "LoginReq";
    private final static L logger = new L(ReqLoginWithTokenProcessor.class.getSimpleName());
    private LoginData reqData;

    @Override
    public Void doRequest(LoginData reqData) {
        this.reqData = reqData;
        doLogin(reqData);
        return super.doRequest(reqData);
    }


    /**
     * Synchronized so that two calls cannot both pass the pending check before either one
     * registers its entry.
     */
    private synchronized void doLogin(LoginData paramter) {

        // This check runs before any state change, so a rejected call leaves the sync flags,
        // request ids and connection untouched.
        AsynContent check = AsynTimeoutChecker.getDefault().findContent(ReqLoginWithTokenProcessor.reqName);
        if (check != null) {
            logger.warn("one login with token asyn operation was in process !");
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

        // Request ids are cleared and the connection opened even when the reconnect check below
        // then ends the call without sending.
        SDKUtils.removeAllReqId();

        MTCoreService.getService().getTcpService().connect();
        MTCoreService.getService().getTcpService().resetSync();

        Messages.LoginReq.Builder loginReqReq = Messages.LoginReq.newBuilder();
        // Only the safety verify code differs between the branches, and the token takes the place
        // of the user name and password.
        if (GeneralUtils.isNullOrEmpty(paramter.getShortMsg())) {
            loginReqReq.setEquipment(Messages.Equipment.MOBILE_ANDROID)
                .setEquipmentInfo(paramter.getEquipmentInfo())
                .setToken(paramter.getToken())
                .setRole(Messages.Role.valueOf(paramter.getRole()))
                .setLocale(paramter.getLocale())
                .setDeviceToken(paramter.getDeviceToken())
                .setIdentityCode(paramter.getIdentityCode())
                .setNeedIdentify(paramter.isNeedIdentify());
        }else {
            loginReqReq.setEquipment(Messages.Equipment.MOBILE_ANDROID)
                .setEquipmentInfo(paramter.getEquipmentInfo())
                .setToken(paramter.getToken())
                .setRole(Messages.Role.valueOf(paramter.getRole()))
                .setLocale(paramter.getLocale())
                .setSafetyVerifyCode(paramter.getShortMsg())
                .setDeviceToken(paramter.getDeviceToken())
                .setIdentityCode(paramter.getIdentityCode())
                .setNeedIdentify(paramter.isNeedIdentify());
        }
        // This is reached after connect and reset, so returning here keeps the new connection but
        // registers and sends nothing.
        if (MTCoreService.isReconnectSuccess()) {
            logger.warn("RspLoginProcessor is success !");
            return;
        }



        String reqName = MTCmd.REQ_LOGIN_WITH_TOKEN.getValue();

        // The login time is stored on the LoginData that also becomes the timeout entry's payload.
        paramter.setLoginTime(NTPTime.now());

        // Registered under the shared "LoginReq" key that the pending check above looks up,
        // before the send, so that a quick reply finds it.
        AsynContent<LoginData> asynContent = new AsynContent<LoginData>(reqName, 30, 30,
            1,
            paramter);
        AsynTimeoutChecker.getDefault().addAsynContent(ReqLoginWithTokenProcessor.reqName, asynContent);
        asynSend(reqName, loginReqReq.build());

        logger.info("setInLogining true");

        // Status 0 and the token flag are set right after sending; the password login sets the
        // same status with the flag false.
        MTDtManager.getDefault().setLoginStatus(0);

        MTDtManager.getDefault().setLoginWithToken(true);

        // Unlike the password login, no sensor timing starts here.
        BizRxBus.getDefault().post(new NetworkEvent(NetworkEvent.EVENTTYPE.CONNECT_START));
    }

    @Override
    public void onTimeout(final LoginData reqData) {
        // Posts a login-fail notice and an app-login-timeout message, but sends no connect-start
        // event and makes no retry.
        super.onTimeout(reqData);
        logger.error("timeout reqLogin");
        UserInfoModel userInfo = new UserInfoModel();
        userInfo.setCode(CodeDefine.LOGIN_ERROR_CODE_TIMEOUT.getCode());
        userInfo.setCodeInfo("Login Timeout");
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.RSP_LOGIN_FAIL, userInfo));
        BizRxBus.getDefault().post(
            new BizMtNotice(MTBIZTYPE.UNKNOWN, new TMessageEvent(HandlerMsg.WHAT_APP_LOGIN_TIME_OUT,
                userInfo)));

    }

    @Override
    public boolean onReceipt(TMProtocol protocol) {
        return super.onReceipt(protocol);
    }


}
