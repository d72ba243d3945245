/*
 * Handles an incoming group message. Messages with processFlag false are dropped before any work,
 * and so are group-file messages when the SDK config is not the internal version. The rest first
 * raise group-state notices for quit, removal and stop events, and are then converted to a storage
 * row and a MessageInfo. Only if MTDtManager accepts it as the group's last message is it shown,
 * written to both message stores, counted toward unread totals and used to move the group's last
 * timestamp. Results reach the UI as BizMtNotice posts on BizRxBus.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.req.ReqSendMsgProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Conversation;
import greendao.gen.GroupMessageDB;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 收到群消息
 */
public class RspGroupMessageProcessor extends ReqSendMsgProcessor {
    private final L logger = new L(getClass().getSimpleName());

    /**
     * The early returns skip super.onMessage, while an exception caught here still lets it run.
     */
    @Override public void onMessage(TMProtocol tmProtocol) throws Throwable {

        try {
            final Messages.GroupMessage resp =
                    Messages.GroupMessage.parseFrom(tmProtocol.getBody());
            printReceived(tmProtocol.getHead(), resp);

            if (!resp.getProcessFlag()) {   //先过滤掉服务器返回processFlag为false的信息
                return;
            }
            if (!MTDtManager.getDefault().getSdkConfig().isInternalVersion&&resp.getMsgType()== Messages.MessageType.GROUP_FILE){
                //非内部版本不处理群文件消息
                return;
            }
            processGroMessage(resp, false);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }

        super.onMessage(tmProtocol);
    }

