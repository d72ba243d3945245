/*
 * Checks whether a phone number matches the one bound to a username by sending both in one
 * request. It then registers a timeout entry keyed by the command tag itself. No connection check
 * is made before sending, and a failure while building or sending is only logged. A timeout posts
 * WHAT_CHECK_SAFE_PHONE_TIME_OUT.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 验证手机号码是否与账户绑定匹配
 */
public class ReqCheckSafePhoneProcessor extends AbstractProcessor<Map<String, String>, Void> {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(Map<String, String> param) {
        try {
            Messages.CheckSafePhoneReq.Builder builder = Messages.CheckSafePhoneReq.newBuilder();
            // A missing "phone" or "username" gives a null that the protobuf setter rejects, so
            // the catch logs it and neither the request nor the timeout entry is made.
            builder.setPhone(param.get("phone"));
            builder.setUsername(param.get("username"));
            asynSend(MTCmd.REQ_CHECK_SAFE_PHONE.getValue(), builder.build());
            // The second number is 10 here, where the other processors that register timeout
            // entries pass 30; the other values and the map payload follow the same pattern.
            AsynContent<Map<String, String>> asynContent = new AsynContent<>(MTCmd.REQ_CHECK_SAFE_PHONE.getValue(), 30, 10, 1, param);
            AsynTimeoutChecker.getDefault().addAsynContent(MTCmd.REQ_CHECK_SAFE_PHONE.getValue(), asynContent);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return super.doRequest(param);
    }

    @Override
    public void onTimeout(Map<String, String> param) {
        super.onTimeout(param);
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_CHECK_SAFE_PHONE_TIME_OUT)));
    }

}
