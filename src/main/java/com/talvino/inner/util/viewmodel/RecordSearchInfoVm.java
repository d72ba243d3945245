/*
 * Wraps one chat message found by a record search, either a group message or a personal one, as an
 * observable row that supplies a name, avatar, time and text. Each constructor stores the id of
 * the user the row is about and builds a friend view model only when core data has a friend record
 * with a non-null friend for that id. The isGroup flag set by the constructor decides which
 * message field is filled and which lookup path showName, avatarUrl, messageTime and getMsgContent
 * take.
 */
package com.talvino.inner.util.viewmodel;

import android.text.SpannableString;

import androidx.databinding.BaseObservable;

import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.TimeHelperUtil;
import com.zennoza.tm.tminner.util.decodeMessage.MessageUtils;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.constant.FTHttpInterface;
import com.talvino.inner.util.ShowNameUtils;
import com.talvino.tm_mid_transform_lib.util.ModelUtils;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;

import greendao.gen.GroupMessageDB;
import greendao.gen.GroupUser;
import greendao.gen.PersonMessage;

import java.io.Serializable;

public class RecordSearchInfoVm extends BaseObservable implements AbstractModel , Serializable {
    /**
     * Sender id for a group message, friend id for a personal one; each display method compares it
     * with the logged-in user id to detect the user's own messages.
     */
    private String friendUserId = "";
    private GroupMessageDB groupMessage;
    private PersonMessage personMessage;
    private boolean isGroup = false;
    /**
     * Stays null when no friend record exists, and the display methods then fall back to the
     * user's own account or to group-member data.
     */
    private FriendInfoVM friendInfoVM;
    private String svrMsgId;

    public RecordSearchInfoVm(GroupMessageDB groupMessage) {
        this.groupMessage = groupMessage;
        friendUserId = groupMessage.getGroupUserId();
        FriendModel friendModel = MTCoreData.getDefault().getFriendModelByfid(friendUserId);
        if (GeneralUtils.isNotNull(friendModel) && GeneralUtils.isNotNull(friendModel.getFriend())) {
            friendInfoVM = ModelUtils.transModleToFriendVM(friendModel);
        }
        // Only this constructor sets the flag, so groupMessage is non-null exactly when it is true
        // and personMessage is non-null otherwise.
        isGroup = true;
    }

    public RecordSearchInfoVm(PersonMessage personMessage) {
        this.personMessage = personMessage;
        friendUserId = personMessage.getFriendUid();
        FriendModel friendModel = MTCoreData.getDefault().getFriendModelByfid(friendUserId);
        if (GeneralUtils.isNotNull(friendModel) && GeneralUtils.isNotNull(friendModel.getFriend())) {
            friendInfoVM = ModelUtils.transModleToFriendVM(friendModel);
        }
    }


    public GroupMessageDB getGroupMessage() {
        return groupMessage;
    }

    public PersonMessage getPersonMessage() {
        return personMessage;
    }

    /**
     * Group rows prefer the friend view model, then the user's own account name, then the member's
     * name with remark; personal rows check self first, then the friend view model, and show the
     * raw id when no friend record exists.
     */
    public String showName() {
        if (isGroup) {
            if (friendInfoVM == null || friendInfoVM.getFriend() == null) {
                if (friendUserId.equals(MTCoreData.getDefault().getUserid())) {
                    return ShowNameUtils.showAccountName(MTCoreData.getDefault().getSelfInfo().getAccount());
                } else {
                    GroupUser gUser = MTCoreData.getDefault().findGroupUser(MTCoreData.getDefault().getUserid(), groupMessage.getGroupId(), groupMessage.getGroupUserId());
                    return ShowNameUtils.showNameWithRemark(gUser);
                }
            } else {
                return friendInfoVM.displayName();
            }
        } else {
            if (friendUserId.equals(MTCoreData.getDefault().getUserid())) {
                return ShowNameUtils.showAccountName(MTCoreData.getDefault().getSelfInfo().getAccount());
            } else if (friendInfoVM == null) {
                return friendUserId;
            } else {
                return friendInfoVM.displayName();
            }
        }
    }

    public String avatarUrl() {
        // For the user's own head, a custom type gives a formatted server URL, and any other type
        // gives a bundled asset numbered head id plus one, so head id "4" gives avatar/5.png.
        if (friendUserId.equals(MTCoreData.getDefault().getUserid())) {
            try {
                String userHeadId = MTCoreData.getDefault().getSelfInfo().getAccount().getUserHeadId();
                if (MTCoreData.getDefault().getSelfInfo().getAccount().getUserHeadType() == Long.valueOf(Messages.HeadType.CUSTOM.getNumber())) {
                    return String.format(FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL, userHeadId);
                } else {
                    return "file:///android_asset/avatar/" + Integer.valueOf(Integer.parseInt(userHeadId) + 1) + ".png";
                }
            } catch (Exception e) {
                return "file:///android_asset/avatar/1.png";
            }
        } else {
            if (friendInfoVM == null || friendInfoVM.getFriend() == null) {
                if (!isGroup) {
                    return "file:///android_asset/avatar/1.png";
                }
                GroupUser gUser = MTCoreData.getDefault().findGroupUser(MTCoreData.getDefault().getUserid(), groupMessage.getGroupId(), groupMessage.getGroupUserId());
                // Group members keep the head type as a name string, so it is compared with the
                // SYSTEM enum name.
                if (gUser.getUserHeadType().equals(Messages.HeadType.SYSTEM.name())) {
                    return "file:///android_asset/avatar/" + (Integer.parseInt(gUser.getUserHeadId()) + 1) + ".png";
                } else {
                    return String.format(FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL, gUser.getUserHeadId());
                }
            } else {
                // Friend records keep the head type as a number; 0 selects a bundled asset, any
                // other value the custom URL.
                if (friendInfoVM.getFriend().getUserHeadType().longValue() == 0L) {
                    return "file:///android_asset/avatar/" + (Integer.parseInt(friendInfoVM.getFriend().getUserHeadId()) + 1) + ".png";
                } else {
                    return String.format(FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL, friendInfoVM.getFriend().getUserHeadId());
                }
            }
        }
    }

    public String messageTime() {
        return TimeHelperUtil.getConversationTime(isGroup ? groupMessage.getTimestamp() : personMessage.getTimestamp().longValue());
    }

    public SpannableString getMsgContent(){
        String msg = isGroup?MessageUtils.getRecordFilterAtString(groupMessage):personMessage.getMsg();
        // Every occurrence of the literal token /:b0 is removed before the text becomes an
        // expression span.
        if(msg.contains("/:b0")){
            msg=msg.replace("/:b0","");
       }
        return  MessageUtils.handlerChatListExpression(msg);
    }

}
