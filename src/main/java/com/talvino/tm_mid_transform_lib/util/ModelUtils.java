/*
 * Converts SDK-layer models for friend groups, group divides, conversations and official accounts
 * into freshly built view-model objects. Each top-level method walks the model's outer list and
 * builds one child view model per entry, plus a nested list per entry for friends and groups. It
 * then stores the lists on a new container view model. All methods are static, keep no state and
 * return new objects, and the nested conversions copy each inner source list into a
 * CopyOnWriteArrayList before iterating it.
 */
package com.talvino.tm_mid_transform_lib.util;

import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.AllConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.AllFriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.group.AllGroupDivideModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.group.GroupDivideModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.group.GroupInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.official.AllOfficialInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.official.OfficialInfoModel;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.tm_mid_transform_lib.viewmodel.conversation.AllConversationVm;
import com.talvino.tm_mid_transform_lib.viewmodel.conversation.ConversationVm;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.AllFriendGroupsVM;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendGroupsVM;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;
import com.talvino.tm_mid_transform_lib.viewmodel.group.AllGroupDividesVM;
import com.talvino.tm_mid_transform_lib.viewmodel.group.GroupDivideVM;
import com.talvino.tm_mid_transform_lib.viewmodel.group.GroupInfoVM;
import com.talvino.tm_mid_transform_lib.viewmodel.pubnum.AllOfficialInfosVm;
import com.talvino.tm_mid_transform_lib.viewmodel.pubnum.OfficialInfoVm;

import greendao.gen.FriendGroup;
import greendao.gen.GroupDivide;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * description: 将sdk层的数据模型转换为ViewModel
 */
public class ModelUtils {
    /**
     * 好友
     */
    public static AllFriendGroupsVM transforVm(AllFriendGroupsModel model) {
        // When the group list is null or empty, setFriendGroups is skipped and the returned
        // container keeps whatever default it was constructed with.
        AllFriendGroupsVM vm = new AllFriendGroupsVM();
        List<FriendGroupsModel> friendGroups = model.getFriendGroups();
        List<FriendGroupsVM> list = new ArrayList<>();
        if (GeneralUtils.isNotNull(friendGroups) && friendGroups.size() > 0) {
            for (FriendGroupsModel friendGroupsModel : friendGroups) {
                FriendGroup friendGroup = friendGroupsModel.getFriendGroup();
                FriendGroupsVM vm1 = new FriendGroupsVM(friendGroup);
                // Snapshots the group's friends before iterating; getFriendsList() must be
                // non-null, since addAll(null) throws NullPointerException.
                CopyOnWriteArrayList<FriendModel> source = new CopyOnWriteArrayList<>();
                source.addAll(friendGroupsModel.getFriendsList());
                List<FriendInfoVM> list2 = new ArrayList<>();
                if (GeneralUtils.isNotNull(source) && source.size() > 0) {
                    for (FriendModel model2 : source) {
                        // Each friend carries its device flag and status list; for example a group
                        // with three friends yields one FriendGroupsVM holding three FriendInfoVM
                        // in the same order.
                        FriendInfoVM vm2 = new FriendInfoVM(model2.getFriend());
                        vm2.setDevice(model2.isDevice());
                        vm2.setStatus(model2.getStatusList());
                        list2.add(vm2);
                    }
                }

                vm1.setFriendsList(list2);
                vm1.setFriendGroup(friendGroup);
                list.add(vm1);
            }
            vm.setFriendGroups(list);
        }
        return vm;
    }

    /**
     * 群组
     */
    public static AllGroupDividesVM transforVm(AllGroupDivideModel model) {
        // Same shape as the friend conversion: a null or empty divide list leaves setGroupDivides
        // uncalled, and each divide's group list is snapshotted, so getGroupsInfo() must be
        // non-null.
        AllGroupDividesVM vm = new AllGroupDividesVM();
        List<GroupDivideModel> groupDivideModels = model.getDivideModels();
        List<GroupDivideVM> list = new ArrayList<>();
        if (GeneralUtils.isNotNull(groupDivideModels) && groupDivideModels.size() > 0) {
            for (GroupDivideModel groupDivideModel : groupDivideModels) {
                GroupDivide groupDivide = groupDivideModel.getGroupDivide();
                GroupDivideVM vm1 = new GroupDivideVM(groupDivide);
                CopyOnWriteArrayList<GroupInfoModel> source = new CopyOnWriteArrayList<>();
                source.addAll(groupDivideModel.getGroupsInfo());
                List<GroupInfoVM> list2 = new ArrayList<>();
                if (GeneralUtils.isNotNull(source) && source.size() > 0) {
                    for (GroupInfoModel groupInfoModel : source) {
                        // Only the group entity is passed on; nothing else from GroupInfoModel
                        // reaches the view model.
                        list2.add(new GroupInfoVM(groupInfoModel.getGroup()));
                    }
                }
                vm1.setGroupsInfo(list2);
                vm1.setGroupDivide(groupDivide);
                list.add(vm1);
            }
            vm.setGroupDivides(list);
        }
        return vm;
    }

