/*
 * Changes the message setting for a group from a GroupSetting entity. The timeout context is
 * passed directly to the three-argument asynSend rather than registered with AsynTimeoutChecker.
 * Any exception while building or sending is printed and logged, and doRequest always returns
 * null. onReceipt always returns true without consulting the base class. onTimeout posts a
 * group-setting error notice and does not call the base timeout.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.GroupSetting;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 更新群用户设置
 *

 */
public class ReqUpdateGroupUserSetting  extends AbstractProcessor<GroupSetting, Void>{
	private final L logger = new L(this.getClass().getSimpleName());
	@Override
	public Void doRequest(GroupSetting setting) {
		 // A null setting or a failing send lands in the catch below. Failure is only logged: no
		 // notice is posted.
		 try {
			 Messages.UpdateGroupUserSettingReq.Builder builder = Messages.UpdateGroupUserSettingReq.newBuilder();
			 builder.setGroupId(setting.getGroupId());
			 // Protobuf enum valueOf(int) returns null for an unknown number. The setter then
			 // throws NullPointerException, which is caught here.
			 builder.setMessageSetting(Messages.MessageSetting.valueOf(setting.getMessageSetting()));
			 String command = MTCmd.REQ_UpdateGroupUserSetting.getValue();
			 // Unlike the other processors here, this one creates its AsynContent with only the
			 // command and the request object.
			 asynSend(command, builder.build(),new AsynContent(command,setting));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		}
		return null;
	}
	@Override
	public void onTimeout(GroupSetting request) {
		BizRxBus.getDefault().post(
		          new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_GROUPSETTING_ERROR)));
	}
	@Override
	public boolean onReceipt(TMProtocol protocol) {
		// Reports every receipt as handled.
		return true;
	}
}
