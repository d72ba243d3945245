/*
 * Applies a list of members added to a group. Each entry becomes a GroupUser row owned by the
 * current user and marked enabled. When an entry is the current user, that user's own status in
 * the group is set enabled and the group is cached in MTDtManager. Then a LastTimestamp row
 * records the notice's timestamp for the group, and refresh events for group info and member count
 * are posted. Last, if the header's client sequence id matches the one saved under JoinGroupCliId,
 * a join-success event is posted. Exceptions are printed and logged.
 */
package com.zennoza.tm.tminner.android.processor.nty;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Group;
import greendao.gen.GroupUser;
import greendao.gen.LastTimestamp;

import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * Project: TMInner
 * Comment: 群添加新人后通知原有用户
 */
public class NtyAddedGroupUserInfosProcessor extends AbstractProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol tmProtocol) throws Throwable {

        try {
            Messages.AddedGroupUserInfosNty groupUserInfosNty = Messages.AddedGroupUserInfosNty.parseFrom(tmProtocol.getBody());
            printReceived(tmProtocol.getHead(), groupUserInfosNty);

            // All entries and the group id come from the single GroupUserInfos block of the
            // notice.
            List<Messages.GroupUserInfoRsp> rspList = groupUserInfosNty.getGroupUserInfos().getGroupUserInfosList();
            String targetGroupId = groupUserInfosNty.getGroupUserInfos().getGroupId();

            // An empty list skips the loop, but the timestamp row and the refresh events below are
            // still written and posted.
            for (Messages.GroupUserInfoRsp r : rspList) {
                GroupUser db = new GroupUser();
                // The conversion fills the row first. The owner id and enabled flag are set after
                // it, so they override whatever the conversion wrote.
                Pb2DbBean.toGroupUser(db, r);
                db.setUserId(getUserId());
                db.setEnable(true);
                groupDb().addOrUpdateGroupUser(db);

                // 说明是通知用户本身加入的是哪个群.
                if (r.getUserId().equals(getUserId())) {
                    // 应该是接受服务器信息后，把本地状态改为可用
                    groupDb().updateGroupStatusOfMine(getUserId(), r.getGroupId(), Messages.MyGroupStatus.GROUP_ENABLE.name());
                    //缓存信息
                    Group group = groupDb().get(getUserId(), r.getGroupId());
                    // The group is read back after the status update, so the cached copy reflects
                    // the status just written. If the group row is missing, nothing is cached.
                    if (GeneralUtils.isNotNull(group)) {
                        MTDtManager.getDefault().putGroupInfo(group);
                    }
                }
            }

            // LastTimestamp
            LastTimestamp lastTimestamp = new LastTimestamp();
            // The row is keyed by the current user, the fixed type value and the group id, and
            // holds the block's timestamp.
            lastTimestamp.setUserId(getUserId());
            lastTimestamp.setType(10004L);
            lastTimestamp.setContactId(targetGroupId);
            lastTimestamp.setTimestamp(groupUserInfosNty.getGroupUserInfos().getTimestamp());
            lastTimestampDb().addOrUpdate(lastTimestamp);

            // 界面更新通知 UI
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(targetGroupId, HandlerMsg.WHAT_UPDATE_GROUP_INFO)));
            // The group-info event carries the group id; the member-count event carries no
            // payload.
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_GROUPUSER_COUNT)));


            // The saved value is compared as an int with the header's sequence id. The
            // join-success event fires only on an exact match and carries the sequence id, not the
            // group id.
            if (SharepreferenceUtil.getInt(MTSDKCore.getDefault().getAppContext(), "JoinGroupCliId") == tmProtocol.getHead().getCliSeqId()) {
                //如果此CliSeqId来去主动加入群聊的，则跳转群聊天界面
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(tmProtocol.getHead().getCliSeqId(),
                        HandlerMsg.WHAT_INVITE_GROUP_USER_SUCCESS)));
            }
        } catch (Exception e) {
            // The exception is printed and also sent to the class logger. Rows written before the
            // failure stay written, since no rollback is done.
            e.printStackTrace();
            logger.error(e);
        }

    }

}
