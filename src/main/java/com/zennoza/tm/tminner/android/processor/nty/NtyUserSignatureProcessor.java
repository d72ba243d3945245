/*
 * Applies a signature change for any user id. A cached Friend for that id gets the new signature
 * in the in-memory cache and, when groups are loaded, in the grouped friend list. If the id is the
 * current account's, the stored account signature is updated too. A signature event is then posted
 * and the Friend row, if any, is saved last; a timeout posts an error event instead.
 */
package com.zennoza.tm.tminner.android.processor.nty;

import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.AllFriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.IMidBizNotice;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Friend;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class NtyUserSignatureProcessor extends AbstractProcessor {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol request) throws Throwable {
        try {

            Messages.UserSignatureNty nty = Messages.UserSignatureNty.parseFrom(request.getBody());
            printReceived(request.getHead(), nty);

            // The lookup also runs for the current user's own id; no self check comes before it.
            Friend dsfriend = MTDtManager.getDefault().findFriendByFriendUserId(nty.getUserId());

            if (GeneralUtils.isNotNull(dsfriend)) {
                dsfriend.setUserSignature(nty.getUserSignature());
                // Only the signature field changes; the returned FriendModel feeds the
                // grouped-list update.
                FriendModel friendInfoModel = MTDtManager.getDefault().addOrUpdateFriendDetail(dsfriend);
                //divideFriends
                AllFriendGroupsModel allFriendGroupsModel = MTCoreData.getDefault().getAllFriendGroupsModel();
                // Without loaded groups only the group update is skipped; the account update,
                // event 201 and the friend row save below still run.
                if (GeneralUtils.isNotNull(allFriendGroupsModel) && GeneralUtils.isNotNull(allFriendGroupsModel.getFriendGroups())) {
                String friendGroupId = dsfriend.getFriendGroupId();

                allFriendGroupsModel.updateFriend(dsfriend.getFriendUserId(), friendGroupId, friendInfoModel);

                //callbck for update friendlist status;
                IMidBizNotice notory = MTDtManager.getDefault().getMidBizNotice();
                if (notory != null) {
                    notory.onPostAllFriendDivide(allFriendGroupsModel);
                }
                //批量同步一下
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(HandlerMsg.WHAT_DATA_ALL_FRIEND_DIVDIE, allFriendGroupsModel)));
                }
            }
            // Compared with the account id held in core data, so the account table changes only
            // for the user's own signature.
            if (nty.getUserId().equals(MTCoreData.getDefault().getSelfInfo().getAccount().getUserId())) {
                accountDb().updateSignature(nty.getUserId(), nty.getUserSignature());
            }
            // Posted for every notification that parses, friend or self, carrying the signature
            // text.
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(nty.getUserSignature(), HandlerMsg.WHAT_UPDATE_SIGNATURE)));

            // The database row is written last; until then only the cache holds the new signature.
            if (dsfriend != null) {
                friendDb().addOrUpdate(dsfriend);
            }

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage());
        }

    }

    /**
     * The base timeout handling runs first, then the error event is posted carrying only its code.
     */
    @Override
    public void onTimeout(Object data) {
        super.onTimeout(data);
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_UPDATE_SIGNATURE_ERROR)));
    }
}
