/*
 * Handles the reply that lists every group divide of the current user. Each divide becomes a
 * storage row and a view model, and the view model's group list is read from the locally stored
 * groups that carry that divide's id. The finished models replace the divide list in the
 * MTCoreData cache, go to the mid-layer notice listener when one is set, and are posted on
 * BizRxBus. The rows are then passed to the divide store. The first reply after the fetch flag is
 * cleared also triggers the request for non-important info.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.sdkbean.group.AllGroupDivideModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.group.GroupDivideModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.group.GroupInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.IMidBizNotice;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Group;
import greendao.gen.GroupDivide;

import java.util.ArrayList;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 接收群分组全部信息
 */
public class RspGroupDividesProcessor extends AbstractProcessor {
    private final L logger = new L(this.getClass().getSimpleName());

    /**
     * Any exception, including a parse failure, is logged and swallowed, so the fetch flag stays
     * as it was and the follow-up request is not sent.
     */
    @Override public void onMessage(TMProtocol tmProtocol) throws Throwable {

        try {
            final Messages.GroupDividesRsp resp = Messages.GroupDividesRsp.parseFrom(tmProtocol.getBody());
            printReceived(tmProtocol.getHead(), resp);
            dealWithProcessor(resp);
            logger.info("post all groupdivides");

            // 第一次拉取完成后，再拉取非重要信息
            if(!MTDtManager.getDefault().isFetchFirstEnd()){
                logger.info("setFetchFirstEnd 1"+MTDtManager.getDefault().isFetchFirstEnd());
                // The flag is set before the request, so only the first divides reply after it is
                // cleared requests FETCHNOTIMPORTINFO, and later replies take the else branch.
                MTDtManager.getDefault().setFetchFirstEnd(true);
                MTCmd.FETCHNOTIMPORTINFO.getProcessor().doRequest(null);
            }else{
                logger.info("setFetchFirstEnd 2"+MTDtManager.getDefault().isFetchFirstEnd());
                logger.info("第一次拉取完成，不需要走下面的流程");
            }

        } catch (Exception e) {
            logger.error(e);
        }
    }


    /**
     * Groups are read from the group store, so a divide model lists only groups already stored; a
     * divide with no stored groups gets an empty list, not null.
     */
    private void dealWithProcessor(Messages.GroupDividesRsp resp) throws Throwable {
        AllGroupDivideModel allGroupDivide = MTCoreData.getDefault().getAllGroupDivideModel();
        List<GroupDivideModel> groupDivides = new ArrayList<>();
        List<GroupDivide> groupDivideDbs = new ArrayList<>();
        for (Messages.GroupDivideRsp grDivideRsp : resp.getGroupDividesList()) {

            GroupDivide groupDivide = new GroupDivide();
            Pb2DbBean.toGroupDivide(groupDivide, grDivideRsp);
            // Each row carries the current user's id, the same id that is passed with the whole
            // list to reset below.
            groupDivide.setUserId(this.getUserId());
            groupDivideDbs.add(groupDivide);

            GroupDivideModel groupDivideModel = new GroupDivideModel(groupDivide);
            List<Group> groupList = groupDb().getAll(getUserId(), groupDivide.getGroupDivideId());
            List<GroupInfoModel> groupsInfo = new ArrayList<>();
            for (Group group : groupList) {
                GroupInfoModel groupInfoModel = new GroupInfoModel(group);
                groupInfoModel.setGroupId(group.getGroupId());
                groupsInfo.add(groupInfoModel);
            }
            groupDivideModel.setGroupsInfo(groupsInfo);
            groupDivides.add(groupDivideModel);
        }
        // The cache, the listener and the bus all see the new models before the rows are handed to
        // the store.
        allGroupDivide.setDivideModels(groupDivides);
        IMidBizNotice midBizNotice = MTDtManager.getDefault().getMidBizNotice();
        if (midBizNotice != null)
            midBizNotice.onPostAllGroupDivide(allGroupDivide);
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,
                new DataModel(HandlerMsg.WHAT_DATA_ALL_GROUP_DIVDIE, allGroupDivide)));
        groupDivideToDb(groupDivideDbs);
    }

    private void groupDivideToDb(List<GroupDivide> list) {
        groupDivideDb().reset(getUserId(), list);
    }

}
