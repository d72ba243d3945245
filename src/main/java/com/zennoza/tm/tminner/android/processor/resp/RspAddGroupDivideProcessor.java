/*
 * Handles the server's reply to adding a group divide. A successful reply becomes a GroupDivide
 * entity that is added to the in-memory AllGroupDivideModel held by MTCoreData, announced to
 * listeners and stored for the current user. A non-success code, or an ID the model already holds,
 * ends processing with only a warning, so nothing is stored twice. When the model has not been
 * loaded, the entity goes to storage alone. Parse and processing exceptions are logged here and
 * not rethrown.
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
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspAddGroupDivideProcessor extends AbstractMessageProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        try {
            Messages.AddGroupDivideRsp rsp = Messages.AddGroupDivideRsp
                    .parseFrom(message.getBody());
            printReceived(message.getHead(), rsp);
            dealwithProcessor(rsp);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    private void dealwithProcessor(Messages.AddGroupDivideRsp rsp) {
        // Any code other than SUCCESS stops here, before the model or the database is touched, and
        // only the code's numeric value is logged.
        if (!rsp.getCode().equals(Messages.GroupOptionCode.SUCCESS)) {
            logger.warn("groupOption code is not success, code:" + rsp.getCode().getNumber());
            return;
        }

        AllGroupDivideModel allGroupDividesvm = MTCoreData
                .getDefault().getAllGroupDivideModel();
        // The duplicate check needs a loaded model. With a null model it is skipped, so a repeated
        // reply reaches the storage write again.
        if (allGroupDividesvm != null && allGroupDividesvm.isExistGroupDivide(rsp.getGroupDivideId())) {
            logger.warn("allGroupDividesvm is isExits groupDivideId" + rsp.getGroupDivideId());
            return;
        }
        GroupDivide groupDivide = new GroupDivide();
        groupDivide.setGroupDivideName(rsp.getGroupDivideName());
        groupDivide.setGroupDivideId(rsp.getGroupDivideId());
        // The divide type is stored as its protobuf enum number, not as the constant.
        groupDivide.setGroupDivideType(rsp.getGroupDivideType().getNumber());
        groupDivide.setUserId(getUserId());
        if (GeneralUtils.isNull(allGroupDividesvm)) {
            logger.warn("allGroupDividesvm is null");
            // Not loaded yet: the row is still stored, so the next local load shows the divide.
            groupDivideDb().addOrUpdateGroupDivide(getUserId(), groupDivide);
            return;
        }
        allGroupDividesvm.addGroupDivide(new GroupDivideModel(groupDivide));
        IMidBizNotice midBizNotice = MTDtManager.getDefault().getMidBizNotice();
        if (midBizNotice != null) {
            midBizNotice.onPostAllGroupDivide(allGroupDividesvm);
        }

        // Listeners get the whole model, not just the new divide. The storage write comes after
        // the in-memory update and both notifications.
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(HandlerMsg.WHAT_DATA_ALL_GROUP_DIVDIE, allGroupDividesvm)));
        groupDivideDb().addOrUpdateGroupDivide(getUserId(), groupDivide);
        logger.warn("allGroupDividesvm is post all data" + rsp.getGroupDivideId());
    }

}
