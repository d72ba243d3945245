/*
 * Wraps one group member (a GroupUser row plus its group and user ids) for a data-bound member
 * list. The @Bindable getters recompute the name, icon and role flags on every read from
 * displayName, avatarUrl, isGroupCreator and isGroupAdmin. Each getter stores the result in a
 * field only to return it, so a value given to setGroupListItemName is replaced on the next read.
 * Name and avatar lookups go through the MTCoreData singleton for the current user's account and
 * friend list, so groupUserId must be set for the self and friend cases to resolve. refreshUI and
 * refreshIcon make bound views call the getters again.
 */
package com.talvino.inner.util.viewmodel;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.configure.MTConf;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;

import greendao.gen.Account;
import greendao.gen.Friend;
import greendao.gen.GroupUser;

public class GroupListUserVm extends BaseObservable implements AbstractModel {
    private String groupListItemName;
    private String groupListItemIcon;
    private String groupId;
    private String groupUserId;
    private boolean groupListItemCreator;
    private boolean groupListItemManager;
    private GroupUser groupUser;

    public GroupUser getGroupUser() {
        return groupUser;
    }

    public void setGroupUser(GroupUser groupUser) {
        this.groupUser = groupUser;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupUserId() {
        return groupUserId;
    }

    public void setGroupUserId(String groupUserId) {
        this.groupUserId = groupUserId;
    }

    @Bindable
    public String getGroupListItemName() {
        // Recomputed on each read, so the setter's value never reaches the view through this
        // getter.
        groupListItemName = displayName();
        return groupListItemName;
    }

    @Bindable
    public boolean getGroupListItemCreator() {
        groupListItemCreator = isGroupCreator();
        return groupListItemCreator;
    }

    @Bindable
    public boolean getGroupListItemManager() {
        groupListItemManager = isGroupAdmin();
        return groupListItemManager;
    }

    public void setGroupListItemName(String groupListItemName) {
        this.groupListItemName = groupListItemName;
    }

    @Bindable()
    public String getGroupListItemIcon() {
        groupListItemIcon = avatarUrl();
        return groupListItemIcon;
    }

    /**
     * Tries each source in turn: the group nickname, then the current user's own "Alias(Nick)" or
     * nickname, then a friend's display name, then "Alias(Nick)" from the row, then the row's
     * nickname, then its user name, else "". Example: no group nickname, not a friend, alias "Li",
     * nickname "Leo" gives "Li(Leo)".
     */
    public String displayName() {
        if (groupUser != null) {
            String name =  groupUser.getGroupNickName();//群昵称
            if (GeneralUtils.isNotNullOrEmpty(name)) {
                return name;
            }
            // The current user's own entry is named from the self account rather than from the
            // group row. getUserid() must be non-null here, or equals throws.
            if (MTCoreData.getDefault().getUserid().equals(groupUserId)) {
                return GeneralUtils.isNotNullOrEmpty(MTCoreData.getDefault().getSelfInfo().getAccount().getUserAlias()) ?
                        MTCoreData.getDefault().getSelfInfo().getAccount().getUserAlias() + "(" + MTCoreData.getDefault().getSelfInfo().getAccount().getUserNickName() + ")" :
                        MTCoreData.getDefault().getSelfInfo().getAccount().getUserNickName();
            }

            // If the friend lookup throws, name becomes the row's nickname, and a non-empty
            // nickname is then returned below before the alias is ever tried.
            try {
                if (MTCoreData.getDefault().getIsFriend(MTCoreData.getDefault().getUserid(), groupUserId)) {
                    Friend friend = MTCoreData.getDefault().getFriendByFriendUid(MTCoreData.getDefault().getUserid(), groupUserId);
                    if (GeneralUtils.isNotNull(friend)) {
                        FriendInfoVM friendInfoVM = new FriendInfoVM(friend);
                        name = friendInfoVM.displayName();
                    }
                }
            } catch (Exception e) {
                name = groupUser.getUserNickname();
            }

            // Unless the friend branch or the catch replaced it, name still holds the empty group
            // nickname at this point.
            if (GeneralUtils.isNotNullOrEmpty(name)) {
                return name;
            } else {
                name = groupUser.getUserAlias();//用户别名
            }
            if (GeneralUtils.isNotNullOrEmpty(name)) {
                return GeneralUtils.isNotNullOrEmpty(groupUser.getUserNickname()) ? name + "(" + groupUser.getUserNickname() + ")" : name;
            } else {
                name = groupUser.getUserNickname();//用户昵称
            }
            if (GeneralUtils.isNotNullOrEmpty(name)) {
                return name;
            } else {
                name = groupUser.getUserName();//用户名
            }
            if (GeneralUtils.isNotNullOrEmpty(name)) {
                return name;
            }
        }
        return "";
    }

    /**
     * Uses the same sources as displayName in a different order. The alias is tried before the
     * self check and returned without a nickname suffix, and friend names are not consulted at
     * all.
     */
    public String compareName() {
        if (groupUser != null) {
            String name =  groupUser.getGroupNickName();//群昵称
            if (GeneralUtils.isNotNullOrEmpty(name)) {
                return name;
            }else {
                name = groupUser.getUserAlias();//用户别名
            }

            if (GeneralUtils.isNotNullOrEmpty(name)) {
                return name;
            }

            if (MTCoreData.getDefault().getUserid().equals(groupUserId)) {
                return GeneralUtils.isNotNullOrEmpty(MTCoreData.getDefault().getSelfInfo().getAccount().getUserAlias()) ?
                        MTCoreData.getDefault().getSelfInfo().getAccount().getUserAlias() + "(" + MTCoreData.getDefault().getSelfInfo().getAccount().getUserNickName() + ")" :
                        MTCoreData.getDefault().getSelfInfo().getAccount().getUserNickName();
            } else {
                name = groupUser.getUserNickname();//用户昵称
            }
            if (GeneralUtils.isNotNullOrEmpty(name)) {
                return name;
            } else {
                name = groupUser.getUserName();//用户名
            }
            if (GeneralUtils.isNotNullOrEmpty(name)) {
                return name;
            }
        }
        return "";
    }

    /**
     * With no group user this returns null. The current user gets an avatar from the self account,
     * a friend gets FriendInfoVM's URL, and anyone else gets one from the row's own head fields.
     */
    public String avatarUrl() {
        if (GeneralUtils.isNull(groupUser)) {
            return null;
        }
        if (MTCoreData.getDefault().getUserid().equals(groupUserId)) {
            Account account = MTCoreData.getDefault().getSelfInfo().getAccount();
            if (account != null && !GeneralUtils.isNullOrEmpty(account.getUserHeadId())) {
                // The self account's head type is compared as a number against the enum number,
                // while the group row's type is a string compared against the enum name further
                // down. A system head id must be a decimal integer, or parseInt throws. Example:
                // id "4" gives avatar/5.png.
                if (account.getUserHeadType() == Long.valueOf(Messages.HeadType.SYSTEM.getNumber()))
                    return "file:///android_asset/avatar/" + String.valueOf(Integer.parseInt(account.getUserHeadId()) + 1) + ".png";
                else
                    return String.format(MTConf.PERSONAL_CUSTOM_HEAD, account.getUserHeadId());
            } else {
                return "file:///android_asset/avatar/1.png";
            }
        } else {
            Friend friend = MTCoreData.getDefault().getFriendByFriendUid(MTCoreData.getDefault().getUserid(), groupUserId);
            if (GeneralUtils.isNotNull(friend)) {
                FriendInfoVM friendInfoVM = new FriendInfoVM(friend);
                return friendInfoVM.avatarUrl();
            } else if (groupUser == null || GeneralUtils.isNullOrEmpty(groupUser.getUserHeadType()) || GeneralUtils.isNullOrEmpty(groupUser.getUserHeadId())) {
                return "file:///android_asset/avatar/1.png";
            } else if (groupUser.getUserHeadType().equals(Messages.HeadType.SYSTEM.name()))
                return "file:///android_asset/avatar/" + String.valueOf(Integer.parseInt(groupUser.getUserHeadId()) + 1) + ".png";
            else
                return String.format(MTConf.PERSONAL_CUSTOM_HEAD, groupUser.getUserHeadId());
        }
    }

    /**
     * Role comes from the row's user type: 1 marks an admin, 2 the creator (isGroupCreator), and
     * isShowIcon is true for any non-zero type. A null row or a null type counts as none of these.
     */
    public boolean isGroupAdmin() {
        return groupUser != null && groupUser.getUserType() != null && groupUser.getUserType() == 1;
    }

    public boolean isGroupCreator() {
        return groupUser != null && groupUser.getUserType() != null && groupUser.getUserType() == 2;
    }

    public boolean isShowIcon() {
        return (groupUser != null && groupUser.getUserType() != null && groupUser.getUserType() != 0);
    }

    // generated data binding ids of the bindable properties
    public void refreshUI() {
        // Each notification makes bound views call the matching @Bindable getter again, which
        // recomputes from groupUser.
        notifyPropertyChanged(48);
        notifyPropertyChanged(50);
        notifyPropertyChanged(51);
    }

    /**
     * Notifies a single binding id, apart from the three in refreshUI.
     */
    public void refreshIcon() {
        notifyPropertyChanged(49);
    }
}
