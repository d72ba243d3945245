/*
 * Holds one GroupDivide entity together with the GroupInfoModel list shown under it, and edits
 * that list by group id. It takes no lock of its own; AllGroupDivideModel calls its update, add
 * and remove methods while holding its list lock.
 */
package com.zennoza.tm.tminner.android.pojo.sdkbean.group;

import com.zennoza.tm.tminner.R;
import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.GroupDivide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description: [组合数据信息]
 */


public class GroupDivideModel implements AbstractModel {
    private GroupDivide groupDivide;
    /**
     * Package-visible, and setGroupsInfo can set it to null; updateGroupInfo and addGroupToDivide
     * then recreate an empty list.
     */
    List<GroupInfoModel> groupsInfo = new ArrayList<>(); // 组合下 -- 群 (自己的和加入的)

    public GroupDivideModel() {
    }

    public GroupDivideModel(GroupDivide groupDivide) {
        this.groupDivide = groupDivide;
    }

    public GroupDivide getGroupDivide() {
        return groupDivide;
    }

    public void setGroupDivide(GroupDivide groupDivide) {
        this.groupDivide = groupDivide;
    }

    public List<GroupInfoModel> getGroupsInfo() {
        return groupsInfo;
    }

    public void setGroupsInfo(List<GroupInfoModel> groupsInfo) {
        this.groupsInfo = groupsInfo;
    }

    public int groupCount() {
        if (this.groupsInfo != null) {
            return this.groupsInfo.size();
        }
        return 0;
    }


    /**
     * The stored names "default" and "dept" are swapped for localized strings. Any other name is
     * shown as stored, and a missing GroupDivide gives an empty string.
     */
    public String divideName() {
        if(groupDivide != null) {
            String divideName = groupDivide.getGroupDivideName();
            if (divideName.equals("default")) {
                return getString(R.string.tm_sdk_group_divide_name_default);
            } else if(divideName.equals("dept")) {
                return getString(R.string.tm_sdk_group_divide_name_dept);
            }
            return divideName;
        }
        return "";
    }


    /**
     * Removes the first entry with groupId, then appends model whether or not one was found, so
     * this acts as replace-or-add.
     */
    public void updateGroupInfo(String groupId, GroupInfoModel model) {
        if (GeneralUtils.isNull(groupsInfo)) {
            groupsInfo = new ArrayList<>();
        }
        Iterator<GroupInfoModel> iterator = groupsInfo.iterator();
        while (iterator.hasNext()) {
            GroupInfoModel infoModel = iterator.next();
            if (infoModel.getGroupId().equals(groupId)) {
                iterator.remove();
                break;
            }
        }

        groupsInfo.add(model);
    }

    /**
     * Returns the removed entry, or null when the list is null or the id is absent.
     */
    public GroupInfoModel removeGroup(String groupId) {
        if (GeneralUtils.isNull(groupsInfo)) {
            return null;
        }
        Iterator<GroupInfoModel> iterator = groupsInfo.iterator();
        while (iterator.hasNext()) {
            GroupInfoModel infoModel = iterator.next();
            if (infoModel.getGroupId().equals(groupId)) {
                iterator.remove();
                return infoModel;
            }
        }
        return null;
    }

    /**
     * There is no duplicate check, so adding a group that is already present leaves two entries.
     */
    public void addGroupToDivide(GroupInfoModel model) {
        if (GeneralUtils.isNull(model)) {
            return;
        }
        if (GeneralUtils.isNull(groupsInfo)) {
            groupsInfo = new ArrayList<>();
        }

        groupsInfo.add(model);
    }

    /**
     * Falls back to an empty string when the SDK has no app context or the lookup throws, so
     * divideName does not fail on resources.
     */
    private static String getString(int res_id) {
        try {
            if(MTSDKCore.getDefault().getAppContext() != null) {
                return MTSDKCore.getDefault().getAppContext().getString(res_id);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
