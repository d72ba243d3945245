/*
 * Sends one page request for a person conversation's older messages, built from a LoadMessage,
 * under REQ_FETCHMESSAGES, with no connection check or timeout watch; exceptions are only logged.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.conversation.LoadMessage;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * 下拉获取历史消息
 */
public class ReqFetchMessageByPullProcessor extends AbstractProcessor<LoadMessage, Void>{
	
	private final L logger =new L(this.getClass().getSimpleName());

	@Override
    public Void doRequest(LoadMessage loadMessage) {
		
		fetch_request(loadMessage);
	    return super.doRequest(loadMessage);
    }

	/**
	 * 拉取最近消息
	 * */
	private void fetch_request(LoadMessage loadMessage) {
		try {
			Messages.FetchMessageReq.Builder builder = Messages.FetchMessageReq.newBuilder();
			builder.setType(Messages.RecentContactType.PERSON);
			// The recentId goes into the groupId field even though the type is PERSON.
			builder.setGroupId(loadMessage.getRecentId());
			// Compared with the group processor on the same command, this page uses reqId 1 and
			// count 20: recentId p and timestamp T ask for up to 20 of p's messages before T,
			// newest first.
			builder.setReqId(1);
			builder.setCount(20);
			builder.setAfterTimestamp(0L);
			builder.setBeforeTimestamp(loadMessage.getTimeStamp());
			builder.setOrder(Messages.Order.DESC);
			asynSend(MTCmd.REQ_FETCHMESSAGES.getValue(), builder.build());
		} catch (Exception e) {
			logger.error("fetch_request "+e);
		}
	}

}
