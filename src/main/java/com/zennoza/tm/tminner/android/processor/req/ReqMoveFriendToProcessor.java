/*
 * Sends a request that moves a friend to another friend group. The friend id and the target group
 * id are read from the map keys "friUid" and "newFriendGourpId". If the TCP link is down or the
 * reconnect flag is false, nothing is sent. A BizMtNotice carrying
 * WHAT_MOVE_FRIEND_TO_FOR_MIC_TIMEOUT is posted instead.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqMoveFriendToProcessor extends AbstractMessageProcessor<Map<String, Object>, Void> {

    private L logger = new L(ReqMoveFriendToProcessor.class.getSimpleName());

	@Override
	public Void doRequest(Map<String, Object> formReq) {

		// Both checks must pass; logout cleanup sets the reconnect flag false, so requests after
		// logout take the else branch.
		if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
			// Values are cast to String, so a non-String value under either key throws
			// ClassCastException.
			String friendUid = (String) formReq.get("friUid");
			String newFriendGourpId = (String) formReq.get("newFriendGourpId");

			Messages.MoveFriendToReq.Builder builder = Messages.MoveFriendToReq
					.newBuilder();

			builder.setFriendUserId(friendUid);
			builder.setNewFriendGourpId(newFriendGourpId);

            // No AsynContent is registered, so no timeout callback follows this send.
            asynSend(MTCmd.REQ_MOVE_FRIEND_TO.getValue(), builder.build());
		} else {
			// 未连接或未登录
			BizRxBus.getDefault().post(
					new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
							HandlerMsg.WHAT_MOVE_FRIEND_TO_FOR_MIC_TIMEOUT)));
		}

		return super.doRequest(formReq);
	}

}
