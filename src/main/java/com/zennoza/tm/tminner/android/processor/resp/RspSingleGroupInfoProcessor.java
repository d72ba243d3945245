/*
 * Stores the server's answer to a single group-info query and updates the in-memory group list and
 * conversations. onMessage converts the reply into a Group for the current user and reads the
 * existing row. It then writes the new group to the MTDtManager cache and the database and
 * requests the group's member list. Whether a row already existed decides the follow-up:
 * updateGroupInfo replaces the existing entry and posts refresh notices, while addGroupInfo
 * inserts the group into its divide and publishes the whole divide model. Exceptions are logged
 * and swallowed.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.sdkbean.group.AllGroupDivideModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.group.GroupInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.IMidBizNotice;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Group;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 查询群信息
 */
public class RspSingleGroupInfoProcessor extends AbstractMessageProcessor {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol msg) throws Throwable {
        try {
            msg.getHead().getCliSeqId();
            Messages.GroupInfoRsp rsp = Messages.GroupInfoRsp.parseFrom(msg.getBody());
            printReceived(msg.getHead(), rsp);
            Group ds = new Group();
            Pb2DbBean.toGroupInfo(ds, rsp);
            ds.setUserId(getUserId());
            /*更新数据库*/
            //获取原数据
            Group groupDB = DBHelper.getDefault().getGroupService().get(getUserId(), ds.getGroupId());
            // The existing row was read just above, before this write. Reversing the order would
            // make the row always look present, and the add path would never run.
            MTDtManager.getDefault().putGroupInfo(ds);
            groupDb().addOrUpdateGroup(ds);
            // 获取群信息请求发送群成员列表请求
            MTCmd.REQ_GroupUserInfo.getProcessor().doRequest(rsp.getGroupId());
            // A null lookup means no row for this group and user existed before. The group then
            // goes into the divide model as a new entry rather than being updated in place.
            if (groupDB != null) {
                // 如果数据更新, 发送更新界面通知
                updateGroupInfo(ds);
            } else {
                // 数据没有更新过, 重新添加
                addGroupInfo(ds);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    private void updateGroupInfo(Group ds) {
        AllGroupDivideModel allGroupDivideModel = MTCoreData.getDefault().getAllGroupDivideModel();
        GroupInfoModel groupInfoModel = new GroupInfoModel(ds);
        groupInfoModel.setGroupId(ds.getGroupId());
        // The entry is located by the reply's divide id and group id and replaced with a model
        // built from the fresh row.
        allGroupDivideModel.updateGroupInfo(ds.getGroupDivideId(), ds.getGroupId(), groupInfoModel);
        //更新群列表
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(300 + 3)));
        //更新会话bean群名称
        MTCoreData.getDefault().getAllConversationInfoModel();
        iMidUpdateConversation.updateConversation(1, ds.getGroupId());
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_GROUP_INFO)));
        //更新聊天群设置界面
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(ds.getGroupId(), HandlerMsg.WHAT_UPDATE_GROUP_INFO_FOR_CONVERSATION)));
    }

    private void addGroupInfo(Group ds) {
        AllGroupDivideModel allGroupDivideModel = MTCoreData.getDefault().getAllGroupDivideModel();
        GroupInfoModel groupInfoModel = new GroupInfoModel(ds);
        groupInfoModel.setGroupId(ds.getGroupId());
        allGroupDivideModel.addGroupToDivide(groupInfoModel, ds.getGroupDivideId());
        IMidBizNotice midBizNotice = MTDtManager.getDefault().getMidBizNotice();
        // The mid-layer listener is optional. When none is registered, only the bus notice below
        // announces the changed divide model.
        if (midBizNotice != null) {
            midBizNotice.onPostAllGroupDivide(allGroupDivideModel);
        }
        // The whole divide model is posted, not just the added group, so subscribers receive every
        // divide.
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(HandlerMsg.WHAT_DATA_ALL_GROUP_DIVDIE, allGroupDivideModel)));
        logger.warn("RspSingleGroupInfoProcessor is post all data" + ds.getGroupId());
    }
}
