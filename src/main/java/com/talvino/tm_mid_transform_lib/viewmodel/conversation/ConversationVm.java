/*
 * Each row getter recomputes its value on every read, from conversationInfo plus lookups of
 * friends, groups, official accounts, drafts, the top list and the pending map in MTDtManager and
 * MTCoreData. Only the @-message is kept in a field. setConversationInfo swaps the model,
 * refreshes that message and rebinds every property. setUnread rebinds only the properties that
 * depend on the unread count. getType selects the per-type branches. getShowType substitutes the
 * draft's chat type, so a draft row takes its name, avatar and pendant from the chat it belongs
 * to.
 */
package com.talvino.tm_mid_transform_lib.viewmodel.conversation;

import android.text.SpannableString;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.sdkInterface.GroupSysNoticeParser;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SDKContants;
import com.zennoza.tm.tminner.util.TimeHelperUtil;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.tm_mid_transform_lib.BR;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;
import com.talvino.tm_mid_transform_lib.viewmodel.group.GroupInfoVM;
import com.talvino.tm_mid_transform_lib.viewmodel.pubnum.OfficialInfoVm;

import greendao.gen.ChatDraftMsg;
import greendao.gen.Conversation;
import greendao.gen.Friend;
import greendao.gen.Group;
import greendao.gen.GroupMessageDB;
import greendao.gen.OfficialAccountInfo;

/**
 * 会话列表一行的视图模型。显示的值在每次读取时由ConversationInfoModel和内存数据重新计算,
 * 数据变化后只需通知对应属性。会话类型:0 单聊,1 群,3 公众号,4 我的电脑,
 * 20000 好友验证,30000 草稿
 */
public class ConversationVm extends BaseObservable {

    /**
     * 会话中@我的群消息,会话显示@提示时进入聊天页用它定位
     */
    public GroupMessageDB message;

    /**
     * Null until setConversationInfo runs. Most getters guard against null, but setUnread
     * dereferences it directly, so a model must be set before calling setUnread.
     */
    private ConversationInfoModel conversationInfo;

    public ConversationInfoModel getConversationInfo() {
        return conversationInfo;
    }

    public void setConversationInfo(ConversationInfoModel conversationInfo) {
        this.conversationInfo = conversationInfo;
        // The @-message must be refreshed before notifying. BR._all then makes every binding
        // re-read, and since nothing else is cached this is enough to redraw the whole row.
        updateAtMessage();
        notifyPropertyChanged(BR._all);
    }

    public Conversation getConversation() {
        return conversationInfo == null ? null : conversationInfo.getConversation();
    }

    /**
     * 设置未读数(为0时同时清除@提示),并刷新未读相关的显示
     */
    public void setUnread(int unread) {
        conversationInfo.setUnread(unread);
        // Only unread-derived properties are refreshed here, not the name, avatar or message text.
        notifyUnreadChanged();
    }

    /**
     * This list holds every binding that depends on getUnread or isShowAt. A new getter derived
     * from either must be added here, or setUnread will not redraw it.
     */
    void notifyUnreadChanged() {
        notifyPropertyChanged(BR.conversationUnread);
        notifyPropertyChanged(BR.conversationShowUnreadTv);
        notifyPropertyChanged(BR.showUnReadCountStyle);
        notifyPropertyChanged(BR.showDraftAndAtMsg);
        notifyPropertyChanged(BR.showTipMsg);
    }

    /**
     * 群消息@我时记下这条消息
     */
    void updateAtMessage() {
        MessageInfo last = conversationInfo == null ? null : conversationInfo.getMessage();
        // The @-message is looked up only for group rows (type 1) that have the @ flag and a last
        // message. The lookup uses the current user id, the group id and the last message's server
        // id, and it can yield null.
        if (getType() == 1 && conversationInfo.isShowAt() && last != null) {
            message = MTCoreData.getDefault().findGroupMsgByMsgId(MTCoreData.getDefault().getUserid(),
                    getRecentId(), last.getSvrMsgId());
        } else if (conversationInfo == null || !conversationInfo.isShowAt()) {
            message = null;
        }
    }

    /**
     * Returns -1 when there is no conversation or no stored type, so every per-type switch falls
     * through to its default.
     */
    int getType() {
        Conversation conversation = getConversation();
        if (conversation == null || conversation.getRecentContactType() == null) {
            return -1;
        }
        return conversation.getRecentContactType();
    }

    String getRecentId() {
        Conversation conversation = getConversation();
        return conversation == null ? null : conversation.getRecentId();
    }

    /**
     * Queried from storage on each call for the current user. Returns null for a null or empty
     * recent id.
     */
    private ChatDraftMsg getDraft() {
        if (GeneralUtils.isNullOrEmpty(getRecentId())) {
            return null;
        }
        return MTDtManager.getDefault().findLocalChatDraftMsg(MTCoreData.getDefault().getUserid(), getRecentId());
    }

