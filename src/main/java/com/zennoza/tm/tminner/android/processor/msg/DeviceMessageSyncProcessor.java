/*
 * Decodes a device-message sync frame, filters it by message type, and then, on a CmdWorker task,
 * converts it to a DeviceMessage row and a view model. Only when MTDtManager.setLastMsg accepts
 * the view model do the remaining steps run: update the conversation, register an offline file,
 * publish to the UI through MTCoreData and BizRxBus, persist the row, post an unread-count refresh
 * and store the last timestamp. processDeviceMessage is public, so already decoded messages can
 * enter the same path.
 */
package com.zennoza.tm.tminner.android.processor.msg;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.FileDowmloadCode;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.List;

import greendao.gen.DeviceMessage;
import greendao.gen.FileInfo;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class DeviceMessageSyncProcessor extends
		AbstractMessageProcessor<Void, Void> {

	private final L logger = new L(getClass().getSimpleName());

	public DeviceMessageSyncProcessor() {
		super();
	}

	@Override
	public void onMessage(TMProtocol tmProtocol) throws Throwable {
		// Parse failures and anything thrown while filtering are caught and logged here, so a bad
		// frame is dropped and does not reach the caller despite the throws clause.
		try {
			Messages.DeviceMessageSync deviceMessageSync = Messages.DeviceMessageSync
					.parseFrom(tmProtocol.getBody());
			printReceived(tmProtocol.getHead(), deviceMessageSync);
			Messages.DeviceMessage deviceMessage = deviceMessageSync.getSource();
			/*
			 * 处理设备消息
			 */
			processDeviceMessage(deviceMessage, false);
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error(ex);
		}

	}

	public void processDeviceMessage(final Messages.DeviceMessage deviceMessage,
									 boolean isSync) {

		// Internal builds accept schedule, text, multi-media, offline-file and short-video
		// messages, and other builds accept only text and multi-media. Any other type returns
		// before any work is queued.
		if (MTDtManager.getDefault().getSdkConfig().isInternalVersion) {
			if (deviceMessage.getMsgType() != Messages.MessageType.SCHEDULE_MESSAGE
					&& deviceMessage.getMsgType() != Messages.MessageType.TEXT
                    && deviceMessage.getMsgType() != Messages.MessageType.MULTI_MEDIA
                        & deviceMessage.getMsgType() != Messages.MessageType.OFFLINE_FILE
                        & deviceMessage.getMsgType() != Messages.MessageType.SHORT_VIDEO) {
				return;
			}
		} else {
			if (deviceMessage.getMsgType() != Messages.MessageType.TEXT
                    && deviceMessage.getMsgType() != Messages.MessageType.MULTI_MEDIA) {
				return;
			}
		}

		// Everything below runs later on CmdWorker, so this method returns before anything is
		// stored or posted. Exceptions inside the task are printed and swallowed.
		CmdWorker.runnable(() -> {
			DeviceMessage deviceMessageDb = new DeviceMessage();
			try {
				Pb2DbBean.toDeviceMsg(deviceMessageDb, deviceMessage);
				deviceMessageDb.setUserId(getUserId());
				MessageInfo viewModel = Pb2DbBean
						.deviceDBToMesssageVM(deviceMessageDb);
				// setLastMsg is the gate: when it returns false, nothing below runs, so the
				// message is neither shown nor stored.
				if (MTDtManager.getDefault().setLastMsg(getUserId(),
						viewModel, 4)) {

					ConversationInfoModel conversationInfoModel = updateConversation(
							viewModel, false);

					// For offline files the metadata is read again through Gson as MessageMeta,
					// and only the first multi-media descriptor is used. A missing custom meta or
					// an empty list skips file registration.
					if (Messages.MessageType.OFFLINE_FILE.getNumber() == viewModel.getMsgType().value()) {
						MessageMeta.MultiMediaDescriptor multiMediaDescriptor = null;
						MessageMeta.CustomMeta customMeta= GsonHelper.toType(viewModel.getMsgMeta(),MessageMeta.class).getCustomMeta();

						if (customMeta!=null) {
							List<MessageMeta.MultiMediaDescriptor> list=customMeta.getMultiMedias();
							if (list != null && !list.isEmpty())
								multiMediaDescriptor = list.get(0);
						}
						if (multiMediaDescriptor != null) {
							processOfflineFile(viewModel.getSvrMsgId(), multiMediaDescriptor);
						}
					}

				/**
				 * 发送消息到ui层
				 */
					MTCoreData.getDefault().setMessageModel(new MessageModel(viewModel,HandlerMsg.WHAT_RECEIVE_MSG,true));

					// Posts the model that was just stored in MTCoreData, so UI listeners read it
					// from the same place other code does.
					BizRxBus
							.getDefault()
							.post(new BizMtNotice(
									MTBIZTYPE.UNKNOWN,MTCoreData.getDefault().getMessageModel()));

					// The row is written after the UI notice has been posted, so listeners can see
					// the message before it is in the database.
					DBHelper.getDefault().getDeviceMessageService()
							.addOrUpdate(deviceMessageDb);

					boolean isInLogining = MTDtManager.getDefault()
							.isInLogining();
					logger.debug("isInLogining :" + isInLogining);

					// The unread-count refresh is posted only when a conversation came back, its
					// chat window is not open and the login status is above zero.
					if(GeneralUtils.isNotNull(conversationInfoModel) && !conversationInfoModel.isWindowOpend() && MTDtManager.getDefault().getLoginStatus()>0){
						BizRxBus.getDefault().post(
								new BizMtNotice(MTBIZTYPE.UNKNOWN,
										new MessageModel(HandlerMsg.WHAT_UPDATE_CHATLIST_COUNT)));
					}

					// While login is still in progress the last timestamp is not written;
					// otherwise it is stored under key 10105 for the current user.
					if (!isInLogining) {
						lastTimestampDb().addOrUpdate(getUserId(),
                                getUserId(),
								10105L,
								viewModel.getTimestamp());
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		});

	}


	/**
	 * Registers a file once for each user, file id and server message id: if a record with this
	 * index already exists, nothing is written. New rows start as NOT_DOWNLOAD with an empty
	 * extension, and the size is widened to long by adding 0L.
	 */
	private void processOfflineFile(String index, MessageMeta.MultiMediaDescriptor offline) {

		boolean isExitFilebyIndex = fileInfoDb().isExitFileInfoWithSvrMsgId(getUserId(),
				offline.getFileId(), index);
		if (isExitFilebyIndex)
			return;
		FileInfo fileInfo = new FileInfo();
		fileInfo.setFileExt("");
		fileInfo.setFileId(offline.getFileId());
		fileInfo.setUserId(getUserId());
		fileInfo.setFileName(offline.getFileName());
		fileInfo.setFileSize(offline.getSize() + 0l);
		fileInfo.setFileStatus(FileDowmloadCode.NOT_DOWNLOAD.getCode() + "");
		fileInfo.setIndex(index);
		fileInfoDb().addOrUpdate(getUserId(),offline.getFileId(),fileInfo);

	}
}
