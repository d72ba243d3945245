/*
 * Asks the server for a user's friend rule when the TCP link and the reconnect are both up, and
 * otherwise posts the friend-info-rule timeout notice on the business bus. Exceptions while
 * building or sending are printed and logged rather than thrown, and the call always ends in the
 * base doRequest.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqGetFriendRuleProcessor extends AbstractProcessor<String,Void> {
    private final L logger = new L(ReqGetFriendRuleProcessor.class.getSimpleName());

    @Override
    public Void doRequest(String source) {
        // Unlike the employee-id request, nothing is registered with the timeout checker here.
        if (tcpService().isConnected()&& MTCoreService.isReconnectSuccess()) {
            try{
                Messages.GetFriendRuleReq.Builder builder = Messages.GetFriendRuleReq.newBuilder();
                    builder.setUserId(source);
                    asynSend(MTCmd.REQ_GETFriendRule.getValue(), builder.build());
            }catch(Exception e) {
                e.printStackTrace();
                logger.error(e);
            }
        } else {
            //连接断开等情况
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_GET_FRIENDINFO_RULE_FOR_MIC_TIMEOUT)));
        }

        return super.doRequest(source);
    }

    @Override
    public void onTimeout(String param) {
        // Only delegates to the base handling; no notice is posted on timeout.
        super.onTimeout(param);
    }
}
