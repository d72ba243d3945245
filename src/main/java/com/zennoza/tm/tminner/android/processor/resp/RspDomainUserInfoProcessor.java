/*
 * Processes the server's reply containing a domain user's profile. It parses the body and builds a
 * Friend through Pb2DbBean, with the current user as owner. The friend is updated in MTDtManager's
 * friend details, persisted, and announced to BizRxBus subscribers as a FriendModel under
 * WHAT_APP_UPDATE_DOMAIN_INFO. Exceptions are caught and only their message is logged.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Friend;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspDomainUserInfoProcessor extends AbstractProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        try {
            Messages.DomainUserInfoRsp domainUserInfoRsp = Messages.DomainUserInfoRsp.parseFrom(message.getBody());
            printReceived(message.getHead(),domainUserInfoRsp);

            Friend friend = new Friend();
            Pb2DbBean.toFriendInfoByDomainUser(friend, domainUserInfoRsp);
            // The owner is set after conversion, so the record is filed under the logged-in user.
            friend.setUserId(getUserId());
            // The in-memory friend detail is updated before the database write. If the write
            // throws, the memory change stays and no notification is posted.
            MTDtManager.getDefault().addOrUpdateFriendDetail(friend);

            //保存到数据库
            friendDb().addOrUpdate(friend);
            FriendModel friendModel = new FriendModel(friend);
            // The event carries a FriendModel wrapping the same Friend that was just saved.
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_APP_UPDATE_DOMAIN_INFO, friendModel)));
        } catch (Exception e){
            e.printStackTrace();
            logger.error(e.getMessage());
        }
    }
}
