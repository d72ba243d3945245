package com.zennoza.tm.tminner.android.processor.nty;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.GroupUser;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 描述：系统转让群通知 ;
 *
 */
public class NtyTransferGroupProcessor extends AbstractMessageProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol request) throws Throwable {
        // Ownership transfer. The previous holder's user type becomes 0 and the new holder's
        // becomes 2. Each row stored locally is saved before event 408 is posted with the group id.
        try {

            Messages.TransferGroupNty nty = Messages.TransferGroupNty.parseFrom(request.getBody());
            printReceived(request.getHead(), nty);
            // A member that is not stored locally is skipped; the other is still saved.
            GroupUser transferUser = groupDb().getGroupUser(MTCoreData.getDefault().getUserid(), nty.getGroupId(), nty.getTransferId());
            if (transferUser != null) transferUser.setUserType(0L);
            GroupUser transfereeUser = groupDb().getGroupUser(MTCoreData.getDefault().getUserid(), nty.getGroupId(), nty.getTransfereeId());
            if (transfereeUser != null) transfereeUser.setUserType(2L);
            //持久化到本地数据库
            if (transferUser != null) groupDb().addOrUpdateGroupUser(transferUser);
            if (transfereeUser != null) groupDb().addOrUpdateGroupUser(transfereeUser);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(nty.getGroupId(), HandlerMsg.WHAT_TRANSFER_GROUP_NTY)));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
