/*
 * Runs when the server marks the end of the friend info stream. It stores the end timestamp and
 * prunes every friend whose role is 0 from the shared AllFriendGroupsModel. It then republishes
 * the tree to the IMidBizNotice callback and BizRxBus; all of this work is wrapped in a Runnable
 * passed to CmdWorker.runnable. When the group module is off, the recent contacts list is
 * requested right after that hand-off.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.AllFriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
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
import greendao.gen.LastTimestamp;

import java.util.Iterator;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/***
 * 好友信息结束回执
 * 
 */
public class RspFriendInfoEndProcessor extends AbstractProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol data) throws Throwable {
        try {
            Messages.FriendInfoEndRsp rsp = Messages.FriendInfoEndRsp.parseFrom(data.getBody());
            printReceived(data.getHead(), rsp);
            // 验证是否在最新的好友列表属性
            checkValidFriendList(rsp.getTimestamp());
            // 取最近联系人列表
            if (!MTDtManager.getDefault().getSdkConfig().isStartGroupModule) {
                // Recent contacts are requested here only when the group module is off; with it
                // on, this processor asks for nothing more.
                CmdWorker.doRequest((AbstractProcessor) MTCmd.REQ_RecentContacts.getProcessor(), getUserId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    /**
     * The timestamp is final so the Runnable can capture it. The row written has type code 10005
     * and, unlike the other LastTimestamp rows in these processors, no contact id set.
     */
    private void checkValidFriendList(final long timestamp) {
        CmdWorker.runnable(new Runnable() {

            @Override
            public void run() {
                LastTimestamp dbLastTimestamp = new LastTimestamp();
                dbLastTimestamp.setTimestamp(timestamp);
                dbLastTimestamp.setUserId(getUserId());
                dbLastTimestamp.setType(10005L);
                lastTimestampDb().addOrUpdate(dbLastTimestamp);

                AllFriendGroupsModel mAllFriendGroupsModel = MTCoreData.getDefault()
                        .getAllFriendGroupsModel();
                // The list reference is read before the lock is taken, and the loop below walks
                // this reference.
                List<FriendGroupsModel> mFriendGroupsModelList = mAllFriendGroupsModel
                        .getFriendGroups();
                // Friend info replies are handled in parallel and add to these lists under this
                // lock (RspFriendInfoProcessor), so the pruning holds it too.
                synchronized (mAllFriendGroupsModel) {
                    // An empty or missing list skips pruning, but the notices below are still
                    // sent.
                    if (GeneralUtils.isNotNull(mFriendGroupsModelList)
                            && mFriendGroupsModelList.size() > 0) {
                        for (FriendGroupsModel friendGroupsModel : mFriendGroupsModelList) {
                            Iterator<FriendModel> mIterator = friendGroupsModel.getFriendsList()
                                    .iterator();
                            if (GeneralUtils.isNull(mIterator)) {
                                continue;
                            }
                            // Removal goes through the iterator so entries can be dropped while
                            // the list is being walked. A friend is removed only when its role is
                            // set and equals 0: role 0 is dropped, while role 1, a null role or a
                            // null Friend stays.
                            while (mIterator.hasNext()) {
                                FriendModel mFriendModel = mIterator.next();
                                Friend friend = mFriendModel.getFriend();
                                if (friend != null && friend.getRole() != null
                                        && friend.getRole().longValue() == 0L) {
                                    mIterator.remove();
                                }
                            }
                        }
                    }
                }

                // Listeners are notified after the lock is released, with the same shared model,
                // whether or not anything was removed.
                IMidBizNotice iBizNotice = MTDtManager.getDefault().getMidBizNotice();
                if (iBizNotice != null) {
                    iBizNotice.onPostAllFriendDivide(mAllFriendGroupsModel);
                }
                // 通知业务层
                // 使用RxBus, 对依赖低
                BizRxBus.getDefault().post(
                        new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(HandlerMsg.WHAT_DATA_ALL_FRIEND_DIVDIE, mAllFriendGroupsModel)));
                logger.info("RspFriendInfoEndProcessor completed");
            }
        });

    }

}
