/*
 * Requests user info from the server, but only for the current user's own id and only while
 * connected after a successful reconnect. Any other id, or a down link, sends nothing and posts no
 * notice.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class ReqCheckUserInfoProcessor extends AbstractProcessor<String, Void> {

    @Override
    public Void doRequest(String param) {
        if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
            // 只能获取自己的信息
            String branchId = param;
            // A null id throws here.
            if (branchId.equals(getUserId())) {
                Messages.UserInfoReq.Builder builder = Messages.UserInfoReq.newBuilder().setTargetUserId(branchId);
                asynSend(MTCmd.REQ_CHECK_USER_INFO.getValue(), builder.build());
            }
        }
        // Returns null directly rather than the base class result.
        return null;
    }

    @Override
    public void onTimeout(String param) {
        super.onTimeout(param);
    }
}
