/*
 * Deletes one file from a group's space by sending its record id and the group id from the map. No
 * connection check, timeout entry or notice is involved. Any exception, such as from a null map or
 * a missing key rejected by the protobuf setters, is printed, and then the base class result is
 * returned.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Map;

/**
 * 删除群空间文件
 */
public class ReqDeleteGroupFileProcessor extends AbstractProcessor<Map<String, String>, Void> {

    @Override
    public Void doRequest(Map<String, String> param) {
        try {
            String recId = param.get("recId");
            String groupId = param.get("groupId");
            Messages.DeleteGroupFile.Builder builder = Messages.DeleteGroupFile.newBuilder();
            // The record id field takes several ids, but only one is added per call.
            builder.addRecId(recId);
            builder.setGroupId(groupId);
            asynSend(MTCmd.REQ_DELETE_GROUP_FILE.getValue(), builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.doRequest(param);
    }
}
