package com.talvino.inner.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.RawClient;

/**
 * alice marks a conversation to handle later from its row: the row says so, the list's entry counts it and opens
 * the later screen, which lists the conversation and opens its chat as one opened from there.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationLaterTest extends ChatScreens {
    @Test
    public void conversationMarkedForLaterShowsInTheLaterEntry() throws Exception {
        MainActivity main = AppHarness.startAndLogin("alice");
        try (RawClient carol = AppHarness.other("carol")) {
            say(carol, "10001", "when you have time");

            row(main, "Carol Zhao", "when you have time").findViewById(R.id.tv_pending).performClick();

            until(() -> shownText(row(main, "Carol Zhao", "when you have time")).contains(main.getString(R.string.had_pending)));
            assertTrue(isShown(main.findViewById(R.id.ct_later_processing)));
            assertEquals("稍后处理[1]", ((TextView) main.findViewById(R.id.tv_pending_conversation_hint)).getText().toString());
            main.findViewById(R.id.ct_later_processing).performClick();
            ChatLaterProcessingActivity later = start(main, ChatLaterProcessingActivity.class);

            ChatListActivity chat = open(later, row(later, "Carol Zhao", ""));
            assertEquals("isFromPending", chat.getIntent().getStringExtra("flag"));
        }
    }
}
