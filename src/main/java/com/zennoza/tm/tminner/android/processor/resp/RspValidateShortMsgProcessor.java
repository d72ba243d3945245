/*
 * Handles a short-message validation response. It clears the pending "ValidateReq" timeout, parses
 * the body, and posts the numeric result code under the key "statusCode" with
 * WHAT_VALIDATE_SHORT_MSG_SUCCESS. The event is posted whatever the code is, so subscribers must
 * inspect statusCode.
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
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.HashMap;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspValidateShortMsgProcessor extends AbstractProcessor {
  private final L logger = new L(getClass().getSimpleName());
  
  @Override
  public void onMessage(final TMProtocol message) throws Throwable {
    try {
      
      // Removed before parsing, so the timeout is cleared even when the body cannot be parsed.
      AsynTimeoutChecker.getDefault().removeContent("ValidateReq");
      
      Messages.ValidateRsp body = Messages.ValidateRsp.parseFrom(message.getBody());
      printReceived(message.getHead(), body);
      
      int code = body.getCode().getNumber();
      Map<String, Object> params = new HashMap<>();
      params.put("statusCode", code);
      BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_VALIDATE_SHORT_MSG_SUCCESS, params)));
    } catch (Exception e) {
      e.printStackTrace();
      logger.error(e.getMessage());
    }
  }
}
