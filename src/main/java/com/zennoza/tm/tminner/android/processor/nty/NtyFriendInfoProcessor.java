/*
 * Handles a notice carrying a friend's info, adding or updating that friend locally. Notices for a
 * friend already in a friendship with the current user are ignored. The rest is converted to a
 * Friend bean owned by the current user and processed inside a Runnable given to CmdWorker. That
 * Runnable caches a FriendModel with the friend's equipment statuses, adds it to the friend groups
 * model, publishes the model, saves the relationship row and posts refresh events. An add-friend
 * success event is also posted when the notice's client sequence id matches the stored
 * "ReqAddFriendAnswerProcessor" id. super.onMessage is not called.
 */
package com.zennoza.tm.tminner.android.processor.nty;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.AllFriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.IMidBizNotice;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Friend;
import greendao.gen.FriendRelationship;

import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class NtyFriendInfoProcessor extends AbstractMessageProcessor {
    private final L logger = new L(this.getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol tMProtocol) throws Throwable {
        try {
            Messages.FriendInfoNty friendInfoNty = Messages.FriendInfoNty.parseFrom(tMProtocol.getBody());
            printReceived(tMProtocol.getHead(), friendInfoNty);
            // Copied into a final local so the Runnable can compare it with the stored add-friend
            // id.
            final int clientid = tMProtocol.getHead().getCliSeqId();
            if (GeneralUtils.isNull(friendInfoNty.getFriend())) {
                logger.error("friend is null!!!!");
                return;
            }
            // An existing friendship ends handling here, before any bean is built.
            if (MTDtManager.getDefault().isFriendShip(getUserId(), friendInfoNty.getFriend().getUserId())) { return;}

            final Friend friend =new Friend();

            Pb2DbBean.toFriendInfo(friend, friendInfoNty);
            // The owner is set after the conversion, so it is always the local account whatever
            // toFriendInfo wrote.
            friend.setUserId(getUserId());

            dealwithProcess(friend, friendInfoNty.getFriend().getEquipmentsList(), clientid);

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    private void dealwithProcess (final Friend friend, final List<Messages.EquipmentStatus> statuses, final int clientid) {
        CmdWorker.runnable(new Runnable() {
            @Override
            public void run() {

                AllFriendGroupsModel allFriendGroupsModel = MTCoreData.getDefault().getAllFriendGroupsModel();

                // Only non-internal builds run this block. It removes the friend from the
                // blacklist group in memory, saves the friend, then reads the stored row back.
                // Because the save comes first, the company and full names copied from that row
                // reach only the in-memory model, not this save.
                if (MTDtManager.getDefault().getSdkConfig().isInternalVersion == false) {
                    String blackListGroupId = DBHelper.getDefault().getFriendGroupDB().getBlackListGroupId(getUserId());
                    allFriendGroupsModel.deleteFriend(friend.getFriendUserId(), blackListGroupId);
                    friendDb().addOrUpdate(friend);
                    //非内部版 friend表字段更新冲突
                    Friend f = friendDb().getFriend(getUserId(), friend.getFriendUserId());
                    if (f != null) {
                        friend.setCompanyName(f.getCompanyName());
                        friend.setFullName(f.getFullName());
                    }

                }
                FriendModel friendModel = new FriendModel(friend);
                friendModel.setStatusList(statuses);
                MTDtManager.getDefault().addOrUpdateFriendInfoModel(friend.getFriendUserId(), friendModel);
                // The friend is placed under the friend group id carried by the notice.
                allFriendGroupsModel.addNewFriend(friend.getFriendGroupId(), friendModel);
                //To post changed data to caller.
                IMidBizNotice bizNoticeSuper;
                // The listener is optional and is called only when one is registered.
                if ((bizNoticeSuper = MTDtManager.getDefault().getMidBizNotice()) != null) bizNoticeSuper.onPostAllFriendDivide(allFriendGroupsModel);
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new DataModel(HandlerMsg.WHAT_DATA_ALL_FRIEND_DIVDIE,allFriendGroupsModel)));

                // The relationship row repeats the group, owner and friend ids from the bean.
                FriendRelationship friendRelationship = new FriendRelationship();
                friendRelationship.setFriendGroupId(friend.getFriendGroupId());
                friendRelationship.setUserId(friend.getUserId());
                friendRelationship.setFriendUserId(friend.getFriendUserId());

                friendRelationshipDb().addOrUpdate(friendRelationship);
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_UPDATE_SIGNATURE)));
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(friend.getFriendUserId(), HandlerMsg.WHAT_FRIEND_INFO_UPDATE_COMPANY)));

                // Example: if the stored id is 12 and the notice carried 12,
                // WHAT_ADD_FRIEND_SUCCESS is posted with the friend's id; any other id posts
                // nothing more.
                int cliid = SharepreferenceUtil.getInt(MTSDKCore.getDefault().getAppContext(),"ReqAddFriendAnswerProcessor");
                if (cliid == clientid) {
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(friend.getFriendUserId(), HandlerMsg.WHAT_ADD_FRIEND_SUCCESS)));
                }
            }

        });
    }
}