    protected void processGroMessage(Messages.GroupMessage resp, boolean isCurrentChat){

        GroupMessageDB groupDB = new GroupMessageDB();
        // These notices depend only on the message type and ids, so they are posted even when
        // setLastMsg later rejects the message; an exception here leaves the method before any
        // conversion.
        switch (resp.getMsgType()) {

            case USER_QUIT:
            case GROUP_EXIT:
                // For USER_QUIT and GROUP_EXIT, only the current user's own departure is posted;
                // others leaving raise no notice here.
                if (resp.getUserId().equals(getUserId())) {
                    BizRxBus.getDefault().post(
                            new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(resp.getGroupId(), HandlerMsg.WHAT_USER_QUIT)));
                }
                break;
            case GROUP_DELETE_USER:
                // For a removal, the check is on the inviter id, not on the removed user.
                if (resp.getInviterId().equals(getUserId())) {
                    BizRxBus.getDefault().post(
                            new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(resp.getGroupId(), HandlerMsg.WHAT_GROUP_DELETE_USER)));
                }
                break;
            case GROUP_STOP:
                // GROUP_STOP always posts one of two notices: WHAT_GROUP_STOP when the message's
                // user is the current user, WHAT_OTHER_DISABLE_GROUP otherwise.
                if (resp.getUserId().equals(getUserId())) {
                    BizRxBus.getDefault().post(
                            new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(resp.getGroupId(), HandlerMsg.WHAT_GROUP_STOP)));
                } else {
                    BizRxBus.getDefault().post(
                            new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(resp.getGroupId(), HandlerMsg.WHAT_OTHER_DISABLE_GROUP)));
                }
                break;
            default:
                break;
        }
        try {
            Pb2DbBean.toGroupMessage(groupDB, resp);  //PB对象转化为GroupDB对象
            groupDB.setUserId(this.getUserId());   //设置UserId

            MessageInfo messageInfo = Pb2DbBean.groupDBToMesssageVM(groupDB); //GroupDB对象转化MessageIno
            // When this returns false nothing below runs, so the message is neither stored, shown
            // nor counted.
            boolean lastMsg = MTDtManager.getDefault().setLastMsg(groupDB.getGroupId(), messageInfo, 1);

            logger.debug("ddddddd 1---" + messageInfo.getSvrMsgId());
            if (lastMsg) {

                processQuoteMsg(messageInfo);

                // updateConversation comes from the parent send processor. A null result posts
                // only a chat-list count refresh and skips the unread branch below.
                ConversationInfoModel model = updateConversation(messageInfo, false);

                if (model == null) {

                    BizRxBus.getDefault().post(
                            new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_CHATLIST_COUNT)));

                }
                // A revoke posts the revoked server id first and then caches the message as an
                // update; a normal message is cached as received. Either way, the model cached in
                // MTCoreData is what gets posted next.
                if (resp.getRevoke()) {
                    BizRxBus.getDefault().post(
                            new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(messageInfo.getSvrMsgId(), HandlerMsg.WHAT_NOTIFY_REVOKE_MSG)));
                    MTCoreData.getDefault().setMessageModel( new MessageModel(messageInfo, HandlerMsg.WHAT_UPDATE_MSG, true));
                }else{
                    MTCoreData.getDefault().setMessageModel(new MessageModel(messageInfo, HandlerMsg.WHAT_RECEIVE_MSG, true));
                }

                BizRxBus.getDefault().post(
                        new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));

                // The message is written to both stores before the unread recount below, so that
                // recount already sees it in lastGroupMessageDb.
                groupMsgDb().addOrUpdate(groupDB);

                //同时更新本地数据库
                lastGroupMessageDb().addOrUpdate(SDKUtils.copyFromGroupMessage(groupDB));
                // Only the server id key is recorded; the value is null.
                MTDtManager.getDefault().getGroupMsgIds().put(groupDB.getSvrMsgId(), null);

                // Read here, before the timestamp step at the end, which is skipped while logging
                // in.
                boolean inLogining = MTDtManager.getDefault().isInLogining();
                //如果窗口客户端未处于打开过，重新拉取会话列表，更新未读数
                if (GeneralUtils.isNotNull(model) && !model.isWindowOpend()) {
                    // Reached only for a conversation whose window was not opened and while login
                    // status is above 0. A revoke also refreshes the conversation and recomputes
                    // its unread count from messages after the stored timestamp. A chat-list count
                    // refresh is posted in either case.
                    if (MTDtManager.getDefault().getLoginStatus()>0) {
                        if (resp.getRevoke()) {
                            MTCmd.sendProcessor(MTCmd.LOCAL_REFRESHCONVERSATION).getProcessor().doRequest(model);
                            //发送消息去刷新左侧列表
                            Conversation con = model.getConversation();
                            long lastTimeStamp = lastTimestampDb().getDataTimestamp(con.getUserId(), con.getRecentId(), con.getRecentContactType().intValue());
                            model.setUnread(lastGroupMessageDb().getUnReadMsgCountByGroupId(con.getUserId(), con.getRecentId(), lastTimeStamp));
                            MessageModel unreadModel = new MessageModel(HandlerMsg.WHAT_MID_ALL_MSG_FOR_CONVERSATION, model);
                            unreadModel.setMessage(messageInfo);
                            unreadModel.setLastUnreadTimeStamp(lastTimeStamp);
                            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, unreadModel));
                        }
                        BizRxBus.getDefault().post(
                                new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_CHATLIST_COUNT)));
                    }
                }

                // Outside login, the group's last timestamp for the current user moves to this
                // message's timestamp under type code 10101.
                if (!inLogining)
                    lastTimestampDb().addOrUpdate(getUserId(), groupDB.getGroupId(), 10101L, messageInfo.getTimestamp());

            }

        } catch (Exception e) {
            // Any failure after the switch is logged at info level and swallowed, so steps already
            // done, such as posted notices or the first store write, stay done.
            logger.info("ddddddd 6---" + e.getMessage());
            e.printStackTrace();
        }
    }

    //处理引用消息
    private void processQuoteMsg(MessageInfo messageInfo){
        // The enum values are compared, so only text messages are checked for a quote.
        if (messageInfo.getMsgType().value()==MTMessageType.TEXT.value()){
            MessageMeta msgMeta = messageInfo.getMsgMeta();
                if (msgMeta!=null && msgMeta.isQuoteMsg()){
                // The meta is converted through Gson into a fresh MessageMeta before its custom
                // meta is read.
                MessageMeta messageMeta = GsonHelper.toType(messageInfo.getMsgMeta(), MessageMeta.class);
                MessageMeta.CustomMeta customMeta = messageMeta.getCustomMeta();
                if (customMeta!=null && customMeta.getReid()!=null){
                    //放入缓存
                    String reid = customMeta.getReid();
                    // Stores the reid under this message's server id in the MTCoreData cache for
                    // the current user; a quote without a reid is skipped.
                    MTCoreData.getDefault().addOrUpdate(getUserId(),messageInfo.getSvrMsgId(),reid);
                }
            }
        }
    }





}
