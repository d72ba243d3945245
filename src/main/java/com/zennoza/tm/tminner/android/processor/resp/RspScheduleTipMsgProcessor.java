/*
 * Receives a schedule reminder pushed by the server and stores it in the MTDtManager cache. It
 * then notifies listeners twice: first with WHAT_SCHEDULE_TIP_END, then with a text message view
 * model built from the tip. An error at any step is logged and the remaining notices are skipped.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.pojo.viewmodel.schedule.ScheduleTipMsg;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspScheduleTipMsgProcessor  extends AbstractMessageProcessor{
    private final L logger = new L(getClass().getSimpleName());
    @Override
    public void onMessage(TMProtocol msg) throws Throwable {
        try {
            Messages.ScheduleTipMessage rsp = Messages.ScheduleTipMessage.parseFrom(msg.getBody());
            printReceived(msg.getHead(), rsp);
            ScheduleTipMsg scheduleTipMsg = new ScheduleTipMsg();
            Pb2DbBean.toOfficialAccountMsg(scheduleTipMsg, rsp);
            // The tip is cached before the first notice is posted, so a subscriber reading
            // MTDtManager on that notice already finds it.
            MTDtManager.getDefault().putScheduleTipInfos(scheduleTipMsg);
            BizMtNotice bizMtNotice =
                    new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_SCHEDULE_TIP_END));
            BizRxBus.getDefault().post(bizMtNotice);
            MessageInfo messageInfo = getScheduleTipToMessageVM(scheduleTipMsg);
            BizMtNotice bizMtNotices = new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(messageInfo, HandlerMsg.WHAT_SCHEDULE_TIP_TO_MESSAGEVM, false));
            BizRxBus.getDefault().post(bizMtNotices);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    /**
     * Builds a plain text view model for display; nothing is saved here. The sender id is the
     * creator with "1" appended, so creator "u42" gives "u421". The text is the reminder prefix
     * followed by the tip title.
     */
    public MessageInfo getScheduleTipToMessageVM(ScheduleTipMsg scheduleTipMsg) {
        long time = scheduleTipMsg.getTimestamp();
        MessageInfo ret = new MessageInfo();
        ret.setMsgType(MTMessageType.TEXT);
        ret.setFromUserId(scheduleTipMsg.getCreator() + "1");
        ret.setContactType(0);
        ret.setMessage("[日程提醒]:" + scheduleTipMsg.getTitle());
        ret.setTimestamp(time);
        ret.setResend(false);
        return ret;
    }
}