    /**
     * 草稿会话按草稿所属聊天的类型显示名称和头像,其他会话按自身类型
     */
    private int getShowType() {
        // Example: a draft row whose draft has chat type 1 returns 1 and is shown as a group. If
        // no draft is found, the draft type itself is returned, which has no avatar case.
        if (getType() == SDKContants.recentContactType_draftMsg) {
            ChatDraftMsg draft = getDraft();
            if (draft != null) {
                return draft.getChatType();
            }
        }
        return getType();
    }

    @Bindable
    public String getConversationName() {
        if (conversationInfo == null) {
            return "";
        }
        int type = getType();
        if (type == SDKContants.recentContactType_addFriend) {
            return "好友验证";
        }
        // A throwaway model is built so ConversationInfoModel resolves the name as it would for
        // the underlying chat. Only the user id, recent id and substituted type are copied.
        // getConversation() is non-null here because the type is not -1.
        if (type == SDKContants.recentContactType_draftMsg && getShowType() != type) {
            Conversation conversation = new Conversation();
            conversation.setUserId(getConversation().getUserId());
            conversation.setRecentId(getRecentId());
            conversation.setRecentContactType(getShowType());
            ConversationInfoModel draftInfo = new ConversationInfoModel();
            draftInfo.setConversation(conversation);
            return draftInfo.getConversationName();
        }
        return conversationInfo.getConversationName();
    }

    @Bindable
    public String getConversationHeadUrl() {
        String recentId = getRecentId();
        // Cases: 0 is a friend, 1 a group, 3 an official account, and 4 a device avatar built from
        // a null friend flagged as a device. Any other type, or a friend or account that is not
        // found, gives "".
        switch (getShowType()) {
            case 0: {
                Friend friend = MTDtManager.getDefault().findFriendByFriendUserId(recentId);
                return friend == null ? "" : new FriendInfoVM(friend).avatarUrl();
            }
            case 1:
                return new GroupInfoVM(recentId).getGroupAvatorUrl();
            case 3: {
                OfficialAccountInfo account = MTCoreData.getDefault().findOfficialAccount(MTCoreData.getDefault().getUserid(), recentId);
                return account == null ? "" : new OfficialInfoVm(account).officialHeadUrl();
            }
            case 4: {
                FriendInfoVM device = new FriendInfoVM(null);
                device.setDevice(true);
                return device.avatarUrl();
            }
            default:
                return "";
        }
    }

    /**
     * 最后一条消息的内容;有草稿时显示草稿
     */
    @Bindable
    public SpannableString getConversationMessage() {
        // With no parser configured, nothing can be rendered, so the text is empty even when a
        // draft exists.
        GroupSysNoticeParser parser = MTDtManager.getDefault().getSdkConfig().getMsgParser();
        if (parser == null) {
            return new SpannableString("");
        }
        ChatDraftMsg draft = getDraft();
        // Non-empty draft text takes precedence over the last message.
        if (draft != null && GeneralUtils.isNotNullOrEmpty(draft.getDraftMsg())) {
            return parser.handlerExpression(draft.getDraftMsg());
        }
        MessageInfo last = conversationInfo == null ? null : conversationInfo.getMessage();
        if (last == null) {
            return new SpannableString("");
        }
        MessageMeta meta = last.getMsgMeta();
        // A multi-media message with a non-empty multi-media list is rendered as picture plus
        // text. Every other message uses the generic parse. Both results pass through
        // handlerExpression.
        if (last.getMsgType() == MTMessageType.MULTI_MEDIA && meta != null && meta.getCustomMeta() != null
                && GeneralUtils.isNotNullOrEmpty(meta.getCustomMeta().getMultiMedias())) {
            return parser.handlerExpression(parser.parsePicAndText(last));
        }
        return parser.handlerExpression(parser.parse(last));
    }

    /**
     * 有@我时显示"[有人@我]",否则有草稿时显示"[草稿]"
     */
    @Bindable
    public String getShowDraftAndAtMsg() {
        // The @ label wins, so a row with both an @ and a draft shows only the @ label.
        if (conversationInfo != null && conversationInfo.isShowAt()) {
            return "[有人@我]";
        }
        ChatDraftMsg draft = getDraft();
        if (draft != null && GeneralUtils.isNotNullOrEmpty(draft.getDraftMsg())) {
            return "[草稿]";
        }
        return "";
    }

    @Bindable
    public boolean isShowTipMsg() {
        // The tip is visible exactly when getShowDraftAndAtMsg yields a non-empty label.
        return GeneralUtils.isNotNullOrEmpty(getShowDraftAndAtMsg());
    }

    @Bindable
    public String getInitChatTime() {
        Conversation conversation = getConversation();
        // A timestamp of zero or below is treated as "no time" and shows nothing.
        if (conversation == null || conversation.getTimestamp() <= 0) {
            return "";
        }
        return TimeHelperUtil.getConversationTime(conversation.getTimestamp());
    }

