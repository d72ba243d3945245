/*
 * Tests AllConversationInfoModel on models built from Conversation beans for user me: sort order
 * with one top-listed target, and how updateConversation counts unread messages. The top list is
 * read from the shared MTDtManager default. The ordering test installs one entry there, and
 * clearTopList resets it to null after every test, so no test sees another's entries.
 */
package com.zennoza.tm.tminner.android.pojo.sdkbean.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import greendao.gen.Conversation;
import greendao.gen.TopList;

/**
 * The conversation list: its order (top-listed first, then the newest) and its unread counts.
 */
@RunWith(RobolectricTestRunner.class)
public class AllConversationInfoModelTest {

    @After
    public void clearTopList() {
        MTDtManager.getDefault().resetTopList(null);
    }

    /**
     * Builds a model whose conversation belongs to me, with the given contact type, peer id and
     * last timestamp; the model is found again by that type and id.
     */
    private static ConversationInfoModel conversation(int type, String recentId, long timestamp) {
        Conversation c = new Conversation();
        c.setUserId("me");
        c.setRecentContactType(type);
        c.setRecentId(recentId);
        c.setTimestamp(timestamp);
        ConversationInfoModel model = new ConversationInfoModel();
        model.setConversation(c);
        return model;
    }

    /**
     * A text message from the given user to me with contact type 0, so it matches the type-0
     * conversation with that user's id.
     */
    private static MessageInfo text(String from, long timestamp) {
        MessageInfo info = new MessageInfo();
        info.setMsgType(MTMessageType.TEXT);
        info.setFromUserId(from);
        info.setToUserId("me");
        info.setContactType(0);
        info.setMessage("hello");
        info.setTimestamp(timestamp);
        return info;
    }

    @Test
    public void topListedConversationsComeFirstThenTheNewest() {
        ConversationInfoModel older = conversation(0, "u1", 1000);
        ConversationInfoModel newer = conversation(0, "u2", 2000);
        // The oldest of the three at 500, yet it is expected first because its recent id g1 is the
        // top list's target.
        ConversationInfoModel top = conversation(1, "g1", 500);
        AllConversationInfoModel all = new AllConversationInfoModel();
        all.setConversationInfos(Arrays.asList(older, newer, top));
        TopList topList = new TopList();
        topList.setTargetId("g1");
        topList.setStatus(1);
        topList.setTimestamp(10L);
        MTDtManager.getDefault().resetTopList(Collections.singletonList(topList));

        // Expected order: the top-listed g1 first, then u2 (2000) before u1 (1000), newest first.
        all.sort(null);

        assertEquals(Arrays.asList(top, newer, older), all.getConversationList());
    }

    @Test
    public void onlyNewerMessagesInAClosedWindowCountAsUnread() {
        AllConversationInfoModel all = new AllConversationInfoModel();
        ConversationInfoModel u1 = conversation(0, "u1", 1000);
        all.addConversation(u1);

        MessageInfo fresh = text("u1", 3000);
        // 3000 is later than the 2000 passed in and the window is closed, so this message is
        // counted; the call returns the model it updated.
        assertSame(u1, all.updateConversation(0, "u1", fresh, 2000, false));
        // 1500 is earlier than 2000, so this one does not add to the unread count.
        all.updateConversation(0, "u1", text("u1", 1500), 2000, false);
        u1.setWindowOpend(true);
        // With the window now open, the 4000 message adds no unread but still moves the
        // conversation's timestamp to 4000.
        all.updateConversation(0, "u1", text("u1", 4000), 2000, false);

        assertEquals(1, u1.getUnread());
        assertEquals(4000, u1.getConversation().getTimestamp());
        // Leaving u1 out leaves no other conversation, so 0, while the overall total holds u1's
        // single unread.
        assertEquals(0, all.allUnreadCountExceptOne("u1"));
        assertEquals(1, all.allUnreadCount());
    }
}
