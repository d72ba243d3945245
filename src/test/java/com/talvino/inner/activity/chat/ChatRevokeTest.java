/*
 * Both tests run on the one session that alice() keeps for the class, so bob's client is shared
 * between them. Each test still starts its own chat and checks only the newest row, which is the
 * only row that test changed.
 */
package com.talvino.inner.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Revokes in alice's chat with bob: a text she revokes from its long-press menu reaches bob as a
 * revoke and turns into her re-edit notice; a text bob revokes turns into a notice naming him.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRevokeTest extends ChatScreens {
    @Rule public final TestRule drain = AppHarness.SERVER;

    @Test
    public void revokedMessageTurnsIntoANoticeOnBothSides() throws Exception {
        ChatListActivity chat = chatFrom(alice(), bob, "Bobby", "quick question");
        send(chat, "wrong chat, sorry");
        // Takes bob's copy of the text first, so that the next received(bob) call gets the revoke
        // and the two server ids can be compared.
        Messages.Message sent = received(bob);

        menu(chat, R.id.send_content_tv, R.string.revoke);

        Messages.Message revoked = received(bob);
        assertTrue(revoked.getRevoke());
        // The revoke names the message by the server id that bob saw, not by its content.
        assertEquals(sent.getSvrMsgId(), revoked.getSvrMsgId());
        until(() -> lastRow(chat).contains(chat.getString(R.string.tm_sdk_revoke_msg_tip_list)));
    }

    @Test
    public void messageBobRevokesTurnsIntoANoticeNamingHim() throws Exception {
        ChatListActivity chat = chatFrom(alice(), bob, "Bobby", "meet at three");
        // Reads the server id of the newest row, bob's opening text, because bob's revoke request
        // addresses the message by that id.
        String svrMsgId = ((MessageInfo) messages(chat).getAdapter().getItem(messages(chat).getCount() - 1)).getSvrMsgId();

        bob.send("RevokeMessageReq", Messages.RevokeMessageReq.newBuilder().setSvrMsgId(svrMsgId)
                .setType(Messages.RecentContactType.PERSON).build());

        until(() -> lastRow(chat).contains(chat.getString(R.string.tm_sdk_revoke_msg, "Bobby")));
    }
}
