/*
 * Answers an incoming friend request over the TCP link. The map supplies the requester's id, the
 * answer code and a uuid. Together with the current user id, these pick the stored verification
 * record, and its sender id, sender group id and server message id are copied into the reply. If
 * the link is down, or building and sending throw, a WHAT_ADD_FRIEND_FAIL notice for the requester
 * is posted on BizRxBus instead.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Verification;

import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqAddFriendAnswerProcessor extends AbstractMessageProcessor<Map<String, Object>, Void> {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(Map<String, Object> param) {
        String srcUid = (String) param.get("friUid");
        // The cast unboxes an Integer, so a missing or non-integer "answerCode" throws here,
        // before the connection check and outside the try block.
        int answerCode = (int) param.get("answerCode");
        String uuid = (String) param.get("uuid");
        if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
            String selfFriGrouEntry = DBHelper.getDefault().getFriendGroupDB().getDefaultGroupId(getUserId());
            String groupId = selfFriGrouEntry;
            // A null result is not checked here; the builder calls below then throw, and the catch
            // turns that into the same failure notice a dropped link gives.
            Verification verify = DBHelper.getDefault().getVerificationService().getVerification(getUserId(), srcUid, uuid);
            try {
                Messages.AddFriendAnswerReq.Builder builder = Messages.AddFriendAnswerReq.newBuilder();
                // Only the agree branch attaches the current user's default friend group; a code
                // other than 1 or 0 leaves the answer unset.
                if (1 == answerCode) {// 同意
                    builder.setAnswer(Messages.FriendAnswer.AGREE);
                    builder.setSelfFriendGroupId(groupId);
                } else if (0 == answerCode) {// 拒绝
                    builder.setAnswer(Messages.FriendAnswer.REFUSE);
                }
                builder.setSrcFriendUserId(verify.getSrcUserId());
                builder.setSrcFriendGroupId(verify.getSrcFriendGroupId());
                builder.setSvrMsgId(verify.getSvrMsgId());
                int clientSeq = asynSend(MTCmd.REQ_ADDED_FRIEND.getValue(), builder.build());
                // The sequence number asynSend returns is stored under this fixed key, so each
                // answer replaces the value the previous one left.
                SharepreferenceUtil.putInt(MTSDKCore.getDefault().getAppContext(), "ReqAddFriendAnswerProcessor", clientSeq);
            } catch (Exception e) {
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(srcUid, HandlerMsg.WHAT_ADD_FRIEND_FAIL)));
                e.printStackTrace();
                logger.error(e);
            }
        } else {
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(srcUid, HandlerMsg.WHAT_ADD_FRIEND_FAIL)));
        }
        return super.doRequest(param);
    }

    @Override
    public void onTimeout(Map<String, Object> param) {
        super.onTimeout(param);
    }
}
