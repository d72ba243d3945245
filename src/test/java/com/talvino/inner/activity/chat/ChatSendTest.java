package com.talvino.inner.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.AppHarness;
import com.talvino.inner.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.RawClient;

/** alice opens the chat with bob from her conversation list and sends a text; an empty box sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class ChatSendTest extends ChatScreens {
    @Test
    public void textSentInTheChatReachesBobAndAnEmptyOneIsNot() throws Exception {
        MainActivity main = AppHarness.startAndLogin("alice");
        try (RawClient bob = AppHarness.other("bob")) {
            ChatListActivity chat = chatFrom(main, bob, "Bobby", "lunch?");
            int shown = messages(chat).getCount();

            send(chat, "");
            assertEquals(shown, messages(chat).getCount());
            send(chat, "yes, at noon");

            Messages.Message got = received(bob);
            assertEquals("yes, at noon", got.getMsg());
            assertEquals("10001", got.getUserId());
            assertEquals(shown + 1, messages(chat).getCount());
            assertTrue(lastRow(chat).contains("yes, at noon"));
        }
    }
}
