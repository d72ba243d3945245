/*
 * Asks the server to enable the mic key for an account, reading userName and
 * deviceInvalidConfirmed from an object map. When the link is up and reconnected it sends
 * EnableMicKeyReq and watches it with the whole map as payload; offline it posts
 * WHAT_MICKEY_TOKEN_TIME_NETWORK. The catch posts that same notice, so a malformed map looks to
 * listeners like a network failure, while an expired watch posts WHAT_MICKEY_TOKEN_TIME instead.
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
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqEnableMicKeyProcessor extends AbstractProcessor<Map<String,Object>, Void> {

    private final L logger = new L(this.getClass().getSimpleName());

    @Override
    public Void doRequest(Map<String,Object> obj) {

        try {

            if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
            	
                // A value that is not a String throws ClassCastException; a null name passes the
                // cast but makes the builder setter throw. Both land in the catch.
                String userName = (String) obj.get("userName");
                // A missing or null flag throws on unboxing. The catch below logs it and posts
                // 9132; no request is sent or timed.
                boolean deviceInvalidConfirmed = (Boolean) obj.get("deviceInvalidConfirmed");
            	
                Messages.EnableMicKeyReq.Builder builder = Messages.EnableMicKeyReq.newBuilder();
                builder.setUserName(userName);
                builder.setDeviceInvalidConfirmed(deviceInvalidConfirmed);

                String key = MTCmd.REQ_SEND_ENABLE_MICKEY.getValue();
                asynSend(key, builder.build());
                AsynContent<Map<String,Object>> asynContent = new AsynContent<Map<String,Object>>(key, 30, 30, 1, obj);
                // The map is handed to the watch as its payload under the name EnableMicKeyReq.
                AsynTimeoutChecker.getDefault().addAsynContent("EnableMicKeyReq", asynContent);

            } else {
                BizMtNotice<MessageModel> mtNotice = new BizMtNotice<MessageModel>(MTBIZTYPE.UNKNOWN, new MessageModel(
                        HandlerMsg.WHAT_MICKEY_TOKEN_TIME_NETWORK));
                BizRxBus.getDefault().post(mtNotice);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_MICKEY_TOKEN_TIME_NETWORK)));
        }
        return super.doRequest(obj);
    }

    @Override
    public void onTimeout(Map<String,Object> obj) {
        BizMtNotice<MessageModel> mtNotice = new BizMtNotice<MessageModel>(MTBIZTYPE.UNKNOWN, new MessageModel(
        		HandlerMsg.WHAT_MICKEY_TOKEN_TIME));
        // The notice is posted before the base timeout handling runs.
        BizRxBus.getDefault().post(mtNotice);
        super.onTimeout(obj);
    }

}
