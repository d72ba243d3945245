/*
 * Requests the to-do list for the given user id. Right after sending, it posts a BizMtNotice with
 * WHAT_UPDATE_PENDING_ALL_MSG_FOR_CONVERSATION.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 获取流程列表
 */

public class ReqPendingCoversationListProcessor extends AbstractProcessor<String, Void> {

	@Override
	public Void doRequest(String userId) {
		Messages.TodoListReq todoListReq = Messages.TodoListReq.newBuilder().setUserId(userId).build();
			asynSend(MTCmd.REQ_PENDING_CONVERSATION_LIST.getValue(), todoListReq);
			// Posted immediately after the send, not after any reply, so listeners get it whether
			// or not the server answers.
			BizRxBus.getDefault().post(
					new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
							HandlerMsg.WHAT_UPDATE_PENDING_ALL_MSG_FOR_CONVERSATION)));
		return super.doRequest(userId);
	}

}
