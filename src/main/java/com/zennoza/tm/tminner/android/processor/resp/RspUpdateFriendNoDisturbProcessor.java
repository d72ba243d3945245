/*
 * Applies a friend do-not-disturb response. When the header's client sequence id equals the one
 * saved under UpdateFriendNoDisturbReqCliId, the pending timeout entry for the request is cleared.
 * The update itself is handed to CmdWorker as a Runnable. It looks up the friend in MTDtManager,
 * sets the flag, refreshes the stored detail and writes the flag to the friend table.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Friend;

public class RspUpdateFriendNoDisturbProcessor extends AbstractProcessor {


    private final L logger = new L(getClass().getSimpleName());
    @Override public void onMessage(TMProtocol pro) throws Throwable {
        try {

            //更新朋友的免打扰,更新内存+数据库

            Messages.UpdateFriendNoDisturbRsp rsp = Messages.UpdateFriendNoDisturbRsp.parseFrom(pro.getBody());
            printReceived(pro.getHead(), rsp);
            int value = SharepreferenceUtil.getInt(MTSDKCore.getDefault().getAppContext(),
                "UpdateFriendNoDisturbReqCliId");
            // The timeout entry is cleared only on a sequence id match. The update below is queued
            // whether or not the ids match.
            if (value == pro.getHead().getCliSeqId()) {
                AsynTimeoutChecker.getDefault()
                    .removeContent("UpdateFriendNoDisturbReq");
            }
            // This and noDisturb are final locals because the Runnable captures them.
            final String friendUserId = rsp.getFriendUserId();

            // Any non-zero setting number counts as enabled, so 0 gives false while 1 or 2 give
            // true.
            final boolean noDisturb = rsp.getNoDisturbSetting().getNumber() != 0;
            CmdWorker.runnable(new Runnable() {
                @Override public void run() {
                    // A friend that MTDtManager cannot find is left unchanged both in memory and
                    // in the friend table.
                    Friend mFriend = MTDtManager.getDefault().findFriendByFriendUserId(friendUserId);
                    if (mFriend != null) {
                        // The user id and friend user id are set before saving, so the stored
                        // detail is tied to the current account and to the response's friend.
                        mFriend.setUserId(getUserId());
                        mFriend.setFriendUserId(friendUserId);
                        mFriend.setNoDisturb(noDisturb);
                        MTDtManager.getDefault().addOrUpdateFriendDetail(mFriend);

                        DBHelper.getDefault()
                            .getFriendDb()
                            .updateNoDisturb(getUserId(), friendUserId, noDisturb);


                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage());
        }
    }
}
