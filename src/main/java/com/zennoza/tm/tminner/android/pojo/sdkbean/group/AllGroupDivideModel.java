/*
 * Keeps the in-memory list of group divides, each a GroupDivideModel holding its groups, and
 * routes group adds, removals and updates to the divide matching a divide id, or to the divide of
 * type 0 when the id is null or empty. Every method except the constructor and getDivideModels
 * locks on the list object itself, so the lock follows whatever list the field holds. Deleting a
 * divide moves its groups into the current user's divide from MTCoreData and saves each moved
 * Group through DBHelper. Adding to the type 0 divide also writes the new membership, while other
 * adds and removals change memory only.
 */
package com.zennoza.tm.tminner.android.pojo.sdkbean.group;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.Group;
import greendao.gen.GroupDivide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description: [所有组合的信息]
 */


public class AllGroupDivideModel implements AbstractModel {
    private final L logger = new L(this.getClass().getSimpleName());
    /**
     * Order is insertion order; addGroupDivide keeps ids unique, but setDivideModels takes the
     * given list's entries as they are.
     */
    private List<GroupDivideModel> divideModels;

    public AllGroupDivideModel() {
        this.divideModels = new ArrayList<>();
    }

    /**
     * Returns the live list, not a copy, so callers reading or changing it here do so without the
     * lock.
     */
    public List<GroupDivideModel> getDivideModels() {
        return divideModels;
    }

    /**
     * Copies entries into the existing list instead of replacing the field, so the object used as
     * the lock stays the same.
     */
    public void setDivideModels(List<GroupDivideModel> models) {
        synchronized (divideModels) {
            this.divideModels.clear();
            this.divideModels.addAll(models);
        }
    }

    /**
     * Finds the first divide with this id and lets it replace the group with groupId by model. The
     * replacement is appended, so it moves to the end of that divide; an unknown divide id changes
     * nothing.
     */
    public void updateGroupInfo(String groupDivideId, String groupId, GroupInfoModel model) {
        synchronized (divideModels) {
            if (GeneralUtils.isNull(this.divideModels)) {
                return;
            }
            for (GroupDivideModel divideModel : divideModels) {
                GroupDivide groupDivide = divideModel.getGroupDivide();
                if (GeneralUtils.isNull(groupDivide)) {
                    continue;
                }
                if (groupDivide.getGroupDivideId().equals(groupDivideId)) {
                    divideModel.updateGroupInfo(groupId, model);
                    break;
                }
            }
        }
    }

    /**
     * 添加分组信息 (排除已存在)
     *
     * @param divideModel
     */
    public void addGroupDivide(GroupDivideModel divideModel) {
        synchronized (divideModels) {
            if (GeneralUtils.isNull(this.divideModels)) {
                this.divideModels = new ArrayList<>();
            }
            GroupDivide groupDivide = divideModel.getGroupDivide();

            if(GeneralUtils.isNull(groupDivide)) {
                return;
            }

            String groupDivideId = groupDivide.getGroupDivideId();
            // A duplicate id makes the add a no-op, and the existing model and its groups are
            // kept.
            for(GroupDivideModel sig_divideModel : divideModels) { // 排除原有
                String sig_groupDivideId = sig_divideModel.getGroupDivide().getGroupDivideId();
                if(sig_groupDivideId.equals(groupDivideId)) {
                    return;
                }
            }
            // 添加分组
            this.divideModels.add(divideModel);
        }
    }

