/*
 * Sends a user settings update over the long connection and reports failure on the business bus.
 * If the TCP link is down or the reconnect has not succeeded, the error notice is posted at once.
 * Otherwise the request is sent and registered with the timeout checker, whose expiry calls
 * onTimeout and posts that same notice.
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

/**
 * 修改用户个人信息
 * @see ReqUserSettingProcessor 用户信息接口
 * <p>
 * 说明： 修改用户个人信息接口 REQ_UPDATE_USERSETTIN
 */
public class ReqUpdateUserSettingReq extends AbstractProcessor<Messages.UpdateUserSettingReq, Void> {

    @Override
    public Void doRequest(Messages.UpdateUserSettingReq req) {

        // Both checks must pass, so a connected socket whose reconnect has not succeeded still
        // takes the failure branch.
        if(tcpService().isConnected() && MTCoreService.isReconnectSuccess()){

            String cmdName = MTCmd.REQ_UPDATE_USERSETTIN.getValue();
            asynSendReplay(cmdName, req);
            AsynContent asynContent = new AsynContent(cmdName, 10 , 10 , 1, req);
            // Registered after sending under the key UpdateUserSetting, so the checker can later
            // call onTimeout with the original request.
            AsynTimeoutChecker.getDefault().addAsynContent("UpdateUserSetting", asynContent);

        }else{

            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_QUICK_REPLY_SETTING_ERRO)));
        }

        return super.doRequest(req);
    }

    @Override
    public void onTimeout(Messages.UpdateUserSettingReq req) {
        super.onTimeout(req);
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_QUICK_REPLY_SETTING_ERRO)));
    }
}
