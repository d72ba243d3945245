/*
 * Handles a notice that a friend was deleted. It looks up the cached friend model by the friend's
 * user id and, if found, removes the friend from the in-memory friend groups model, the
 * MTDtManager model cache and the friend table. It extends AbstractProcessor directly and does not
 * call super.onMessage; errors are caught and logged.
 */
package com.zennoza.tm.tminner.android.processor.nty;

import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class NtyDeleteFriendProcessor extends AbstractProcessor {

    private final L logger = new L(this.getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol tMProtocol) throws Throwable {
        try {
            Messages.DeleteFriendNty deleteFriendNty = Messages.DeleteFriendNty.parseFrom(tMProtocol.getBody());
            printReceived(tMProtocol.getHead(), deleteFriendNty);
            String friendUserId = deleteFriendNty.getFriendUserId();
            FriendModel friendModel = MTDtManager.getDefault().findFriendModelByFriendUid(friendUserId);
            // An unknown friend id ends handling silently, with nothing logged.
            if (GeneralUtils.isNull(friendModel)) {
                return;
            }
            // All three removals take the friend group id from the looked-up model.
            MTCoreData.getDefault().getAllFriendGroupsModel().deleteFriend(friendUserId, friendModel.getFriend().getFriendGroupId());
            MTDtManager.getDefault().deleteFriendModelById(friendUserId);
            friendDb().deleteFriend(getUserId(), friendUserId, friendModel.getFriend().getFriendGroupId());
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }
}
