package com.zennoza.tm.tminner.android.pojo.sdkbean.conversation;

import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.official.OfficialInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageIsUnread;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.Conversation;
import greendao.gen.Group;
import greendao.gen.GroupUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: [一个会话: 会话记录、未读数、最后一条消息和窗口状态]
 */
public class ConversationInfoModel implements AbstractModel {
    /**
     * Group members whose info changes update the group conversations they belong to.
     */
    public static List<GroupUser> groupUsers = new ArrayList<>();

    private Conversation conversation;
    private int unread = 0;
    private boolean windowOpend = false;
    private MessageInfo message;
    private boolean showAt = false;
    private boolean offline = false;
    private long lastUnreadTimeStamp = 0;

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public int getUnread() {
        return unread;
    }

    /**
     * Clearing the unread count also clears the @ mark.
     */
    public void setUnread(int unread) {
        this.unread = unread;
        if (unread == 0) {
            showAt = false;
        }
    }

    public boolean isWindowOpend() {
        return windowOpend;
    }

    public void setWindowOpend(boolean windowOpend) {
        this.windowOpend = windowOpend;
    }

    public MessageInfo getMessage() {
        return message;
    }

    public void setMessage(MessageInfo message) {
        this.message = message;
    }

    public boolean isShowAt() {
        return showAt;
    }

    public void setShowAt(boolean showAt) {
        this.showAt = showAt;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public long getLastUnreadTimeStamp() {
        return lastUnreadTimeStamp;
    }

    /**
     * A new message becomes the last one and moves the conversation time forward. It counts as
     * unread when it is newer than lastTimestamp, the window is closed and the unread rules count
     * it; a group message that mentions the current user or everyone sets the @ mark.
     */
    public void updateConversation(MessageInfo messageInfo, long lastTimestamp, boolean isDelete) {
        if (GeneralUtils.isNull(messageInfo)) {
            return;
        }
        this.lastUnreadTimeStamp = lastTimestamp;
        if (isDelete) {
            if (message != null && GeneralUtils.isNotNull(message.getSvrMsgId())
                    && message.getSvrMsgId().equals(messageInfo.getSvrMsgId())) {
                message = messageInfo;
            }
            return;
        }
        this.message = messageInfo;
        if (conversation != null && messageInfo.getTimestamp() > conversation.getTimestamp()) {
            conversation.setTimestamp(messageInfo.getTimestamp());
        }
        String userId = MTCoreData.getDefault().getUserid();
        if (!windowOpend && messageInfo.getTimestamp() > lastTimestamp
                && MessageIsUnread.isMessageShouldInUnread(userId, messageInfo.getFromUserId(), messageInfo.getMsgType().value()) > 0) {
            unread++;
            if (isMentioned(messageInfo, userId)) {
                showAt = true;
            }
        }
    }

    private static boolean isMentioned(MessageInfo messageInfo, String userId) {
        MessageMeta meta = messageInfo.getMsgMeta();
        if (meta == null || meta.getCustomMeta() == null || GeneralUtils.isNullOrEmpty(meta.getCustomMeta().getAsUsers())) {
            return false;
        }
        for (String id : meta.getCustomMeta().getAsUsers().split("&")) {
            if (id.contains("@ALL") || id.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 会话显示名: 好友显示名、群名、公众号名
     */
    public String getConversationName() {
        if (conversation == null || conversation.getRecentContactType() == null) {
            return "";
        }
        String recentId = conversation.getRecentId();
        switch (conversation.getRecentContactType()) {
            case 0: {
                FriendModel friendModel = MTDtManager.getDefault().findFriendModelByFriendUid(recentId);
                return friendModel == null ? recentId : friendModel.displayName();
            }
            case 1: {
                Group group = MTDtManager.getDefault().findGroupInfoByIdForConversation(recentId);
                if (group == null) {
                    return recentId;
                }
                return GeneralUtils.isNotNullOrEmpty(group.getGroupRemark()) ? group.getGroupRemark() : group.getGroupName();
            }
            case 3: {
                OfficialInfoModel official = MTDtManager.getDefault().findOfficialInfoVmById(conversation.getUserId(), recentId);
                return official == null || official.getOfficialAccountInfo() == null ? recentId : official.getOfficialAccountInfo().getNickName();
            }
            case 4:
                return "我的电脑";
            default:
                return "";
        }
    }

    /**
     * 会话头像: 好友头像 ID、群头像 ID 或公众号头像 ID
     */
    public String getConversationHeadUrl() {
        if (conversation == null || conversation.getRecentContactType() == null) {
            return "";
        }
        String recentId = conversation.getRecentId();
        switch (conversation.getRecentContactType()) {
            case 0: {
                FriendModel friendModel = MTDtManager.getDefault().findFriendModelByFriendUid(recentId);
                return friendModel == null || friendModel.getFriend() == null ? "" : GeneralUtils.isNullToEmpty(friendModel.getFriend().getUserHeadId());
            }
            case 1: {
                Group group = MTDtManager.getDefault().findGroupInfoByIdForConversation(recentId);
                return group == null ? "" : GeneralUtils.isNullToEmpty(group.getHeadId());
            }
            case 3: {
                OfficialInfoModel official = MTDtManager.getDefault().findOfficialInfoVmById(conversation.getUserId(), recentId);
                return official == null || official.getOfficialAccountInfo() == null ? "" : GeneralUtils.isNullToEmpty(official.getOfficialAccountInfo().getHeadId());
            }
            default:
                return "";
        }
    }
}
