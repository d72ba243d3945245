/*
 * Sends an ExitGroupReq built from the groupId and timestamp entries of an object map. When the
 * link is up and reconnected it sends the request and stores the client id from asynSend under
 * ExitGroupReqCliId, overwriting any earlier id. No timeout is watched; offline, a
 * WHAT_EXIT_GROUP_TIMEOUT notice with no group id is posted.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqExitGroupProcessor extends AbstractProcessor<Map<String,Object>,Void>{

	@Override
    public Void doRequest(Map<String,Object> param) {
		if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
			String groupId = (String) param.get("groupId");
			// The value must be a Long: a missing key throws on unboxing and an Integer throws
			// ClassCastException, and with no catch here either escapes to the caller before
			// anything is sent.
			long timestamp = (Long) param.get("timestamp");
			
			Messages.ExitGroupReq.Builder builder = Messages.ExitGroupReq.newBuilder();
			builder.setGroupId(groupId);
			builder.setTimestamp(timestamp);
			
			int cliid = asynSend(MTCmd.REQ_EXIT_GROUP.getValue(), builder.build());
			
			SharepreferenceUtil.putInt(MTSDKCore.getDefault().getAppContext(), "ExitGroupReqCliId", cliid);
		} else {
			BizMtNotice<MessageModel> mtNotice = new BizMtNotice<MessageModel>(MTBIZTYPE.UNKNOWN, new MessageModel(
					HandlerMsg.WHAT_EXIT_GROUP_TIMEOUT));
			BizRxBus.getDefault().post(mtNotice);
		}
	    return super.doRequest(param);
    }
	

}
