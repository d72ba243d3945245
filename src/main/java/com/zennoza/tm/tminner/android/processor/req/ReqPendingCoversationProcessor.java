/*
 * Forwards a caller-built UpdateTodoStatusReq unchanged under the REQ_PENDING_CONVERSATION
 * command, with no timeout context.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * 变更流程状态
 */

public class ReqPendingCoversationProcessor extends AbstractProcessor<Messages.UpdateTodoStatusReq, Void> {

	@Override
	public Void doRequest(Messages.UpdateTodoStatusReq updateTodoStatusReq) {
		asynSend(MTCmd.REQ_PENDING_CONVERSATION.getValue(), updateTodoStatusReq);
		return super.doRequest(updateTodoStatusReq);
	}

}
