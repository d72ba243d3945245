/*
 * Sends an employee-id request for a user id over the TCP link and registers it with the shared
 * timeout checker. When the link or the reconnect is down, it posts the employee-id timeout notice
 * on the business bus. When the checker later reports a timeout, it posts that same notice, so
 * listeners get one failure path for both cases.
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
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqGetEmployeeIdProcessor extends AbstractProcessor<String,Void> {

    @Override
    public Void doRequest(String source) {
        // Both the socket and the reconnect must be up; otherwise nothing is sent and the failure
        // notice is posted instead.
        if (tcpService().isConnected()&& MTCoreService.isReconnectSuccess()) {
            Messages.EmployeeIdReq.Builder builder = Messages.EmployeeIdReq.newBuilder();
            builder.setUserId(source);
            String cmd = MTCmd.REQ_GET_EMPLOYEEID.getValue();
            asynSend(MTCmd.REQ_GET_EMPLOYEEID.getValue(), builder.build());
            // Built after the send and registered under the fixed key "ReqGetEmployeeId" with the
            // user id as its payload; the numeric arguments are passed to AsynContent as they
            // stand.
            AsynContent content = new AsynContent(cmd,10,10, 1, source);
            AsynTimeoutChecker.getDefault().addAsynContent("ReqGetEmployeeId",content);
        } else {
            //连接断开等情况
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_GET_EMPLOYEE_ID_TIMEOUT)));
        }

        // No result is produced synchronously; any answer arrives later through the bus.
        return null;
    }

    @Override
    public void onTimeout(String param) {
        // The base timeout handling runs first, then the notice is posted.
        super.onTimeout(param);
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_GET_EMPLOYEE_ID_TIMEOUT)));
    }
}