    /**
     * Does the same per-friend conversion as transModleToFriendVM and keeps input order; an empty
     * input gives an empty list and a null input throws NullPointerException from the loop.
     */
    public static List<FriendInfoVM> transFriendToVm(List<FriendModel> friendModels) {
        List<FriendInfoVM> list = new ArrayList<>();
        for (FriendModel model : friendModels) {
            FriendInfoVM vm = new FriendInfoVM(model.getFriend());
            vm.setStatus(model.getStatusList());
            vm.setDevice(model.isDevice());
            list.add(vm);
        }

        return list;
    }

    /**
     * Builds one FriendInfoVM from the friend entity, then copies the status list and device flag,
     * matching the per-friend steps in transforVm.
     */
    public static FriendInfoVM transModleToFriendVM(FriendModel model) {
        FriendInfoVM vm = new FriendInfoVM(model.getFriend());
        vm.setStatus(model.getStatusList());
        vm.setDevice(model.isDevice());
        return vm;
    }

    /**
     *  会话列表相关
     */

    public static AllConversationVm transAllConversationToVM(AllConversationInfoModel allConversationInfoModel) {
        // Unlike the list variant below, this iterates the model's live list directly and always
        // calls setConversations, even with an empty list; a null list throws
        // NullPointerException.
        AllConversationVm vm = new AllConversationVm();
        List<ConversationInfoModel> source = allConversationInfoModel.getConversationList();
        List<ConversationVm> list = new ArrayList<>();
        for (ConversationInfoModel conversationInfoModel : source) {
            list.add(transConversationToVM(conversationInfoModel));
        }
        vm.setConversations(list);
        return vm;
    }


    public static List<ConversationVm> transAllConversationToVMList(AllConversationInfoModel allConversationInfoModel) {
        // Copies the conversation list into a snapshot first, so the loop iterates a stable copy
        // rather than the model's own list.
        CopyOnWriteArrayList<ConversationInfoModel> source = new CopyOnWriteArrayList<>();

        source.addAll(allConversationInfoModel.getConversationList());
        List<ConversationVm> list = new ArrayList<>();
        for (ConversationInfoModel conversationInfoModel : source) {
            list.add(transConversationToVM(conversationInfoModel));
        }
        return list;
    }

    public static ConversationVm transConversationToVM(ConversationInfoModel conversationInfoModel) {
        // Each conversation view model just wraps its SDK model through setConversationInfo; no
        // fields are copied here.
        ConversationVm vm = new ConversationVm();
        vm.setConversationInfo(conversationInfoModel);
        return vm;
    }

    /**
     * 公众号，只保留状态为"1"的
     */
    public static AllOfficialInfosVm transAllOfficialToVM(AllOfficialInfoModel allOfficialInfoModel) {
        AllOfficialInfosVm vm = new AllOfficialInfosVm();
        List<OfficialInfoModel> source = allOfficialInfoModel.getOfficialInfoModels();
        List<OfficialInfoVm> list = new ArrayList<>();
        if (GeneralUtils.isNotNull(source) && source.size() > 0) {
            for (OfficialInfoModel officialInfoModel : source) {
                // Keeps only accounts whose status string equals "1"; for statuses "1", "0", "1"
                // the result holds two view models in source order. getStatus() must be non-null,
                // as equals is called on it.
                if (officialInfoModel.getOfficialAccountInfo().getStatus().equals("1")) {
                    OfficialInfoVm vm1 = new OfficialInfoVm();
                    vm1.setOfficialAccountInfo(officialInfoModel.getOfficialAccountInfo());
                    list.add(vm1);
                }
            }
            // Skipped when the source list is null or empty, as in the friend and group
            // conversions.
            vm.setOfficialInfoVms(list);
        }
        return vm;
    }
}
