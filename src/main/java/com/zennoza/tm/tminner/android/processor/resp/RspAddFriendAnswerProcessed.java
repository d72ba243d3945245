/*
 * Handles the server's notice that an add-friend answer was processed. It parses the body and logs
 * it, then posts a success notice on the business bus only if the source user is already a local
 * friend and the reply's client sequence id matches the one saved in shared preferences under
 * ReqAddFriendAnswerProcessor. Any exception, including a parse failure, is printed and logged and
 * not rethrown.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 好友申请处理结果返回
 */

public class RspAddFriendAnswerProcessed extends AbstractMessageProcessor {
    private final L logger = new L(getClass().getSimpleName());
    @Override
    public void onMessage(TMProtocol msg) throws Throwable
    {
        try {
            Messages.AddFriendAnswerProcessedRsp addFriendAnswerProcessedRsp =  Messages.AddFriendAnswerProcessedRsp.parseFrom(msg.getBody());
            printReceived(msg.getHead(), addFriendAnswerProcessedRsp);

            String srcFriendUserId =  addFriendAnswerProcessedRsp.getSrcFriendUserId();
            int cliSeqId = msg.getHead().getCliSeqId();

            // An empty or null source id skips every check and posts nothing.
            if(GeneralUtils.isNotNullOrEmpty(srcFriendUserId)){
                if(MTCoreData.getDefault().getIsFriend(getUserId(),srcFriendUserId)){
                    // 仅处理与本端最近一次请求序号一致的返回
                    int reLastTid = SharepreferenceUtil.getInt(MTSDKCore.getDefault().getAppContext(), "ReqAddFriendAnswerProcessor");
                    // Drops replies to older requests: a saved id of 42 with a reply carrying 42
                    // posts the notice, while a reply carrying 41 is ignored.
                    if(reLastTid == cliSeqId){
                        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(srcFriendUserId, HandlerMsg.WHAT_ADD_FRIEND_SUCCESS)));
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }
}
