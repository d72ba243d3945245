/*
 * Sends a group file operation built from a map with the keys groupId, type and data, and returns
 * null.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Map;

public class ReqGroupFileOperateProcessor extends AbstractMessageProcessor<Map<String,Object>,Void> {


    @org.jetbrains.annotations.Nullable
    @Override
    public Void doRequest(@org.jetbrains.annotations.Nullable Map<String, Object> strings) {

        // Nothing is caught here, so a null map, a missing type or a wrong value type throws
        // straight to the caller, even though the parameter is marked nullable.
        String groupId = (String) strings.get("groupId");
        int fileType = (int) strings.get("type");
        // The data entry goes into the request's data field unchanged.
        String filePath = (String) strings.get("data");

        Messages.GroupFileOperatedReq.Builder builder = Messages.GroupFileOperatedReq.newBuilder();
        builder.setGroupId(groupId);
        builder.setType(fileType);
        builder.setData(filePath);
        asynSend(MTCmd.REQ_OPERATE_GROUP_FILE.getValue(),builder.build());

        return null;

    }
}
