/*
 * Handles an invite pushed by the server. The body is parsed as an InviteReq and logged, then
 * handed to CmdWorker as a runnable that builds a local person message. That message is shown,
 * announced and written to storage only when it becomes the friend's last message.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.Pb2DbBean;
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
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.PersonMessage;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqInviteProcessor extends AbstractMessageProcessor {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol protocol) throws Throwable {
        // A body that fails to parse is logged and dropped: no message is created and nothing is
        // rethrown to the caller.
        try {
            Messages.InviteReq msg = Messages.InviteReq.parseFrom(protocol.getBody());
            printReceived(protocol.getHead(), msg);
            processOnLineFileMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    private void processOnLineFileMessage(final Messages.InviteReq req) {
        CmdWorker.runnable(new Runnable() {
            @Override
            public void run() {

                PersonMessage message = new PersonMessage();
                message.setFriendUid(req.getFrom());

                message.setToUserId(req.getTo());
                // Only media value 0 sets a message type; any other value leaves the type at
                // whatever a new PersonMessage holds.
                if (req.getMedia() == 0) {
                    message.setMsgType(22);
                }

                message.setUserId(getUserId());
                message.setTimestamp(NTPTime.now());
                // The server uuid fills both the server id and the from-server id, and the text is
                // empty, so the record carries only the invite fields.
                message.setSvrMsgId(req.getSuuid());
                message.setFromSvrMsgId(req.getSuuid());
                message.setMsg("");
                MessageInfo messageInfo = Pb2DbBean.friendDBToMesssageVM(message);

                // setLastMsg gates everything below: when it returns false, the invite is neither
                // added to the conversation nor written to either database.
                if (MTDtManager.getDefault().setLastMsg(message.getFriendUid(), messageInfo, 0)) {
                    updateConversation(messageInfo, false);
                    // update current model
                    MTCoreData.getDefault().setMessageModel(new MessageModel(messageInfo, HandlerMsg.WHAT_RECEIVE_MSG, true));
                    // Posts the model just stored on MTCoreData, so the notice carries this
                    // invite.
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));

                    personMsgDb().addOrUpdateSend(message);
                    lastPersonMessageDb().addOrUpdate(SDKUtils.copyFromPersonMessage(message));
                }
            }
        });
    }

}
