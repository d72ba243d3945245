/*
 * Sends an add-friend request naming the target user, the current user's default friend group and
 * the caller's ext value. It sends only when the TCP link is connected and the last reconnect
 * succeeded. A down link, or an exception while building or sending, posts WHAT_ADD_FRIEND_FAIL
 * for the target id on BizRxBus. A timeout reported through onTimeout posts
 * WHAT_ADD_FRIEND_TIME_OUT for the same id.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.req.AddFriendData;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 加好友
 */
public class ReqAddFriendProcessor extends AbstractProcessor<AddFriendData, Void> {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(AddFriendData param) {
        if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
            // The default group is looked up before the try block, so an exception from this
            // lookup is not turned into a failure notice.
            String selfFriGrouEntry = DBHelper.getDefault().getFriendGroupDB().getDefaultGroupId(getUserId());
            String groupId = selfFriGrouEntry;
            try {
                Messages.AddFriendReq.Builder builder = Messages.AddFriendReq.newBuilder();
                builder.setTargetFriendUserId(param.getTargetFriendUserId());
                builder.setSrcFriendGroupId(groupId);
                // A null ext makes the protobuf setter throw, which lands in the catch and posts
                // the failure notice.
                builder.setExt(param.getExt());
                // Unlike the answer processor, the returned client sequence number is not kept.
                asynSend(MTCmd.REQ_ADD_FRIEND.getValue(), builder.build());
            } catch (Exception e) {
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(param.getTargetFriendUserId(), HandlerMsg.WHAT_ADD_FRIEND_FAIL)));
                e.printStackTrace();
                logger.error(e);
            }
        } else {
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(param.getTargetFriendUserId(), HandlerMsg.WHAT_ADD_FRIEND_FAIL)));
        }
        return super.doRequest(param);
    }

    @Override
    public void onTimeout(AddFriendData param) {
        super.onTimeout(param);
        // Posted after the base class has handled the timeout.
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(param.getTargetFriendUserId(), HandlerMsg.WHAT_ADD_FRIEND_TIME_OUT)));
    }
}
