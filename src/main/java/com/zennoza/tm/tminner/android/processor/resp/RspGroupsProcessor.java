/*
 * Handles a group-list response by parsing the protobuf body, sorting each returned group by its
 * group divide id into groupInfoMaps, and handing each sorted list to the matching
 * GroupDivideModel cached in MTCoreData. For each group that comes with a member list, a task
 * given to CmdWorker deletes local members that the response no longer lists. The map is cleared
 * before parsing and again after the models are updated, so it only holds data for the response
 * being handled. Errors are logged and swallowed, so a body that fails to parse leaves the cached
 * divide models unchanged.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.sdkbean.group.AllGroupDivideModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.group.GroupDivideModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.group.GroupInfoModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.GroupUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 增量分组群组返回响应
 */
public class RspGroupsProcessor extends AbstractProcessor {

    private final L logger = new L(getClass().getSimpleName());

    /**
     * Scratch map from group divide id to the groups listed under that divide in the current
     * response; addGroupToMap fills it and updateGroupInfoToModel reads it.
     */
    private Map<String, List<GroupInfoModel>> groupInfoMaps = new HashMap<>();

    @Override
    public void onMessage(TMProtocol msg) throws Throwable {
        try {
            // Clearing first drops anything left by an earlier call that threw before reaching its
            // own clear at the end of dealwithProcessor.
            groupInfoMaps.clear();
            dealwithProcessor(Messages.GroupsRsp.parseFrom(msg.getBody()));
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    private void dealwithProcessor(Messages.GroupsRsp groupsRsp) {
        // Ids of groups already seen in this response; a repeated group id is not added to the map
        // a second time, though its member cleanup runs again.
        List<String> needUpdate = new ArrayList<>();
        for (Messages.GroupRsp group : groupsRsp.getGroupsList()) {
            String groupId = group.getGroupId();
            String groupDivideId = group.getGroupDivideId();
            // The model is built from the group id alone; no other field of the response group is
            // copied into it.
            GroupInfoModel groupInfoModel = new GroupInfoModel(groupId);
            if (!needUpdate.contains(groupId)) {
                addGroupToMap(groupDivideId, groupInfoModel);
            }
            //移除本地已不在该群中的成员
            if (group.getFriendsCount() > 0) {
                List<Messages.FriendStatusRsp> groupUsers = group.getFriendsList();
                // Reached only when the group lists at least one friend, so a group with an empty
                // member list never deletes local members.
                removeNotExistGroupUsers(groupId, groupUsers);
            }
            // The id is recorded after the map step, so only the first occurrence of an id is
            // added; for example ids A, B, A put A and B in the map once each.
            needUpdate.add(groupId);
        }

        //将缓存数据更新到自定义的model里
        updateGroupInfoToModel();

        groupInfoMaps.clear();
    }

    /**
     * 添加组对象
     *
     * @param groupDivideId 组id
     * @param model         组model
     */
    private void addGroupToMap(String groupDivideId, GroupInfoModel model) {
        // Appends the model to the divide's list, creating a one-element list for the first group
        // of that divide; the put in the else branch stores the same list object again.
        List<GroupInfoModel> temp = groupInfoMaps.get(groupDivideId);
        if (temp == null) {
            List<GroupInfoModel> addList = new ArrayList<>();
            addList.add(model);
            groupInfoMaps.put(groupDivideId, addList);
        } else {
            temp.add(model);
            groupInfoMaps.put(groupDivideId, temp);
        }
    }

    /**
     * 将缓存数据更新到自定义的model里
     */
    private void updateGroupInfoToModel() {
        // Each cached divide model gets the list whose key is its divide id; divides with no list
        // in the map keep their earlier groups, and lists for divide ids with no cached divide are
        // dropped. Nothing is updated when the cached model or its divide list is null.
        AllGroupDivideModel allGroupDivideModel = MTCoreData.getDefault().getAllGroupDivideModel();
        if (GeneralUtils.isNotNull(allGroupDivideModel) && GeneralUtils.isNotNull(allGroupDivideModel.getDivideModels())) {
            for (GroupDivideModel divideModel : allGroupDivideModel.getDivideModels()) {
                if (GeneralUtils.isNotNull(groupInfoMaps)) {
                    List<GroupInfoModel> groupInfoList = groupInfoMaps.get(divideModel.getGroupDivide().getGroupDivideId());
                    if (GeneralUtils.isNotNull(groupInfoList)) {
                        logger.debug("update2Model groups size: " + groupInfoList.size());
                        divideModel.setGroupsInfo(groupInfoList);
                    }
                }
            }
        }

        if (GeneralUtils.isNotNull(allGroupDivideModel)) {
            logger.debug("success ");
        }
    }

    /**
     * 删除本地存在但服务端返回的成员列表中没有的群成员
     *
     * @param groupId    群id
     * @param groupUsers 服务端返回的群成员
     */
    private void removeNotExistGroupUsers(final String groupId, final List<Messages.FriendStatusRsp> groupUsers) {
        // The database work is handed to CmdWorker.runnable rather than done directly in this
        // method.
        CmdWorker.runnable(new Runnable() {
            @Override
            public void run() {
                // For each locally stored member of the group, a linear scan of the response list
                // decides whether to keep it, so the cost grows with local members times response
                // members.
                List<GroupUser> groupUserList = groupDb().getAllGroupUsers(getUserId(), groupId);
                List<String> removeIdList = new ArrayList<>();

                for (GroupUser groupUser : groupUserList) {
                    String userId = groupUser.getFriendUserId();
                    boolean isHave = false;
                    for (Messages.FriendStatusRsp friendStatus : groupUsers) {
                        if (userId.equals(friendStatus.getFriendUserId())) {
                            isHave = true;
                            break;
                        }
                    }

                    if (!isHave) {
                        logger.debug("should remove groupUser:" + userId + " from groupId: " + groupId);
                        removeIdList.add(userId);
                    }
                }

                // Deletes only when at least one member is missing, so a group whose local members
                // all appear in the response causes no database write.
                if (removeIdList.size() > 0) {
                    groupDb().deleteGroupUser(getUserId(), groupId, removeIdList);
                }
            }
        });
    }
}
