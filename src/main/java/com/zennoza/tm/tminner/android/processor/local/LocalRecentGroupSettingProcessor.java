/*
 * For each stored conversation whose recent contact type is 1, calls MTCoreData.getGroupNotifySet
 * with that conversation's recent id and MTCoreData's user id. Errors are printed and swallowed.
 */
package com.zennoza.tm.tminner.android.processor.local;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.mtcore.MTCoreData;

import greendao.gen.Conversation;

import java.util.List;

/**
 * LocalRecentGroupSettingProcessor:群设置
 */
public class LocalRecentGroupSettingProcessor extends AbstractProcessor<String, Void> {

    @Override
    public Void doRequest(String userId) {
        try {
            System.out.println("LocalRecentGroupSettingProcessor");
            // The conversation list comes from getUserId(), the processor's own user id. The
            // userId argument is only passed on to super.doRequest.
            List<Conversation> conversations = conversationDb().getAll(getUserId());
            if (conversations != null && conversations.size() > 0) {
                for (Conversation conversation : conversations) {
                    if (conversation.getRecentContactType().intValue() == 1) {
                        MTCoreData.getDefault().getGroupNotifySet(conversation.getRecentId(), MTCoreData.getDefault().getUserid());
                    }
                }
            }
            System.out.println("LocalRecentGroupSettingProcessor 12");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached whether or not the loop threw.
        return super.doRequest(userId);
    }
}
