/*
 * Removes the listed users from a group by sending one request with the group id and all the ids,
 * then registers a timeout entry with AsynTimeoutChecker holding the request data. Nothing here
 * checks the link first and there is no try block, so any exception reaches the caller. onTimeout
 * only delegates to the base class.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.req.DeleteGroupUserData;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * 删除群员
 */
public class ReqDeleteGroupUserProcessor extends AbstractProcessor<DeleteGroupUserData, Void> {

    @Override
    public Void doRequest(DeleteGroupUserData param) {
        Messages.DeleteGroupUserReq.Builder builder = Messages.DeleteGroupUserReq.newBuilder();
        builder.setGroupId(param.getGroupId());
        builder.addAllUserIds(param.getIds());
        String tag = MTCmd.REQ_DELETE_GROUP_USER.getValue();
        asynSend(tag, builder.build());
        // Registered after the send returns, so a send that throws leaves no entry.
        AsynContent<DeleteGroupUserData> asynContent = new AsynContent<>(tag, 30, 30, 1, param);
        AsynTimeoutChecker.getDefault().addAsynContent("CreateGroupReq", asynContent);
        return super.doRequest(param);
    }

    @Override
    public void onTimeout(DeleteGroupUserData param) {
        super.onTimeout(param);
    }
}
