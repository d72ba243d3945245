/*
 * Handles an incoming official-account message from the server. onMessage decodes the protobuf
 * body and hands it to processOfficialMessage, which runs the rest on a CmdWorker task. That task
 * converts the message to a database entity and a view model, and it stops there unless
 * MTDtManager accepts it as the conversation's newest message. Once accepted, it updates the
 * conversation and posts UI notices on BizRxBus. It also acknowledges receipt to the server,
 * requests the account if the account is unknown locally, stores the message and records its
 * timestamp.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.req.ReqSendOfficialMsgProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.OfficialAccountMsg;

import java.util.ArrayList;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * <p>Title: 官方通知</p>
 * <p>Description: 官方通知</p>
 */
public class RspOfficialMsgProcessor extends ReqSendOfficialMsgProcessor {
    /**
     * Logger tagged with the runtime class's simple name, so a subclass logs under its own name.
     */
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol tmProtocol) throws Throwable {
        try {
            // A body that fails to parse throws here; the catch below logs the error and returns,
            // so the failure never reaches the caller.
            Messages.OfficialAccountMessage thisMsg = Messages.OfficialAccountMessage
                    .parseFrom(tmProtocol.getBody());
            printReceived(tmProtocol.getHead(), thisMsg);
            processOfficialMessage(thisMsg, true);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    /**
     * 处理官方消息 存库 上报应用 同步未读
     */
    protected void processOfficialMessage(final Messages.OfficialAccountMessage thisMsg, final boolean isReceive) {
        // Everything below runs on a CmdWorker task, so onMessage returns before the message is
        // stored. Exceptions inside the task are only printed.
        CmdWorker.runnable(new Runnable() {

            @Override
            public void run() {
                // The entity is filled from the protobuf and then tagged with the current user.
                // That user id is what separates one account's rows from another's.
                OfficialAccountMsg msg = new OfficialAccountMsg();
                try {
                    Pb2DbBean.toOfficialAccountMsg(msg, thisMsg);
                    msg.setUserId(getUserId());
                    // Marks each received official message with status "1" before it is stored.
                    msg.setStatus("1");
                    MessageInfo messageVm = Pb2DbBean.officialDBToMesssageVM(msg);
                    // Passes the official account id, the view model and the fixed type 3. If
                    // setLastMsg returns false, the whole block is skipped: no notice, no
                    // acknowledgement, no storage and no timestamp update.
                    if (MTDtManager.getDefault().setLastMsg(msg.getOfficialAccountId(), messageVm, 3)) {
                        // A null result sends a bare chat-list count refresh. A non-null one may
                        // trigger the same refresh further down, but only when its window is
                        // closed.
                        ConversationInfoModel cvm = updateConversation(messageVm, false);
                        if (cvm == null) {
                            BizRxBus.getDefault().post(
                                    new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_CHATLIST_COUNT)));
                        }
                        // The model is stored in MTCoreData and then read back for the post, so
                        // listeners receive the same instance that MTCoreData now holds.
                        MTCoreData.getDefault().setMessageModel(
                                new MessageModel(messageVm, HandlerMsg.WHAT_RECEIVE_OFFICIAL_MSG, true));
                        BizRxBus.getDefault().post(
                                new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
                        // Builds a one-element acknowledgement list from the official id and send
                        // id, and sends it through the REQ_OFFICIAL_MSG_RECEIVE processor.
                        List<Messages.ReceivedOfficialMsg> req = new ArrayList<Messages.ReceivedOfficialMsg>();
                        Messages.ReceivedOfficialMsg.Builder rom = Messages.ReceivedOfficialMsg.newBuilder();
                        rom.setOfficialId(msg.getOfficialAccountId());
                        rom.setSendId(msg.getSendId());
                        req.add(rom.build());
                        // 发包 已收到过的官方消息
                        MTCmd.sendProcessor(MTCmd.REQ_OFFICIAL_MSG_RECEIVE).getProcessor().doRequest(req);
                        // 判断是否有该官方公众号，没，需要去拉下来
                        if (GeneralUtils.isNull(MTCoreData.getDefault().findOfficialAccount(getUserId(),
                                thisMsg.getOfficialAccountId()))) {
                            // Requests this account's details only when the local lookup by user
                            // and official account id finds nothing.
                            MTCmd.sendProcessor(MTCmd.REQ_OFFICIAL_SINGLE_ACCOUNT).getProcessor()
                                    .doRequest(thisMsg.getOfficialAccountId());
                        }
                        // db
                        officialMsgDb().addOrUpdate(msg);
                        // true登入中 false登入结束
                        boolean isLogining = MTDtManager.getDefault().isInLogining();
                        // Refreshes the chat-list count only for a conversation whose window is
                        // not open, and only when the login status is above 0.
                        if (GeneralUtils.isNotNull(cvm) && !cvm.isWindowOpend()) {
                            if (MTDtManager.getDefault().getLoginStatus() > 0) {
                                BizRxBus.getDefault().post(
                                        new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_CHATLIST_COUNT)));
                            }
                        }
                        // While login is still in progress, the stored timestamp for this account
                        // under type 10102 is left unchanged. It is written only after login ends.
                        if (!isLogining) {
                            lastTimestampDb().addOrUpdate(getUserId(), msg.getOfficialAccountId(), 10102L,
                                    messageVm.getTimestamp());
                        }
                    }
                } catch (Exception e) {
                    // Errors from conversion, storage or requests end the task after the stack
                    // trace is printed, and nothing is logged through the logger.
                    e.printStackTrace();
                }
            }
        });
    }
}
