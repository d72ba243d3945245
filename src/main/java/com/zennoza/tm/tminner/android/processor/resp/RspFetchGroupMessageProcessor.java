/*
 * Handles the server's reply to a group offline-message fetch: parses the protobuf reply, and when
 * the reply says more messages remain, passes the last message's timestamp to the fetch-request
 * processor and may request the next batch for the same group. Messages whose process flag is set
 * become database entities, and the first one that is not older than the cached latest message
 * becomes the conversation's last message, which refreshes the conversation and may post a
 * chat-list count notice. The finally block then hands every collected entity to asynDump2Db,
 * which writes both message tables, links quoted messages and reports the fetch to the monitor
 * processor. Only when no more messages remain does it also record a fetch timestamp for the
 * group.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.AllConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.local.LocalFetchMessageMonitorProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqFetchMessageProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.GroupMessageDB;
import greendao.gen.LastGroupMessage;
import greendao.gen.LastTimestamp;

import java.util.ArrayList;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspFetchGroupMessageProcessor extends AbstractMessageProcessor {

    private final L logger = new L(this.getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol msg) throws Throwable {
        List<GroupMessageDB> dbEntityLst = new ArrayList<GroupMessageDB>();
        boolean setLastMsg = false;
        Boolean hasMore = false;
        String groupId = "";
        try {
            Messages.FetchGroupMessageRsp response = Messages.FetchGroupMessageRsp
                    .parseFrom(msg.getBody());
            printReceived(msg.getHead(), response);
            hasMore = response.getHasMore();
            groupId = response.getGroupId();
            if (GeneralUtils.isNullOrEmpty(groupId)) {
                // Returning here still runs the finally block, so asynDump2Db is called with an
                // empty list and an empty group id.
                return;
            }
            if (response.getGroupMessageCount() > 0) {
                // The last element of the reply's list supplies the timestamp that is handed to
                // updateFetchBeforeTimestamp for the next request.
                Messages.GroupMessage lastGroupMsg = response.getGroupMessage(response.getGroupMessageCount() - 1);
                long timestamp = lastGroupMsg.getTimestamp();
                if (hasMore) {
                    ReqFetchMessageProcessor processor = (ReqFetchMessageProcessor) MTCmd.REQ_FETCHMESSAGES.getProcessor();
                    processor.updateFetchBeforeTimestamp(groupId, timestamp);
                    // Called after the timestamp update and before any follow-up request is issued
                    // at the next step.
                    SDKUtils.removeReqId(groupId, 1);
                }
                // The follow-up fetch needs login status of at least 1 and the group module
                // enabled; the timestamp update above happens whether or not it is sent.
                if (hasMore && MTDtManager.getDefault().getLoginStatus() >= 1 && MTDtManager.getDefault().getSdkConfig().isStartGroupModule) {
                    //继续拉取同一个会话的更多的离线消息
                    CmdWorker.doRequest((AbstractProcessor) MTCmd.REQ_FETCHMESSAGES.getProcessor(), groupId);
                }
                for (Messages.GroupMessage msgItem : response.getGroupMessageList()) {
                    // Items without the process flag are skipped entirely: they are neither stored
                    // nor considered as the last message.
                    if (msgItem.getProcessFlag()) {
                        GroupMessageDB dbEntity = new GroupMessageDB();
                        Pb2DbBean.toGroupMessage(dbEntity, msgItem);
                        dbEntity.setUserId(this.getUserId());
                        dbEntityLst.add(dbEntity);
                        //设置最后一条消息
                        if (!setLastMsg && !GeneralUtils.isNullOrEmpty(dbEntity.getGroupId())) {
                            MessageInfo lastMsg = new MessageInfo();
                            lastMsg.parseFrom(dbEntity);
                            MessageInfo m = MTDtManager.getDefault().lastestMessage(dbEntity.getGroupId(), 1);
                            // The comparison uses >=, so an item with the same timestamp as the
                            // cached message still replaces it.
                            if (m == null || lastMsg.getTimestamp() >= m.getTimestamp()) {
                                setLastMsg = MTDtManager.getDefault().setLastMsg(dbEntity.getGroupId(), lastMsg, 1);
                            }
                        }
                    }
                }
                // While login is in progress the conversation is not refreshed, even though the
                // last message was stored.
                if (setLastMsg && !MTDtManager.getDefault().isInLogining()) {
                    //更新最后一条消息
                    MessageInfo lastMessage = MTDtManager.getDefault().lastestMessage(groupId, 1);
                    ConversationInfoModel conversationInfoModel = updateConversation(lastMessage, true);
                    // The count notice is posted only when the conversation exists and its window
                    // is not open.
                    if (GeneralUtils.isNotNull(conversationInfoModel) && !conversationInfoModel.isWindowOpend()) {
                        MessageModel viewModel = new MessageModel(HandlerMsg.WHAT_UPDATE_CHATLIST_COUNT);
                        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, viewModel));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        } finally {
            logger.debug("asynDump2Db" + groupId);
            // Runs on success, after an exception and after the early return, so the monitor is
            // always told about the fetch.
            asynDump2Db(dbEntityLst, hasMore, groupId);
        }
    }

    //根据收到群消息插入缓存和数据库
    private void asynDump2Db(List<GroupMessageDB> messages, boolean hasMore, String groupId) {
        // Messages are written before the cache, quote and monitor steps below, so those steps see
        // data already stored.
        groupMsgDb().insertOrReplaceTX(messages);
        List<LastGroupMessage> lastGroupMessages = new ArrayList<>();
        for (GroupMessageDB msgItem : messages) {
            // Records each server message id as a key in the shared group message-id map; the
            // value is always null.
            MTDtManager.getDefault().getGroupMsgIds().put(msgItem.getSvrMsgId(), null);
            lastGroupMessages.add(SDKUtils.copyFromGroupMessage(msgItem));
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.parseFrom(msgItem);
            processQuoteMsg(messageInfo);
        }
        lastGroupMessageDb().insertOrReplaceTx(lastGroupMessages);
        logger.debug("插入群离线消息" + groupId);
        LocalFetchMessageMonitorProcessor localFetchMessageMonitorProcessor = (LocalFetchMessageMonitorProcessor) MTCmd.LOCAL_FETCHMESSAGEMONITOR.getProcessor();
        // The monitor is told only after both tables are written, together with whether the server
        // has more messages.
        localFetchMessageMonitorProcessor.onFetchResp(Messages.RecentContactType.GROUP, groupId, hasMore);
        // The fetch timestamp is stored only when the batch was the final one; while hasMore is
        // true the group is still being fetched.
        if (hasMore != true) {
            updateFetchGroupMessageTimestamp(NTPTime.now(), groupId);
        }
    }

    //记录拉取群离线消息的时间戳
    private void updateFetchGroupMessageTimestamp(long nowTime, String groupId) {
        // Errors from the write are logged and swallowed, so a failed timestamp write never stops
        // the caller.
        try {
            LastTimestamp lastTimestamp = new LastTimestamp();
            lastTimestamp.setContactId(groupId);
            lastTimestamp.setTimestamp(nowTime);
            lastTimestamp.setUserId(this.getUserId());
            lastTimestamp.setType(10101L);
            lastTimestampDb().addOrUpdate(lastTimestamp);
            //获取全局的AllConversationInfoModel
            AllConversationInfoModel allConversationInfoModel = MTCoreData.getDefault().getAllConversationInfoModel();
            if (GeneralUtils.isNull(allConversationInfoModel) || GeneralUtils.isNull(allConversationInfoModel.getConversationList())) {
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    //解析引用信息
    private void processQuoteMsg(final MessageInfo messageVM) {
        // Only text messages whose meta marks a quote are handled; each one starts its own thread,
        // so the link may be recorded after asynDump2Db has already returned.
        if (messageVM.getMsgType().value() == MTMessageType.TEXT.value()) {
            MessageMeta msgMeta = messageVM.getMsgMeta();
            if (msgMeta != null && msgMeta.isQuoteMsg()) {
                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Converts the message meta to a MessageMeta again inside the thread; when
                        // the custom meta or its reid is missing, nothing is recorded.
                        MessageMeta quoteMeta = GsonHelper.toType(messageVM.getMsgMeta(), MessageMeta.class);
                        MessageMeta.CustomMeta customMeta = quoteMeta.getCustomMeta();
                        if (customMeta != null && customMeta.getReid() != null) {
                            String reid = customMeta.getReid();
                            // Maps this message's server id to the quoted reid under the current
                            // user.
                            MTCoreData.getDefault().addOrUpdate(RspFetchGroupMessageProcessor.this.getUserId(), messageVM.getSvrMsgId(), reid);
                        }
                    }
                });

                t.start();
            }
        }
    }
}
