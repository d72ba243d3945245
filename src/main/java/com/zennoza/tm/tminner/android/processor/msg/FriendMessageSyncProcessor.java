/*
 * Handles sync frames for one-to-one messages sent by the current user: the stored row's friendUid
 * and the view model's sender are the current user, and the recipient is the message's userId.
 * After filtering, the message becomes a PersonMessage and a view model, and setLastMsg gates the
 * rest. That covers the conversation update, offline and personal file records, the RTC status
 * notice, the quote mapping, a revoke or receive notice to the UI, the database writes and the
 * last timestamp. Unlike the device and group processors, processSysMessage runs on the calling
 * thread.
 */
package com.zennoza.tm.tminner.android.processor.msg;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.FileDowmloadCode;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.List;

import greendao.gen.FileInfo;
import greendao.gen.PersonMessage;
import greendao.gen.PersonalFileInfo;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class FriendMessageSyncProcessor extends
		AbstractMessageProcessor<Void, Void> {

	private final L logger = new L(getClass().getSimpleName());

	public FriendMessageSyncProcessor() {
		super();
	}

	@Override
	public void onMessage(TMProtocol tmProtocol) throws Throwable {
		try {
			// A parse error, or anything that escapes processSysMessage's own catch, is logged
			// here, so a bad frame is dropped.
			Messages.MessageSync msgSync = Messages.MessageSync.parseFrom(tmProtocol.getBody());
			printReceived(tmProtocol.getHead(), msgSync);
			Messages.Message msg = msgSync.getSource();
			/*
			 * 处理 sysMsg
			 */
			processSysMessage(msg, false);
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error(ex);
		}

	}

	protected void processSysMessage(final Messages.Message msg, boolean isSync) {
		// The login state is captured at entry, and the timestamp decision at the end uses this
		// value.
		boolean isInLogining = MTDtManager.getDefault().isInLogining();
        // Internal builds filter on the message's processFlag whatever its type; other builds
        // accept only TEXT and MULTI_MEDIA.
        if (MTDtManager.getDefault().getSdkConfig().isInternalVersion) {
            if (!msg.getProcessFlag()) {
                return;
            }
        } else {
            if (msg.getMsgType() != Messages.MessageType.TEXT && msg.getMsgType() != Messages.MessageType.MULTI_MEDIA) {
            	return;
            }
        }

		PersonMessage personMessage = new PersonMessage();
		try {
			Pb2DbBean.toFriendMessage(personMessage, msg);
			personMessage.setUserId(getUserId());
			// friendUid is set to the current user as well, and toUserId to the message's user, so
			// the row is stored as an outgoing message to that user.
			personMessage.setFriendUid(getUserId());
			personMessage.setToUserId(msg.getUserId());
			personMessage.setSync(true);
			// A revoked message is stored with the SELF_REVOKE_MESSAGE type. The revoke branch
			// below is still chosen from msg.getRevoke(), not from this type.
			if(msg.getRevoke()){
				personMessage.setMsgType(MTMessageType.SELF_REVOKE_MESSAGE.value());
			}

			MessageInfo viewModel = Pb2DbBean.friendDBToMesssageVM(personMessage);
			viewModel.setFromUserId(getUserId());
			viewModel.setToUserId(msg.getUserId());
			// The last-message gate is keyed by the recipient's id; false skips every step below.
			if (MTDtManager.getDefault().setLastMsg(
					personMessage.getToUserId(), viewModel, 0)) {
				updateConversation(viewModel, false);
				if (Messages.MessageType.OFFLINE_FILE.getNumber()==viewModel.getMsgType().value()) {
					MessageMeta.MultiMediaDescriptor multiMediaDescriptor=null;
					MessageMeta.CustomMeta customMeta = GsonHelper.toType(viewModel.getMsgMeta(),
							MessageMeta.class).getCustomMeta();
					if (customMeta!=null) {
						List <MessageMeta.MultiMediaDescriptor> list = customMeta.getMultiMedias();
						if (list!=null && !list.isEmpty())
							multiMediaDescriptor=list.get(0);
					}
					// Only the first descriptor is used. It yields a FileInfo row, a
					// PersonalFileInfo row and a notice to refresh the personal file list.
					if (multiMediaDescriptor != null) {
						processOfflineFile(msg.getSvrMsgId(), multiMediaDescriptor);
						processPersonalFile(multiMediaDescriptor, msg);
						MessageModel messageModel = new MessageModel(HandlerMsg.WHAT_UPDATE_PERSON_FILELIST);
						BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,messageModel));
					}
				}

				//音视频通话
				if(Messages.MessageType.RTC_A.getNumber()==viewModel.getMsgType().value() ||Messages.MessageType.RTC_V.getNumber()==viewModel.getMsgType().value()){
					MessageModel messageModel = new MessageModel(HandlerMsg.WHAT_RTC_MSG_STATUS,viewModel);
					BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,messageModel));
				}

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

				// Saves the full message and a copy of it to the last-message table. The server
				// message id is then recorded in personMsgIds with a null value.
				personMsgDb().addOrUpdate(personMessage);
				lastPersonMessageDb().addOrUpdate(SDKUtils.copyFromPersonMessage(personMessage));
				MTDtManager.getDefault().getPersonMsgIds()
						.put(personMessage.getSvrMsgId(), null);
				// While login is not in progress, the timestamp is stored under key 10100 with the
				// current user as both owner and target.
				if (!isInLogining) {
					lastTimestampDb().addOrUpdate(getUserId(),
                            getUserId(),
							10100L, viewModel.getTimestamp());
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts the RTC status notice from a new thread after a 500 ms sleep. If the sleep is
	 * interrupted, the trace is printed and no notice is posted.
	 */
	private void dealwithRtcmsg(final MessageInfo messageVM) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(500);
					MessageModel messageModel = new MessageModel(HandlerMsg.WHAT_RTC_MSG_STATUS, messageVM);
                    BizRxBus.getDefault().post(new com.zennoza.tm.tminner.mtcore.BizMtNotice(MTBIZTYPE.UNKNOWN,messageModel));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Same existence check as for device messages, keyed by user, file id and server message id.
	 * New rows here are marked SEND_COMPLETE rather than NOT_DOWNLOAD.
	 */
	private void processOfflineFile(String index, MessageMeta.MultiMediaDescriptor multiMediaDescriptor) {

		boolean isExitFilebyIndex = fileInfoDb().isExitFileInfoWithSvrMsgId(getUserId(),
				multiMediaDescriptor.getFileId(), index);
		if (isExitFilebyIndex)
			return;
		FileInfo fileInfo = new FileInfo();
		fileInfo.setFileExt("");
		fileInfo.setFileId(multiMediaDescriptor.getFileId());
		fileInfo.setUserId(getUserId());
		fileInfo.setFileName(multiMediaDescriptor.getFileName());
		fileInfo.setFileSize(multiMediaDescriptor.getSize()+0l);
		fileInfo.setFileStatus(FileDowmloadCode.SEND_COMPLETE.getCode() + "");
		fileInfo.setIndex(index);
        fileInfoDb().addOrUpdate(getUserId(),multiMediaDescriptor.getFileId(),fileInfo);

	}

	/**
	 * Adds one personal-file record for each user, file id and server message id, with the current
	 * user as sender, the message's user as recipient and the message timestamp as the file time.
	 */
	private void processPersonalFile(MessageMeta.MultiMediaDescriptor descriptor, Messages.Message msg) {
		if (DBHelper.getDefault().getPersonalFileInfoService().isExitPersonFileInfo(getUserId(),
				descriptor.getFileId(), msg.getSvrMsgId())) {
			return;
		}
		PersonalFileInfo personalFileInfo = new PersonalFileInfo();
		personalFileInfo.setFileId(descriptor.getFileId());
		personalFileInfo.setUserId(getUserId());
		personalFileInfo.setFileTime(msg.getTimestamp());
		personalFileInfo.setFromUserId(getUserId());
		personalFileInfo.setToUserId(msg.getUserId());
		personalFileInfo.setSvrMsgId(msg.getSvrMsgId());
        DBHelper.getDefault().getPersonalFileInfoService()
                .addOrUpdate(getUserId(), descriptor.getFileId(), msg.getSvrMsgId(), personalFileInfo);
	}

	/**
	 * Only TEXT messages flagged as quotes, with a custom meta and a non-null reid, add a mapping
	 * from this server message id to the reid in MTCoreData. Every other case returns without any
	 * change.
	 */
	private void processQuoteMsg(MessageInfo messageInfo) {
		if (messageInfo.getMsgType().value() == MTMessageType.TEXT.value()) {
			MessageMeta messageMeta = messageInfo.getMsgMeta();
			if (messageMeta != null && messageMeta.isQuoteMsg()) {

				MessageMeta.CustomMeta customMeta = GsonHelper.toType(messageInfo.getMsgMeta(),
						MessageMeta.class).getCustomMeta();
				if (customMeta == null)
					return;
				String reId = customMeta.getReid();
				if (null != reId) {
						MTCoreData.getDefault().addOrUpdate(getUserId(),messageInfo.getSvrMsgId(),reId);
				}
			}
		}
	}


}
