package com.zennoza.tm.tminner.android.pojo.sdkbean.conversation;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SDKContants;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.Conversation;
import greendao.gen.TopList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Description: [会话列表]
 */
public class AllConversationInfoModel implements AbstractModel {
    /**
     * Every method below locks on this list object, so it stays the same instance.
     */
    private final List<ConversationInfoModel> conversationList = new ArrayList<>();

    /**
     * 置顶会话在前 (按置顶时间倒序), 其余按会话时间倒序
     */
    private static final Comparator<ConversationInfoModel> DEFAULT_ORDER = new Comparator<ConversationInfoModel>() {
        @Override
        public int compare(ConversationInfoModel o1, ConversationInfoModel o2) {
            Map<String, TopList> tops = MTDtManager.getDefault().getTopListMapCache();
            TopList top1 = tops.get(o1.getConversation().getRecentId());
            TopList top2 = tops.get(o2.getConversation().getRecentId());
            if (top1 != null && top2 != null) {
                return Long.compare(top2.getTimestamp(), top1.getTimestamp());
            }
            if (top1 != null) {
                return -1;
            }
            if (top2 != null) {
                return 1;
            }
            return Long.compare(o2.getConversation().getTimestamp(), o1.getConversation().getTimestamp());
        }
    };

    public List<ConversationInfoModel> getConversationList() {
        return conversationList;
    }

    public void setConversationInfos(List<ConversationInfoModel> models) {
        synchronized (conversationList) {
            conversationList.clear();
            if (models != null) {
                conversationList.addAll(models);
            }
        }
    }

    /**
     * A null comparator sorts by the default order.
     */
    public void sort(Comparator<ConversationInfoModel> comparator) {
        synchronized (conversationList) {
            Collections.sort(conversationList, comparator == null ? DEFAULT_ORDER : comparator);
        }
    }

    private static boolean same(ConversationInfoModel model, int recentContactType, String recentId) {
        Conversation c = model.getConversation();
        return c != null && c.getRecentContactType() != null && c.getRecentContactType() == recentContactType
                && recentId != null && recentId.equals(c.getRecentId());
    }

    public ConversationInfoModel findConversation(int recentContactType, String recentId) {
        synchronized (conversationList) {
            for (ConversationInfoModel model : conversationList) {
                if (same(model, recentContactType, recentId)) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * 添加会话 (已存在时忽略)
     */
    public void addConversation(ConversationInfoModel model) {
        if (GeneralUtils.isNull(model) || GeneralUtils.isNull(model.getConversation())) {
            return;
        }
        Conversation c = model.getConversation();
        synchronized (conversationList) {
            if (findConversation(c.getRecentContactType(), c.getRecentId()) == null) {
                conversationList.add(model);
            }
        }
    }

    /**
     * 好友验证会话只保留一条: 替换已有的
     */
    public void addConversationVerilication(ConversationInfoModel model) {
        synchronized (conversationList) {
            Iterator<ConversationInfoModel> iterator = conversationList.iterator();
            while (iterator.hasNext()) {
                Conversation c = iterator.next().getConversation();
                if (c != null && c.getRecentContactType() != null
                        && c.getRecentContactType() == SDKContants.recentContactType_addFriend) {
                    iterator.remove();
                }
            }
            conversationList.add(model);
        }
    }

    /**
     * 新消息更新会话; 会话不存在时返回 null
     */
    public ConversationInfoModel updateConversation(int recentContactType, String recentId, MessageInfo messageInfo, long lastTimestamp, boolean isDelete) {
        ConversationInfoModel model = findConversation(recentContactType, recentId);
        if (model != null) {
            model.updateConversation(messageInfo, lastTimestamp, isDelete);
            if (!isDelete) {
                sort(null);
            }
        }
        return model;
    }

    public void deleteConversionModel(String recentId, int recentContactType) {
        synchronized (conversationList) {
            Iterator<ConversationInfoModel> iterator = conversationList.iterator();
            while (iterator.hasNext()) {
                if (same(iterator.next(), recentContactType, recentId)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 以服务器的最近联系人为准: 服务器列表替换本地列表, 已有会话保留未读数、最后消息和窗口状态
     */
    public void sync2server(List<ConversationInfoModel> serverModels) {
        synchronized (conversationList) {
            List<ConversationInfoModel> merged = new ArrayList<>();
            for (ConversationInfoModel server : serverModels) {
                Conversation c = server.getConversation();
                ConversationInfoModel local = findConversation(c.getRecentContactType(), c.getRecentId());
                if (local != null) {
                    local.setConversation(c);
                    merged.add(local);
                } else {
                    merged.add(server);
                }
            }
            conversationList.clear();
            conversationList.addAll(merged);
        }
    }

    /**
     * 第一个指定类型的会话 (如好友验证会话), 没有时为 null
     */
    public ConversationInfoModel getConversionVmByType(int recentContactType) {
        synchronized (conversationList) {
            for (ConversationInfoModel model : conversationList) {
                Conversation c = model.getConversation();
                if (c != null && c.getRecentContactType() != null && c.getRecentContactType() == recentContactType) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * 除指定会话外的未读总数
     */
    public int allUnreadCountExceptOne(String recentId) {
        int count = 0;
        synchronized (conversationList) {
            for (ConversationInfoModel model : conversationList) {
                if (model.getConversation() == null || recentId == null || !recentId.equals(model.getConversation().getRecentId())) {
                    count += model.getUnread();
                }
            }
        }
        return count;
    }

    public int allUnreadCount() {
        int count = 0;
        synchronized (conversationList) {
            for (ConversationInfoModel model : conversationList) {
                count += model.getUnread();
            }
        }
        return count;
    }
}
