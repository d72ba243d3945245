/*
 * Forwards a mic key status notice to the UI. The status number goes into a map, along with the
 * token and activation code when they are non-empty, and the map is posted as a mickey event. A
 * second, map-less callback event follows, and its type depends on whether a login is in progress.
 * Errors are caught and only their message is logged.
 */
package com.zennoza.tm.tminner.android.processor.nty;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.HashMap;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class NtyMicKeyStatusProcessor extends AbstractMessageProcessor {

    private final L logger = new L(this.getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        try {
            //解析nty
            Messages.MicKeyStatusNty nty = Messages.MicKeyStatusNty.parseFrom(message.getBody());
            printReceived(message.getHead(), nty);

            int status = nty.getStatus().getNumber();

            // Absent values leave their key out rather than set it empty, so receivers must check
            // whether micKeyToken and activationCode are present. Status is always put. For
            // example, a notice with a token and a blank activation code yields only micKeyToken
            // and status.
            Map<String, Object> map = new HashMap<>();

            if (GeneralUtils.isNotNullOrEmpty(nty.getToken())) {
                map.put("micKeyToken", nty.getToken());
            }
            if (GeneralUtils.isNotNullOrEmpty(nty.getActivationCode())) {
                map.put("activationCode", nty.getActivationCode());
            }

            map.put("status", status);

            MessageModel messageModel = new MessageModel(HandlerMsg.WHAT_MICKEY_NTY, map);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, messageModel));

            /**
             * 根据是否正在登录发送不同的通知
             */
            if(!MTDtManager.getDefault().isInLogining()) {
                MessageModel mmodel = new MessageModel(HandlerMsg.WHAT_MICKEY_NTY_CALLBACK);
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, mmodel));
            } else {
                MessageModel mmodel = new MessageModel(HandlerMsg.WHAT_MICKEY_NTY_CALLBACK_LOGIN);
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, mmodel));
            }

        } catch (Exception e) {
            e.printStackTrace();
            logger.e(e.getMessage());
        }
    }
}
