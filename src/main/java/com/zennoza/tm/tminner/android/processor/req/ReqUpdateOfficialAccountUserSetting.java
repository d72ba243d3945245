/*
 * Updates the message setting for one official account. The request is sent without a connection
 * check, and a timeout entry is registered under "UpdateOfficialAccountUserSettingReq". On
 * timeout, the base handling runs first. A notice is then posted that carries the official account
 * id with the code, so listeners can tell which account failed. After that, MTCoreData is asked
 * for all conversation info models.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.req.UpdateOfficialAccountUserSettingData;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqUpdateOfficialAccountUserSetting extends
        AbstractProcessor<UpdateOfficialAccountUserSettingData, Void> {

    @Override
    public Void doRequest(UpdateOfficialAccountUserSettingData param) {
        Messages.UpdateOfficialAccountUserSettingReq.Builder builder = Messages.UpdateOfficialAccountUserSettingReq.newBuilder();
        builder.setOfficialAccountId(param.getOfficialAccountId());
        // The int setting is mapped through protobuf valueOf. An unknown number yields null, and
        // the setter then throws NullPointerException.
        builder.setMessageSetting(Messages.MessageSetting.valueOf(param.getMessageSetting()));
        asynSend(MTCmd.REQ_UPDATE_OFFICIALACCOUNTUSER_SETTING.getValue(), builder.build());
        // 异步超时等待
        AsynContent content = new AsynContent(MTCmd.REQ_UPDATE_OFFICIALACCOUNTUSER_SETTING.getValue(),
                30, 30, 1, param);
        AsynTimeoutChecker.getDefault()
                .addAsynContent("UpdateOfficialAccountUserSettingReq", content);
        return super.doRequest(param);
    }

    @Override
    public boolean onReceipt(TMProtocol protocol) {
        return super.onReceipt(protocol);
    }

    @Override
    public void onTimeout(UpdateOfficialAccountUserSettingData param) {
        super.onTimeout(param);
        // Unlike the other processors, this MessageModel carries an id as well as the code.
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
                        param.getOfficialAccountId(), HandlerMsg.WHTA_UPDATE_OFFICIAL_SETTING_TIMEOUT)));
        MTCoreData.getDefault().getAllConversationInfoModel();
    }
}
