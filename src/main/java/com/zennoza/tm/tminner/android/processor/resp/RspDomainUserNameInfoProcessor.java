/*
 * Handles the server's reply to a domain-user-name info request. It cancels that request's pending
 * timeout, parses the protobuf body and posts one bus notice carrying either the mobile phone and
 * user id or an error code.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.HashMap;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspDomainUserNameInfoProcessor extends AbstractProcessor {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        // The timeout is removed before parsing, so a body that fails to parse still stops the
        // timeout from firing.
        try {
            //清除超时检测
            AsynTimeoutChecker.getDefault().removeContent("DomainUserNameInfoReq");
            Messages.DomainUserNameInfoRsp rsp = Messages.DomainUserNameInfoRsp
                    .parseFrom(message.getBody());
            printReceived(message.getHead(), rsp);
            Map<String, Object> map = new HashMap<>();
            String mobilePhone = rsp.getMobilePhone();
            String userId = rsp.getUserId();
            // Success needs both fields to be non-empty. A reply with a phone but an empty user id
            // goes to the error branch, and its map is discarded.
            if (GeneralUtils.isNotNullOrEmpty(mobilePhone) && GeneralUtils.isNotNullOrEmpty(userId)) {
                map.put("mobilePhone", mobilePhone);
                map.put("userId", userId);
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
                        HandlerMsg.WHAT_GET_DOMAIN_USERNAME_SAFE_PHONE_SUCCESS, map)));
            } else {
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
                        HandlerMsg.WHAT_GET_DOMAIN_USERNAME_SAFE_PHONE_ERROR)));
            }
        } catch (Exception e) {
            // A parse or bus failure is only printed and logged, so in that case listeners get
            // neither a success nor an error notice.
            e.printStackTrace();
            logger.error(e.getMessage());
        }
    }
}
