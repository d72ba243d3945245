/*
 * Handles the reply listing the user's groups. Each group is converted to a Group row for the
 * current user, patched into any cached divide model that already lists it, and matched against
 * cached conversations. The rows are then written on CmdWorker. The worker requests recent
 * contacts only on the first groups reply for this user, stores the groups, requests the divides
 * (which are built from those stored groups) and records a last-timestamp row. Parse failures
 * propagate to the caller.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.AllConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.group.GroupDivideModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.group.GroupInfoModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Conversation;
import greendao.gen.Group;
import greendao.gen.LastTimestamp;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收群组信息
 */
public class RspGroupsInfoProcessor extends AbstractProcessor {

    private final L logger = new L(this.getClass().getSimpleName());

    /**
     * Only scans the cached conversations for one with recent contact type 1 and a recent id equal
     * to the group id, and logs when one is found; nothing is changed. A missing cache or list
     * returns at once.
     */
    private void updateConversation(Group groupInfo) { //查找缓存中与该群对应的会话并记录日志
        AllConversationInfoModel conversationInfoModel =
                MTCoreData.getDefault().getAllConversationInfoModel();

        if (GeneralUtils.isNull(conversationInfoModel) ||
                GeneralUtils.isNull(conversationInfoModel.getConversationList())) {
            return;
        }
        for (ConversationInfoModel model : conversationInfoModel.getConversationList()) {
            Conversation con = model.getConversation(); //会话缓存里面取到数据
            if (GeneralUtils.isNull(con) || !con.getRecentContactType().equals(1)
                    || !con.getRecentId().equals(groupInfo.getGroupId())) {
                continue;
            }
            logger.info("GroupInfo for conversation ");
            break;
        }
    }

    @Override
    public void onMessage(final TMProtocol tmProtocol) throws Throwable {

        final Messages.GroupsInfoRsp resp = Messages.GroupsInfoRsp.parseFrom(tmProtocol.getBody());
        printReceived(tmProtocol.getHead(), resp);

        dealWithProcessor(resp);
    }

    private void dealWithProcessor(Messages.GroupsInfoRsp resp) throws Throwable {
        List<Group> groupDbs = new ArrayList<>();
        for (Messages.MyGroupInfoRsp myGroupInfo : resp.getMyGroupInfoRspList()) {
            Group groupInfo = new Group();
            Pb2DbBean.toGroupInfo(groupInfo, myGroupInfo);
            groupInfo.setUserId(getUserId());
            updateAllDivideGroup(groupInfo);
            groupDbs.add(groupInfo);
            updateConversation(groupInfo);
        }
        dump2Db(groupDbs);
    }

    /**
     * Returns at once when no divide models are cached yet, so before the first divides reply only
     * the stored rows receive the new group info.
     */
    public void updateAllDivideGroup(Group groupInfo) {
        if (GeneralUtils.isNull(MTCoreData.getDefault().getAllGroupDivideModel())) {
            return;
        }
        List<GroupDivideModel> allDivide =
                MTCoreData.getDefault().getAllGroupDivideModel().getDivideModels(); //缓存群列表
        if (GeneralUtils.isNull(allDivide) || allDivide.size() == 0){
            return;
        }
        // One model is built per group and shared by every divide that lists it. For example,
        // group g1 listed in divides A and C updates both, and B is untouched.
        GroupInfoModel groupInfoModel = new GroupInfoModel(groupInfo); //群信息
        for (GroupDivideModel divide : allDivide) {
            if(divide.getGroupsInfo()==null){
                continue;
            }
            for (GroupInfoModel groupinfoItem : divide.getGroupsInfo()) {
                // The break ends the scan of one divide after its first match; the outer loop
                // still visits every divide.
                if(groupinfoItem.getGroupId().equals(groupInfo.getGroupId())){
                    divide.updateGroupInfo(groupInfo.getGroupId(),groupInfoModel);
                    break;
                }
            }
        }

    }

    private void dump2Db(final List<Group> groupDbs) { //将拉取过来的数据存进去数据库里面
        CmdWorker.runnable(new Runnable() {
            @Override
            public void run() {
                Context appContext = MTSDKCore.getDefault().getAppContext();
                // 获取自定义保存好的对应的SharePreferences对象
                SharedPreferences preferences = appContext.getSharedPreferences(
                        "loginuser", 0);
                // Mode 0 is Context.MODE_PRIVATE, and the key joins the user id with a fixed
                // suffix, so each user has their own flag. Only the first groups reply per user
                // requests recent contacts, and the flag is set right after either way.
                if(!preferences.getBoolean(getUserId()+"isGetRspGroups",false)){
                    //说明为第一次拉取，判断是否进入拉取最近会话列表
                    MTCmd.sendProcessor(MTCmd.REQ_RecentContacts).getProcessor().doRequest(getUserId());
                }
                // 存入关键值
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(getUserId()+"isGetRspGroups", true);
                // commit writes synchronously on this worker thread, so the flag is saved before
                // the group rows.
                editor.commit();


                for (Group group : groupDbs) { //遍历拉取过来的数据
                    groupDb().addOrUpdateGroup(group);
                }
                // The divides are asked once the groups are stored: GroupDividesRsp fills each
                // divide with the stored groups that name it.
                MTCmd.sendProcessor(MTCmd.REQ_GroupDivides).getProcessor().doRequest(null);
                LastTimestamp timestampDB = new LastTimestamp();
                // Unlike the member timestamp, this time is taken when the worker runs; the row
                // uses type 10003 with the user's own id as contact.
                timestampDB.setTimestamp(NTPTime.now());
                timestampDB.setUserId(getUserId());
                timestampDB.setContactId(getUserId());
                timestampDB.setType(10003L);
                lastTimestampDb().addOrUpdate(timestampDB);
            }
        });
    }

}
