package com.talvino.inner.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.RawClient;

/** A message from bob: alice's conversation list counts it unread, the chat shows it, the badge goes once she has read it. */
@RunWith(RobolectricTestRunner.class)
public class ChatReceiveTest extends ChatScreens {
    @Test
    public void messageFromBobIsCountedUnreadAndShowsInTheChat() throws Exception {
        MainActivity main = AppHarness.startAndLogin("alice");
        try (RawClient bob = AppHarness.other("bob")) {
            say(bob, "10001", "are you there");
            assertEquals(1, unread(row(main, "Bobby", "are you there")));
            say(bob, "10001", "hello?");
            View row = row(main, "Bobby", "hello?");
            assertEquals(2, unread(row));

            ChatListActivity chat = open(main, row);
            assertEquals("10002", chat.chatingId);
            assertTrue(lastRow(chat).contains("hello?"));
            back(chat);
            until(() -> !isShown(row(main, "Bobby", "hello?").findViewById(R.id.item_unread_count_tv)));
        }
    }
}
