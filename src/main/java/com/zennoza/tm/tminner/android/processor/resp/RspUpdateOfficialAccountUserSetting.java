/*
 * Handles the reply to changing a user's message setting for an official account. It loads the
 * stored account record, sets the new value, and updates the cached official-account model with
 * it. It then notifies the mid-level listener and the Rx bus, and finally saves the record. If no
 * record exists for the current user and account, nothing changes and no event is posted.
 * Exceptions are caught and logged.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.sdkbean.official.AllOfficialInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.official.OfficialInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.IMidBizNotice;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.OfficialAccountInfo;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspUpdateOfficialAccountUserSetting  extends AbstractProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol msg) throws Throwable {
        try {
            // The pending timeout entry is cleared before parsing, so the request counts as
            // answered even if the body fails to parse.
            AsynTimeoutChecker.getDefault().removeContent("UpdateOfficialAccountUserSettingReq");
            Messages.UpdateOfficialAccountUserSettingRsp response = Messages.UpdateOfficialAccountUserSettingRsp.parseFrom(msg.getBody());
            printReceived(msg.getHead(), response);
            dealwithProcessor(response);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    private void dealwithProcessor(Messages.UpdateOfficialAccountUserSettingRsp msg) {
        //存储消息免打扰
        String officialAccountId = msg.getOfficialAccountId();
        // The record is looked up by the logged-in user's ID from MTCoreData and the account ID
        // from the response.
        OfficialAccountInfo officialAccById = officialAccountInfoServiceDb().getOfficialAccount(MTCoreData.getDefault().getUserid(), officialAccountId);
        if (officialAccById!=null) {
            // The enum's number is stored as a string. For example, a setting numbered 2 is saved
            // as "2".
            officialAccById.setMessageSetting(String.valueOf(msg.getMessageSetting().getNumber()));
            MTCoreData.getDefault().getAllConversationInfoModel();
            //存储缓存
            AllOfficialInfoModel allOfficialInfoModel = MTCoreData.getDefault().getAllOfficialInfoModel();
            // The updated record is wrapped in a new OfficialInfoModel and merged into the cached
            // model, which is then set back on MTCoreData before the listeners receive it.
            allOfficialInfoModel.addOrUpdateOfficialAcc(new OfficialInfoModel(officialAccById));
            MTCoreData.getDefault().setAllOfficialInfoModel(allOfficialInfoModel);
            // 重新发送更新
            IMidBizNotice midBizNotice = MTDtManager.getDefault().getMidBizNotice();
            if (midBizNotice != null) {
                midBizNotice.onPostAllOfficialDivide(allOfficialInfoModel);
            }
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(HandlerMsg.WHAT_DATA_ALL_OFFICIAL_DIVDIE, allOfficialInfoModel)));
            // A second event keyed by the account ID lets screens showing a single account refresh
            // on their own.
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(officialAccountId, HandlerMsg.WHAT_UPDTAE_OFFICIAL_SETTING)));
            // The database write comes after both events are posted.
            officialAccountInfoServiceDb().addOrUpdateAccount(officialAccById);
        }
    }
}
