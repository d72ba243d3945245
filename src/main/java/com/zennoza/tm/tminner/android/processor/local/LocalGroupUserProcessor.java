package com.zennoza.tm.tminner.android.processor.local;

import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.android.lib.capability.log.L;

import greendao.gen.GroupUser;

import java.util.Iterator;
import java.util.List;

/**
 * 群成员: 从数据库载入该群成员的缓存 (成员信息变化时据此更新群会话), 连接时再向服务器请求更新
 */
public class LocalGroupUserProcessor extends AbstractProcessor<String, Void> {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(String groupId) {
        try {
            List<GroupUser> users = groupDb().getAllGroupUsers(getUserId(), groupId);
            synchronized (ConversationInfoModel.groupUsers) {
                Iterator<GroupUser> iterator = ConversationInfoModel.groupUsers.iterator();
                while (iterator.hasNext()) {
                    if (groupId.equals(iterator.next().getGroupId())) {
                        iterator.remove();
                    }
                }
                if (users != null) {
                    ConversationInfoModel.groupUsers.addAll(users);
                }
            }
            if (tcpService().isConnected()) {
                MTCmd.sendProcessor(MTCmd.REQ_GroupUserInfo).getProcessor().doRequest(groupId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return super.doRequest(groupId);
    }
}
