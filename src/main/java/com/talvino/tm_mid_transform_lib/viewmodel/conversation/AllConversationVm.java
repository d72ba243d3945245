/*
 * Holds the conversation-list rows and turns SDK change events into data-binding notifications on
 * the matching row. Each targeted update finds the row by type and id with find, then notifies
 * only the properties that event affects; a new message also re-sorts the list with topSort. The
 * list object itself is the lock for find, topSort and the pending refresh, and setConversations
 * swaps in a new list and notifies the binding.
 */
package com.talvino.tm_mid_transform_lib.viewmodel.conversation;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.mtcore.IMidUpdateConversation;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.talvino.tm_mid_transform_lib.BR;

import greendao.gen.Conversation;
import greendao.gen.TopList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 会话列表视图模型。各update方法按会话类型和id找到对应的行并通知其变化的属性,
 * 找不到时不做任何事
 */
public class AllConversationVm extends BaseObservable implements AbstractModel, IMidUpdateConversation {

    /**
     * Rows in display order; the list is also the monitor for the synchronized blocks, so
     * replacing it changes what later blocks lock on.
     */
    private List<ConversationVm> conversations = new ArrayList<>();

    @Bindable
    public List<ConversationVm> getConversations() {
        return conversations;
    }

    public void setConversations(List<ConversationVm> conversations) {
        this.conversations = conversations;
        // Only the list property is notified; the rows inside are not re-sorted here.
        notifyPropertyChanged(BR.conversations);
    }

    private ConversationVm find(int type, String recentId) {
        synchronized (conversations) {
            for (ConversationVm vm : conversations) {
                // A null recentId never matches; the first row with an equal type and id wins.
                if (vm.getType() == type && recentId != null && recentId.equals(vm.getRecentId())) {
                    return vm;
                }
            }
        }
        return null;
    }

    /**
     * 置顶会话在前(后置顶的在前),其余按会话时间倒序
     */
    public void topSort() {
        // Pin records keyed by recentId; a row counts as pinned when its id has an entry.
        final Map<String, TopList> tops = MTDtManager.getDefault().getTopListMapCache();
        synchronized (conversations) {
            Collections.sort(conversations, new Comparator<ConversationVm>() {
                @Override
                public int compare(ConversationVm o1, ConversationVm o2) {
                    // Null ids are never looked up, so such rows count as unpinned.
                    TopList top1 = o1.getRecentId() == null ? null : tops.get(o1.getRecentId());
                    TopList top2 = o2.getRecentId() == null ? null : tops.get(o2.getRecentId());
                    if (top1 != null && top2 != null) {
                        // When both rows are pinned, the later pin comes first, e.g. a row pinned
                        // at 200 sorts before one pinned at 100.
                        return Long.compare(top2.getTimestamp(), top1.getTimestamp());
                    }
                    if (top1 != null) {
                        return -1;
                    }
                    if (top2 != null) {
                        return 1;
                    }
                    // When neither row is pinned, the newer conversation comes first; a row
                    // without a conversation counts as time 0 and sinks to the end.
                    return Long.compare(timestamp(o2), timestamp(o1));
                }
            });
        }
    }

    private static long timestamp(ConversationVm vm) {
        Conversation conversation = vm.getConversation();
        return conversation == null ? 0 : conversation.getTimestamp();
    }

    private static boolean isUnreadNotify(ConversationVm vm) {
        // isShowNotify true is treated as do-not-disturb being set, so this matches unread rows
        // that still notify.
        return vm.isConversationShowUnreadTv() && !vm.isShowNotify();
    }

    private static boolean isUnreadUnNotify(ConversationVm vm) {
        return vm.isConversationShowUnreadTv() && vm.isShowNotify();
    }

    /**
     * 有未读且未设免打扰的会话数
     */
    public int allUnreadItemNotify() {
        int count = 0;
        for (ConversationVm vm : conversations) {
            if (isUnreadNotify(vm)) {
                count++;
            }
        }
        return count;
    }

    /**
     * 有未读且设了免打扰的会话数
     */
    public int allUnreadItemUnNotify() {
        int count = 0;
        for (ConversationVm vm : conversations) {
            if (isUnreadUnNotify(vm)) {
                count++;
            }
        }
        return count;
    }

    /**
     * 从from起(到末尾后从头再找)下一个有未读且未设免打扰的会话位置,没有时为0
     */
    public int getNextUnreadItemNotify(int from) {
        int size = conversations.size();
        // Wraps around, e.g. size 5 and from 3 check 3, 4, 0, 1, 2; an empty list returns 0.
        for (int i = 0; i < size; i++) {
            int position = (from + i) % size;
            if (isUnreadNotify(conversations.get(position))) {
                return position;
            }
        }
        return 0;
    }

