package com.zennoza.tm.tminner.android.processor.local;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.prirator.android.lib.capability.log.L;

import greendao.gen.Conversation;
import greendao.gen.LastGroupMessage;
import greendao.gen.LastPersonMessage;
import greendao.gen.OfficialAccountMsg;

/**
 * 刷新一个会话: 从数据库取最后一条消息, 按上次已读时间计算未读数
 */
public class LocalRefreshConversationProcessor extends AbstractProcessor<ConversationInfoModel, Void> {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(ConversationInfoModel model) {
        try {
            Conversation conversation = model.getConversation();
            if (conversation == null || conversation.getRecentContactType() == null) {
                return null;
            }
            String userId = conversation.getUserId();
            String recentId = conversation.getRecentId();
            int type = conversation.getRecentContactType();
            long lastTimestamp = lastTimestampDb().getDataTimestamp(userId, recentId, type);
            switch (type) {
                case 0: {
                    LastPersonMessage last = lastPersonMessageDb().getLastMessage(userId, recentId);
                    if (last != null) {
                        model.setMessage(Pb2DbBean.friendDBToMesssageVM(SDKUtils.copyFromLastPersonMsg(last)));
                    }
                    model.setUnread(lastPersonMessageDb().getUnreadCountByUserId(userId, recentId, lastTimestamp));
                    break;
                }
                case 1: {
                    LastGroupMessage last = lastGroupMessageDb().getLastGropMessage(userId, recentId);
                    if (last != null) {
                        model.setMessage(Pb2DbBean.groupDBToMesssageVM(SDKUtils.copyFromLastGroupMsg(last)));
                    }
                    model.setUnread(lastGroupMessageDb().getUnReadMsgCountByGroupId(userId, recentId, lastTimestamp));
                    break;
                }
                case 3: {
                    OfficialAccountMsg last = officialMsgDb().getLastOfficialMsg(userId, recentId);
                    if (last != null) {
                        model.setMessage(Pb2DbBean.officialDBToMesssageVM(last));
                    }
                    model.setUnread(officialMsgDb().unreadCount(userId, recentId, lastTimestamp));
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return super.doRequest(model);
    }
}
