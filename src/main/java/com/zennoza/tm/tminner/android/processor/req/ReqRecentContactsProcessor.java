/*
 * Sends a recent-contacts request asking for every contact from timestamp 0, limited to the
 * contact types whose modules are enabled in the SDK config, and passes the caller's target user
 * id along in the async context.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.SDKConfig;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class ReqRecentContactsProcessor extends AbstractProcessor<String,Void>{

    @Override
    public Void doRequest(String targetUserId) {
        sendRequest(targetUserId);
        return null;
    }

    private void sendRequest(String targetUserId){
        Messages.RecentContactsReq.Builder builder = Messages.RecentContactsReq.newBuilder();
        // The timestamp is fixed at 0 rather than a stored value, so each call asks for the full
        // list.
        builder.setTimestamp(0);

        SDKConfig sdkConfig = MTDtManager.getDefault().getSdkConfig();
        // contact type bit mask built from the enabled modules
        int types;
        // Types are ORed together as bits: group module off with the device module on gives 1 | 8
        // = 9, and all three modules on gives 3 | 4 | 8 = 15.
        if(sdkConfig.isStartGroupModule){
            types = 3;
        }else{
            types = 1;
        }
        if(sdkConfig.isStartOfficialModule){
            types = types | 4;
        }
        if(sdkConfig.isStartDeviceModule){
            types = types | 8;
        }
        builder.setContactTypes(types);
        String cmd = MTCmd.REQ_RecentContacts.getValue();
        // The target user id travels only in the AsynContent, not in the request message.
        asynSend(cmd, builder.build(), new AsynContent(cmd,targetUserId));
    }
}
