/*
 * Has carol speak first so her conversation is among alice's recent chats before the forward
 * screen lists its targets. It then forwards bob's text from its long-press menu and checks what
 * carol's client receives.
 */
package com.talvino.inner.activity.chat;

import static org.junit.Assert.assertEquals;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.R;

import com.talvino.inner.AppHarness;
import com.talvino.inner.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.RawClient;

/** alice forwards bob's message from its long-press menu to carol, one of her recent chats. */
@RunWith(RobolectricTestRunner.class)
public class ForwardMsgTest extends ChatScreens {
    @Test
    public void forwardedMessageReachesTheChosenChat() throws Exception {
        MainActivity main = AppHarness.startAndLogin("alice");
        try (RawClient bob = AppHarness.other("bob"); RawClient carol = AppHarness.other("carol")) {
            say(carol, "10001", "send me the news");
            // Waits for carol's row so that her conversation exists before the forward screen is
            // built.
            row(main, "Carol Zhao", "send me the news");
            ChatListActivity chat = chatFrom(main, bob, "Bobby", "the build is green");

            // Long-presses the newest row, bob's text, through its receive_content_tv bubble and
            // picks forward.
            menu(chat, R.id.receive_content_tv, R.string.forward);
            ForwardMsgActivity forward = start(chat, ForwardMsgActivity.class);
            sendTo(forward, "Carol Zhao");

            Messages.Message got = received(carol);
            assertEquals("the build is green", got.getMsg());
            // The forwarded copy arrives carrying alice's id, not bob's.
            assertEquals("10001", got.getUserId());
        }
    }
}
