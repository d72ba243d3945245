/*
 * Pins or unpins a conversation by wrapping a caller-built TopItem in an update request. It sends
 * the request without a connection check and registers a timeout entry. On timeout, it posts the
 * top-list timeout notice before running the base class's timeout handling, which is the reverse
 * of the other processors here.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 会话置顶操作
 *
 */
public class ReqUpdateTopStatesProcessor extends AbstractProcessor<Messages.TopItem, Void> {

    @Override
    public Void doRequest(Messages.TopItem param) {
        Messages.UpdateTopStatusReq.Builder builder = Messages.UpdateTopStatusReq.newBuilder();
        // The TopItem is passed through unchanged, so the caller fills in which conversation and
        // which state.
        builder.setTopItem(param);
        asynSend(MTCmd.REQ_UPDATE_TOP_STATUS.getValue(), builder.build());
        // 异步超时等待
        AsynContent content = new AsynContent(MTCmd.REQ_UPDATE_TOP_STATUS.getValue(), 30, 20, 1, param);
        // The key is the command string itself rather than a fixed request name.
        AsynTimeoutChecker.getDefault().addAsynContent(MTCmd.REQ_UPDATE_TOP_STATUS.getValue(), content);
        return super.doRequest(param);
    }

    @Override
    public void onTimeout(Messages.TopItem param) {
        BizRxBus.getDefault().post(
                new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATA_TOP_LIST_TIME_OUT)));
        super.onTimeout(param);
    }
}
