/*
 * Presents one group, keyed by its id, as bindable properties for a list row. updateInfo copies
 * name, signature, status, category and notification state from a Group entity into fields and
 * fires a change event for each. The avatar, notification and public getters instead re-read
 * MTCoreData on every call. The group id must be set by a constructor before any lookup, since
 * every MTCoreData query uses it.
 */
package com.talvino.tm_mid_transform_lib.viewmodel.group;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.configure.MTConf;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.tm_mid_transform_lib.BR;

import greendao.gen.Group;

public class GroupInfoVM extends BaseObservable implements AbstractModel{
    private String groupId;
    private String groupName;
    private String groupSignature;
    private int groupEnable;
    private boolean groupIsPublic;
    private String groupAvatorUrl;

    @Bindable
    public String getGroupAvatorUrl() {
        // Memory is checked first, and the database only when the group is not in memory. A group
        // in memory without a head id therefore goes straight to the bundled default image.
        Group group = MTCoreData.getDefault().getGroupById(groupId);

        if (GeneralUtils.isNotNull(group) )  {
            if (GeneralUtils.isNotNullOrEmpty(group.getHeadId())) {
                groupAvatorUrl = String.format(MTConf.PERSONAL_CUSTOM_HEAD, group.getHeadId());
                return groupAvatorUrl;
            }

        } else {
            // not in memory, fall back to the database
            group = MTCoreData.getDefault().findGroupInfoFromDB( MTCoreData.getDefault().getUserid(), groupId);
            if (GeneralUtils.isNotNull(group)) {
                if (GeneralUtils.isNotNullOrEmpty(group.getHeadId())) {
                    groupAvatorUrl = String.format(MTConf.PERSONAL_CUSTOM_HEAD, group.getHeadId());
                    return groupAvatorUrl;
                }


            }
        }
        // The default asset path is returned but not stored in groupAvatorUrl.
        return "file:///android_asset/avatar/" + "icon_default_group_head" + ".png";
    }

    public void setGroupAvatorUrl(String groupAvatorUrl) {
        this.groupAvatorUrl = groupAvatorUrl;
    }

    private boolean showNotify;

    @Bindable
    public boolean isShowNotify() {
        // Recomputed from the stored notify setting on every read, so firing the event in
        // notifyShowIcon is enough for bindings to show the current value.
        showNotify = showNotifyIcon();
        return showNotify;
    }

    public void setShowNotify(boolean showNotify) {
        this.showNotify = showNotify;
    }

    /**
     * Reads the in-memory group directly, without refreshing fields or firing change events.
     */
    @Bindable
    public boolean isGroupIsPublic() {
        groupIsPublic = setGroupIsPublic();
        return groupIsPublic;
    }

    @Bindable
    public int getGroupEnable() {
        return groupEnable;
    }

    public void setGroupEnable(int groupEnable) {
        this.groupEnable = groupEnable;
    }

    public GroupInfoVM (String groupId) {
        this.groupId = groupId;
    }

    public void updateInfo (Group group) {
        // An entity whose id differs from this view model's is ignored, and all fields stay
        // unchanged.
        if (group.getGroupId().equals(groupId)) {
            groupName = updateGroupDisplayName(group);
            groupSignature = group.getGroupSignature();

            // The status is stored as an enum constant name and turned into its protobuf number.
            // groupIsPublic is true only when the category name equals PUBLIC.
            groupEnable = Messages.MyGroupStatus.valueOf(group.getMyGroupStatus()).getNumber();
            groupIsPublic = group.getGroupCategory().equals(Messages.GroupCategory.PUBLIC.name());
            showNotify = showNotifyIcon();
            groupAvatorUrl = getGroupAvatorUrl();
            notifyPropertyChanged(BR.groupName);
            notifyPropertyChanged(BR.groupSignature);
            notifyPropertyChanged(BR.groupEnable);
            notifyPropertyChanged(BR.groupIsPublic);
            notifyPropertyChanged(BR.showNotify);
            notifyPropertyChanged(BR.groupAvatorUrl);
        }
    }

    public GroupInfoVM(Group group) {
        // A null group or null id leaves every field unset, including groupId.
        if (group == null || group.getGroupId() == null) {
            return;
        }
        setGroupId(group.getGroupId());
        updateInfo(group);
    }

    public Group getGroup() {
       // When the group is found, reading it also refreshes all cached fields and fires their
       // change events.
       Group group = MTCoreData.getDefault().getGroupById(groupId);
       if (group != null) {
           updateInfo(group);
       }
       return group;
    }

    public boolean setGroupIsPublic() {
        Group group = MTCoreData.getDefault().getGroupById(groupId);
        // Returns false when the group is not in memory.
        return group != null ? group.getGroupCategory().equals(Messages.GroupCategory.PUBLIC.name()) : false;
    }

    @Bindable
    public String getGroupName() {
        if (GeneralUtils.isNotNullOrEmpty(groupName)) {
            return groupName;
        }

        return "";
    }

    @Bindable
    public String getGroupSignature() {
        if (GeneralUtils.isNotNullOrEmpty(groupSignature)) {
            return groupSignature;
        }
        return "";
    }

    public boolean showNotifyIcon () {
        // Only a setting of 1 shows the icon; 0 or any other value hides it.
        int notifySet = MTCoreData.getDefault().getGroupNotifySet(groupId, MTCoreData.getDefault().getUserid());
        return showNotifyByParam(notifySet);
    }


    public void setGroupName(Group group) {
        groupName = updateGroupDisplayName(group);
        groupAvatorUrl = getGroupAvatorUrl();

        notifyPropertyChanged(BR.groupName);
        notifyPropertyChanged(BR.groupAvatorUrl);
    }

    /**
     * Prefers the user's remark, then the group's own name, and otherwise returns an empty string.
     * With an empty remark and the name "Team", the result is "Team".
     */
    private String updateGroupDisplayName(Group group) {
        if (GeneralUtils.isNull(group)) {
            return "";
        } else if (GeneralUtils.isNotNullOrEmpty(group.getGroupRemark())) {
            return group.getGroupRemark();
        } else if (GeneralUtils.isNotNullOrEmpty(group.getGroupName())) {
            return group.getGroupName();
        }
        return "";
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void notifyShowIcon() {
        notifyPropertyChanged(BR.showNotify);
    }

    private boolean showNotifyByParam(int param) {
        if (param == 0) {
            return false;
        } else if (param == 1) {
            return true;
        }
        return false;
    }
}