    /**
     * 从from起(到末尾后从头再找)下一个有未读且设了免打扰的会话位置,没有时为0
     */
    public int getNextUnreadItemUnNotify(int from) {
        int size = conversations.size();
        // Same wrap-around scan as getNextUnreadItemNotify, but for muted rows.
        for (int i = 0; i < size; i++) {
            int position = (from + i) % size;
            if (isUnreadUnNotify(conversations.get(position))) {
                return position;
            }
        }
        return 0;
    }

    /**
     * 新消息更新会话: 行包着的就是 SDK 的会话模型, SDK 已记下最后一条消息、未读数和时间, 这里刷新行再重新排序
     */
    public void updateConversation(int type, String recentId, MessageInfo message, long lastUnreadTimeStamp, boolean isOffline) {
        ConversationVm vm = find(type, recentId);
        if (vm == null) {
            return;
        }
        // The offline flag is stored on the row's SDK info before the refresh, so the bindings
        // read the new value.
        vm.getConversationInfo().setOffline(isOffline);
        vm.updateAtMessage();
        // BR._all refreshes every binding on the row, then topSort moves the row to its place by
        // the updated time.
        vm.notifyPropertyChanged(BR._all);
        topSort();
    }

    /**
     * 会话的未读状态在别处改变(如其他端已读)
     */
    public void updateConversationUnread(int type, String recentId) {
        ConversationVm vm = find(type, recentId);
        if (vm != null) {
            vm.notifyUnreadChanged();
        }
    }

    /**
     * 头像或头像挂件改变
     */
    public void updateConversationAvator(int type, String recentId) {
        ConversationVm vm = find(type, recentId);
        if (vm != null) {
            vm.notifyPropertyChanged(BR.conversationHeadUrl);
            vm.notifyPropertyChanged(BR.showPandent);
            vm.notifyPropertyChanged(BR.pandentTypeUrl);
        }
    }

    public void updateConversationName(int type, String recentId) {
        ConversationVm vm = find(type, recentId);
        if (vm != null) {
            vm.notifyPropertyChanged(BR.conversationName);
        }
    }

    /**
     * 会话对象的资料(名称、头像)更新
     */
    public void updateConversationInfo(int type, String recentId) {
        ConversationVm vm = find(type, recentId);
        if (vm != null) {
            vm.notifyPropertyChanged(BR.conversationName);
            vm.notifyPropertyChanged(BR.conversationHeadUrl);
        }
    }

    /**
     * 陌生人资料返回后刷新名称和头像
     */
    public void updateConversationInfoForStrangePerson(int type, String recentId) {
        // The name and head URL are notified twice; updateConversationAvator adds the pendant
        // properties.
        updateConversationInfo(type, recentId);
        updateConversationAvator(type, recentId);
    }

    /**
     * 群资料更新:公开群标记、名称和头像
     */
    public void updateConversationPublicIcon(int type, String recentId) {
        ConversationVm vm = find(type, recentId);
        if (vm != null) {
            vm.notifyPropertyChanged(BR.conversationisPublicGroup);
            vm.notifyPropertyChanged(BR.conversationName);
            vm.notifyPropertyChanged(BR.conversationHeadUrl);
        }
    }

    /**
     * 最后一条消息的发送状态改变
     */
    public void updateConversationSendStatus(int type, String recentId) {
        ConversationVm vm = find(type, recentId);
        if (vm != null) {
            vm.notifyPropertyChanged(BR.showMsgSendIcon);
            vm.notifyPropertyChanged(BR.initSelfMsgSendStatus);
            vm.notifyPropertyChanged(BR.conversationMessage);
        }
    }

    /**
     * 稍后处理列表同步后刷新每行的稍后处理状态
     */
    public void undateConversationPending() {
        synchronized (conversations) {
            for (ConversationVm vm : conversations) {
                // Every row is notified because the sync can change the pending state of any row.
                vm.notifyPropertyChanged(BR.pending);
            }
        }
    }

    /**
     * 刷新会话的全部显示,找到时返回true
     */
    @Override
    public boolean updateConversation(int conversationType, String targetUniqueId) {
        ConversationVm vm = find(conversationType, targetUniqueId);
        if (vm == null) {
            // false tells the caller that no row for this conversation is in the list.
            return false;
        }
        vm.notifyPropertyChanged(BR._all);
        return true;
    }

    /**
     * 聊天窗口打开或关闭:记在会话列表的会话上
     */
    @Override
    public void setConversationWindowOpen(Integer conversationType, String targetUniqueId, boolean isOpen) {
        // Looked up in MTCoreData's conversation models rather than in this list's rows.
        ConversationInfoModel info = MTCoreData.getDefault().getAllConversationInfoModel()
                .findConversation(conversationType, targetUniqueId);
        // An unknown conversation is ignored.
        if (info == null) {
            return;
        }
        info.setWindowOpend(isOpen);
    }
}
