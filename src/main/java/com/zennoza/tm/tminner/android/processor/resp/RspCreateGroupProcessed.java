/*
 * Parses a create-group reply and stores the client sequence ID from its header in shared
 * preferences under "creategroupid", whatever result code the reply carries.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class RspCreateGroupProcessed extends AbstractMessageProcessor {
    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        super.onMessage(message);
        // There is no try block, so a body that fails to parse propagates and nothing is stored.
        Messages.CreateGroupRsp rsp = Messages.CreateGroupRsp.parseFrom(message
                .getBody());
        Messages.GroupOptionCode code = rsp.getCode();
        if (code.equals(Messages.GroupOptionCode.SUCCESS)) {
            // nothing extra is done on success
        }

        SharepreferenceUtil.putInt(MTSDKCore.getDefault().getAppContext(), "creategroupid", message.getHead().getCliSeqId());

    }
}
