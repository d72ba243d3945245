/*
 * Fetches a batch of messages by server message id, taking sourceType and msgIds from an object
 * map and sending FetchMessageByIdsReq under REQ_FETCH_MESSAGE_BY_ID. No connection check or
 * timeout watch is made, and failures are logged at info level only.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.List;
import java.util.Map;

/**
 * 通过id来批量获取消息
 */
public class ReqFetchMessageByIdsProcessor extends AbstractProcessor<Map<String, Object>, Void>{
	
	private final L logger =new L(this.getClass().getSimpleName());

	@Override
    public Void doRequest(Map<String, Object> param) {
		
		fetch_request(param);
	    return super.doRequest(param);
    }
	
	/**
	 * 通过消息id来拉取消息
	 * */
	@SuppressWarnings("unchecked")
    private void fetch_request(Map<String, Object> param){
		try{
			int sourceType = (Integer) param.get("sourceType");
			List<String> msgIds = (List<String>) param.get("msgIds");
			logger.info("ReqFetchMessageByIdsProcessor "+sourceType);
			Messages.FetchMessageByIdsReq.Builder builder = Messages.FetchMessageByIdsReq.newBuilder();
			// sourceType 1 means group and 0 means person; any other number leaves the from field
			// at its protobuf default. A missing sourceType throws on unboxing and a null msgIds
			// list makes addAll throw, both caught below.
			if(sourceType == 1){
				builder.setFrom(Messages.RecentContactType.GROUP);
			}else if(sourceType == 0){
				builder.setFrom(Messages.RecentContactType.PERSON);
			}
			builder.addAllSvrMsgIds(msgIds);
			asynSend(MTCmd.REQ_FETCH_MESSAGE_BY_ID.getValue(), builder.build());
		}catch(Exception e){
			logger.info("fetch_request "+e);
		}
	}
}
