/*
 * Handles the reply to changing a member's nickname within a group. It clears the pending timeout
 * for that request, then, on CmdWorker, loads the member row, stores the new nickname and saves
 * it. It then reloads the group's member list and, if the member is found there, posts one event
 * keyed by the member ID and one keyed by the group ID.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.GroupUser;

import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 功能说明: 更新群内成员昵称的返回<br>
 */
public class RspUpdateGroupNickNameProcessor extends AbstractProcessor {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol msg) throws Throwable {
        try {
            // The timeout entry is cleared before parsing, so a body that fails to parse still
            // counts as answered.
            AsynTimeoutChecker.getDefault().removeContent("UpdateGroupNickNameReq");
            final Messages.UpdateGroupNickNameRsp rsp = Messages.UpdateGroupNickNameRsp.parseFrom(msg.getBody());
            printReceived(msg.getHead(), rsp);
            // The database work runs inside a Runnable handed to CmdWorker. An exception thrown
            // from run() at a later point is not caught by the surrounding try.
            CmdWorker.runnable(new Runnable() {
                @Override
                public void run() {
                    // 单个群内成员数据
                    final String userid = getUserId();
                    // The row is looked up by the logged-in user's ID, the group ID and the
                    // member's user ID, and the result is used without a null check.
                    GroupUser groupUser = groupDb().getGroupUser(userid, rsp.getGroupId(), rsp.getUserId());
                    groupUser.setGroupNickName(rsp.getNewGroupNickName());
                    groupDb().addOrUpdateGroupUser(groupUser);
                    // 新的这个群内所有的成员的数据
                    List<GroupUser> groupUsers = groupDb().getAllGroupUsers(userid, rsp.getGroupId());
                    // Events are posted only if the reloaded list contains the member. The break
                    // stops the scan at the first match, so each event is posted at most once.
                    for (GroupUser one : groupUsers) {
                        if (one.getFriendUserId().equals(rsp.getUserId())) {
                            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(one.getFriendUserId(), HandlerMsg.WHAT_UPDATE_GROUP_NICKNAME_FOR_SINGLE)));
                            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(rsp.getGroupId(), HandlerMsg.WHAT_UPDATE_GROUP_NICKNAME_FOR_ALL)));
                            break;
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage());
        }
    }
}
