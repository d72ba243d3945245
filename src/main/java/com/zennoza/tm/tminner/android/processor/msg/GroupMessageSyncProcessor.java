/*
 * Decodes group-message sync frames and hands accepted messages to a CmdWorker task. The task
 * converts them to a GroupMessageDB row and a view model, and the rest runs only when setLastMsg
 * accepts the model for the group. Accepted messages update the conversation, record a quote
 * mapping, post a revoke or receive notice to the UI, persist the row and its last-message copy,
 * and store the last timestamp. A message whose processFlag is false is dropped first.
 */
package com.zennoza.tm.tminner.android.processor.msg;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.GroupMessageDB;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class GroupMessageSyncProcessor extends
		AbstractMessageProcessor<Void, Void> {

	private final L logger = new L(getClass().getSimpleName());

	public GroupMessageSyncProcessor(){
		super();
	}
	
	@Override
	public void onMessage(TMProtocol tmProtocol) throws Throwable {
		try{
			Messages.GroupMessageSync msgSync = Messages.GroupMessageSync.parseFrom(tmProtocol
					.getBody());
			Messages.GroupMessage msg = msgSync.getSource();
			printReceived(tmProtocol.getHead(), msgSync);
			// The processFlag check comes before the version check, so it drops messages in
			// internal and external builds alike.
			if (!msg.getProcessFlag())
				return;
			/**
			 *  判断客户端属于外部版本还是内部版本
			 *  内部版本处理所有类型的消息
			 *  外部版本只处理 TEXT、MULTI_MEDIA 类型的消息
			 **/
			if (MTDtManager.getDefault().getSdkConfig().isInternalVersion){
				processGroMessage(msg, true);
			}else if (msg.getMsgType() == Messages.MessageType.TEXT || msg.getMsgType() == Messages.MessageType.MULTI_MEDIA) {
				processGroMessage(msg, true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error(ex);
		}
	}
	

	protected void processGroMessage(final Messages.GroupMessage msg, boolean isSync) {
		// Conversion and storage run later on CmdWorker, so onMessage returns before the message
		// is stored; exceptions in the task are printed and swallowed.
		CmdWorker.runnable(() -> {
			GroupMessageDB groMsgIndex = new GroupMessageDB();
			try {
				Pb2DbBean.toGroupMessage(groMsgIndex, msg);
					groMsgIndex.setUserId(getUserId());
					groMsgIndex.setSync(true);
					if(msg.getRevoke()){
						groMsgIndex.setMsgType(MTMessageType.SELF_REVOKE_MESSAGE.value());
					}

					// The login state is read when the worker task runs, not when the frame
					// arrived.
					boolean isInLogining = MTDtManager.getDefault().isInLogining();
					final MessageInfo viewModel = Pb2DbBean.groupDBToMesssageVM(groMsgIndex);
					// The last-message gate is keyed by the group id; false skips every step
					// below.
					if (MTDtManager.getDefault().setLastMsg(
							groMsgIndex.getGroupId(), viewModel, 1)) {
						updateConversation(viewModel, false);
						processQuoteMsg(viewModel);

						/**
						 * 自己撤回了一条消息
						 */
						if(msg.getRevoke()){

							BizRxBus.getDefault().post(
									new BizMtNotice(MTBIZTYPE.UNKNOWN,
											new MessageModel(viewModel.getSvrMsgId(), HandlerMsg.WHAT_NOTIFY_REVOKE_MSG)));
							MTCoreData.getDefault().setMessageModel(new MessageModel(viewModel,HandlerMsg.WHAT_UPDATE_MSG,true));
						}else{
							MTCoreData.getDefault().setMessageModel(new MessageModel(viewModel,HandlerMsg.WHAT_RECEIVE_MSG,true));
						}

						/**
						 * 发送消息到ui层
						 */
						BizRxBus.getDefault().post(
								new BizMtNotice(MTBIZTYPE.UNKNOWN,MTCoreData.getDefault().getMessageModel()));

						// Saves the row and a copy of it to the last-message table, then records
						// the server message id in groupMsgIds with a null value.
						groupMsgDb().addOrUpdate(groMsgIndex);
						lastGroupMessageDb().addOrUpdate(SDKUtils.copyFromGroupMessage(groMsgIndex));
						MTDtManager.getDefault().getGroupMsgIds()
								.put(groMsgIndex.getSvrMsgId(), null);
						// Unlike one-to-one messages, the timestamp under key 10101 is stored
						// against the group id instead of the user id.
						if (!isInLogining) {
							lastTimestampDb().addOrUpdate(getUserId(),
                                    groMsgIndex.getGroupId(),
									10101L, viewModel.getTimestamp());
						}
					}


			} catch (Exception e) {
				e.printStackTrace();
			}
			

		});
	}

	/**
	 * Same rule as for one-to-one messages: a quoted TEXT message with a custom meta and a
	 * non-null reid maps its server message id to that reid. Anything else is ignored.
	 */
	private void processQuoteMsg(MessageInfo messageInfo) {
		if (messageInfo.getMsgType().value() == MTMessageType.TEXT.value()) {
			MessageMeta messageMeta = messageInfo.getMsgMeta();
			if (messageMeta != null && messageMeta.isQuoteMsg()) {

				MessageMeta.CustomMeta customMeta = GsonHelper.toType(messageInfo.getMsgMeta(), MessageMeta.class).getCustomMeta();
				if(customMeta ==null) return;
				String reId=customMeta.getReid();
				if (null != reId) {
					MTCoreData.getDefault().addOrUpdate(getUserId(),messageInfo.getSvrMsgId(),reId);
				}
			}
		}
	}


}
