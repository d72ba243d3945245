/*
 * Builds one group-history page request from a LoadMessage and sends it under REQ_FETCHMESSAGES,
 * with no connection check and no timeout watch; any exception is only logged.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.conversation.LoadMessage;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * 分页获取历史群组消息
 */
public class ReqFetchGroupMessageForPartProcessor extends AbstractProcessor<LoadMessage, Void>{
	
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
			logger.error("ReqFetchGroupMessageForPartProcessor "+loadMessage.getRecentId());
			Messages.FetchMessageReq.Builder builder = Messages.FetchMessageReq.newBuilder();
			builder.setType(Messages.RecentContactType.GROUP);
			builder.setGroupId(loadMessage.getRecentId());
			// For a LoadMessage with recentId g and timestamp T, the request asks for up to 100
			// messages of group g before T in descending order; reqId is 0 here and 1 in the
			// person pull processor that shares this command.
			builder.setReqId(0);
			builder.setCount(100);
			builder.setAfterTimestamp(0L);
			builder.setBeforeTimestamp(loadMessage.getTimeStamp());
			builder.setOrder(Messages.Order.DESC);
			asynSend(MTCmd.REQ_FETCHMESSAGES.getValue(), builder.build());
		} catch (Exception e) {
			logger.error("fetch_request "+e);
		}
	}

}
