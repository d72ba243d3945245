/*
 * Changes a user's head pendant: the map's "uid" and "type" fill an update request sent over the
 * TCP link. A timeout entry keyed "ChangeHeadPandentReq" and holding the whole map is then
 * registered with AsynTimeoutChecker. A down link and a timeout reported through onTimeout post
 * the same WHAT_CHANGE_HEADER_PANDENT_FAIL notice. That notice carries no user id, so a listener
 * cannot tell the two cases apart.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqChangeHeadPandentProcessor extends AbstractMessageProcessor<Map<String, Object>, Void> {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(Map<String, Object> param) {
        if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
            String uid = (String) param.get("uid");
            // The map is read only when connected; the cast unboxes an Integer, so a missing
            // "type" throws here.
            int userIdentityType = (int) param.get("type");
            Messages.UpdatePendantReq.Builder builder = Messages.UpdatePendantReq.newBuilder();
            // Protobuf's valueOf returns null for a number with no matching pendant type, and the
            // builder then throws on the null. With no try block, that exception reaches the
            // caller and no timeout entry is registered.
            builder.setPendantType(Messages.PendantType.valueOf(userIdentityType));
            builder.setUserid(uid);
            String tag = MTCmd.REQ_CHANGE_HEAD_PENDANT.getValue();
            asynSend(tag, builder.build());
            AsynContent<Map<String, Object>> asynContent = new AsynContent<>(tag, 30, 30, 1, param);
            AsynTimeoutChecker.getDefault().addAsynContent("ChangeHeadPandentReq", asynContent);
        } else {
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_CHANGE_HEADER_PANDENT_FAIL)));
        }
        return super.doRequest(param);
    }

    @Override
    public void onTimeout(Map<String, Object> param) {
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_CHANGE_HEADER_PANDENT_FAIL)));
        super.onTimeout(param);
    }
}