    public void deleteGroupDivide(String groupDivideId) {
        synchronized (divideModels) {
            if (GeneralUtils.isNull(this.divideModels)) {
                this.divideModels = new ArrayList<>();
            }

            Iterator<GroupDivideModel> iterator = divideModels.iterator();
            while (iterator.hasNext()) {
                GroupDivideModel divideModel = iterator.next();
                // The loop goes on after a match, so every divide with this id is removed.
                if (divideModel.getGroupDivide().getGroupDivideId().equals(groupDivideId)) {
                    List<GroupInfoModel> allGroups = divideModel.getGroupsInfo();
                    if (GeneralUtils.isNotNull(allGroups) && allGroups.size() > 0) { // 删除分组下有群的情况归到默认分组
                        // The target divide is the current user's. Each moved Group gets its new
                        // divide id set before it is added in memory and saved.
                        GroupDivide groupDivideOfMine = MTCoreData.getDefault().getGroupDivideByUserId(MTCoreData.getDefault().getUserid());
                        for(GroupInfoModel groupInfoModel : allGroups) {
                            String groupId = groupInfoModel.getGroupId();
                            Group group = MTCoreData.getDefault().getGroupById(groupId);
                            if(GeneralUtils.isNotNull(group)) {
                                group.setGroupDivideId(groupDivideOfMine.getGroupDivideId());
                                addGroupToDivide(new GroupInfoModel(group), groupDivideOfMine.getGroupDivideId());
                                DBHelper.getDefault().getGroupService().addOrUpdateGroup(group);
                            }
                        }
                    }
                    // Removal goes through the iterator, which keeps the surrounding loop valid.
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 添加新群到分组
     *
     * @param model
     */
    public void addGroupToDivide(GroupInfoModel model, String groupDivideId) {
        synchronized (divideModels) {
            if (GeneralUtils.isNull(model)) {
                return;
            }

            // A null or empty id means the type 0 divide; the id from MTCoreData is looked up only
            // to record the membership in the database.
            final boolean isDefaultDivide = GeneralUtils.isNullOrEmpty(groupDivideId);
            for (GroupDivideModel divideModel : divideModels) {
                if (isDefaultDivide) { // 为null，默认分组
                    GroupDivide groupDivide = MTCoreData.getDefault().getGroupDivideByUserId(MTCoreData.getDefault().getUserid());
                    if (groupDivide != null) {
                        // The branch is chosen from the id as passed in, so later iterations
                        // still look for the type 0 divide.
                        groupDivideId = groupDivide.getGroupDivideId();
                    }
                    if (divideModel.getGroupDivide().getGroupDivideType().equals(0)) {
                        divideModel.addGroupToDivide(model);
                        DBHelper.getDefault().getGroupService().updateGroupDivideOfMine(MTCoreData.getDefault().getUserid(), model.getGroupId(), groupDivideId);
                        break;
                    }
                } else {
                    // A named divide gets the group in memory only, without a database write, and
                    // nothing is added if the id matches no divide.
                    if (divideModel.getGroupDivide().getGroupDivideId().equals(groupDivideId)) {
                        divideModel.addGroupToDivide(model);
                        break;
                    }
                }

            }
        }
    }


    /**
     * Chooses the divide the same way as addGroupToDivide: type 0 for a null or empty id,
     * otherwise the first id match. Only memory changes, and a groupId that is not in that divide
     * is ignored.
     */
    public void removeGroup(String groupId, String groupDivideId) {
        synchronized (divideModels) {
            for (GroupDivideModel divideModel : divideModels) {
                if (GeneralUtils.isNullOrEmpty(groupDivideId)) { // 默认分组
                    if (divideModel.getGroupDivide().getGroupDivideType().equals(0)) {
                        divideModel.removeGroup(groupId);
                        break;
                    }
                } else {
                    if (divideModel.getGroupDivide().getGroupDivideId().equals(groupDivideId)) {
                        divideModel.removeGroup(groupId);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Divide models without a GroupDivide are skipped rather than matched.
     */
    public boolean isExistGroupDivide(String groupDivideId) {
        synchronized (divideModels) {
            for (GroupDivideModel divideModel : divideModels) {
                GroupDivide divide = divideModel.getGroupDivide();
                if (GeneralUtils.isNull(divide)) {
                    continue;
                }
                if (divide.getGroupDivideId().equals(groupDivideId)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 获取所有群数量
     *
     * @return
     */
    public int getAllGroupSize() {
        // Sums the group lists of all divides, counting a null list as zero; for divides holding
        // 3, null and 2 groups the result is 5.
        synchronized (divideModels) {
            int size = 0;
            for (GroupDivideModel divideModel : divideModels) {
                List<GroupInfoModel> groupInfoModels = divideModel.getGroupsInfo();
                if (GeneralUtils.isNotNull(groupInfoModels) && groupInfoModels.size() > 0) {
                    size += groupInfoModels.size();
                }
            }
            return size;
        }
    }
}
