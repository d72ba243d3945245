/*
 * Builds the main conversation list from the database. It loads the user's conversations and
 * stores the person and group message id lists from get7DaysMsgIds in MTDtManager. Draft loading
 * is queued on CmdWorker. Each conversation becomes a ConversationInfoModel that is refreshed
 * through LOCAL_REFRESHCONVERSATION. When any conversation exists, the list is put into the shared
 * MTCoreData model, sorted and posted to the listener. The pending-conversation, top-list and
 * quick-reply loads then run in that order on the calling thread.
 */
package com.zennoza.tm.tminner.android.processor.local;

import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.AllConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SDKContants;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.prirator.android.lib.capability.log.L;

import greendao.gen.Conversation;
import greendao.gen.GroupMessageDB;
import greendao.gen.PersonMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 从数据库拉取话的对话列表
 */
public class LocalConversationProcessor extends AbstractProcessor<String, Void> {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(final String userId) {
        // 回话直接显示,然后获取最后一条消息
        List<Conversation> conversationList = conversationDb().getAll(userId);
        // This is the shared model held by MTCoreData, and it is changed in place rather than
        // replaced.
        AllConversationInfoModel allConversationInfoModel = MTCoreData.getDefault().getAllConversationInfoModel();
        MTDtManager.getDefault().setPersonMsgIds(personMsgDb().get7DaysMsgIds(userId));
        MTDtManager.getDefault().setGroupMsgIds(groupMsgDb().get7DaysMsgIds(userId));
        List<ConversationInfoModel> perNotes = new ArrayList<>();

        boolean hasConversation = false;
        // The flag is set at the start, so the LOCAL_CONVERSATION requests in
        // LocalAccountProcessor skip a second load once this has run.
        SDKContants.hasGetLastMessage = true;
        logger.i("createFragment LocalConversationProcessor start");
        // 获取本地缓存的Draft msg
        CmdWorker.runnable(new Runnable() {
            // Drafts load on a worker thread, so the conversation list below does not wait for
            // them.
            @Override
            public void run() {
                MTCmd.sendProcessor(MTCmd.LOCAL_Draft_Msg_LIST).getProcessor().doRequest(userId);
            }
        });

        for (Conversation conversation : conversationList) {

            hasConversation = true;
            ConversationInfoModel cModel = new ConversationInfoModel();
            cModel.setConversation(conversation);
            perNotes.add(cModel);
            // The model passed to the refresh processor is the same instance already added to
            // perNotes.
            MTCmd.sendProcessor(MTCmd.LOCAL_REFRESHCONVERSATION).getProcessor().doRequest(cModel);
        }

        logger.i("createFragment LocalConversationProcessor end");

        // With no conversations, the shared model keeps its previous contents and the listener is
        // not called.
        if (hasConversation) {
            allConversationInfoModel.setConversationInfos(perNotes);
            allConversationInfoModel.sort(null);
            if (iMidBizNotice != null) {
                logger.i("createFragment:iMidBizNotice");
                iMidBizNotice.onPostAllConversions(allConversationInfoModel);
            }
        }
        // These follow-up loads run after the main list has been posted.
        MTCmd.sendProcessor(MTCmd.LOCAL_PENDING_CONVERSATION).getProcessor().doRequest(userId);
        MTCmd.sendProcessor(MTCmd.LOCAL_TOP_LIST).getProcessor().doRequest(userId);
        MTCmd.sendProcessor(MTCmd.LOCAL_QUICK_REPLY).getProcessor().doRequest(userId);


        // Returns null directly instead of the base class result.
        return null;
    }


    private void getAndInsertLastPerson(String userId, String recentId, int recentContactType) {
        //从个人聊天中获取
        ArrayList<PersonMessage> pMessages = (ArrayList<PersonMessage>) personMsgDb().getMessages(userId, recentId, recentContactType);
        if (pMessages.size() > 0) {
            for (PersonMessage message : pMessages) {
                lastPersonMessageDb().addOrUpdate(SDKUtils.copyFromPersonMessage(message));
            }
        }
    }


    private void getAndInsertLastGroup(String userId, String recentId, int recentContactType) {
        //从群聊中获取
        ArrayList<GroupMessageDB> pMessages = (ArrayList<GroupMessageDB>) groupMsgDb().getGroupMessages(userId, recentId, recentContactType);

        if (pMessages.size() > 0) {
            for (GroupMessageDB message : pMessages) {
                lastGroupMessageDb().addOrUpdate(SDKUtils.copyFromGroupMessage(message));
            }
        }
    }
}
