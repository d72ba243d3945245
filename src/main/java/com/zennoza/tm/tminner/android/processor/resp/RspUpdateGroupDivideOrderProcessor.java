/*
 * Handles the server's reply to reordering group categories. It rebuilds the category list cached
 * by MTCoreData in the order of the IDs in the response, swaps the new list into the cached model,
 * and sends that model to the mid-level listener and the Rx bus. Nothing is written to the
 * database here; only the in-memory model changes. Exceptions from parsing or handling are caught
 * and logged.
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

import java.util.ArrayList;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 功能说明: 返回更新群分组顺序<br>
 */
public class RspUpdateGroupDivideOrderProcessor extends AbstractMessageProcessor {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol msg) throws Throwable {
        try {
            Messages.UpdateGroupDivideOrderRsp response = Messages.UpdateGroupDivideOrderRsp.parseFrom(msg.getBody());
            printReceived(msg.getHead(), response);
            dealwithProcessor(response);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    private void dealwithProcessor(Messages.UpdateGroupDivideOrderRsp msg) {
        AllGroupDivideModel allGroupDivideModel = MTCoreData.getDefault().getAllGroupDivideModel();
        // The ternary keeps getDivideModels from being called on a null model. The next check then
        // covers both a missing model and a missing list.
        List<GroupDivideModel> divides = GeneralUtils.isNull(allGroupDivideModel) ? null : allGroupDivideModel.getDivideModels();
        if (GeneralUtils.isNull(allGroupDivideModel) || GeneralUtils.isNull(divides)) {
            return;
        }
        //  1. 根据新数据匹配并构建出数据
        List<GroupDivideModel> nDivides = new ArrayList<>();
        // The outer loop follows the server's ID order and the inner loop takes the first cached
        // model with that ID. For example, cached [A, B, C] with response IDs [C, A] gives [C, A]:
        // B drops out of the list, unknown IDs are skipped, and an ID that appears twice in the
        // response adds the same model twice.
        for (String new_id : msg.getNewGroupDivideIdsList()) {
            for (GroupDivideModel one : divides) {
                // Entries without a GroupDivide are skipped, so they never match and do not reach
                // the new list.
                if (!GeneralUtils.isNull(one.getGroupDivide()) && one.getGroupDivide().getGroupDivideId().equals(new_id)) {
                    nDivides.add(one);
                    break;
                }
            }
        }
        // 新的顺序数据
        allGroupDivideModel.setDivideModels(nDivides);
        // The list is replaced before this point so that both notification paths deliver the new
        // order.
        IMidBizNotice midBizNotice = MTDtManager.getDefault().getMidBizNotice();
        if (midBizNotice != null) {
            midBizNotice.onPostAllGroupDivide(allGroupDivideModel);
        }
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(HandlerMsg.WHAT_DATA_ALL_GROUP_DIVDIE, allGroupDivideModel)));
        logger.warn("RspUpdateGroupDivideOrderProcessor is post all data");
    }
}
