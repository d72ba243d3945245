/*
 * Handles the reply to changing a group's remark. It updates the cached Group with the new remark,
 * refreshes that group's entry in the cached category model, and notifies listeners of the remark
 * change, the full category model and the conversation item. It then stores the group in the
 * MTDtManager cache and finally in the database. An extra success event is posted only when the
 * reply's client sequence ID matches the one saved when the request was sent. Any exception along
 * the way is caught and logged, which stops the remaining steps.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.sdkbean.group.AllGroupDivideModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.group.GroupInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.IMidBizNotice;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Group;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 功能说明: 更新群备注的返回处理<br>
 */
public class RspUpdateGroupRemarkProcessor extends AbstractProcessor {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol msg) throws Throwable {
        try {
            AsynTimeoutChecker.getDefault().removeContent("UpdateGroupRemarkReq");

            Messages.UpdateGroupRemarkRsp rsp = Messages.UpdateGroupRemarkRsp.parseFrom(msg.getBody());
            printReceived(msg.getHead(), rsp);

            Group group = MTDtManager.getDefault().findGroupInfoById(rsp.getGroupId());
            // A null or empty remark from the server is stored as an empty string, so later
            // readers get a string rather than null.
            group.setGroupRemark(GeneralUtils.isNullOrEmpty(rsp.getNewGroupRemark()) ? "" : rsp.getNewGroupRemark());

            // This post sends a bare MessageModel, not one wrapped in BizMtNotice like the later
            // posts, so only subscribers to that type receive it.
            BizRxBus.getDefault().post(new MessageModel(rsp.getGroupId(), HandlerMsg.WHAT_UPDATE_GROUP_REMARK));

            // 更新 群页面的数据
            AllGroupDivideModel allGroupDivideModel = MTCoreData.getDefault().getAllGroupDivideModel();
            // A new GroupInfoModel built from the updated Group replaces the entry found by
            // category ID and group ID. The group ID is set on it explicitly.
            GroupInfoModel groupInfoModel = new GroupInfoModel(group);
            groupInfoModel.setGroupId(group.getGroupId());
            allGroupDivideModel.updateGroupInfo(group.getGroupDivideId(), rsp.getGroupId(), groupInfoModel);

            IMidBizNotice midBizNotice = MTDtManager.getDefault().getMidBizNotice();
            if (midBizNotice != null) {
                midBizNotice.onPostAllGroupDivide(allGroupDivideModel);
            }
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(HandlerMsg.WHAT_DATA_ALL_GROUP_DIVDIE, allGroupDivideModel)));
            MTDtManager.getDefault().putGroupInfo(group);
            // 通知单个群的数据变化 数据页面
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(group.getGroupId(), HandlerMsg.WHAT_UPDATE_REMARK_FOR_CONVERSATION_GROUP)));
            // 本端发起的请求才通知备注修改成功
            int cliIdx = SharepreferenceUtil.getInt(MTSDKCore.getDefault().getAppContext(), "UpdateGroupRemarkReqCliId");
            if (cliIdx == msg.getHead().getCliSeqId()) {
                BizRxBus.getDefault().post(new MessageModel(rsp.getGroupId(), HandlerMsg.WHAT_UPDATE_GROUP_REMARK_FOR_UPDATE));
            }
            // The database is written last, after every notification has been posted.
            groupDb().addOrUpdateGroup(group);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }
}
