/*
 * Handles one friend info reply. The protobuf is converted into a Friend entity and stamped with
 * the domain from the reply header and the current user id. The friend is then cached, saved and,
 * where possible, slotted into its group in the shared AllFriendGroupsModel. Listeners are told
 * only when the friend was actually added to a group.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.AllFriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.IMidBizNotice;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Friend;
import com.zennoza.tm.tminner.util.HandlerMsg;

/***
 * 好友信息返回协议
 * 
 */
public class RspFriendInfoProcessor extends AbstractProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol data) throws Throwable {
        try {
            Messages.FriendInfoRsp fiendInfoRsp = Messages.FriendInfoRsp.parseFrom(data.getBody());

            Friend mFriend = new Friend();
            Pb2DbBean.toFriendInfo(mFriend, fiendInfoRsp);
            // The domain comes from the packet header, not the body, and the owner is set to the
            // current user.
            mFriend.setDomain(data.getHead().getDomainName());
            mFriend.setUserId(getUserId());
            // Replies are handled in parallel: the friend groups may already be built without
            // this friend (RspFriendGroupsProcessor keeps only stored friends). Both hold this lock.
            AllFriendGroupsModel groups = MTCoreData.getDefault().getAllFriendGroupsModel();
            synchronized (groups) {
                // 放到内存中
                FriendModel model = MTDtManager.getDefault().addOrUpdateFriendDetail(mFriend);

                // 存到数据库
                friendInfoDump2Db(mFriend);
                // The friend is cached and saved before this check and inside the lock, so a group
                // rebuild that takes the lock later finds it in the database. If its group is not
                // in the tree yet, or the friend is already listed (indexOf not negative), nothing
                // is added and no notice is sent.
                FriendGroupsModel group = groups.getGroupByGroupId(mFriend.getFriendGroupId());
                if (group != null && group.indexOf(mFriend.getFriendUserId()) < 0) {
                    groups.addNewFriend(mFriend.getFriendGroupId(), model);
                    IMidBizNotice notice = MTDtManager.getDefault().getMidBizNotice();
                    if (notice != null) {
                        notice.onPostAllFriendDivide(groups);
                    }
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(HandlerMsg.WHAT_DATA_ALL_FRIEND_DIVDIE, groups)));
                }
            }
        } catch (Exception e) {
            // Errors are only logged, and the reply is dropped.
            logger.error(e);
        }
    }

    /**
     * 存个人信息存储到数据库
     * 
     * @param friend
     */
    protected void friendInfoDump2Db(Friend friend) {
        // Protected so a subclass can change how the friend is stored; onMessage calls it while
        // holding the group lock.
        friendDb().addOrUpdate(friend);
    }
}
