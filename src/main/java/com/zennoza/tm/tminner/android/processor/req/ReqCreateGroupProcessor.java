/*
 * Creates a group from the caller's name, member list and group divide id, always as a private
 * group. It sends the request over the TCP link and registers a timeout entry keyed
 * "CreateGroupReq" holding the request data. A down link posts WHAT_APP_CREATE_GROUP_FAIL.
 * onTimeout only delegates to the base class, so a timeout posts no notice from here.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.req.CreateGroupData;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 创建群
 */
public class ReqCreateGroupProcessor extends AbstractProcessor<CreateGroupData, Void> {

    @Override
    public Void doRequest(CreateGroupData param) {
        if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
            Messages.CreateGroupReq.Builder builder = Messages.CreateGroupReq.newBuilder();
            String groupName = param.getGroupName();
            builder.setGroupName(groupName);
            // Each member is cast to String, so a non-string entry throws ClassCastException, and
            // an empty list adds no ids. There is no try block, so exceptions reach the caller.
            for (int i = 0; i < param.getList().size(); i++) {
                builder.addUserIds((String) param.getList().get(i));
            }
            // 群类别总是设为私有群
            param.getGroupCategory();
            builder.setGroupCategory(Messages.GroupCategory.PRIVATE);
            builder.setGroupDivideId(param.getGroupDiviedId());
            String tag = MTCmd.REQ_CREATE_GROUP.getValue();
            asynSend(tag, builder.build());
            // Registered after the send returns, so a send that throws leaves no entry behind.
            AsynContent<CreateGroupData> asynContent = new AsynContent<>(tag, 30, 30, 1, param);
            AsynTimeoutChecker.getDefault().addAsynContent("CreateGroupReq", asynContent);

        } else {
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_APP_CREATE_GROUP_FAIL)));
        }
        return super.doRequest(param);
    }

    @Override
    public void onTimeout(CreateGroupData param) {
        super.onTimeout(param);
    }
}
