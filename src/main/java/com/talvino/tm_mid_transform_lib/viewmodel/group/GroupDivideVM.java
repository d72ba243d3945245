/*
 * Wraps one GroupDivide entity together with the mutable list of group view models shown under it,
 * for data binding. AllGroupDividesVM finds divides by the entity's id and calls into this class
 * while holding its own lock. Of the methods here, only setGroupsInfo adds locking of its own.
 */
package com.talvino.tm_mid_transform_lib.viewmodel.group;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.tm_mid_transform_lib.BR;

import greendao.gen.Group;
import greendao.gen.GroupDivide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GroupDivideVM extends BaseObservable implements AbstractModel {
    private GroupDivide groupDivide;
    List<GroupInfoVM> groupsInfo = new ArrayList<>();

    public GroupDivideVM() {

    }

    public GroupDivideVM(GroupDivide divide) {
        this.groupDivide = divide;
        // Firing BR._all asks bound views to re-read every property once the entity is set.
        notifyPropertyChanged(BR._all);
    }

    public Long index() {
        return groupDivide.getId();
    }

    @Bindable
    public GroupDivide getGroupDivide(){
        return groupDivide;
    }

    public void setGroupDivide (GroupDivide groupDivide) {
        this.groupDivide = groupDivide;
    }

    public List<GroupInfoVM> getGroupsInfo(){
        return groupsInfo;
    }

    public synchronized void setGroupsInfo(List<GroupInfoVM> groups){
        this.groupsInfo = groups;
    }

    public int groupCount() {
        if (groupsInfo != null) {
            return groupsInfo.size();
        } else {
            return 0;
        }
    }

    /**
     * Maps the stored names "default" and "dept" to fixed Chinese labels and returns other names
     * unchanged. It returns an empty string when no entity is set.
     */
    public String divideName() {
        if (groupDivide != null) {
            String groupDiviName = groupDivide.getGroupDivideName();
            if (groupDiviName.equals("default")) {
                groupDiviName = "我的群";
            } else if (groupDiviName.equals("dept")) {
                groupDiviName = "部门群";
            }
            return groupDiviName;
        }
        return "";
    }

    public void updateGroupInfo(String groupId, Group groupInfo) {
        // Refreshes the name and avatar of the first group with the id; unknown ids are ignored.
        for (GroupInfoVM groupVm : groupsInfo) {
            if (groupVm.getGroupId().equals(groupId)) {
                groupVm.setGroupName(groupInfo);
                return;
            }
        }
    }


    /**
     * Removes only the first matching entry and returns it, or returns null if none matches.
     */
    public GroupInfoVM removeGroup(String groupId){
       Iterator<GroupInfoVM> ite =  groupsInfo.iterator();
       GroupInfoVM curGroupInfo;
       while(ite.hasNext()) {
           curGroupInfo = ite.next();
           if (curGroupInfo.getGroupId().equals(groupId)) {
               ite.remove();
               return curGroupInfo;
           }
       }
       return null;
    }

    public void addGroupViewmodel(GroupInfoVM groupInfoVM) {
        if (GeneralUtils.isNull(groupInfoVM)) {
            return;
        }
        // Recreates the list when null was passed to setGroupsInfo, so appending never meets a
        // null list.
        if (GeneralUtils.isNull(groupsInfo)) {
            this.groupsInfo = new ArrayList<>();
        }
        groupsInfo.add(groupInfoVM);
    }

    public void sort(GroupInfoComparator groupInfoComparator) {
        // A null comparator falls back to pinyin order of each group's display name.
        if (GeneralUtils.isNull(groupInfoComparator)) {
            groupInfoComparator = new GroupInfoComparator();
        }

        Collections.sort(groupsInfo, groupInfoComparator);
    }
}
