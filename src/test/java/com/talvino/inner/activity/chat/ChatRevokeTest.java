package com.talvino.inner.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.RawClient;

/** alice revokes a text she sent from its long-press menu: bob gets the revoke, her chat shows the notice. */
@RunWith(RobolectricTestRunner.class)
public class ChatRevokeTest extends ChatScreens {
    @Test
    public void revokedMessageTurnsIntoANoticeOnBothSides() throws Exception {
        MainActivity main = AppHarness.startAndLogin("alice");
        try (RawClient bob = AppHarness.other("bob")) {
            ChatListActivity chat = chatFrom(main, bob, "Bobby", "quick question");
            send(chat, "wrong chat, sorry");
            Messages.Message sent = received(bob);

            menu(chat, R.id.send_content_tv, R.string.revoke);

            Messages.Message revoked = received(bob);
            assertTrue(revoked.getRevoke());
            assertEquals(sent.getSvrMsgId(), revoked.getSvrMsgId());
            until(() -> lastRow(chat).contains(chat.getString(R.string.tm_sdk_revoke_msg_tip_list)));
        }
    }
}
