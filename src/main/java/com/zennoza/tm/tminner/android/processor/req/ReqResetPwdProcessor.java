/*
 * Sends a password reset for a user id and registers a timeout entry for it. A failure notice is
 * posted when the socket is down, when building or sending throws, or when the checker later calls
 * onTimeout.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.util.AESUtils;

import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqResetPwdProcessor extends AbstractProcessor<Map<String,Object>,Void> {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(Map<String, Object> content) {


        // With no connection, nothing is sent and no timeout is registered. Only the failure
        // notice is posted, and super.doRequest still runs.
        if (tcpService().isConnected()) {
            try {
                Messages.ResetPasswordReq.Builder builder = Messages.ResetPasswordReq.newBuilder();
                // The map must hold String values under "password" and "userId". Any other type
                // fails the cast and lands in the catch block.
                String password = (String) content.get("password");
                String userId = (String) content.get("userId");

                builder.setPassword(encryptPwd(password));
                builder.setUserId(userId);
                builder.setVerifyCode("");
                builder.setEquipment(Messages.Equipment.MOBILE_ANDROID);
                String cmd = MTCmd.REQ_RESET_PWD.getValue();
                // The timeout entry is added only after asynSend returns. It is keyed by the
                // request message's class name, not by this processor's name.
                asynSend(cmd, builder.build());

                AsynContent asynContent = new AsynContent<>(cmd, 30, 10, 1, content);
                AsynTimeoutChecker.getDefault().addAsynContent(Messages.ResetPasswordReq.class.getSimpleName(), asynContent);
            } catch (Exception e) {
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_RESET_PWD_FAIL)));
                e.printStackTrace();
                logger.error(e);
            }


        }else {
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_RESET_PWD_FAIL)));
        }




        return super.doRequest(content);
    }


    @Override
    public void onTimeout(Map<String, Object> content) {
        // The superclass handling runs before the failure notice is posted.
        super.onTimeout(content);

        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_RESET_PWD_FAIL)));

    }

    /**
     * Returns the AES-encrypted password, or the input unchanged when it is null, when encryption
     * yields null, or when encryption throws. The encrypt call runs twice, once as the check and
     * once for the value kept.
     */
    public static String encryptPwd(String password) {
        try {
            if (password != null && AESUtils.encrypt(password, AESUtils.key_aes) != null){
                password = AESUtils.encrypt(password, AESUtils.key_aes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return password;
    }

}
