/*
 * Bindable view model for one row in a friend or group add flow. It wraps either an AddFriendInfo
 * or a JoinGroupInfo and turns it into display names and avatar URLs. Name lookups ask the core
 * data store whether the shown user is already a friend; group text comes only from the
 * JoinGroupInfo.
 */
package com.talvino.inner.util.viewmodel;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.configure.MTConf;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.bean.JoinGroupInfo;
import com.talvino.inner.bean.friend.AddFriendInfo;
import com.talvino.tm_mid_transform_lib.util.ModelUtils;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;

import greendao.gen.Friend;

import java.io.Serializable;


public class AddFriendInfoVM extends BaseObservable implements AbstractModel, Serializable {

    private final L logger = new L(this.getClass().getSimpleName());


    private AddFriendInfo addFriendInfo = new AddFriendInfo();

    private JoinGroupInfo addGroupInfo = new JoinGroupInfo();

    /**
     * A value of 1 marks a group row, which isGroup reads; the AddFriendInfo constructor leaves it
     * at 0.
     */
    private int type = 0;

    /**
     * Builds a group row; addFriendInfo keeps its empty default instance.
     */
    public AddFriendInfoVM(JoinGroupInfo addGroupInfo, int type) {
        this.addGroupInfo = addGroupInfo;
        this.type = type;
    }

    /**
     * Builds a person row; type stays 0 and addGroupInfo keeps its empty default instance.
     */
    public AddFriendInfoVM(AddFriendInfo addFriendInfo) {
        this.addFriendInfo = addFriendInfo;
    }

    @Bindable
    public AddFriendInfo getAddFriendInfo() {
        return addFriendInfo;
    }

    private void setAddFriendInfo(AddFriendInfo addFriendInfo) {
        this.addFriendInfo = addFriendInfo;
    }

    @Bindable
    public JoinGroupInfo getAddGroupInfo() {
        return addGroupInfo;
    }

    public void setAddGroupInfo(JoinGroupInfo addGroupInfo) {
        this.addGroupInfo = addGroupInfo;
    }

    public boolean isGroup() {
        return type == 1;
    }

    /**
     * For an existing friend, the name comes from a FriendInfoVM built from the friend model. If
     * the model or its friend is missing, it comes from the stored Friend record instead. For
     * anyone else it uses the alias, then the nickname, then the username. A null info, an empty
     * shown id or any exception gives a single space.
     */
    public String displayName() {
        try {
            if(addFriendInfo != null && GeneralUtils.isNotNullOrEmpty(addFriendInfo.getShowUserId())){
                if(MTCoreData.getDefault().getIsFriend(MTCoreData.getDefault().getUserid(), addFriendInfo.getShowUserId())){
                    FriendModel friendModel = MTCoreData.getDefault().getFriendModelByfid(addFriendInfo.getShowUserId());
                    if(GeneralUtils.isNotNull(friendModel) && GeneralUtils.isNotNull(friendModel.getFriend())){
                        FriendInfoVM friendInfoVM = ModelUtils.transModleToFriendVM(friendModel);
                        logger.info("displayName"+ friendInfoVM.displayName());
                        return friendInfoVM.displayName();
                    }else{
                        Friend strangerFriend = MTCoreData.getDefault().getFriendByFriendUid(MTCoreData.getDefault().getUserid(), addFriendInfo.getShowUserId());
                        FriendInfoVM friendInfoVM = new FriendInfoVM(strangerFriend);
                        logger.info("displayName"+ friendInfoVM.displayName());
                        return friendInfoVM.displayName();
                    }
                }else{
                    if(GeneralUtils.isNotNullOrEmpty(addFriendInfo.getUserAlias())){
                        // Example: alias "Li" with nickname "Lee" gives "Li(Lee)". Equal values,
                        // or an empty nickname, return the alias alone.
                        if(GeneralUtils.isNotNullOrEmpty(addFriendInfo.getNickname()) && !(addFriendInfo.getUserAlias()).equals(addFriendInfo.getNickname())){
                            return addFriendInfo.getUserAlias() +"("+ addFriendInfo.getNickname() +")";
                        }
                        return addFriendInfo.getUserAlias();
                    } else if(GeneralUtils.isNotNullOrEmpty(addFriendInfo.getNickname())){
                        return addFriendInfo.getNickname();
                    } else{
                        return addFriendInfo.getUsername();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return " ";
    }

    /**
     * A CUSTOM head type fills the shared head URL template with the file id. Any other type picks
     * a bundled asset numbered one past the id, so id 4 gives avatar/5.png. A non-numeric id or a
     * null info is caught and logged, and an empty string is returned.
     */
    public String avatarUrl() {
        String url = "";
        try {
            if (addFriendInfo.getUserface() == Messages.HeadType.CUSTOM.getNumber()) {
                url = String.format(MTConf.PERSONAL_CUSTOM_HEAD, addFriendInfo.getFacefileid());
            } else {
                url = "file:///android_asset/avatar/" + (Integer.parseInt(addFriendInfo.getFacefileid()) + 1) + ".png";
            }
            logger.info(addFriendInfo.getShowName() + "\tavatarUrl:" + url);
        } catch (Exception e) {
            logger.error(e);
        }
        return url;
    }

    public String displayGroupName() {
        if (addGroupInfo != null && GeneralUtils.isNotNullOrEmpty(addGroupInfo.getGroupName())) {
            return addGroupInfo.getGroupName();
        }
        return "";
    }

    /**
     * Needs addGroupInfo to be non-null; an empty head id falls back to the bundled default group
     * image.
     */
    public String avatarGroupUrl() {
        return GeneralUtils.isNotNullOrEmpty(addGroupInfo.getHeadId()) ? String.format(MTConf.PERSONAL_CUSTOM_HEAD, addGroupInfo.getHeadId()) : "file:///android_asset/avatar/icon_default_group_head.png";
    }
}
