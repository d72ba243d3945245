/*
 * Bindable view model for one group member in a mention search list, turning a GroupUser into a
 * display name and an avatar URL.
 */
package com.talvino.inner.util.viewmodel;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.configure.MTConf;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.GroupUser;

public class AtSearchVm extends BaseObservable implements AbstractModel {
    private GroupUser groupUser = new GroupUser();

    public AtSearchVm(GroupUser groupUser) {
        this.groupUser = groupUser;
    }

    @Bindable
    public GroupUser getGroupUser() {
        return groupUser;
    }

    public void setGroupUser(GroupUser groupUser) {
        this.groupUser = groupUser;
    }

    /**
     * Needs a non-null groupUser with a head type. A GROUP type uses the group nickname; any other
     * type asks the core store for the member's name in that group.
     */
    public String displayName() {
        if (groupUser.getUserHeadType().equals("GROUP")) {
            return groupUser.getGroupNickName();
        } else {
                return MTCoreData.getDefault().getNewGroupUserNameByUserId(groupUser.getGroupId(), groupUser.getFriendUserId());
        }
    }


    /**
     * SYSTEM heads map to a bundled asset numbered one past the head id, so id 0 gives
     * avatar/1.png. CUSTOM heads fill the URL template, and any other type gives an empty string.
     */
    public String avatarUrl() {
        if (GeneralUtils.isNull(groupUser)) return "";
        String url = "";
        if (groupUser.getUserHeadType().equals(Messages.HeadType.SYSTEM.name())) {
            url = "file:///android_asset/avatar/" + (Integer.parseInt(groupUser.getUserHeadId()) + 1) + ".png";
        } else if (groupUser.getUserHeadType().equals(Messages.HeadType.CUSTOM.name())) {
            url = String.format(MTConf.PERSONAL_CUSTOM_HEAD, groupUser.getUserHeadId());
        }
        return url;
    }
}
