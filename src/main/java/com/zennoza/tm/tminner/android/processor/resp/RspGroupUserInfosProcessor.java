/*
 * Stores the member list of one group. After a half-second pause on the calling thread, each
 * received member becomes a GroupUser row for the current user. The rows and a last-timestamp row
 * for the group are then written on CmdWorker. Exceptions on the calling thread are logged and
 * swallowed.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.GroupUser;
import greendao.gen.LastTimestamp;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收群成员信息
 */
public class RspGroupUserInfosProcessor extends AbstractProcessor {
    private final L logger = new L(this.getClass().getSimpleName());

    @Override public void onMessage(TMProtocol tmProtocol) throws Throwable {

        try {
            Thread.sleep(500);
            Messages.GroupUserInfosRsp resp = Messages.GroupUserInfosRsp.parseFrom(tmProtocol.getBody());
            List<Messages.GroupUserInfoRsp> groupUserInfos = resp.getGroupUserInfosList();

            String groupId = resp.getGroupId();

            List<GroupUser> groupUsers = new ArrayList<>();
            for (Messages.GroupUserInfoRsp grUserRsp : resp.getGroupUserInfosList()) {
                GroupUser groupUser = new GroupUser();
                Pb2DbBean.toGroupUser(groupUser, grUserRsp);
                groupUser.setUserId(this.getUserId());
                groupUsers.add(groupUser);
            }
            // The timestamp is taken at receipt, before the worker runs, so it does not include
            // the time spent waiting for the write.
            groupUserDump2Db(groupUsers, groupId, NTPTime.now());

            // Runs as soon as the write is handed to CmdWorker, without waiting for it to finish.
            iMidUpdateConversation.updateConversation(1, groupId);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    private void groupUserDump2Db(final List<GroupUser> groupUsers, final String groupId, final long ts) {
        CmdWorker.runnable(new Runnable() {
            @Override public void run() {
                for (GroupUser gr : groupUsers) {
                    groupDb().addOrUpdateGroupUser(gr);
                }

                LastTimestamp lastTimestamp = new LastTimestamp();
                lastTimestamp.setUserId(getUserId());
                // Member rows are written first; the timestamp row, keyed by type 10004 and the
                // group id, is written after all of them.
                lastTimestamp.setType(10004L);
                lastTimestamp.setContactId(groupId);
                lastTimestamp.setTimestamp(ts);
                lastTimestampDb().addOrUpdate(lastTimestamp);
            }
        });
    }

}
