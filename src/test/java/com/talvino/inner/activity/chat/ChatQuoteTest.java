package com.talvino.inner.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.MainActivity;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.RawClient;

/** alice quotes bob's message from its long-press menu and answers: the answer carries the quoted message. */
@RunWith(RobolectricTestRunner.class)
public class ChatQuoteTest extends ChatScreens {
    @Test
    public void quotedAnswerCarriesTheQuotedMessage() throws Exception {
        MainActivity main = AppHarness.startAndLogin("alice");
        try (RawClient bob = AppHarness.other("bob")) {
            ChatListActivity chat = chatFrom(main, bob, "Bobby", "which room?");
            ListView list = messages(chat);
            MessageInfo question = (MessageInfo) list.getAdapter().getItem(list.getCount() - 1);

            menu(chat, R.id.receive_content_tv, R.string.quote);
            send(chat, "room 5");

            Messages.Message got = received(bob);
            assertEquals("room 5", got.getMsg());
            assertTrue(got.getMsgMeta().contains(question.getSvrMsgId()));
            lastRow(chat);
            assertTrue(isShown(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.send_quote_text_ll)));
        }
    }
}
