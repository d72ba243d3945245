/*
 * Handles the MicKey relieve-lost reply by removing the pending "MicKeyRelieveLostReq" timeout
 * check, reading the status and the two lost counts, and posting a success or failure notice
 * according to the status. Exceptions are only printed.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.HashMap;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 微钥匙报失返回
 */
public class RspMickeyRelieveLostProcessor extends AbstractProcessor {

    @Override
    public void onMessage(TMProtocol msg) throws Throwable {
        try {
            // Removed before parsing, so a body that fails to parse still ends the timeout check
            // but posts nothing.
            AsynTimeoutChecker.getDefault().removeContent("MicKeyRelieveLostReq");
            Messages.MicKeyRelieveLostRsp rsp = Messages.MicKeyRelieveLostRsp.parseFrom(msg.getBody());
            printReceived(msg.getHead(), rsp);

            int status = rsp.getStatus().getNumber();
            int alreadyLostCount = rsp.getAlreadyLostCount();
            int availableLostCount = rsp.getAvailableLostCount();
            // Status 7 posts WHAT_MICKEY_RELIEVELOST_SUCCESS with a map of status,
            // alreadyLostCount and availableLostCount; status 8 posts WHAT_MICKEY_RELIEVELOST_FAIL
            // with no data; any other status posts nothing, and the counts are read but unused in
            // those cases.
            if (status == 7) {
                Map<String, Object> map = new HashMap<>();
                map.put("status", status);
                map.put("alreadyLostCount", alreadyLostCount);
                map.put("availableLostCount", availableLostCount);

                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_MICKEY_RELIEVELOST_SUCCESS, map)));
            } else if (status == 8) {
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_MICKEY_RELIEVELOST_FAIL)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
