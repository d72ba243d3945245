/*
 * Sends a verification code for a user over the long connection and posts a failure notice on the
 * business bus in three cases: the link is down, building or sending throws, or the registered
 * timeout expires.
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

import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 向长连接server发送 验证信息数据
 */

public class ReqValidateShortMsgProcessor extends AbstractProcessor<Map<String, Object>,Void> {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(Map<String, Object> pa) {
        if(tcpService().isConnected()){
            try {
                Messages.ValidateReq.Builder b = Messages.ValidateReq.newBuilder();
                // Both map values are cast to String, so a non-string value throws
                // ClassCastException, and a missing key gives null, which the protobuf setter
                // rejects by throwing. Either way the catch posts the failure notice.
                String code = (String) pa.get("verifyCode");
                String userId = (String) pa.get("userId") ;
                b.setVerifyCode(code);
                b.setUserId(userId);

                String cmdName = MTCmd.REQ_SEND_VALIDATE_SHORT_MSG.getValue();
                asynSend(cmdName,b.build());

                // Tracked under the key ValidateReq after the send, so a reply that never arrives
                // ends in onTimeout with the same map.
                AsynContent asynContent = new AsynContent(cmdName, 30 , 10 , 1, pa);
                AsynTimeoutChecker.getDefault().addAsynContent("ValidateReq", asynContent);

            } catch (Exception e) {
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_VALIDATE_SHORT_MSG_FAIL)));
                e.printStackTrace();
                logger.error(e);
            }
        }else{
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_VALIDATE_SHORT_MSG_FAIL)));
        }

        return super.doRequest(pa);
    }

    @Override
    public void onTimeout(Map<String, Object> pa) {
        super.onTimeout(pa);
        // Same failure notice as the send path, so callers see one outcome whether the request
        // timed out or never left.
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_VALIDATE_SHORT_MSG_FAIL)));
    }
}
