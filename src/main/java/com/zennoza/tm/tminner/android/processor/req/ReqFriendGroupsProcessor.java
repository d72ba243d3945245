/*
 * Sends a friend-groups request to the server asynchronously, always with timestamp zero, and then
 * defers to the superclass doRequest, which sets the return value.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * 获取好友分组请求
 */
public class ReqFriendGroupsProcessor extends AbstractProcessor<String, Void> {

	public ReqFriendGroupsProcessor() {
		super();
	}

	@Override
	public Void doRequest(String objId) {
		// 获取时间戳
		Messages.FriendGroupsReq.Builder reqBuilder = Messages.FriendGroupsReq.newBuilder();
		lastTimestampDb().getDataTimestamp(objId, 10002L);
		// 时间戳固定设为0
		reqBuilder.setTimestamp(0);
		// 发送到服务器
		asynSend(MTCmd.REQ_GETFRIENDGROUPS.getValue(), reqBuilder.build());
		
		return super.doRequest(objId);
	}
}
