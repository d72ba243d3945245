/*
 * Turns a ForwardMsgModel into a ForwardMessage protobuf, sends it asynchronously, and registers
 * the call with AsynTimeoutChecker. Text, multimedia, merge-forward and short-video messages are
 * sent without file details. Every other type also carries a FileInfo built from the model's file
 * fields, with null strings replaced by empty ones. When the server's receipt arrives, onReceipt
 * posts a WHAT_NOTIFY_SUCCESS_FORWARD notice on BizRxBus and then defers to the superclass.
 * doRequest catches every exception, prints and logs it, and always returns null.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.FileInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.ForwardMsgModel;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqForwardMessageProcessor extends AbstractMessageProcessor<ForwardMsgModel, Void> {
	private final L logger = new L(this.getClass().getSimpleName());

	@Override
	public Void doRequest(ForwardMsgModel objId) {
		try {
			int messageType = objId.getMessageType();
			// These four types need no file details; any other type, file messages included, goes
			// through the branch that attaches FileInfo.
			if (messageType == MTMessageType.MULTI_MEDIA.value() || messageType == MTMessageType.TEXT.value() || messageType == MTMessageType.MERGE_FORWARD.value() || messageType == MTMessageType.SHORT_VIDEO.value()) {
				Messages.ForwardMessage.Builder forwardMsg = Messages.ForwardMessage.newBuilder();
				// User and group recipients are independent, so one forward can go to both lists;
				// an empty list adds no recipients of that kind.
				if (GeneralUtils.isNotNullOrEmpty(objId.getToUserIds())) {
					forwardMsg.addToUserIds(objId.getToUserIds());
				}

				if (GeneralUtils.isNotNullOrEmpty(objId.getToGroupIds())){
					forwardMsg.addToGroupIds(objId.getToGroupIds());
				}
				forwardMsg.setMsg(objId.getMsg());
				forwardMsg.setMsgMeta(objId.getMsgMeta());
				// The model's int type is mapped to the protobuf enum; an unmatched number yields
				// null from valueOf, which the builder setter rejects, so control falls into the
				// catch block.
				forwardMsg.setMsgType(Messages.MessageType.valueOf(objId.getMessageType()));

				String callBackId = MTCmd.REQ_FORWARD_MESSAGES.getValue();
				asynSend(callBackId, forwardMsg.build());
				// The timeout entry is registered under the name "ReqForwardMessage" with the
				// model attached, after the send, and is tracked by the same callBackId.
				AsynContent asynContent = new AsynContent<>(callBackId, 30, 30, 1, objId);
				AsynTimeoutChecker.getDefault().addAsynContent("ReqForwardMessage", asynContent);
			}else{
				// A null file info throws inside this branch and ends in the catch block without
				// sending.
				FileInfoModel infoMoodel= objId.getFileInfo();
				Messages.FileInfo.Builder fileInfo = Messages.FileInfo.newBuilder();
				// Protobuf string setters reject null, so each missing file field is sent as an
				// empty string.
				String fileId = infoMoodel.getFileId() == null ? "" : infoMoodel.getFileId();
				fileInfo.setFileId(fileId);

				String fileMd5 = infoMoodel.getFileMd5() == null ? "" : infoMoodel.getFileMd5();
				fileInfo.setFileMd5(fileMd5);

				String fileName = infoMoodel.getFileName() == null ? "" : infoMoodel.getFileName();
				fileInfo.setFileName(fileName);

				String recid = infoMoodel.getRecid() == null ? "" : infoMoodel.getRecid();
				fileInfo.setRecId(recid);

				long size = infoMoodel.getFileSize() == 0 ? 0 : infoMoodel.getFileSize();
				fileInfo.setFileSize(size);

				Messages.ForwardMessage.Builder forwardMsg = Messages.ForwardMessage.newBuilder();
				if (GeneralUtils.isNotNullOrEmpty(objId.getToUserIds())) {
					forwardMsg.addToUserIds(objId.getToUserIds());
				}

				if (GeneralUtils.isNotNullOrEmpty(objId.getToGroupIds())){
					forwardMsg.addToGroupIds(objId.getToGroupIds());
				}
				forwardMsg.setMsg(objId.getMsg());
				forwardMsg.setMsgMeta(objId.getMsgMeta());
				forwardMsg.setMsgType(Messages.MessageType.valueOf(objId.getMessageType()));

				// Apart from the attached FileInfo, this builder is filled exactly as in the first
				// branch.
				forwardMsg.setFileInfo(fileInfo);

				String callBackId = MTCmd.REQ_FORWARD_MESSAGES.getValue();
				asynSend(callBackId, forwardMsg.build());

				AsynContent asynContent = new AsynContent<>(callBackId, 30, 30, 1, objId);
				AsynTimeoutChecker.getDefault().addAsynContent("ReqForwardMessage", asynContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		}
		return null;
	}

	@Override
	public boolean onReceipt(TMProtocol protocol) {
		BizMtNotice notice = new BizMtNotice(MTBIZTYPE.UNKNOWN,
				new MessageModel(HandlerMsg.WHAT_NOTIFY_SUCCESS_FORWARD));
		BizRxBus.getDefault().post(notice);
		return super.onReceipt(protocol);
	}
}
