/*
 * Wraps one group for the divide lists, built either from a Group entity or from a bare group id.
 */
package com.zennoza.tm.tminner.android.pojo.sdkbean.group;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.Group;

/**
 * Description: [群信息]
 */


public class GroupInfoModel implements AbstractModel {
    private String groupId;
    private Group group;

    public GroupInfoModel(Group group) {
        this.group = group;
    }

    public GroupInfoModel(String groupId) {
        this.groupId = groupId;
    }

    /**
     * A null or empty id is filled from the Group on first call and cached, so an id set through
     * setGroupId takes precedence over the entity's.
     */
    public String getGroupId() {
        if(GeneralUtils.isNullOrEmpty(groupId) && GeneralUtils.isNotNull(group)) {
            groupId = group.getGroupId();
        }
        return groupId;
    }
    /**
     * Prefers the remark, then the name, and returns an empty string when neither is set or there
     * is no Group.
     */
    public String getGroupDisplayName() {
        if(GeneralUtils.isNull(group)) {
            return "";
        }
        if(GeneralUtils.isNotNullOrEmpty(group.getGroupRemark())) {
            return group.getGroupRemark();
        } else if(GeneralUtils.isNotNullOrEmpty(group.getGroupName())) {
            return group.getGroupName();
        }
        return "";
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }
}
