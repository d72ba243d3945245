/*
 * Sends a DisableGroupReq for one group while the link is up and reconnected, and saves the client
 * id returned by asynSend in shared preferences under DisableGroupReqCliId. No timeout watch is
 * registered here; when offline, a WHAT_DISABLE_GROUP_TIMEOUT notice carrying the groupId is
 * posted at once instead.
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
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqDisableGroupProcessor extends  AbstractProcessor<String, Void>{

	@Override
    public Void doRequest(String groupId) {
		if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
			Messages.DisableGroupReq.Builder builder = Messages.DisableGroupReq.newBuilder();
			builder.setGroupId(groupId);
			
			int cliid = asynSend(MTCmd.REQ_DISABLE_GROUP.getValue(), builder.build());
			// A single preference key is used, so each call overwrites the id saved by the
			// previous one.
			SharepreferenceUtil.putInt(MTSDKCore.getDefault().getAppContext(), "DisableGroupReqCliId", cliid);
		} else {
			BizMtNotice<MessageModel> mtNotice = new BizMtNotice<MessageModel>(MTBIZTYPE.UNKNOWN, new MessageModel(groupId,
			        HandlerMsg.WHAT_DISABLE_GROUP_TIMEOUT));
			BizRxBus.getDefault().post(mtNotice);
		}
	    return super.doRequest(groupId);
    }
}
