/*
 * Handles the friend-rule response and acts on a rule status. onMessage turns the response into a
 * TMValidateRule of rule number and target user id and posts it on the bus. Callers then pass the
 * status to process, which requests the friend add, posts a notice or does nothing.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.req.AddFriendData;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.TMValidateRule;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 获取验证规则的结果：
 * 0：直接添加好友
 * 1：无法添加好友
 * 2：需要验证
 */
public class RspGetFriendRuleProcessor extends AbstractProcessor {


    /**
     * There is no try block, so a parse error propagates to the caller. The one-second sleep
     * blocks the calling thread before the rule is posted.
     */
    @Override
    public void onMessage(TMProtocol p) throws Throwable {

        Messages.GetFriendRuleRsp friendRuleRsp = Messages.GetFriendRuleRsp.parseFrom(p.getBody());
        printReceived(p.getHead(), friendRuleRsp);
        Thread.sleep(1000);
        TMValidateRule validateRule = new TMValidateRule();
        validateRule.setFriendRule(friendRuleRsp.getFriendRule().getNumber());
        validateRule.setFriendUserId(friendRuleRsp.getUserId());
        //返回好友验证规则
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_APP_GET_FRIEND_RULE_INFO,validateRule)));

    }


    /**
     * Status 0 sends an add-friend request with an empty ext. Status 1 posts the
     * validation-activity notice. Status 2 waits two seconds on the calling thread, then posts the
     * refuse-dialog notice. Any other value does nothing.
     */
    public void process(int status, String appFriendUid) {
        switch (status) {
            //直接添加好友,则做addFriend操作
            case 0:
                AddFriendData addFriendData = new AddFriendData();
                addFriendData.setTargetFriendUserId(appFriendUid);
                addFriendData.setExt("");
                MTCmd.sendProcessor(MTCmd.REQ_ADD_FRIEND).getProcessor().doRequest(addFriendData);
                break;
            //禁止加好友
            case 1:
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_ADD_FRIEND_VALIDE_ACTIVITY)));
                break;
            //需要好友验证
            case 2:
                try {
                    Thread.sleep(2000);
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_ADD_FRIEND_REFUSE_DIALOG)));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }


    }

}
