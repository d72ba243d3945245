/*
 * Handles the reply to changing whether a conversation is pinned. When the reply carries a top
 * item, it builds a TopList row for the logged-in user, writes it to the database and then to the
 * MTDtManager cache, and posts a top-list success event. It then passes the message to the
 * superclass handler in every case.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.TopList;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 返回用户置顶状态处理
 */
public class RspUpdateTopStatusProcessor extends AbstractProcessor{

    @Override
    public void onMessage(TMProtocol msg) throws Throwable {
        // The timeout key is the string value of the request command, not a literal name as in the
        // other handlers.
        AsynTimeoutChecker.getDefault().removeContent(MTCmd.REQ_UPDATE_TOP_STATUS.getValue());

        // Nothing here catches exceptions, so a parse failure propagates to the caller, as
        // onMessage declares throws Throwable, and the timeout entry is already cleared.
        Messages.UpdateTopStatusRsp rsp = Messages.UpdateTopStatusRsp.parseFrom(msg.getBody());
        printReceived(msg.getHead(), rsp);

        // A reply without a top item changes nothing locally and posts no event.
        if (rsp.hasTopItem()) {
            Messages.TopItem item = rsp.getTopItem();
            TopList topList = new TopList();
            topList.setUserId(getUserId());
            topList.setTargetId(item.getTargetId());
            // The recent type and the status enums are stored as their numeric values.
            topList.setRecentType(item.getRecentType().getNumber());
            topList.setStatus(item.getStatus().getNumber());
            topList.setTimestamp(item.getTimestamp());

            DBHelper.getDefault().getTopListService().updateTopList(getUserId(), topList);

            MTDtManager.getDefault().updateTopList(topList);
            // 通知置顶列表变化
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATA_TOP_LIST_SUCCESS)));
        }
        // The superclass handler runs whether or not a top item was present.
        super.onMessage(msg);
    }
}
