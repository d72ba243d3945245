/*
 * Handles the employee-id response. It cancels the pending timeout entry for the request, parses
 * the response and posts the employee id on the bus with a success code.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspGetEmployeeIdProcessed extends AbstractMessageProcessor {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol p) throws Throwable {
        try {
            // The timeout entry is removed before parsing, so even an unparsable body cancels it.
            AsynTimeoutChecker.getDefault().removeContent("ReqGetEmployeeId");
            Messages.EmployeeIdRsp employeeIdRsp = Messages.EmployeeIdRsp.parseFrom(p.getBody());
            printReceived(p.getHead(), employeeIdRsp);
            String employeeId = employeeIdRsp.getEmployeeId();
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(employeeId, HandlerMsg.WHAT_GET_EMPLOYEE_ID_SUCCESS)));
        } catch (Exception e) {
            // A parse failure is only logged. No failure notice is posted, and the timeout has
            // already been cleared.
            e.printStackTrace();
            logger.error(e);
        }
    }
}