    private int getUnread() {
        return conversationInfo == null ? 0 : conversationInfo.getUnread();
    }

    @Bindable
    public boolean isConversationShowUnreadTv() {
        return getUnread() > 0;
    }

    /**
     * 免打扰会话的未读只显示一个圆点,不显示数字
     */
    @Bindable
    public boolean isShowUnReadCountStyle() {
        // Example: unread 5 on a muted row gives true, so the row shows a dot. Unread 0 gives
        // false whatever the mute state.
        return getUnread() > 0 && isShowNotify();
    }

    @Bindable
    public String getConversationUnread() {
        // Example: unread 5 and not muted gives "5". Unread 5 and muted gives "", because the dot
        // style is used instead.
        if (getUnread() <= 0 || isShowUnReadCountStyle()) {
            return "";
        }
        return String.valueOf(getUnread());
    }

    /**
     * 是否免打扰(显示免打扰图标):好友设置了免打扰,群或公众号的消息设置为1
     */
    @Bindable
    public boolean isShowNotify() {
        String recentId = getRecentId();
        // This switches on getType, not the show type, so draft rows are never muted.
        // Boolean.TRUE.equals treats a null no-disturb value as not muted.
        switch (getType()) {
            case 0: {
                Friend friend = MTDtManager.getDefault().findFriendByFriendUserId(recentId);
                return friend != null && Boolean.TRUE.equals(friend.getNoDisturb());
            }
            case 1:
                return new GroupInfoVM(recentId).showNotifyIcon();
            case 3:
                return MTCoreData.getDefault().getOfficialInfoSetting(MTCoreData.getDefault().getUserid(), recentId) == 1;
            default:
                return false;
        }
    }

    @Bindable
    public boolean isConversationisPublicGroup() {
        if (getType() != 1) {
            return false;
        }
        // The group's category string is compared with the PUBLIC enum name. A group that is not
        // found counts as not public.
        Group group = MTDtManager.getDefault().findGroupInfoByIdForConversation(getRecentId());
        return group != null && Messages.GroupCategory.PUBLIC.name().equals(group.getGroupCategory());
    }

    /**
     * 是否置顶(置顶列表中有该会话)
     */
    public boolean isTop() {
        String recentId = getRecentId();
        // The row is pinned when the top-list cache holds a non-null value for its recent id.
        return recentId != null && MTDtManager.getDefault().getTopListMapCache().get(recentId) != null;
    }

    /**
     * 是否已加入稍后处理
     */
    @Bindable
    public boolean isPending() {
        String recentId = getRecentId();
        // Checks membership by recent id in the pending map. A null id is never pending.
        return recentId != null && MTDtManager.getDefault().getConversationPending().containsKey(recentId);
    }

    /**
     * 单聊、群和公众号会话可以加入稍后处理
     */
    @Bindable
    public boolean isShowPendingButton() {
        int type = getType();
        // Only single chats (0), groups (1) and official accounts (3). Device, verification and
        // draft rows get no button.
        return type == 0 || type == 1 || type == 3;
    }

    private Friend getPendantFriend() {
        // Uses the show type, so a draft of a single chat also shows the friend's pendant.
        return getShowType() == 0 ? MTDtManager.getDefault().findFriendByFriendUserId(getRecentId()) : null;
    }

    /**
     * 单聊对方设置了头像挂件时显示
     */
    @Bindable
    public boolean isShowPandent() {
        Friend friend = getPendantFriend();
        return friend != null && new FriendInfoVM(friend).isShowPandent();
    }

    @Bindable
    public String getPandentTypeUrl() {
        Friend friend = getPendantFriend();
        return friend == null ? "" : new FriendInfoVM(friend).showPandentUrl();
    }

    private MessageInfo getSelfLastMessage() {
        MessageInfo last = conversationInfo == null ? null : conversationInfo.getMessage();
        // The last message counts as the user's own only when its sender id is non-empty and
        // equals the current user id.
        if (last != null && GeneralUtils.isNotNullOrEmpty(last.getFromUserId())
                && last.getFromUserId().equals(MTCoreData.getDefault().getUserid())) {
            return last;
        }
        return null;
    }

    /**
     * 自己发的最后一条消息未发送成功时显示发送状态图标
     */
    @Bindable
    public boolean isShowMsgSendIcon() {
        MessageInfo last = getSelfLastMessage();
        // Any status other than success shows the icon, which covers both sending and failed.
        return last != null && last.getSendStatus() != MessageInfo.SEND_STATUS_SUCCESS;
    }

    /**
     * 自己发的最后一条消息正在发送时为true(显示发送中图标),否则显示发送失败图标
     */
    @Bindable
    public boolean isInitSelfMsgSendStatus() {
        MessageInfo last = getSelfLastMessage();
        // Together with isShowMsgSendIcon this picks the icon: sending gives the in-progress icon,
        // and any other non-success status gives the failed icon.
        return last != null && last.getSendStatus() == MessageInfo.SEND_STATUS_SENDING;
    }
}
