/*
 * Decodes an active-status change notice from the packet body and republishes its active flag on
 * the shared business event bus. Nothing is stored; the flag is handed to subscribers inside a
 * MessageModel tagged with the prompt-change message code.
 */
package com.zennoza.tm.tminner.android.processor.nty;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * Comment: 活跃状态变更通知
 */
public class NtyActiveStatusChangeProcessor extends AbstractProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol tmProtocol) throws Throwable {
        final Messages.ActiveStatusChangeNty activeStatusChangeNty = Messages.ActiveStatusChangeNty.parseFrom(tmProtocol.getBody());
        // The boolean from the notice is the model's payload and WHAT_PROMOT_CHANGE is its message
        // code, while the business type stays UNKNOWN. Parse errors are not caught here and
        // propagate to the caller of onMessage.
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(activeStatusChangeNty.getIsActive(), HandlerMsg.WHAT_PROMOT_CHANGE)));
    }
}
