/*
 * Handles the server's reply to renaming a group category. It parses the protobuf body, finds the
 * matching entry in the category model cached by MTCoreData, changes that entry's name in place
 * and saves it, then sends the whole cached model to the mid-level listener and the Rx bus.
 * Because the renamed entity is the object the cached model holds, subscribers see the new name
 * without reloading anything. Parse and handling exceptions are caught and logged here, not
 * rethrown.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.sdkbean.group.AllGroupDivideModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.group.GroupDivideModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.IMidBizNotice;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.GroupDivide;

import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 功能说明: 返回更名群分组<br>
 */
public class RspUpdateGroupDivideNameProcessor extends AbstractMessageProcessor {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol msg) throws Throwable {
        try {
            Messages.UpdateGroupDivideNameRsp response = Messages.UpdateGroupDivideNameRsp.parseFrom(msg.getBody());
            printReceived(msg.getHead(), response);
            dealwithProcessor(response);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    /**
     * Returns early without posting anything if there is no cached category model or it has no
     * category list.
     */
    private void dealwithProcessor(Messages.UpdateGroupDivideNameRsp msg) {
        AllGroupDivideModel allGroupDivideModel = MTCoreData.getDefault().getAllGroupDivideModel();
        if (GeneralUtils.isNull(allGroupDivideModel)) {
            return;
        }
        List<GroupDivideModel> divides = allGroupDivideModel.getDivideModels();
        if (GeneralUtils.isNull(divides)) {
            return;
        }
        GroupDivide groupDivide;
        // 遍历数据
        for (GroupDivideModel one : divides) {
            groupDivide = one.getGroupDivide();
            // IDs are compared as strings with equals. Only the first match is renamed, because
            // the loop breaks right after it, so any later duplicate keeps its old name.
            if (groupDivide.getGroupDivideId().equals(msg.getGroupDivideId())) {
                groupDivide.setGroupDivideName(msg.getNewGroupDivideName());
                // 更名群分组
                groupDivideDb().addGroupDivide(groupDivide);
                break;
            }
        }

        // Notifications go out even when no ID matched. In that case listeners get the unchanged
        // model.
        IMidBizNotice midBizNotice = MTDtManager.getDefault().getMidBizNotice();
        if (midBizNotice != null) {
            midBizNotice.onPostAllGroupDivide(allGroupDivideModel);
        }
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(HandlerMsg.WHAT_DATA_ALL_GROUP_DIVDIE, allGroupDivideModel)));
        logger.warn("RspUpdateGroupDivideNameProcessor is post all data" + msg.getGroupDivideId());
    }
}
