/*
 * Builds a uniform id, display name, head type and head id for a chat participant from whichever
 * source is at hand: a local account, a friend view model, an official account view model or a
 * group member. Each converting constructor ignores a null source. Each also catches any exception
 * and prints it, so a failure partway leaves the remaining fields null. Head type is kept as a
 * string: the official and friend-less group paths store a HeadType number, and the other paths
 * store the source value's toString().
 */
package com.talvino.inner.testben;

import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.util.ShowNameUtils;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;
import com.talvino.tm_mid_transform_lib.viewmodel.pubnum.OfficialInfoVm;

import greendao.gen.Account;
import greendao.gen.Friend;
import greendao.gen.GroupUser;

import java.io.Serializable;

/**
 * 聊天用户的相关信息
 */
public class ChatUserInfoBean implements Serializable{

    /**
     * 用户ID
     */
    private String chatUserId;

    /**
     * 用户名称
     */
    private String chatUserName;

    /**
     * 用户头像类型
     */
    private String chatUserHeadType;

    /**
     * 用户头像ID
     */
    private String chatUserHeadId;

    public ChatUserInfoBean(){

    }

    public ChatUserInfoBean(String chatUserId, String chatUserName, String chatUserHeadType, String chatUserHeadId) {
        this.chatUserId = chatUserId;
        this.chatUserName = chatUserName;
        this.chatUserHeadType = chatUserHeadType;
        this.chatUserHeadId = chatUserHeadId;
    }

    public String getChatUserId() {
        return chatUserId;
    }

    public void setChatUserId(String chatUserId) {
        this.chatUserId = chatUserId;
    }

    public String getChatUserName() {
        return chatUserName;
    }

    public void setChatUserName(String chatUserName) {
        this.chatUserName = chatUserName;
    }

    public String getChatUserHeadType() {
        return chatUserHeadType;
    }

    public void setChatUserHeadType(String chatUserHeadType) {
        this.chatUserHeadType = chatUserHeadType;
    }

    public String getChatUserHeadId() {
        return chatUserHeadId;
    }

    public void setChatUserHeadId(String chatUserHeadId) {
        this.chatUserHeadId = chatUserHeadId;
    }

    /**
     * The name comes from ShowNameUtils.showAccountName; a missing head type or head id becomes ""
     * rather than null, so readers get empty strings.
     */
    public ChatUserInfoBean(Account account) {
        if(account != null) {
            try {

                setChatUserId(account.getUserId());
                setChatUserName(ShowNameUtils.showAccountName(account));
                setChatUserHeadType(account.getUserHeadType() == null ? "" : account.getUserHeadType().toString());
                setChatUserHeadId(account.getUserHeadId() != null ? account.getUserHeadId() : "");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Relies on the catch block: if getFriend() or its head type is null, the exception skips the
     * remaining setters, so name, head type and head id may stay null.
     */
    public ChatUserInfoBean(FriendInfoVM friendInfoVM){
        if(friendInfoVM != null) {
            try {

                setChatUserId(friendInfoVM.getFriend().getFriendUserId());
                setChatUserName(friendInfoVM.displayName());
                setChatUserHeadType(friendInfoVM.getFriend().getUserHeadType().toString());
                setChatUserHeadId(friendInfoVM.getFriend().getUserHeadId());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Head type is always HeadType.CUSTOM's number as a string, whatever the official account
     * holds.
     */
    public ChatUserInfoBean(OfficialInfoVm officialInfoVm){
        if(officialInfoVm != null) {
            try {
                setChatUserId(officialInfoVm.getOfficialId());
                setChatUserName(officialInfoVm.getOfficialName());
                setChatUserHeadType(Messages.HeadType.CUSTOM.getNumber() + "");
                setChatUserHeadId(officialInfoVm.getOfficialAccountInfo().getHeadId());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public ChatUserInfoBean(GroupUser groupUser){
        if(groupUser != null) {
            try {
                setChatUserId(groupUser.getFriendUserId());
                // Looks the member up as a friend of the user id held by DataWatcher, so friend
                // details take precedence when the record exists.
                Friend friendBean = MTCoreData.getDefault().getFriendByFriendUid(DataWatcher.getInstance().getUserId(), groupUser.getFriendUserId());
                if (friendBean != null) {
                    // Name precedence runs in three steps. A non-empty group nickname comes first.
                    // Next comes the friend's remark-based name when the friend has an alias.
                    // Otherwise the member's own remark-based name is used.
                    if (GeneralUtils.isNotNullOrEmpty(groupUser.getGroupNickName())) {
                        setChatUserName(groupUser.getGroupNickName());
                    } else {
                        if (friendBean.getUserAlias() == null) {
                            setChatUserName(ShowNameUtils.showNameWithRemark(groupUser));
                        } else {
                            setChatUserName(ShowNameUtils.showNameWithRemark(friendBean));
                        }
                    }
                    // Head details come from the friend record, with "" for missing values.
                    setChatUserHeadType(friendBean.getUserHeadType() == null ? ""
                            : friendBean.getUserHeadType().toString());
                    setChatUserHeadId(friendBean.getUserHeadId() != null ? friendBean.getUserHeadId() : "");
                } else {
                        // Without a friend record, the head type is read as a HeadType enum name
                        // and stored as its number. An unknown name makes valueOf throw, and the
                        // catch absorbs it, leaving head type and head id null while the name is
                        // already set.
                        setChatUserName(ShowNameUtils.showNameWithRemark(groupUser));
                        setChatUserHeadType(groupUser.getUserHeadType() == null ? "" :
                                Messages.HeadType.valueOf(groupUser.getUserHeadType().toString()).getNumber() + "");
                        setChatUserHeadId(groupUser.getUserHeadId() != null ? groupUser.getUserHeadId() : "");

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        getChatUserName();
    }
}
