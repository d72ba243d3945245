/*
 * Carries keyboard-input notices both ways. onMessage decodes an incoming KeyboardInputMessage and
 * posts its user id to BizRxBus as WHAT_KEYBOARD_INPUT_MESSAGE. doRequest builds a message
 * carrying the given uid and sends it asynchronously under the MESSAGE_KEYBOARDINPUT command.
 */
package com.zennoza.tm.tminner.android.processor.msg;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class KeyboardInputMessageProcessor extends AbstractMessageProcessor<String, Void> {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol tmProtocol) throws Throwable {
        try {
            Messages.KeyboardInputMessage kim = Messages.KeyboardInputMessage.parseFrom(tmProtocol.getBody());
            // Only the user id is taken from the incoming message. A parse failure is logged and
            // no notice is posted.
            String keyboardInputUid = kim.getUserId();
            BizRxBus.getDefault().post(
                    new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(keyboardInputUid, HandlerMsg.WHAT_KEYBOARD_INPUT_MESSAGE)));
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    @Override
    public Void doRequest(String uid) {
        Messages.KeyboardInputMessage.Builder builder = Messages.KeyboardInputMessage.newBuilder();
        builder.setUserId(uid);
        // The send is asynchronous and gives the caller no result, so doRequest always returns
        // null.
        this.asynSend(MTCmd.MESSAGE_KEYBOARDINPUT.getValue(), builder.build());
        return null;
    }

}
