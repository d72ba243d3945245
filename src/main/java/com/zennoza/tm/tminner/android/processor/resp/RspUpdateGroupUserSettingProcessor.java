/*
 * Handles the reply to changing a user's message setting for a group. It builds a GroupSetting
 * from the response, saves it to the database and then to the MTDtManager cache. It then posts the
 * cached group category model and a settings-success event so that screens refresh. Parse and
 * handling exceptions are caught and logged.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.sdkbean.group.AllGroupDivideModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.IMidBizNotice;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.GroupSetting;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspUpdateGroupUserSettingProcessor extends AbstractProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol msg) throws Throwable {
        try {
            Messages.UpdateGroupUserSettingRsp response = Messages.UpdateGroupUserSettingRsp.parseFrom(msg.getBody());
            printReceived(msg.getHead(), response);
            dealwithProcessor(response);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    private void dealwithProcessor(Messages.UpdateGroupUserSettingRsp msg) {
        // 存储数据到数据库当中
        GroupSetting groupSetting = new GroupSetting();
        groupSetting.setUserId(getUserId());
        groupSetting.setGroupId(msg.getGroupId());
        // The protobuf enum is stored as its numeric value, not its name.
        groupSetting.setMessageSetting(msg.getMessageSetting().getNumber());
        groupSetting.setNewSetting(msg.getNewSetting());

        // The database is written first and then the in-memory cache, so both hold the same object
        // before any event goes out.
        groupDb().addOrUpdateGroupSetting(getUserId(), groupSetting);
        MTDtManager.getDefault().putGroupSetting(groupSetting);

        // 通知类型处理
        AllGroupDivideModel allGroupDivideModel = MTCoreData.getDefault().getAllGroupDivideModel();
        // The category model is sent as it is. It was not changed here, so listeners re-read it
        // together with the new setting.
        IMidBizNotice midBizNotice = MTDtManager.getDefault().getMidBizNotice();
        if (midBizNotice != null) {
            midBizNotice.onPostAllGroupDivide(allGroupDivideModel);
        }

        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(HandlerMsg.WHAT_DATA_ALL_GROUP_DIVDIE, allGroupDivideModel)));

        // 通知更新
        MTCoreData.getDefault().getAllConversationInfoModel();

        // The success event is posted after the category-model update, so a subscriber that reacts
        // to it sees the refreshed model.
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_GROUPSETTING_SUCCESS)));
    }
}
