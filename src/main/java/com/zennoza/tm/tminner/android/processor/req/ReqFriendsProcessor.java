/*
 * Sends a friends request carrying the stored sync timestamp for objId under type code 10005, so
 * the server can limit its reply to changes since then, and then defers to the superclass.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * 获取好友请求
 */
public class ReqFriendsProcessor extends AbstractProcessor<String, Void> {

	public ReqFriendsProcessor() {
		super();
	}

	@Override
	public Void doRequest(String objId) {
		// 获取时间戳
		long timeStamp = lastTimestampDb().getDataTimestamp(objId, 10005L);
		// NeedEndRsp set to ENABLE asks the server to mark the end of its response.
		Messages.FriendsReq.Builder reqBuilder = Messages.FriendsReq.newBuilder().setTimestamp(timeStamp).setNeedEndRsp(Messages.Enable.ENABLE);
		asynSend(MTCmd.REQ_FRIENDS
				.getValue(), reqBuilder.build());
		return super.doRequest(objId);
	}
}
