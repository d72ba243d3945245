/*
 * Handles one page of fetched my-device messages. It converts each protobuf message to a
 * DeviceMessage and keeps those that should be shown. It updates the cached latest message and,
 * when that changes outside login, refreshes the conversation and may post a chat-list count
 * update. If the server reports more pages, the next request is sent with this page's last
 * timestamp as cursor before the page is converted. The kept messages are saved by dump2Db in a
 * finally block, which also stores a fetch timestamp once hasMore is false.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.FileDowmloadCode;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.req.ReqFetchMyDeviceMessageProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.DeviceMessage;
import greendao.gen.FileInfo;
import greendao.gen.LastTimestamp;

import java.util.ArrayList;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspFetchDeviceMessageProcessor extends AbstractMessageProcessor {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        // Declared outside the try so the finally block can save whatever was collected. If
        // parsing throws, the list is empty and hasMore stays false, so dump2Db still records a
        // fetch timestamp.
        List<DeviceMessage> msgs = new ArrayList<>();
        Boolean hasMore = false;
        try {
            Messages.FetchDeviceMessageRsp rsp = Messages.FetchDeviceMessageRsp
                    .parseFrom(message.getBody());
            printReceived(message.getHead(), rsp);
            hasMore = rsp.getHasMore();

            // The last list entry's timestamp is the cursor: with three messages, the timestamp at
            // index 2 goes to updateFetchBeforeTimestamp. An empty page sends no follow-up even if
            // hasMore is set.
            if (rsp.getCount() > 0) {
                /*-当服务端有更多消息，循环请求*/
                long timestamp = rsp.getDeviceMessageList()
                        .get(rsp.getCount() - 1)
                        .getTimestamp();
                // The cursor is set on the processor returned for REQ_FETCH_DEVICE_MESSAGES, and
                // then that same processor is sent through CmdWorker.doRequest.
                if (hasMore) {
                    ReqFetchMyDeviceMessageProcessor processor =
                            (ReqFetchMyDeviceMessageProcessor) MTCmd.REQ_FETCH_DEVICE_MESSAGES.getProcessor();
                    processor.updateFetchBeforeTimestamp(timestamp);
                    CmdWorker.doRequest(processor, "");
                }
                boolean refresh = false;
                for (Messages.DeviceMessage fm : rsp.getDeviceMessageList()) {
                    DeviceMessage deviceMsg = new DeviceMessage();
                    Pb2DbBean.toDeviceMsg(deviceMsg, fm);
                    deviceMsg.setUserId(getUserId());
                    // Messages that fail isMessageNeedShow for MY_DEVICE are dropped: they are
                    // neither saved nor considered for the latest message.
                    if (isMessageNeedShow(Messages.RecentContactType.MY_DEVICE, deviceMsg.getMsgType())) {
                        msgs.add(deviceMsg);
                        MessageInfo messageInfo = new MessageInfo();
                        messageInfo.parseFrom(deviceMsg);

                        String userId = getUserId();
                        // The constant 4 is passed to lastestMessage and setLastMsg here and to
                        // lastestMessage below; all three calls use the same value.
                        MessageInfo lastestMessageInfo = MTDtManager.getDefault().lastestMessage(userId,
                                4);
                        // The cached latest message is replaced when none exists or its timestamp
                        // is not newer, so an equal timestamp also replaces it. refresh keeps only
                        // the result of the last setLastMsg call made in the loop.
                        if (null == lastestMessageInfo || lastestMessageInfo.getTimestamp() <= messageInfo.getTimestamp()) {
                            refresh = MTDtManager.getDefault().setLastMsg(userId, messageInfo, 4);
                        }
                    }
                }
                // While login is in progress, no conversation refresh or notice happens, though
                // the messages are still saved.
                if (refresh && !MTDtManager.getDefault()
                        .isInLogining()) {
                    MessageInfo messageInfo = MTDtManager.getDefault().lastestMessage(getUserId(),
                            4);
                    ConversationInfoModel info = updateConversation(messageInfo, true);
                    if (GeneralUtils.isNotNull(info)) {
                        // A count update is posted only when the conversation window is not open.
                        if (!info.isWindowOpend()) {
                            BizRxBus.getDefault().post(
                                    new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
                                            HandlerMsg.WHAT_UPDATE_CHATLIST_COUNT
                                    )));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        } finally {
            dump2Db(msgs, hasMore);
        }
    }

    /**
     * Saves each message on CmdWorker. A false add result is logged as a duplicate, and processing
     * continues. With an internal-version config, offline-file messages also register a FileInfo
     * built from the first multimedia descriptor in their JSON meta.
     */
    protected void dump2Db(final List<DeviceMessage> msgs,
                           final boolean hasMore) {
        CmdWorker.runnable(new Runnable() {

            @Override
            public void run() {
                for (DeviceMessage msg : msgs) {
                    Boolean isSuccessInsert = DBHelper.getDefault()
                            .getDeviceMessageService()
                            .add(msg);

                    if (!isSuccessInsert) {
                        logger.warn("消息重复了");
                    }
                    if (MTDtManager.getDefault().getSdkConfig().isInternalVersion) {
                        MessageInfo info = new MessageInfo();
                        info.parseFrom(msg);
                        if (Messages.MessageType.OFFLINE_FILE.getNumber() == info
                                .getMsgType().value()) {
                            MessageMeta messageMeta = GsonHelper.toType(info.getMsgMeta(), MessageMeta.class);

                            MessageMeta.MultiMediaDescriptor descriptor = null;
                            MessageMeta.CustomMeta customMeta = messageMeta.getCustomMeta();
                            if (customMeta != null && customMeta.getMultiMedias() != null &&
                                    !customMeta.getMultiMedias().isEmpty()) {
                                descriptor = customMeta.getMultiMedias().get(0);
                            }
                            if (null != descriptor) {

                                // fromEquipment 1 passes isReceived false, giving NOT_DOWNLOAD
                                // status. Any other value gives SEND_COMPLETE.
                                if (info.getFromEquipment() == 1) {
                                    processOfflineFile(info.getSvrMsgId(), descriptor, false);

                                } else {
                                    processOfflineFile(info.getSvrMsgId(), descriptor, true);
                                }

                            }

                        }
                    }
                }

                // 及时更新最后处理消息时间
                if (!hasMore) {
                    // Runs only after the last page. The stored time is 3000 below NTPTime.now(),
                    // so 1,000,000 becomes 997,000.
                    long nowdate = NTPTime.now();
                    //提前保存时间矫正时间
                    updateFetchFriendTimestamp(nowdate - 3000L);
                }
            }
        });

    }

    /**
     * An existing FileInfo for this file id and server message id makes this call a no-op, so a
     * re-fetched message never overwrites a status already stored.
     */
    private void processOfflineFile(final String svrMsgId, MessageMeta.MultiMediaDescriptor descriptor, final boolean isReceived) {
        if (fileInfoDb().isExitFileInfoWithSvrMsgId(getUserId(), descriptor.getFileId(), svrMsgId)) {// 通过index
            // fileId
            return;
        }

        FileInfo fileInfo = new FileInfo();
        fileInfo.setFileExt("");
        fileInfo.setFileId(descriptor.getFileId());
        fileInfo.setUserId(getUserId());
        fileInfo.setFileName(descriptor.getFileName());
        fileInfo.setFileSize((long) descriptor.getSize()
                .intValue());
        // The server message id is stored as the index, the same value the existence check above
        // looks up.
        fileInfo.setIndex(svrMsgId);

        if (isReceived) {
            // 接收到的状态发生变化
            fileInfo.setFileStatus(FileDowmloadCode.SEND_COMPLETE.getCode() + "");
        } else {
            // 刚接收到的状态
            fileInfo.setFileStatus(FileDowmloadCode.NOT_DOWNLOAD.getCode() + "");
        }
        fileInfoDb().addOrUpdate(
                getUserId(),
                descriptor.getFileId(),
                fileInfo);

    }

    /**
     * Writes a type 10105 LastTimestamp whose contact id is the user's own id. It is queued on
     * CmdWorker again, and any Throwable is only logged.
     */
    private void updateFetchFriendTimestamp(final long timestamp) {
        CmdWorker.runnable(new Runnable() {
            @Override
            public void run() {
                try {
                    LastTimestamp lastTS = new LastTimestamp();
                    lastTS.setContactId(getUserId());
                    lastTS.setTimestamp(timestamp);
                    lastTS.setUserId(getUserId());
                    lastTS.setType(10105L);
                    lastTimestampDb().addOrUpdate(lastTS);
                } catch (Throwable e) {
                    e.printStackTrace();
                    logger.error(e);
                }
            }
        });
    }
}
