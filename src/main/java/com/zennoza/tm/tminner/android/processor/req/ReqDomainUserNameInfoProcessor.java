/*
 * Sends DomainUserNameInfoReq for an account name under the REQ_USER_INFO_SAFE_PHONE key and
 * watches it for a timeout. It checks only that the TCP link is connected, not that a reconnect
 * succeeded. Offline failure and timeout both post the same
 * WHAT_GET_DOMAIN_USERNAME_SAFE_PHONE_FAIL notice with no account name, so listeners cannot tell
 * the two apart or which lookup failed.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 处理器：根据账号获取手机信息
 */
public class ReqDomainUserNameInfoProcessor extends AbstractMessageProcessor<String, Void> {

	@Override
	public Void doRequest(String arg) {
		if (tcpService().isConnected()) {
			Messages.DomainUserNameInfoReq.Builder builder = Messages.DomainUserNameInfoReq.newBuilder();
			builder.setUserName(arg);
			String key = MTCmd.REQ_USER_INFO_SAFE_PHONE.getValue();
			asynSend(key, builder.build());
			// The numeric arguments here are 30, 10, 1, while the schedule and mic-key processors
			// pass 30, 30, 1; the account name is the payload.
			AsynContent<String> asynContent = new AsynContent<String>(key, 30, 10, 1, arg);
			AsynTimeoutChecker.getDefault().addAsynContent("DomainUserNameInfoReq", asynContent);
		} else {

			BizMtNotice<MessageModel> mtNotice = new BizMtNotice<MessageModel>(MTBIZTYPE.UNKNOWN, new MessageModel(
			        HandlerMsg.WHAT_GET_DOMAIN_USERNAME_SAFE_PHONE_FAIL));
			BizRxBus.getDefault().post(mtNotice);
		}
		return super.doRequest(arg);
	}

	/**
	 * 如果超时就发送超时的信息
	 * */
	@Override
	public void onTimeout(String arg) {
		super.onTimeout(arg);
		BizMtNotice<MessageModel> mtNotice = new BizMtNotice<MessageModel>(MTBIZTYPE.UNKNOWN, new MessageModel(
				HandlerMsg.WHAT_GET_DOMAIN_USERNAME_SAFE_PHONE_FAIL));
		BizRxBus.getDefault().post(mtNotice);
	}
}
